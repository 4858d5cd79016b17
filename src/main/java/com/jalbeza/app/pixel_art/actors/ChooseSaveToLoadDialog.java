/*
 * Lays out a modal, non-movable window that compares a device GsonData and a cloud GsonData side
 * by side: a title row, then three rows of label pairs (timestamp, diamond count, unlocked-picture
 * count), then three buttons. Each button, and a touch outside the window, posts a different
 * EventChooseSaveGame mode. NONE, DEVICE and CLOUD carry the cloud data, while SAVE carries the
 * device data. The constructor stores both snapshots and lastModification before calling
 * initSettingsTable, because the labels read them while the table is built.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.data.GsonData;
import com.jalbeza.app.pixel_art.events.EventChooseSaveGame;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Modal choice shown when device and cloud saves differ. Every way out builds an
 * EventChooseSaveGame, passes it to EventBus.getDefault().post and removes the dialog.
 */
public class ChooseSaveToLoadDialog extends Window implements Const {

    private GsonData deviceData;
    private GsonData cloudData;

    /**
     * Read once in the constructor from the "is-sub-active" preference, defaulting to false when
     * the key is absent.
     */
    private boolean isSub;
    /**
     * Milliseconds since the epoch, as taken by new Date(long) in convertTime; it becomes the
     * cloud column's timestamp.
     */
    private long lastModification;

    public ChooseSaveToLoadDialog(Skin skin, GsonData deviceData, GsonData cloudData, long lastModification) {
        super("", skin);
        this.deviceData = deviceData;
        this.cloudData = cloudData;
        this.lastModification = lastModification;
        isSub = prefs.getBoolean("is-sub-active", false);
        initSettingsTable();
    }

