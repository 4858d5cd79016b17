/*
 * Splash screen that runs startup checks and asset loading, then hands off to a target screen. The
 * constructor registers on the EventBus and posts a free-space request and a directory-create
 * request. The replies arrive on background threads: EventSendFreeSpace stores the reported space,
 * and a RESULT EventCreateDirectory either copies three bundled images to external storage or
 * exits the app. show starts loading fonts, the dialog atlas and skin. Each render calls
 * Assets.update, and the first frame it returns true initializes ScreenManager and shows the
 * target screen.
 */
package com.jalbeza.app.pixel_art.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.camera.OrthoCamera;
import com.jalbeza.app.pixel_art.data.ScreenLocation;
import com.jalbeza.app.pixel_art.events.EventCheckFreeSpace;
import com.jalbeza.app.pixel_art.events.EventCreateDirectory;
import com.jalbeza.app.pixel_art.events.EventSendFreeSpace;
import com.jalbeza.app.pixel_art.screen.ScreenManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StartLoadingScreen implements Screen, Const {
    private Game game;
    /**
     * Screen to show once assets are ready. game may be null, in which case ScreenManager is not
     * re-initialized.
     */
    private com.jalbeza.app.pixel_art.screen.Screen screen;

    private Stage gameStage;
    private Viewport viewport;
    private OrthoCamera camera;
    private SpriteBatch sb = null;
    private int counter;
    /**
     * Guards the hand-off so showNextScreen runs only once, although Assets.update keeps returning
     * true on later frames.
     */
    private boolean assetsLoaded = false;
    /**
     * Starts at exactly the threshold used in copyFiles. If the directory result arrives before
     * any EventSendFreeSpace, the check passes.
     */
    private float space = 50;

    public StartLoadingScreen(Game game, com.jalbeza.app.pixel_art.screen.Screen screen) {
        this.screen = screen;
        this.game = game;
        // Registered before posting, so replies to the two requests below can reach this screen's
        // handlers.
        EventBus.getDefault().register(this);

        EventCheckFreeSpace eventCheckFreeSpace = new EventCheckFreeSpace();
        EventBus.getDefault().post(eventCheckFreeSpace);

        EventCreateDirectory eventCreateDirectory = new EventCreateDirectory(EventCreateDirectory.Action.CREATE, false);
        EventBus.getDefault().post(eventCreateDirectory);

        sb = new SpriteBatch();
        camera = new OrthoCamera();
        viewport = new StretchViewport(720, 1280f/Game.scallingFactor, camera);
        gameStage = new Stage(viewport, sb);
        gameStage.addActor(new Background("loading/loading.png"));

        ScreenManager.getInstance().setScreenLocation(ScreenLocation.START_LOADING_SCREEN);
    }

    private void showNextScreen() {
        if(game != null) {
            // Passes the existing game event listener back in, so initialize only supplies the
            // game.
            ScreenManager.getInstance().initialize(game, ScreenManager.getInstance().getGameEventListener());
        }

        ScreenManager.getInstance().show(screen, false);
    }

    /**
     * Exits the app when the reported space is below 50. Otherwise it copies each of three bundled
     * images to the download folder only if the target is missing, so copies made on an earlier
     * launch are kept.
     */
    public void copyFiles() {
        if(space < 50) {
            if(ScreenManager.getInstance().getGameEventListener() != null) {
                ScreenManager.getInstance().getGameEventListener().showToastText("Too low space on external memory");
            }

            // return stops any copy from starting while the exit is pending.
            Gdx.app.exit();
            return;
        }

        FileHandle fileHandle = Gdx.files.internal("paintings/litery_48.png");

        if(!Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/litery_48.png").exists()) {
            fileHandle.copyTo(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/litery_48.png"));
        }

        FileHandle fileHandleNew = Gdx.files.internal("paintings/litery_48_new.png");

        if(!Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/litery_48_new.png").exists()) {
            fileHandleNew.copyTo(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/litery_48_new.png"));
        }

        FileHandle fileHandleMistake = Gdx.files.internal("paintings/mistake.png");

        if(!Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/mistake.png").exists()) {
            fileHandleMistake.copyTo(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/mistake.png"));
        }
    }

    @Override
    public void dispose() {
        EventBus.getDefault().unregister(this);
        gameStage.dispose();
        sb.dispose();
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void render(float delta) {
        update(delta);

        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        sb.setProjectionMatrix(camera.combined);
        gameStage.draw();

        counter++;

        // Assets.update is evaluated before the flag, so loading is pumped every frame, including
        // frames after the hand-off.
        if(Assets.update() && !assetsLoaded) {
            assetsLoaded = true;
            showNextScreen();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Keeps the stretch viewport matched to the window size.
        viewport.update(width, height);
    }

    @Override
    public void show() {
        // These loads are requested before the first render, whose Assets.update call then reports
        // when loading is done.
        Assets.loadFont("fonts/arial.ttf");
        Assets.loadFont("fonts/arialBold.ttf");
        Assets.loadFont("fonts/ArialRoundedBold.ttf");
        Assets.loadFont("fonts/Roboto-Bold.ttf");
        Assets.loadFont("fonts/Roboto-Regular.ttf");
        Assets.loadFont("fonts/Montserrat-Black.otf");
        Assets.loadFont("fonts/Montserrat-Regular.otf");

        Assets.loadTextureAtlas("ui/dialog_skin.atlas");
        Assets.loadSkin("ui/dialog_skin.json");

        Assets.createFont();
        Assets.createParticle();
    }

    public void update(float delta) {
        camera.update();
        gameStage.act(delta);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventCreateDirectory(EventCreateDirectory eventCreateDirectory) {
        // This screen's own CREATE request also reaches this handler, so only RESULT events are
        // acted on.
        if (eventCreateDirectory.getAction().equals(EventCreateDirectory.Action.RESULT)) {
            if (eventCreateDirectory.getResult()) {
                copyFiles();
            } else {
                // A failed directory creation shows a toast when a listener exists and then exits.
                // No files are copied.
                if(ScreenManager.getInstance().getGameEventListener() != null) {
                    ScreenManager.getInstance().getGameEventListener().showToastText("Error. Cannot create directory on this device");
                }

                Gdx.app.exit();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventSendFreeSpace(EventSendFreeSpace eventSendFreeSpace) {
        Gdx.app.log("Free space", "" + eventSendFreeSpace.getMemory());

        // Written on a background thread and read by copyFiles, which runs from the
        // directory-result handler.
        space = eventSendFreeSpace.getMemory();
    }
}
