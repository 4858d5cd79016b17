/*
 * Builds a modal, non-resizable window that covers 720 by 1280 / scallingFactor from the origin.
 * It is filled with a solid dialogBackgroundColor pixmap and holds a centred "LOADING..." label,
 * and dispose clears and detaches it.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.assets.Assets;

public class LoadingWindow extends Window implements Const {

    public LoadingWindow() {
        super("", Assets.skin);
        initSettingsTable();
    }

    private void initSettingsTable() {
        setName("loading");
        setMovable(false);
        background(Assets.getTextureDrawablePixmap(Assets.getPixmap(720, (int) (1280 / Game.scallingFactor), dialogBackgroundColor, Pixmap.Format.RGBA8888)));
        setWidth(720);
        // Cast to int in the same way as the pixmap height, so the window and its background
        // match.
        setHeight((int) (1280 / Game.scallingFactor));
        setX(0f);
        setY(0f);
        // Being modal, it keeps touches from reaching actors beneath it while it is on the stage.
        setModal(true);
        setResizable(false);
        align(Align.center);
        center();

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = Assets.arialRoundedWhite33;
        Label text = new Label("LOADING...", labelStyle);

        text.setAlignment(Align.center);
        text.setWrap(true);
        text.setWidth(720);

        // expand() gives the label's cell the whole window, so center() keeps the text in the
        // middle.
        add(text).expand().center();
    }

    public void dispose() {
        getCells().clear();
        clearChildren();
        clear();
        remove();
    }

}
