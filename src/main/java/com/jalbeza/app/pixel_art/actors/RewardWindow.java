/*
 * A fixed, modal dialog offering a diamond reward two ways: a claim button for the base amount and
 * an ad button for double. The window takes its size from its background drawable and centres
 * itself on the point (360, 640). Button presses and taps outside the window are forwarded to the
 * two listeners passed in. Here the window only removes itself on an outside tap. dispose empties
 * and detaches the window and also disposes the skin it was given.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;

public class RewardWindow extends Window {
    private ClickInterface btn1Listener;
    private ClickInterface btn2Listener;
    private Table buttonsTable;
    private Skin skin;
    private int diamonds;

    public RewardWindow(String title, Skin skin, ClickInterface btn1Listener, ClickInterface btn2Listener, int diamonds) {
        super(title, skin);

        this.btn1Listener = btn1Listener;
        this.btn2Listener = btn2Listener;
        this.diamonds = diamonds;
        this.skin = skin;

        initWindow();
    }

    private void initWindow() {
        setMovable(false);

        background(Assets.getTextureDrawable("new_ui/dialogs_background.png"));
        setWidth(getBackground().getMinWidth());
        setHeight(getBackground().getMinHeight());

        // For example, a 600×400 background places the window at x 60, y 440.
        setX(360 - getWidth()/2f);
        setY(640 - getHeight()/2f);

        setBounds(getX(), getY(), getWidth(), getHeight());
        // As a modal window on top of the stage, it is handed touches that land outside its
        // bounds, so the touchDown check below sees outside coordinates.
        setModal(true);

        align(Align.center);

        buttonsTable = new Table();

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // x and y are local, so a touch anywhere outside the box from 0 to width and 0 to
                // height counts as outside.
                if(x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                    remove();
                    // Cancelling stops the touch from reaching any other listener.
                    event.cancel();

                    // A tap outside the window closes it and reports through btn1Listener, the
                    // same listener as claimButton.
                    btn1Listener.startAction();
                    return true;
                }
                // Returning false for touches inside the window means this listener gets no
                // further events for that touch, so the buttons handle it.
                return false;
            }
        });

        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = Assets.montserratRegular24;

        Label titleLabel = new Label("Collect Reward!", titleStyle);
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);

        Table titleLabelTable = new Table();
        // The title wraps within the window width minus 100 units.
        titleLabelTable.add(titleLabel).width(getWidth() - 100f).center();

        // claimButton shows the base amount, for example +5 for 5 diamonds, and reports through
        // btn1Listener.
        ActorButtonWithTextIcon claimButton = new ActorButtonWithTextIcon("new_ui/rewardDialog/button_dialog_reward.png",
                0, 0, "+"  + diamonds, Assets.montserratBlack29, new ClickInterface() {
            @Override
            public void startAction() {
                btn1Listener.startAction();
            }
        });

        // adButton shows twice the amount, for example +10 for 5 diamonds, and reports through
        // btn2Listener.
        ActorButtonWithTextIcon adButton = new ActorButtonWithTextIcon("new_ui/rewardDialog/button_reward_ad.png",
                0, 0, "+" + diamonds * 2, Assets.montserratBlack29, new ClickInterface() {
            @Override
            public void startAction() {
                btn2Listener.startAction();
            }
        });

        // The 20-unit inner pads on each side leave a 40-unit gap between the two buttons.
        buttonsTable.add(claimButton).pad(10).padRight(20).left();
        buttonsTable.add(adButton).pad(10).padLeft(20).right();

        // The title row sits 70 units below the top, and the buttons row expands to fill the
        // remaining space.
        add(titleLabelTable).expandX().padTop(70);
        row();
        add(buttonsTable).expand();
    }

    public void dispose() {
        getCells().clear();
        clearChildren();
        clear();
        remove();

        // The skin passed to the constructor is disposed here, so nothing else may use it after
        // this call.
        skin.dispose();
    }
}
