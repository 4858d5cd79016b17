/*
 * Picture tile for a gallery that shows a loading spinner until a thumbnail arrives, then draws
 * the thumbnail with overlays for locks, frame, VIP badge, diamond cost, new icon, date and
 * progress. The constructor works out from the content item, the preferences and GsonData's
 * unlocked list which overlays apply and which label to show. While no thumbnail is set, draw
 * attaches the spinner to the parent; setThumb removes it and switches draw to the overlay branch.
 * The two lock setters record the picture as unlocked and play a shrink tween that clears both
 * lock flags.
 */
package com.jalbeza.app.pixel_art.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.actors.ActorImage;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.listeners.PictureInterface;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CustomTemplateButton extends ImageButton implements PictureInterface
{
    private boolean showLockLabel;
    private boolean showProgress;
    private boolean isNew;
    private boolean showVip;
    private boolean showDate;
    private boolean isFromDaily;
    private int progress;
    private float scale = 1;
    /**
     * Tile width used to centre badge text; textureSize / 2 is integer division and gives 135.
     */
    private int textureSize = 270;
    /**
     * Two hours in milliseconds, added to the item date before it is shown.
     */
    private long timeOffset =1000*3600*2;
    private String text;
    private String mapName;

    /**
     * Subscription state is read once, when the button is built, so a later change in preferences
     * does not reach an existing button.
     */
    private boolean isSub = Const.prefs.getBoolean("is-sub-active", false);

    private ShaderProgram shader;

    private Texture texture = null;
    private Texture frame;
    private Texture bottomBadge;
    private Texture diamondsCost;
    private Texture newIcon;
    private Texture dailyLock;
    private Texture dailyLockDiamond;
    private Texture vip;

    private GlyphLayout glyphLayout;
    private BitmapFont font;
    private BitmapFont fontDate;
    private BitmapFont fontDiamonds;

    private DownloadableContentData item;

    private Tween rotate;
    private ActorImage spineActor;

    private boolean showDailyDiamondLock =false;
    private boolean showDailyLock = false;

    public CustomTemplateButton(String textureName, boolean showLockLabel, boolean showProgress, int progress,
                                ShaderProgram shader, boolean isNew, DownloadableContentData item, boolean isFromDaily)
    {
        // A null texture name gives a button with no image drawable and no spinner.
        super(textureName == null ? null : new TextureRegionDrawable(new TextureRegion(Assets.getTexture(textureName))));
        this.showProgress = showProgress;
        this.showLockLabel = showLockLabel;
        this.progress = progress;
        this.isNew = isNew;
        this.isFromDaily = isFromDaily;
        // The VIP badge shows only for these exact category strings, and only for users without a
        // subscription.
        this.showVip = (item.getCategory().equals("Landscapes") || item.getCategory().equals("Buildings") || item.getCategory().equals("Cats") || item.getCategory().equals("Paul Gauguin") ||  item.getCategory().equals("Georges Braque") || item.getCategory().equals("Gustave Caillebotte")) && !isSub;
        this.showDate = item.getCategory().equals("Daily");
        this.shader = shader;
        this.item = item;

        glyphLayout = new GlyphLayout();
        font = Assets.robotoBold28;
        fontDate = Assets.robotoBold28Black;
        fontDiamonds = Assets.montserratBlack23;

        newIcon = Assets.getTexture("new_ui/ui_new2.png");
        frame = Assets.getTexture("new_ui/frame3.png");
        bottomBadge = Assets.getTexture("new_ui/badge_bottom_new.png");
        diamondsCost = Assets.getTexture("new_ui/pictureCostBackground.png");
        vip = Assets.getTexture("new_ui/ui_vip.png");
        dailyLock = Assets.getTexture("new_ui/daily_lock.png");
        dailyLockDiamond = Assets.getTexture("new_ui/daily_diamond.png");

        // Must run before checkMapList and the lock check, since both look up mapName.
        mapName  = getMapNameFromUrl(item);

        checkMapList();

        if(showDate && !showProgress)
        {
            // In a UTC+2 zone the two hours are added here and toLocal takes the same two hours
            // away, so the date shown is the day of the raw timestamp.
            long currDate = item.getDate()+timeOffset;
            currDate = toLocal(currDate);
            Date date = new Date(currDate);
            final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");

            setText(format.format(date));
            long currentDate =  Calendar.getInstance().getTimeInMillis();
            long diff = currentDate - date.getTime();
            // The conversion truncates, so 6 days and 23 hours counts as 6.
            int daysDif = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

            // A daily picture is locked unless its daily_ flag is set, its map name is in the
            // unlocked list or the user has a subscription.
            if(!Const.prefs.getBoolean("daily_"+item.getKey(),false) && !GsonData.getInstance().getUnlockedPicturesList().contains(mapName) && !isSub)
            {
                // With the default of 7, a picture dated fewer than 7 whole days ago gets the
                // plain lock; older ones get the diamond lock.
                if(daysDif < Const.prefs.getInteger("pcp_daily_free",7))
                {
                    showDailyLock =true;
                }else {
                    showDailyDiamondLock = true;
                }
            }
        }

        // Each line overwrites the label in turn (date, then unlock cost, then progress), so the
        // last one that applies wins.
        if (showLockLabel) setText(String.valueOf(item.getUnlockValue()));
        if (showProgress) setText(progress + "%");
        if (textureName != null)
        {
            // The spinner is placed 60.5 units in from the button's position as it stands at
            // construction.
            spineActor = new ActorImage("new_ui/spine_picture.png", getX() + 60.5f, getY() + 60.5f);
            rotateAnimation();
        }
    }

    private void checkMapList(){
        // Adds the picture to the shared list when its daily_ flag is set, and stores a preference
        // keyed by map name so the two records agree.
        if(Const.prefs.getBoolean("daily_"+item.getKey(),false) && !GsonData.getInstance().getUnlockedPicturesList().contains(mapName)){
            GsonData.getInstance().getUnlockedPicturesList().add(mapName);
            Const.prefs.putBoolean(getMapNameFromUrl(item),true).flush();
        }
    }

    private String getMapNameFromUrl(DownloadableContentData item)
    {
        // Keeps the last path segment up to its first dot, so "a/b/house.v2.png" gives "house"; a
        // URL with no "/" keeps the whole string.
        return item.getSourceUrl().substring(item.getSourceUrl().lastIndexOf("/") + 1).split("\\.")[0];
    }

    private void rotateAnimation()
    {
        // endless full-turn rotation of the loading spinner
        rotate = Tween.to(spineActor, ActorTweenAccessor.ROTATION, 5);
        // The target lies 360 degrees below the current rotation and is reached in 5 seconds at
        // constant speed; repeat(-1, 0) loops it with no delay.
        rotate.target(spineActor.getRotation() - 360);
        rotate.ease(TweenEquations.easeNone);
        rotate.repeat(-1, 0);
        rotate.start(Assets.getTweenManager());
    }

    private void scaleAnimation(){
            // The unlock is stored in the shared list and in preferences before the tween starts,
            // so it holds even if the tween never ends.
            GsonData.getInstance().getUnlockedPicturesList().add(mapName);
            Const.prefs.putBoolean(getMapNameFromUrl(item),true).flush();
            // scale down, then hide the lock and restore the scale
            Tween scaleTween = Tween.to(this, ActorTweenAccessor.SCALE, 0.7f);
            scaleTween.target(0);
            scaleTween.ease(TweenEquations.easeOutQuad);
            // The callback fires when the tween completes: it clears both lock flags and returns
            // the scale to 1 once the tile has shrunk to 0.
            scaleTween.setCallback(new TweenCallback()
            {
                @Override
                public void onEvent(int type, BaseTween<?> source)
                {
                    showDailyDiamondLock = false;
                    showDailyLock = false;
                    setScale(1);
                }
            });
            scaleTween.start(Assets.getTweenManager());
    }

    private void stopRotate()
    {
        // The null checks let this run when no spinner was ever made, or after it has already been
        // stopped.
        if (rotate != null) rotate.kill();
        if (spineActor != null)
        {
            spineActor.remove();
            spineActor = null;
        }
    }

    private long toLocal(long date){
        Date local = new Date(date);
        // Subtracts the default time zone's offset at that instant; in UTC+2 this takes 7,200,000
        // ms off.
        return date - Calendar.getInstance().getTimeZone().getOffset(local.getTime());
    }

    @Override
    public void draw(Batch batch, float alpha)
    {
        super.draw(batch, alpha);
        if (texture != null)
        {
            // Clears any shader left on the batch so the thumbnail and overlays start from the
            // default one.
            batch.setShader(null);
            // A picture whose progress is not 100 is drawn through the given shader, which is
            // reset right after so later overlays are not affected.
            if (progress != 100)
            {
                batch.setShader(shader);
                batch.draw(texture, getX(), getY(), getWidth(), getHeight());
                batch.setShader(null);
            }
            else
            {
                batch.draw(texture, getX(), getY(), getWidth(), getHeight());
            }

            if(showDailyLock){
                // The lock overlays scale and rotate about the tile centre with the actor, so the
                // shrink tween in scaleAnimation shows on them.
                batch.draw(dailyLock, getX(), getY(), getWidth() / 2f, getHeight() / 2f, getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation(), 0, 0, dailyLock.getWidth(), dailyLock.getHeight(), false, false);
            }

            if(showDailyDiamondLock){
                batch.draw(dailyLockDiamond, getX(), getY(), getWidth() / 2f, getHeight() / 2f, getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation(), 0, 0, dailyLockDiamond.getWidth(), dailyLockDiamond.getHeight(), false, false);
            }

            batch.draw(frame, getX(), getY(), getWidth(), getHeight());
            // The VIP badge sits at the bottom-right corner, 10 units up.
            if(showVip)  batch.draw(vip, getX() + getWidth() - vip.getWidth(), getY() + 10f, vip.getWidth(), vip.getHeight());


            // The cost badge shows only on locked tiles that have no VIP badge, so the two never
            // overlap.
            if(showLockLabel && !showVip){
                batch.draw(diamondsCost, getX() + getWidth() - diamondsCost.getWidth(), getY() + 10f, diamondsCost.getWidth(), diamondsCost.getHeight());
                fontDiamonds.draw(batch, text, getX() + getWidth() - diamondsCost.getWidth(), glyphLayout.height + getY() + 17f, diamondsCost.getWidth(), Align.center, true);
            }


            if (isNew) batch.draw(newIcon, getX(), getY() + 10f, newIcon.getWidth(), newIcon.getHeight());

            // The date badge shows only on daily tiles that show neither progress nor cost.
            if (showDate && !showProgress && !showLockLabel && isFromDaily)
            {
                batch.draw(bottomBadge, getX(), getY(), bottomBadge.getWidth(), bottomBadge.getHeight());
                font.draw(batch, glyphLayout, getX() + textureSize / 2 - (glyphLayout.width / 2), glyphLayout.height + getY() + 8f);
            }

            // The percentage is hidden at 0 and at 100, so only partly finished pictures show it.
            if (showProgress && progress != 100 && progress != 0 && !showLockLabel)
            {
                batch.draw(bottomBadge, getX(), getY(), bottomBadge.getWidth(), bottomBadge.getHeight());
                font.draw(batch, glyphLayout, getX() + textureSize / 2 - (glyphLayout.width / 2), glyphLayout.height + getY() + 8f);
            }

        }
        else if (spineActor != null && spineActor.getStage() == null && getParent() != null)
        {
            getParent().addActor(spineActor);
            Gdx.app.log("SpineActor", getParent().getWidth() + "");
        }
    }

    public boolean getIsLocked()
    {
        // The cost label's visibility doubles as the locked state.
        return showLockLabel;
    }

    public Texture getThumb()
    {
        return texture;
    }

    public boolean isShowDailyDiamondLock()
    {
        return showDailyDiamondLock;
    }

    public boolean isShowDailyLock()
    {
        return showDailyLock;
    }

    public void setLock(boolean lock)
    {
        this.showLockLabel = lock;
    }

    @Override
    public void setShowDailyDiamondLock(boolean showDailyDiamondLock)
    {
        // Starts the unlock animation, which stores the picture as unlocked and clears both lock
        // flags when it ends.
        scaleAnimation();
    }

    public void setShowDailyLock(boolean showDailyLock)
    {
        scaleAnimation();
    }

    public void setText(String text)
    {
        // draw uses the layout's width and height to centre and lift the label.
        glyphLayout.setText(font, text);
        this.text = text;
    }

    public void setThumb(Texture thumb)
    {
        // The spinner is removed from its parent first so that it no longer draws over the
        // thumbnail.
        stopRotate();
        this.texture = thumb;
    }
}