    private void initSettingsTable() {
        this.setName("cloud");
        this.setMovable(false);
        this.background(Assets.getTextureDrawable("new_ui/cloud_back.png"));
        // stageBackground is drawn by the modal window behind itself, so a 720x1280 pixmap filled
        // with dialogBackgroundColor dims the screen around the dialog.
        this.getStyle().stageBackground = Assets.getTextureDrawablePixmap(Assets.getPixmap(720, 1280, dialogBackgroundColor, Pixmap.Format.RGBA8888));
        this.setWidth(this.getBackground().getMinWidth());
        this.setHeight(this.getBackground().getMinHeight());
        // Centers the window on a 720x1280 layout, for example a 600-wide background gives x = 360
        // - 300 = 60.
        this.setX(360 - this.getWidth() / 2);
        this.setY(640 - this.getHeight() / 2);
        this.setBounds(this.getX(), this.getY(), this.getWidth(), this.getHeight());
        this.setModal(true);

        // Because the window is modal, scene2d routes touches that land outside it to the window,
        // so local coordinates below zero or beyond width and height mean a tap on the dimmed
        // area.
        this.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (x < 0 || x > ChooseSaveToLoadDialog.this.getWidth() || y < 0 || y > ChooseSaveToLoadDialog.this.getHeight()) {
                    EventChooseSaveGame eventChooseSaveGame = new EventChooseSaveGame(EventChooseSaveGame.SaveGameMode.NONE, ChooseSaveToLoadDialog.this.cloudData);
                    EventBus.getDefault().post(eventChooseSaveGame);
                    ChooseSaveToLoadDialog.this.remove();

                    // Returning true claims the touch after dismissing. Inside touches return
                    // false, so this listener takes no touch focus and the buttons handle their
                    // own clicks.
                    event.cancel();
                    return true;
                }
                return false;
            }
        });
        this.align(Align.top);
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = Assets.arialRoundedWhite33;
        labelStyle.fontColor = Color.WHITE;

        Label.LabelStyle labelStyleTab = new Label.LabelStyle();
        labelStyleTab.font = Assets.arialRoundedWhite22;
        labelStyleTab.fontColor = Color.WHITE;
        Label titleLabel = new Label("DIFFERENT DATA FOUND", labelStyle);

        // The device column shows the current clock time, formatted by convertTime, not a stored
        // save time. The cloud column uses lastModification.
        Label deviceLabel = new Label("DEVICE\n" + convertTime(System.currentTimeMillis()), labelStyleTab);
        deviceLabel.setAlignment(Align.right);
        Label cloudLabel = new Label("CLOUD\n" + convertTime(lastModification), labelStyleTab);
        cloudLabel.setAlignment(Align.right);

        Label diamondLabelDevice = new Label(String.valueOf(this.deviceData.getDiamonds()), labelStyleTab);
        Label diamondLabelCloud = new Label(String.valueOf(this.cloudData.getDiamonds()), labelStyleTab);

        // Counts entries in each snapshot's unlocked-picture list, so both snapshots must have
        // that list set.
        Label coloredPicturesDevice = new Label(String.valueOf(this.deviceData.getUnlockedPicturesList().size()), labelStyleTab);
        Label coloredPicturesCloud = new Label(String.valueOf(this.cloudData.getUnlockedPicturesList().size()), labelStyleTab);


        ActorButtonWithText saveDeviceButton = new ActorButtonWithText("new_ui/cloud_button.png", 0, 0, "KEEP\nDEVICE", Assets.arialRoundedWhite22, new ClickInterface() {
            @Override
            public void startAction() {
                EventChooseSaveGame eventChooseSaveGame = new EventChooseSaveGame(EventChooseSaveGame.SaveGameMode.DEVICE, ChooseSaveToLoadDialog.this.cloudData);
                EventBus.getDefault().post(eventChooseSaveGame);
                ChooseSaveToLoadDialog.this.remove();
            }
        });
        ActorButtonWithText saveCloudButton = new ActorButtonWithText("new_ui/cloud_button.png", 0, 0, "OVERWRITE\nCLOUD", Assets.arialRoundedWhite22, new ClickInterface() {
            @Override
            public void startAction() {
                // The only path that posts the device snapshot; every other exit posts cloudData.
                EventChooseSaveGame eventChooseSaveGame = new EventChooseSaveGame(EventChooseSaveGame.SaveGameMode.SAVE, ChooseSaveToLoadDialog.this.deviceData);
                EventBus.getDefault().post(eventChooseSaveGame);
                ChooseSaveToLoadDialog.this.remove();
            }
        });
        ActorButtonWithText loadCloudButton = new ActorButtonWithText("new_ui/cloud_button.png", 0, 0, "LOAD\nCLOUD", Assets.arialRoundedWhite22, new ClickInterface() {
            @Override
            public void startAction() {
                EventChooseSaveGame eventChooseSaveGame = new EventChooseSaveGame(EventChooseSaveGame.SaveGameMode.CLOUD, ChooseSaveToLoadDialog.this.cloudData);
                EventBus.getDefault().post(eventChooseSaveGame);
                ChooseSaveToLoadDialog.this.remove();
            }
        });

        // The title spans all three columns. Each following row starts with an empty cell, so
        // device values fall in column two and cloud values in column three.
        this.add(titleLabel).colspan(3).padTop(20).padLeft(140).expandX().fillX().row();
        this.add();
        this.add(deviceLabel).padTop(20).align(Align.right).padRight(10);
        this.add(cloudLabel).padTop(20).align(Align.right).padRight(20).row();
        this.add();
        this.add(diamondLabelDevice).padTop(15).align(Align.right).padRight(10);
        this.add(diamondLabelCloud).padTop(15).align(Align.right).padRight(20).row();
        this.add();
        this.add(coloredPicturesDevice).padTop(55).align(Align.right).padRight(10);
        this.add(coloredPicturesCloud).padTop(55).align(Align.right).padRight(20).row();


        // The three buttons fill one cell per column in the last row, with no trailing row() call.
        this.add(saveDeviceButton).padTop(35).padLeft(25);
        this.add(saveCloudButton).padTop(35).padLeft(35);
        this.add(loadCloudButton).padTop(35).padLeft(20);

    }

    /**
     * Builds a new SimpleDateFormat on every call, using the default locale and time zone. The
     * pattern yields a four-digit year, dot-separated month and day, then 24-hour hours and
     * minutes.
     */
    public String convertTime(long time) {
        Date date = new Date(time);
        Format format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return format.format(date);
    }

    /**
     * Empties the table and detaches the window without posting any EventChooseSaveGame, unlike
     * the button and outside-tap paths.
     */
    public void dispose() {
        this.getCells().clear();
        this.clearChildren();
        this.clear();
        this.remove();
    }


}
