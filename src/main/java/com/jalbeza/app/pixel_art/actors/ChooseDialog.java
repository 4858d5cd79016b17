/*
 * Shows a modal message box centred on screen, with wrapped text and either a Yes and a No button
 * or, when no second listener is given, a single OK button. Each button only calls its listener,
 * so closing on a choice is left to the caller, while a touch outside the box closes it.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;

public class ChooseDialog extends Window implements Const {
    private Table buttonsTable;
    private ClickInterface btn1Listener, btn2Listener;
    private String text;
    private Skin skin;

    public ChooseDialog(Skin skin, String text, ClickInterface btn1, ClickInterface btn2) {
        super("", skin);

        this.btn1Listener = btn1;
        this.btn2Listener = btn2;
        this.text = text;
        this.skin = skin;
        initSettingsTable();
    }

    private void initSettingsTable() {
        setMovable(false);

        background(Assets.getTextureDrawable("new_ui/dialogs_background.png"));

        // The stage background dims the whole 720-wide screen behind the modal box.
        getStyle().stageBackground = Assets.getTextureDrawablePixmap(Assets.getPixmap(720, (int) (1280f / Game.scallingFactor), Const.dialogBackgroundColor, Pixmap.Format.RGBA8888));

        // Size comes from the background image; the box is then centred on a 720-wide screen whose
        // height is 1280 divided by Game.scallingFactor, so a factor of 1 puts its centre at y
        // 640.
        setWidth(getBackground().getMinWidth());
        setHeight(getBackground().getMinHeight());
        setX(360f - getWidth() / 2f);
        setY((int) (1280f / Game.scallingFactor) / 2f - (getHeight() / 2f));
        setBounds(getX(), getY(), getWidth(), getHeight());
        setModal(true);
        align(Align.center);

        buttonsTable = new Table();

        // Being modal, the window is also hit by touches outside its bounds; those arrive with
        // local coordinates beyond 0..width or 0..height, close the dialog and are consumed, while
        // touches inside return false and reach the buttons.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                    ChooseDialog.this.remove();
                    event.cancel();
                    return true;
                }
                return false;
            }
        });

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = Assets.montserratRegular24;

        Label textLabel = new Label(text, style);
        textLabel.setAlignment(Align.center);
        textLabel.setWrap(true);
        // The wrapped text keeps a 50-unit margin on each side of the background width.
        textLabel.setWidth(getBackground().getMinWidth() - 100f);

        Table textTable = new Table();

        textTable.add(textLabel).width(getBackground().getMinWidth() - 100f).center();

        // A second listener selects the Yes/No layout, with the first listener as Yes; otherwise
        // the first listener serves OK, so it must not be null.
        if (btn2Listener != null) {
            ActorButton buttonYes = new ActorButton("new_ui/yes_button.png", 0, 0, new ClickInterface() {
                @Override
                public void startAction() {
                    btn1Listener.startAction();
                }
            });
            ActorButton buttonNo = new ActorButton("new_ui/no_button.png", 0, 0, new ClickInterface() {
                @Override
                public void startAction() {
                    btn2Listener.startAction();
                }
            });

            buttonsTable.add(buttonYes).pad(10).padRight(20).left();
            buttonsTable.add(buttonNo).pad(10).padLeft(20).right();

            add(textTable).expandX().padTop(70);
            row();
            add(buttonsTable).expand();
        } else {
            ActorButton buttonOk = new ActorButton("new_ui/ok_button.png", 0, 0, new ClickInterface() {
                @Override
                public void startAction() {
                    btn1Listener.startAction();
                }
            });

            buttonsTable.add(buttonOk);

            add(textTable).expandX().padTop(70);
            row();
            add(buttonsTable).expand();
        }
    }

    /**
     * Removes the dialog and disposes the skin passed to the constructor, so that skin must not be
     * used afterwards.
     */
    public void dispose() {
        getCells().clear();
        clearChildren();
        clear();
        remove();
        skin.dispose();
    }
}
