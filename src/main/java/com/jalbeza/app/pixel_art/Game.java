/*
 * Starts the libGDX game. It computes the world scale from the screen's aspect, gives the platform
 * listener to ScreenManager and loads the assets. It then opens StartLoadingScreen aimed at the
 * map screen, or at continuing a picture when launched with "continue". dispose releases assets
 * and the screen manager before the base class.
 */
package com.jalbeza.app.pixel_art;

import com.badlogic.gdx.Gdx;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.screen.Screen;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.screens.StartLoadingScreen;

public class Game extends com.badlogic.gdx.Game {
    /**
     * Screen aspect against 720x1280, so a 720 x (1280 / scallingFactor) world keeps the screen's
     * shape. Set in create(), when Gdx.graphics exists.
     */
    public static float scallingFactor = 1f;

    private GameEventListener listener;
    private String screen;
    private String picture;

    public Game(GameEventListener listener, String screen, String picture) {
        this.listener = listener;
        this.screen = screen;
        this.picture = picture;
    }

    @Override
    public void create() {
        // Example: a 1080x2160 screen gives 0.5 / 0.5625 ≈ 0.889, so the world is 720 x 1440.
        scallingFactor = (Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight()) / (720f / 1280f);

        ScreenManager.getInstance().initialize(this, listener);
        Assets.init();

        Screen target = Screen.CROSS_STITCH_MAP;
        if ("continue".equals(screen) && picture != null) {
            ScreenManager.getInstance().setContinuePaintName(picture);
            target = Screen.CROSS_STITCH_CONTINUE;
        }

        setScreen(new StartLoadingScreen(this, target));
    }

    @Override
    public void dispose() {
        Assets.dispose();
        ScreenManager.getInstance().dispose();
        super.dispose();
    }
}
