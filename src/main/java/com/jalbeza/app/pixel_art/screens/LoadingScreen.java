/*
 * Draws a loading background every frame while polling Assets.update(), and on the first frame it
 * reports completion, hands over to the target screen. When a listener is set, the hand-over goes
 * through its interstitial call with changeScreen run as the callback; otherwise changeScreen runs
 * directly. changeScreen re-initialises ScreenManager with the game when one was given, then shows
 * the stored target.
 */
package com.jalbeza.app.pixel_art.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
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
import com.jalbeza.app.pixel_art.listeners.ClickInterface;
import com.jalbeza.app.pixel_art.screen.ScreenManager;

/**
 * Shows the loading background until all assets are loaded, then switches to the target screen
 */
public class LoadingScreen implements Screen,Const {

    /**
     * Latches after the first completed load, so the hand-over runs only once even though render
     * keeps being called.
     */
    private boolean changeScreen;
    private Stage gameStage;
    private Background background;
    private com.jalbeza.app.pixel_art.screen.Screen screen;
    private Game game;

    private OrthoCamera camera;
    private Viewport viewport;
    private SpriteBatch sb = null;
    /**
     * Passed to the listener, which decides from it whether an interstitial is shown.
     */
    private boolean showInterstitial;

    /**
     * All rendering objects are built here, since show() is empty, so the screen can draw from its
     * first render.
     */
    public LoadingScreen(Game game, com.jalbeza.app.pixel_art.screen.Screen screen, boolean showInterstitial) {
        this.screen = screen;
        this.game = game;
        this.showInterstitial = showInterstitial;
        this.sb = new SpriteBatch();
        this.camera = new OrthoCamera();

        viewport = new StretchViewport(720.0F, 1280.0F / Game.scallingFactor, camera);
        gameStage = new Stage(viewport, sb);

        background = new Background("loading/loading.png");
        gameStage.addActor(background);

        ScreenManager.getInstance().setScreenLocation(ScreenLocation.LOADING_SCREEN);
    }

    private void showNextScreen() {
        if (ScreenManager.getInstance().getGameEventListener() != null)
            ScreenManager.getInstance().getGameEventListener().showIterstitialWithAction(showInterstitial, new ClickInterface() {
                @Override
                public void startAction() {
                    changeScreen();
                }
            });
        else
            changeScreen();
    }

    private void changeScreen() {
        if (game != null)
            ScreenManager.getInstance().initialize(game, ScreenManager.getInstance().getGameEventListener());
        ScreenManager.getInstance().show(screen, false);
    }

    @Override
    public void show() {

    }

    @Override
    public void dispose() {
        gameStage.dispose();
        // The stage was handed this batch, so the batch needs its own dispose call.
        sb.dispose();
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        update(delta);

        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The batch takes the screen's own camera matrix, and the stage draws through that same
        // batch.
        sb.setProjectionMatrix(camera.combined);

        gameStage.draw();

        /**
         * Checking if all assets are loaded and then switching the screen
         */
        if (Assets.update()) {
            if (changeScreen == false) {
                changeScreen = true;
                showNextScreen();
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
    }

    @Override
    public void resume() {

    }

    /**
     * Updates the camera and advances the stage's actors; render calls it before drawing.
     */
    public void update(float delta) {
        camera.update();
        gameStage.act(delta);
    }
}
