/*
 * A modal, non-movable window explains the calendar rewards with two centered texts, each followed
 * by its reward image, and an OK button. It sizes itself to its background drawable and centers on
 * a 720-wide virtual screen whose height is 1280 divided by Game.scallingFactor, dimming the rest
 * of the stage with a pixmap. A touch outside its bounds removes it. The OK button only forwards
 * to the listener given to the constructor, so closing on OK is left to that listener.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;

public class CalendarInfoDialog extends Window implements Const {
    private Table buttonsTable;
    private ClickInterface btn1Listener;

    public CalendarInfoDialog(ClickInterface btn1Listener) {
        super("", Assets.skin);
        this.btn1Listener = btn1Listener;
        initSettingsTable();
    }

    private void initSettingsTable() {

        setMovable(false);
        background(Assets.getTextureDrawable("new_ui/calendar/dialog_background_large.png"));
        // The stage background is a full-screen pixmap of dialogBackgroundColor, which a modal
        // window draws behind itself.
        getStyle().stageBackground = Assets.getTextureDrawablePixmap(Assets.getPixmap(720, (int) (1280f / Game.scallingFactor), Const.dialogBackgroundColor, Pixmap.Format.RGBA8888));
        setWidth(getBackground().getMinWidth());
        setHeight(getBackground().getMinHeight());
        // Horizontal centering assumes a stage width of 720; for example, a 600-wide background
        // gives x = 60.
        setX(360f - getWidth() / 2);
        // For example, with scallingFactor 1 the screen height is 1280, so a 900-tall dialog sits
        // at y = 640 - 450 = 190.
        setY((int) (1280f / Game.scallingFactor) / 2f - getHeight() / 2);
        setBounds(getX(), getY(), getWidth(), getHeight());
        setModal(true);
        align(Align.center);

        buttonsTable = new Table();

        /* Dismiss the dialog when touching outside of it */
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // x and y are local to the window, so values outside 0..width or 0..height lie
                // outside it. Returning false inside lets children such as the OK button handle
                // the touch.
                if ((x < 0 || x > getWidth()) || (y < 0 || y > getHeight())) {
                    remove();
                    event.cancel();
                    return true;
                }
                return false;
            }
        });

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = Assets.montserratRegular24;

        Label monthlyText = new Label("Complete all month pictures and get rewarded!", style);
        monthlyText.setAlignment(Align.center);
        monthlyText.setWrap(true);
        // A width 100 px narrower than the background leaves a 50 px margin on each side, and the
        // Container below uses the same width so the wrapped text lays out at that width.
        monthlyText.setWidth(getBackground().getMinWidth() - 100f);

        Container<Label> monthly = new Container<Label>(monthlyText).width(getBackground().getMinWidth() - 100f).center();

        ActorImage monthlyReward = new ActorImage("new_ui/calendar/reward_inactive_small.png", 0, 0);
        Container<ActorImage> monthlyRewardCont = new Container<ActorImage>(monthlyReward).center();

        Label weeklyText = new Label("Complete 7 pictures in a row and get rewarded!", style);
        weeklyText.setAlignment(Align.center);
        weeklyText.setWrap(true);
        weeklyText.setWidth(getBackground().getMinWidth() - 100f);

        Container<Label> weekly = new Container<Label>(weeklyText).width(getBackground().getMinWidth() - 100f).center();

        ActorImage weeklyReward = new ActorImage("new_ui/calendar/weekly_small.png", 0, 0);
        Container<ActorImage> weeklyRewardCont = new Container<ActorImage>(weeklyReward).center();


        ActorButton okButton = new ActorButton("new_ui/ok_button.png", 0, 0, new ClickInterface() {
            @Override
            public void startAction() {
                btn1Listener.startAction();
            }
        });

        buttonsTable.add(okButton);

        // Rows stack top to bottom; the last cell expands into the remaining space below the
        // reward images and holds the button table.
        add(monthly).expandX().padTop(60).row();
        add(monthlyRewardCont).expandX().padTop(40).row();
        add(weekly).expandX().padTop(90).row();
        add(weeklyRewardCont).expandX().padTop(40).row();
        add(buttonsTable).expand();

    }

    /**
     * Clears the cells and children and removes the window from its stage, leaving it empty.
     */
    public void dispose() {
        getCells().clear();
        clearChildren();
        clear();
        remove();
    }
}
