/*
 * A scene2d actor draws one day cell of a picture calendar: a tinted circle with the day number, a
 * radial progress arc for a partly finished picture, or the picture's thumbnail once progress
 * reaches 100. The constructor uses the template date, stored preferences, the unlocked-pictures
 * list and the subscription flag to choose between a free daily lock, a diamond lock or no lock.
 * It may also register the actor with ScreenManager as today's gift picture. Either lock setter
 * unlocks through scaleAnimation, which records the unlock and plays a pooled star burst.
 * Thumbnails are fetched lazily from the first draw of a finished picture.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.data.DownloadableContentData;
import com.jalbeza.app.pixel_art.data.GsonData;
import com.jalbeza.app.pixel_art.listeners.DownloadIconListener;
import com.jalbeza.app.pixel_art.listeners.PictureInterface;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.tweenAccessors.SpriteTweenAccessor;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CalendarDayActor extends Actor implements Const, PictureInterface {
    private ParticleEffectPool.PooledEffect burstEffect;
    private Vector2 effectPosition;
    private RadialSprite progressTexture;
    private float angle;
    private boolean showDailyLock = false;
    private boolean showDailyDiamondLock = false;
    /**
     * Cell width and height in pixels; draw centers the circle and arc with a fixed 70 and a
     * half-width of 35, which match this value.
     */
    private int textureSize = 70;
    private Texture texture = null;
    /**
     * Two hours in milliseconds, added to the template date before it is shifted by toLocal and
     * compared with now.
     */
    private long timeOffset = 2 * 60 * 60 * 1000L;
    /**
     * Set once draw has started the thumbnail lookup, so downloadAndSetIcon runs at most once per
     * actor.
     */
    private boolean isIconDownloaded = false;
    private boolean addEffect = false;
    private boolean showProgress;
    private boolean showSprite = false;
    private int progress;

    private Label.LabelStyle whiteStyle;
    private Label.LabelStyle grayStyle;

    private Sprite circleBackground;
    private Sprite rewardSprite;
    private Label dayLabel;

    private DownloadableContentData template;
    private Calendar localCalendar;
    /**
     * Read once at construction, so a later change to the subscription preference does not reach
     * an existing actor.
     */
    private boolean isSub = prefs.getBoolean("is-sub-active", false);
    private String mapName;

    public CalendarDayActor(int progress, int number, DownloadableContentData template) {
        // Progress 0 (not started) and 100 (finished) show no arc; only values strictly between
        // them do.
        showProgress = progress != 0 && progress != 100;
        this.progress = progress;
        this.template = template;
        setSize(textureSize, textureSize);

        whiteStyle = new Label.LabelStyle();
        whiteStyle.font = Assets.robotoBold28;
        whiteStyle.fontColor = Color.WHITE;

        grayStyle = new Label.LabelStyle();
        grayStyle.font = Assets.robotoBold28;
        grayStyle.fontColor = Color.GRAY;

        circleBackground = new Sprite(Assets.getTexture("new_ui/calendarDayBackground.png"));

        rewardSprite = new Sprite(Assets.getTexture("new_ui/flash_reward.png"));
        rewardSprite.setAlpha(0);

        if (template != null) {
            dayLabel = new Label(String.valueOf(number), whiteStyle);
            dayLabel.setAlignment(Align.center);
            dayLabel.setWrap(true);
            // The map name is the source file name without its extension and is the key used in
            // the unlocked list and in preferences.
            this.mapName = getMapNameFromUrl(template);
            checkMapList();

            localCalendar = Calendar.getInstance();

            if (!showProgress) {
                Date date = new Date(toLocal(template.getDate() + timeOffset));
                long diff = localCalendar.getTimeInMillis() - date.getTime();
                int days = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                Calendar calendarDate = Calendar.getInstance();
                calendarDate.setTime(date);
                // A lock applies only when the day was not claimed under its daily_ key, its map
                // is not already unlocked and no subscription is active.
                if (!prefs.getBoolean("daily_" + template.getKey(), false)
                        && !GsonData.getInstance().getUnlockedPicturesList().contains(mapName) && !isSub) {
                    // Days younger than pcp_daily_free (default 7) get the free daily lock, older
                    // ones the diamond lock. TimeUnit.convert truncates, so a difference of 6.9
                    // days counts as 6 and still gets the free lock.
                    if (days < prefs.getInteger("pcp_daily_free", 7)) {
                        showDailyLock = true;
                        circleBackground.setColor(lockedDaily);
                        // The locked day becomes the gift picture when its day of year equals the
                        // current one.
                        if (localCalendar.get(Calendar.DAY_OF_YEAR) == calendarDate.get(Calendar.DAY_OF_YEAR)) {
                            ScreenManager.getInstance().setGiftPicture(this);
                        }
                    } else {
                        showDailyDiamondLock = true;
                        circleBackground.setColor(lockedDiamond);
                    }
                } else {
                    circleBackground.setColor(Const.unlocked);
                    // Subscribers get today's picture as a gift once per day: last_sub_gift holds
                    // the day of year of the last claim, written by setShowDailyLock.
                    if (isSub && localCalendar.get(Calendar.DAY_OF_YEAR) == calendarDate.get(Calendar.DAY_OF_YEAR)
                            && prefs.getInteger("last_sub_gift", 0) != localCalendar.get(Calendar.DAY_OF_YEAR)) {
                        ScreenManager.getInstance().setGiftPicture(this);
                    }
                }
            }
            if (this.showProgress) {
                progressTexture = new RadialSprite(new TextureRegion(Assets.getTexture("new_ui/circleBack.png")));
                progressTexture.setColor(Const.progress);
                circleBackground.setColor(Const.unlocked);
                // Arc sweep in degrees; for example, progress 25 gives 90, and draw passes 360 -
                // 90 = 270 to RadialSprite.
                angle = 360 * ((float) progress / 100);
            }
        } else {
            // Without a template only a gray day number is set up: no background tint, lock, map
            // name or calendar.
            dayLabel = new Label(String.valueOf(number), grayStyle);
            dayLabel.setAlignment(Align.center);
            dayLabel.setWrap(true);
        }
    }

    private boolean checkIsTemplateThumbDownloaded(DownloadableContentData template) {
        // Checks only for a file named after the last path segment of the thumbnail URL in the
        // external download folder.
        return Assets.isFileExists("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + template.getThumbUrl().substring(template.getThumbUrl().lastIndexOf("/") + 1));
    }

    /**
     * Brings the in-memory unlocked list in line with a day already claimed under its daily_
     * preference and also writes the map-name preference.
     */
    private void checkMapList() {
        if (prefs.getBoolean("daily_" + template.getKey(), false) && !GsonData.getInstance().getUnlockedPicturesList().contains(mapName)) {
            GsonData.getInstance().getUnlockedPicturesList().add(mapName);
            prefs.putBoolean(getMapNameFromUrl(template), true).flush();
        }
    }

    /**
     * Prefers the started thumbnail from getThumbnailsPath when Assets reports it exists,
     * otherwise the downloaded thumbnail. It returns false when neither is available, so callers
     * can fall back to downloading.
     */
    private boolean checkThumbExistsAndSetAsIcon(final DownloadableContentData template) {

        String thumbName = getThumbNameFromUrl(template);
        Texture thumbTexture = Assets.getTextureExternal("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + thumbName);
        if (thumbTexture != null) {
            setThumb(Assets.isThumbnailsStartedExist(getThumbNameFromUrl(template)) ?
                    Assets.getTextureExternal(Assets.getThumbnailsPath(thumbName, true)) :
                    thumbTexture);
            return true;
        } else if (Assets.isThumbnailsStartedExist(getThumbNameFromUrl(template))) {
            setThumb(Assets.getTextureExternal(Assets.getThumbnailsPath(thumbName, true)));
            return true;
        }
        return false;
    }

    /**
     * When the thumbnail file is missing, it is downloaded and set. When the file is present, it
     * is loaded from disk. If that yields nothing and no thumb is set yet, a runnable posted to
     * the render thread loads the file again or downloads it as a last resort.
     */
    private void downloadAndSetIcon() {
        if (!checkIsTemplateThumbDownloaded(template)) {
            Assets.createTexture(template.getThumbUrl(), new DownloadIconListener() {
                @Override
                public void downloadEndedSuccess(Texture texture) {
                    setThumb(texture);
                    // After setting the downloaded texture, the icon is re-read from disk, so a
                    // started thumbnail takes precedence when one exists.
                    checkThumbExistsAndSetAsIcon(template);
                }

                @Override
                public void downloadEndedFalse() {
                    // A failed download still falls back to whatever is already on disk.
                    checkThumbExistsAndSetAsIcon(template);
                }
            });
        } else {
            if (!checkThumbExistsAndSetAsIcon(template) && getThumb() == null) {

                Gdx.app.postRunnable(new Runnable() {


                    @Override
                    public void run() {

                        String thumbName = getThumbNameFromUrl(template);
                        FileHandle handle = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + thumbName);

                        if (handle != null && handle.exists()) {
                            Texture thumbTexture = Assets.getTextureExternal(handle.path());
                            if (thumbTexture != null) {
                                setThumb(thumbTexture);
                            }
                        } else {

                            Assets.createTexture(template.getThumbUrl(), new DownloadIconListener() {
                                @Override
                                public void downloadEndedSuccess(Texture texture) {
                                    setThumb(texture);
                                }

                                @Override
                                public void downloadEndedFalse() {

                                }
                            });
                        }
                    }
                });
            }
        }
    }

    private String getMapNameFromUrl(DownloadableContentData template) {
        String fileName = template.getSourceUrl().substring(template.getSourceUrl().lastIndexOf("/") + 1);
        // For example, a source URL ending in pic_12.json gives pic_12; for a name with several
        // dots only the part before the first dot is kept.
        return fileName.split("\\.")[0];
    }

    private String getThumbNameFromUrl(DownloadableContentData template) {
        return template.getThumbUrl().substring(template.getThumbUrl().lastIndexOf("/") + 1);
    }

    /**
     * Unlocks the picture: it adds the map name to the unlocked list and preferences, plays the
     * star burst only when the actor is on a stage, then clears both lock flags and tints the
     * circle as unlocked.
     */
    private void scaleAnimation() {
        GsonData.getInstance().getUnlockedPicturesList().add(mapName);
        prefs.putBoolean(getMapNameFromUrl(template), true).flush();

        if (getParent() != null && getParent().getStage() != null) {
            // The particle container is shared, so it is added to the stage only when it is not
            // already on one.
            if (Assets.particleContainerStarsUnlock.getStage() == null) {
                getStage().addActor(Assets.particleContainerStarsUnlock);
            }
            // The effect lives on the stage, so a point 40 px in from the cell's corner is
            // converted from parent to stage coordinates.
            effectPosition = getParent().localToStageCoordinates(new Vector2(getX() + 40, getY() + 40));
            Gdx.app.log("position", effectPosition.x + " " + effectPosition.y);
            showEffect(effectPosition.x, effectPosition.y);
        }
        circleBackground.setColor(Const.unlocked);
        showDailyLock = false;
        showDailyDiamondLock = false;
    }

    private void showEffect(float x, float y) {
        burstEffect = Assets.particleContainerStarsUnlock.obtainEffect();
        burstEffect.setPosition(x, y);
        burstEffect.start();
    }

    /**
     * Subtracts the zone offset at that instant; for example, in a UTC+2 zone 7,200,000 ms are
     * subtracted.
     */
    private long toLocal(final long date) {
        final TimeZone tz = Calendar.getInstance().getTimeZone();

        return date - tz.getOffset(date);
    }

    public void dispose() {
        if (texture != null) {
            texture.dispose();
        }
        // Also removes the shared particle container from its parent.
        Assets.particleContainerStarsUnlock.remove();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Progress 100 or more both triggers the thumbnail lookup and selects the thumbnail branch
        // below.
        if (!isIconDownloaded && progress >= 100) {
            downloadAndSetIcon();
            isIconDownloaded = true;
        }

        // A finished picture with a loaded thumbnail replaces the circle, arc and number entirely.
        if (texture != null && progress >= 100) {
            batch.draw(texture, getX(), getY(), getWidth(), getHeight());
        } else {
            if (template != null) {
                circleBackground.draw(batch);
                // The position is set after drawing, so a move shows from the next frame on.
                circleBackground.setPosition(getX() + getWidth() / 2 - 35, getY());
            }

            if (showProgress && progressTexture != null) {
                // The cast throws ClassCastException if the stage draws with a Batch that is not a
                // SpriteBatch.
                progressTexture.draw((SpriteBatch) batch,
                        getX() + getWidth() / 2 - 35, getY(), 70, 70,
                        360 - angle);
            }

            dayLabel.draw(batch, parentAlpha);
            dayLabel.setPosition(getX() + getWidth() / 2 - dayLabel.getWidth() / 2,
                    getY() + getHeight() / 2 - dayLabel.getHeight() / 2);
        }

        // showSprite stays true only until the tween started by spriteAnimation calls back.
        if (showSprite) {
            rewardSprite.draw(batch, parentAlpha);
            rewardSprite.setPosition(getX(), getY());
        }
    }

    public String getMapName() {
        return mapName;
    }

    public DownloadableContentData getTemplate() {
        return template;
    }

    public Texture getThumb() {
        return texture;
    }

    public boolean isDone() {
        return progress >= 100;
    }

    public boolean isShowDailyDiamondLock() {
        return showDailyDiamondLock;
    }

    public boolean isShowDailyLock() {
        return showDailyLock;
    }

    @Override
    public void setShowDailyDiamondLock(boolean showDailyDiamondLock) {
        scaleAnimation();
    }

    /**
     * Also stores today's day of year as last_sub_gift, so the subscriber gift condition in the
     * constructor is not met again that day. localCalendar is set only when a template was given.
     */
    public void setShowDailyLock(boolean showDailyLock) {
        scaleAnimation();
        prefs.putInteger("last_sub_gift", localCalendar.get(Calendar.DAY_OF_YEAR)).flush();
    }

    public void setText(String text) {
        dayLabel.setText(text);
    }

    public void setThumb(Texture texture) {
        this.texture = texture;
    }

    /**
     * After the given delay, fades the reward sprite in and back out; the end callback sets
     * showSprite back to false.
     */
    public void spriteAnimation(float delay) {
        showSprite = true;
        Tween tween = Tween.to(rewardSprite, SpriteTweenAccessor.ALPHA, .50f);
        tween.delay(delay);
        tween.ease(TweenEquations.easeNone);
        tween.target(1f);
        // One yoyo repeat with no delay plays the 0.5 s fade-in back out, so the sprite is visible
        // for about one second after the delay.
        tween.repeatYoyo(1, 0f);
        tween.setCallback((type, source) -> showSprite = false);
        tween.start(Assets.getTweenManager());
    }
}
