/*
 * Resumes a saved painting: show() matches the saved paint name against the template list, copies
 * that entry's reward, chain flag, type and category into ScreenManager, and then either loads the
 * saved progress at once or asks the platform listener to download the missing source and passes
 * it to PictureFactory.makeTmxMap. Saved progress is read from JSON files under FILES_DIR with
 * Gson into Map and DonePointsData and copied into the CurrentMap singleton. The game screen is
 * shown 0.3 seconds after playGame is called. When no template entry matches, or the source
 * download fails, control goes through the loading screen to the map screen.
 */
package com.jalbeza.app.pixel_art.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.PictureFactory;
import com.jalbeza.app.pixel_art.actors.ActorButton;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.data.CurrentMap;
import com.jalbeza.app.pixel_art.data.DonePointsData;
import com.jalbeza.app.pixel_art.data.DownloadableContentData;
import com.jalbeza.app.pixel_art.data.Map;
import com.jalbeza.app.pixel_art.data.ScreenLocation;
import com.jalbeza.app.pixel_art.listeners.DownloadListener;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;
import com.google.gson.Gson;

import aurelienribon.tweenengine.Tween;

import java.util.ArrayList;

/*
    Resumes a saved painting: fetches a missing thumbnail and source file, then opens the game screen
 */

public class ContinueScreen implements Screen, Const {

    /**
     * Relative path given to Gdx.files.external and Assets; downloaded files sit in its download/
     * subfolder, while progress JSON files sit directly in it.
     */
    private static final String FILES_DIR = "Android/data/com.smoothbytes.app.coloring.pages.pixel/files/";

    private SpriteBatch spriteBatch;
    private OrthographicCamera camera;
    private Viewport viewport;

    private Stage stage;
    private CurrentMap currentMap;
    private ActorButton startButton;

    /**
     * True only when both the .tmx and the .png for the paint exist in the download folder, as
     * checked in show().
     */
    private boolean isMapExist = false;

    /**
     * Template entry matched in show(); it stays null when none matches, and show() then leaves
     * for the map screen.
     */
    private DownloadableContentData paint = null;
    private boolean isThumbnailDownloaded;
    private String sourceDownloadLink, icoDownloadLink, thumbnail, continuePaintName;

    /**
     * Created lazily, on the first successful source download.
     */
    private PictureFactory pictureFactory;

    /**
     * Returns the last path segment of the thumbnail URL, e.g. ".../img/cat_ico.png" gives
     * "cat_ico.png"; a URL with no slash comes back whole, since lastIndexOf gives -1 and
     * substring(0) keeps everything.
     */
    private String getThumbNameFromUrl(DownloadableContentData content) {
        return content.getThumbUrl().substring(content.getThumbUrl().lastIndexOf("/") + 1);
    }

    @Override
    public void show() {

        spriteBatch = new SpriteBatch();
        camera = new OrthographicCamera();
        viewport = new StretchViewport(720.0F, 1280.0F / Game.scallingFactor, camera);
        // Centring the camera on the world puts the world origin at the bottom-left corner; with
        // scallingFactor 2 the world is 720 by 640.
        camera.position.set(viewport.getWorldWidth() / 2, viewport.getWorldHeight() / 2, 0);

        stage = new Stage(viewport, spriteBatch);
        Gdx.input.setInputProcessor(stage);
        // BACK is caught so that render() can handle it itself instead of the system acting on it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // Register the actor accessor with the tween engine
        Tween.registerAccessor(Actor.class, new ActorTweenAccessor());

        ScreenManager.getInstance().setScreenLocation(ScreenLocation.CONTINUE_SCREEN);

        // Every file name checked or read below is derived from this name.
        continuePaintName = ScreenManager.getInstance().getContinuePaintName();
        currentMap = CurrentMap.getInstance();

        // Either thumbnail format counts, whereas the map needs both its .tmx and its .png.
        isThumbnailDownloaded = Assets.isFileExistsBySize(FILES_DIR + "download/" + continuePaintName + "_ico.jpg")
                || Assets.isFileExistsBySize(FILES_DIR + "download/" + continuePaintName + "_ico.png");
        isMapExist = Assets.isFileExistsBySize(FILES_DIR + "download/" + continuePaintName + ".tmx")
                && Assets.isFileExistsBySize(FILES_DIR + "download/" + continuePaintName + ".png");


        // Ads are skipped. The entry whose thumbnail is the paint name's, "<name>_ico.*", wins; "cat"
        // does not match "cat2_ico.png".
        for (DownloadableContentData content : Assets.getTemplateList()) {
            if (!content.isAd()) {
                if (getThumbNameFromUrl(content).startsWith(continuePaintName + "_ico.")) {
                    paint = content;
                    sourceDownloadLink = content.getSourceUrl();
                    icoDownloadLink = content.getThumbUrl();
                    thumbnail = FILES_DIR + "download/" + getThumbNameFromUrl(content);
                    // Overwrites the entry's unlock value and reward from prefs by type, before
                    // they are copied into ScreenManager below.
                    setPriceAndReward(paint);
                    // The break keeps the first matching entry.
                    break;
                }
            }
        }

        //Paint not found on the template list - show map screen
        if(paint == null) {
            ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_LOADING, ScreenManager.getInstance().getGame(), com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_MAP, false);
            // Returning here keeps the code below from dereferencing the null paint.
            return;
        }


