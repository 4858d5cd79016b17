/*
 * Wraps scene2d's Dialog in a fluent builder: text and button each add one widget and return this,
 * so calls chain. init makes the dialog modal and non-movable and sets shared sizing for button
 * cells. The preferred size is pinned at 450x250, and text wraps its label to that 450 width.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

public class CustomDialog extends Dialog {

    public CustomDialog(String title, Skin skin) {
        super(title, skin);
        init();
    }

    private void init() {
        this.padTop(20);

        // These defaults apply to every button added after init: 190x60 cells with 5 px side
        // padding and 30 px below.
        this.getButtonTable().defaults().height(60).width(190).padRight(5).padLeft(5).padBottom(30);
        this.setModal(true);
        this.setMovable(false);
        this.setResizable(true);
    }

    public CustomDialog addDialogListener(InputListener inputListener) {
        super.addListener(inputListener);
        return this;
    }

    public CustomDialog button(String text, InputListener inputListener) {
        final TextButton button = new TextButton(text, getSkin());
        button.addListener(inputListener);
        // The new button fades to half alpha and back once, 0.12 s each way, starting when it is
        // created.
        button.addAction(Actions.sequence(Actions.alpha(0.5f, 0.12f, Interpolation.fade), Actions.alpha(1f, 0.12f, Interpolation.fade)));
        this.button(button);
        return this;
    }

    /**
     * Changes the minimum size reported by the background drawable, not the fixed preferred size
     * returned below.
     */
    public CustomDialog setNewSize(float width, float height) {
        super.getBackground().setMinHeight(height);
        super.getBackground().setMinWidth(width);
        return this;
    }

    public CustomDialog text(String text) {
        Label label = new Label(text, getSkin());
        label.setAlignment(Align.center);
        label.setWrap(true);
        // The label cell is fixed to getPrefWidth(), 450, so long text wraps at that width instead
        // of widening the dialog.
        super.getContentTable().add(label).width(getPrefWidth());
        return this;
    }

    @Override
    public float getPrefHeight() {
        return 250f;
    }

    @Override
    public float getPrefWidth() {
        return 450f;
    }
}
