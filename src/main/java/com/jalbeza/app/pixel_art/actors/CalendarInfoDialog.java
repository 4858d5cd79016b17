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

/**
 * Modal dialog describing the monthly and weekly rewards; OK hands control to the supplied
 * listener.
 */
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
        // The dimmed backdrop is 720 wide and 1280 / scallingFactor tall, the same height used for
        // centering below; with factor 1 it is 720x1280.
        getStyle().stageBackground = Assets.getTextureDrawablePixmap(Assets.getPixmap(720, (int) (1280f / Game.scallingFactor), Const.dialogBackgroundColor, Pixmap.Format.RGBA8888));
        setWidth(getBackground().getMinWidth());
        setHeight(getBackground().getMinHeight());
        // Centers horizontally on a 720-wide stage: 360 minus half the width.
        setX(360f - getWidth() / 2);
        // The height is truncated to int before halving, so the dialog is centered within the same
        // height as the backdrop.
        setY((int) (1280f / Game.scallingFactor) / 2f - getHeight() / 2);
        setBounds(getX(), getY(), getWidth(), getHeight());
        setModal(true);
        align(Align.center);

        buttonsTable = new Table();

        /* Dismiss the dialog when touching outside of it */
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // x and y are local to the dialog, so any value outside 0..width or 0..height lies
                // outside it. Touches inside return false and are left to the dialog's children.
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

        Label l = new Label("Complete all month pictures and get rewarded!", style);
        l.setAlignment(Align.center);
        l.setWrap(true);
        // 100 px narrower than the background, matching the container width below.
        l.setWidth(getBackground().getMinWidth() - 100f);

        Container<Label> monthly = new Container<Label>(l).width(getBackground().getMinWidth() - 100f).center();

        ActorImage reward = new ActorImage("new_ui/calendar/reward_inactive_small.png", 0, 0);
        Container<ActorImage> rewardCont = new Container<ActorImage>(reward).center();

        Label l2 = new Label("Complete 7 pictures in a row and get rewarded!", style);
        l2.setAlignment(Align.center);
        l2.setWrap(true);
        l2.setWidth(getBackground().getMinWidth() - 100f);

        Container<Label> weekly = new Container<Label>(l2).width(getBackground().getMinWidth() - 100f).center();

        ActorImage reward2 = new ActorImage("new_ui/calendar/weekly_small.png", 0, 0);
        Container<ActorImage> rewardCont2 = new Container<ActorImage>(reward2).center();


        ActorButton okButt = new ActorButton("new_ui/ok_button.png", 0, 0, new ClickInterface() {
            @Override
            public void startAction() {
                // Only calls the listener; the dialog does not remove itself here.
                btn1Listener.startAction();
            }
        });

        buttonsTable.add(okButt);

        add(monthly).expandX().padTop(60).row();
        add(rewardCont).expandX().padTop(40).row();
        add(weekly).expandX().padTop(90).row();
        add(rewardCont2).expandX().padTop(40).row();
        add(buttonsTable).expand();

    }

    /**
     * Clears the cells before the children, then detaches the dialog from its stage.
     */
    public void dispose() {
        getCells().clear();
        clearChildren();
        clear();
        remove();
    }
}