        // The thumbnail download has empty callbacks, so its outcome does not change the flow;
        // with no listener set, nothing is downloaded.
        if (!isThumbnailDownloaded) {
            if (ScreenManager.getInstance().getGameEventListener() != null) {
                ScreenManager.getInstance().getGameEventListener().downloadFile(icoDownloadLink, new DownloadListener() {
                    @Override
                    public void downloadEndedSuccess() {
                    }

                    @Override
                    public void downloadEndedFalse() {
                    }
                });
            }
        }

        //set paint type and reward value
        ScreenManager.getInstance().setReward(paint.getReward());
        // An unlock value of 0 marks the paint as chained; e.g. a daily paint with no saved
        // unlock_value_daily gets 0, so setChain(true).
        ScreenManager.getInstance().setChain(paint.getUnlockValue() == 0);
        ScreenManager.getInstance().setType(paint.getType());
        ScreenManager.getInstance().setCategory(paint.getCategory());

        // A missing map means the source is downloaded and converted; an existing map goes
        // straight to continueGame.
        if (!isMapExist) {

            ScreenManager.getInstance().setPaintingsData(continuePaintName);
            if (ScreenManager.getInstance().getGameEventListener() != null) {
                ScreenManager.getInstance().getGameEventListener().downloadFile(sourceDownloadLink, new DownloadListener() {
                    @Override
                    public void downloadEndedSuccess() {
                        if (pictureFactory == null)
                            pictureFactory = PictureFactory.instance();
                        // The downloaded file is named by the last segment of the source URL, the
                        // same rule getThumbNameFromUrl applies to thumbnails.
                        String sourceFileName = paint.getSourceUrl().substring(paint.getSourceUrl().lastIndexOf("/") + 1);
                        pictureFactory.makeTmxMap(sourceFileName, paint.isSolidBackground());
                    }

                    @Override
                    public void downloadEndedFalse() {
                        // The listener is known to be set here, because this callback was only
                        // registered after a non-null check.
                        ScreenManager.getInstance().getGameEventListener().showToastText("Something goes wrong... Try again");
                        ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_LOADING, ScreenManager.getInstance().getGame(), com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_MAP, false);
                    }
                });
            }
        } else {
            continueGame(continuePaintName);
        }
    }

    /**
     * Resets CurrentMap to an empty painting, with time "0", no done points, zero progress and no
     * done order, then opens it as a new game.
     */
    public void startNewGame(String paintName) {
        currentMap.setMapName(paintName);
        currentMap.setTime("0");
        currentMap.setDone(new ArrayList<>());
        currentMap.setProgress(0);
        currentMap.setDoneOrder(null);
        playGame(true, paintName);
    }

    /**
     * Restores the saved progress from <name>.json into CurrentMap; when that file is missing or
     * unreadable, getMapData gives null and a fresh game starts. The done order comes from the
     * separate animation file.
     */
    public void continueGame(String paintName) {
        Map map = getMapData(paintName);

        if (map != null) {
            currentMap.setMapName(map.getMapName());
            currentMap.setTime(map.getTime());
            currentMap.setDone(map.getDone());
            currentMap.setProgress(map.getProgress());
            DonePointsData animationData = getAnimationData(paintName);
            currentMap.setDoneOrder(animationData.getVector());
            playGame(false, paintName);
        } else {
            startNewGame(paintName);
        }
    }

    /**
     * Reads <name>_anim.json from FILES_DIR; a missing file, a JSON null, or any read or parse
     * error yields an empty DonePointsData, so callers never receive null. Errors go to the
     * listener when one is set and are also logged.
     */
    public DonePointsData getAnimationData(String paintName) {
        try {
            FileHandle file = Gdx.files.external(FILES_DIR + paintName + "_anim.json");
            if (file.exists()) {
                String saveData = file.readString();
                DonePointsData points = new Gson().fromJson(saveData, DonePointsData.class);
                return points != null ? points : new DonePointsData();
            } else {
                return new DonePointsData();
            }
        } catch (Exception e) {
            if (ScreenManager.getInstance().getGameEventListener() != null)
                ScreenManager.getInstance().getGameEventListener().sendErrorEvent(e);
            Gdx.app.log("Exception", e.getMessage());
            return new DonePointsData();
        }
    }

    /**
     * Returns the parsed save, or null when the file is absent or reading or parsing throws;
     * continueGame treats null as a reason to start over.
     */
    public Map getMapData(String paintName) {
        try {
            FileHandle file = Gdx.files.external(FILES_DIR + paintName + ".json");

            if (file.exists()) {
                String saveData = file.readString();

                return new Gson().fromJson(saveData, Map.class);
            } else {
                return null;
            }
        } catch (Exception e) {
            if (ScreenManager.getInstance().getGameEventListener() != null)
                ScreenManager.getInstance().getGameEventListener().sendErrorEvent(e);
            Gdx.app.log("Exception", e.getMessage());
            return null;
        }
    }

    /**
     * Shows a progress bar and stores the paint name as map_name in prefs. After 0.3 seconds it
     * sets the paintings data and shows the game screen, passing isNew on to it.
     */
    public void playGame(final boolean isNew, final String paintName) {

        if (ScreenManager.getInstance().getGameEventListener() != null)
            ScreenManager.getInstance().getGameEventListener().showProgressBar(true, "Loading...");

        prefs.putString("map_name", paintName);
        // flush writes the preference out now instead of leaving it pending.
        prefs.flush();

        if (ScreenManager.getInstance().getGameEventListener() != null)
            ScreenManager.getInstance().getGameEventListener().logContinueScreenEvent("click");
        // libGDX Timer tasks run on the application thread, so the screen switch happens inside
        // the game loop.
        new Timer().scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                ScreenManager.getInstance().setPaintingsData(paintName);
                ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_GAME, isNew, false);
            }
        }, 0.3f);
    }

    @Override
    public void render(float delta) {

        // Advances the camera and the tween manager before the frame is cleared and drawn.
        update(delta);
        Gdx.gl20.glClearColor(backgroudColor.r, backgroudColor.g, backgroudColor.b, backgroudColor.a);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();


        // BACK quits the app instead of going back a screen; it reaches here because show()
        // catches the key.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            Gdx.app.exit();
        }
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // The stage was given the screen's own batch, so it does not free it.
        stage.dispose();
        spriteBatch.dispose();
    }

    public void update(float delta) {

        camera.update();
        // The tween manager is reached through static Assets, so any tween registered with it
        // advances while this screen renders.
        Assets.getTweenManager().update(delta);
    }

    /**
     * Sets unlock value and reward for the four known types from prefs, with defaults daily 0/1,
     * free 0/2, easy 6/4 and advanced 9/6; e.g. an easy paint with no saved values gets unlock 6,
     * so it is not chained. Any other type leaves the entry unchanged.
     */
    private void setPriceAndReward(final DownloadableContentData data) {
        switch (data.getType()) {
            case "daily":
                data.setUnlockValue(prefs.getInteger("unlock_value_daily", 0));
                data.setReward(prefs.getInteger("reward_value_daily", 1));
                break;
            case "free":
                data.setUnlockValue(prefs.getInteger("unlock_value_free", 0));
                data.setReward(prefs.getInteger("reward_value_free", 2));
                break;
            case "easy":
                data.setUnlockValue(prefs.getInteger("unlock_value_easy", 6));
                data.setReward(prefs.getInteger("reward_value_easy", 4));
                break;
            case "advanced":
                data.setUnlockValue(prefs.getInteger("unlock_value_advanced", 9));
                data.setReward(prefs.getInteger("reward_value_advanced", 6));
                break;
        }
    }

}
