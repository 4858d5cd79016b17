/*
 * Builds a modal star-rating dialog and reports the user's choice over the default EventBus. Each
 * star button's listener calls setStars, which records the count, checks the stars up to it and
 * shows the feedback field for three stars or fewer. result acts only on the Send button. Sending
 * with a rating saves a preference flag, then posts EventRate followed by either a rate event or a
 * feedback event. show does nothing once that flag is set, unless force is true.
 */
package com.jalbeza.app.pixel_art.rate;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.assets.Paths;
import com.jalbeza.app.pixel_art.rate.events.AppRaterFeedback;
import com.jalbeza.app.pixel_art.rate.events.AppRaterRate;
import com.jalbeza.app.pixel_art.rate.events.AppRaterShow;
import com.jalbeza.app.pixel_art.rate.events.EventRate;

import org.greenrobot.eventbus.EventBus;

/**
 * Star rating dialog. Sending posts EventRate, then AppRaterRate for 4 or 5 stars (the launcher
 * opens the store page) or AppRaterFeedback with the typed text for fewer. Once sent, it is not
 * shown again unless forced; "Later" only closes it.
 */
public class RateDialog extends Dialog implements Const {
    /**
     * The result object of the Send button. "Later" is added without an object, so result receives
     * null for it.
     */
    private static final String SEND = "send";

    private boolean force;
    private Stage stage;
    /**
     * 0 until a star is tapped, otherwise 1 to 5.
     */
    private int stars;
    private Button[] starButtons = new Button[5];
    private TextField feedbackField;

    public RateDialog(boolean force, Stage stage) {
        super("", Assets.getSkin(Paths.DefaultSkinApprater, Paths.DialogSkinAtlas));
        this.force = force;
        this.stage = stage;
        init();
    }

    private void init() {
        setModal(true);
        setMovable(false);

        Label label = new Label("Do you like the app? Rate us!", getSkin());
        label.setAlignment(Align.center);
        label.setWrap(true);
        getContentTable().pad(30f);
        getContentTable().add(label).width(500f).padBottom(20f).row();

        Table starsTable = new Table();
        for (int i = 0; i < starButtons.length; i++) {
            // Copied to a final local so each listener keeps its own 1-based count; for example,
            // the third button sets 3.
            final int count = i + 1;
            starButtons[i] = new Button(getSkin(), "star");
            starButtons[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    setStars(count);
                }
            });
            starsTable.add(starButtons[i]).size(70f).pad(8f);
        }
        getContentTable().add(starsTable).padBottom(20f).row();

        feedbackField = new TextField("", getSkin());
        feedbackField.setMessageText("What should we improve?");
        feedbackField.setVisible(false);
        getContentTable().add(feedbackField).width(500f).height(70f);

        getButtonTable().defaults().height(60f).width(190f).pad(10f).padBottom(30f);
        button("Later");
        button("Send", SEND);
    }

    /**
     * Stars up to count are checked; the text field shows for 3 stars or fewer.
     */
    private void setStars(int count) {
        stars = count;
        for (int i = 0; i < starButtons.length; i++) {
            starButtons[i].setChecked(i < count);
        }
        feedbackField.setVisible(count <= 3);
    }

    @Override
    protected void result(Object object) {
        // Null from "Later" fails this check, so the dialog just hides after result returns.
        if (!SEND.equals(object)) {
            return;
        }
        if (stars == 0) {
            // Nothing chosen yet, so the dialog stays open.
            cancel();
            return;
        }
        // Saved before the events are posted, so later calls to show() skip the dialog unless
        // forced.
        prefs.putBoolean("rate_dialog_sent", true).flush();
        EventBus.getDefault().post(new EventRate());
        // Four or five stars post AppRaterRate. One to three stars post AppRaterFeedback with the
        // text field's contents, which may be empty.
        if (stars >= 4) {
            EventBus.getDefault().post(new AppRaterRate(stars));
        } else {
            EventBus.getDefault().post(new AppRaterFeedback(stars, feedbackField.getText()));
        }
    }

    public void show() {
        if (!force && prefs.getBoolean("rate_dialog_sent", false)) {
            return;
        }
        // A full-screen dim layer is drawn behind the dialog.
        getStyle().stageBackground = Assets.getTextureDrawablePixmap(Assets.getPixmap(720, (int) (1280f / Game.scallingFactor), dialogBackgroundColor, Pixmap.Format.RGBA8888));
        // Posted only when the dialog is really shown, since a sent dialog returns earlier.
        EventBus.getDefault().post(new AppRaterShow());
        show(stage);
    }
}
