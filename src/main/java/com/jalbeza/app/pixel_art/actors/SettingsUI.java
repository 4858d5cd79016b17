/*
 * Builds the modal settings dialog. It is a fixed-size window centred in a 720×1280 layout,
 * holding one row of icon and label per option. Each row comes from createRow, whose click
 * listener plays a short fade and then calls the row's ClickInterface. Most actions only post an
 * EventAction on the default EventBus. The first row is chosen once, from the "is-sub-active"
 * preference: subscribers get a manage-subscription action, and everyone else gets a row that puts
 * the shared SubscriptionView on the stage and hides this window. Only the vibration row changes
 * after it is built, through vibrationToggle and the stored "vibration" preference.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.events.EventAction;
import com.jalbeza.app.pixel_art.events.EventSubLogClick;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;

import org.greenrobot.eventbus.EventBus;

public class SettingsUI extends Window implements Const {
    private Table vibrationRow;
    private SubscriptionView subscriptionView;
    /**
     * Snapshot of "is-sub-active" taken at construction, so a later change to the preference does
     * not change which first row an existing window shows.
     */
    private boolean isSub;

    public SettingsUI(Skin skin, SubscriptionView subscriptionView) {
        super("", skin);
        this.subscriptionView = subscriptionView;
        // Must be read before initSettingsTable, because that method picks the first row from
        // isSub.
        isSub = prefs.getBoolean("is-sub-active", false);
        initSettingsTable();
    }

    /**
     * Each row has two cells: the icon at index 0 and the label at index 1. vibrationToggle relies
     * on that order when it casts getCells().get(0) and get(1). A null clickInterface gives a row
     * that ignores taps.
     */
    private Table createRow(String path, String label, final ClickInterface clickInterface) {
        final Table row = new Table();
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = Assets.arialWhite30;
        labelStyle.fontColor = Color.WHITE;
        final Label text = new Label(label,labelStyle);
        row.add(new ActorImage(path, 0,0)).left().padLeft(20).expandY().fillY();
        row.add(text).left().padLeft(20).expand().fill();
        row.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // With no action there is no fade either, so an inert row gives no visual
                // feedback.
                if (clickInterface != null) {
                    // short fade feedback before running the row's action
                    row.addAction(
                            Actions.sequence(
                                    Actions.alpha(0.4f, 0.1f),
                                    Actions.alpha(1f, 0.1f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs only after both 0.1 s fades finish, so the
                                            // action starts about 0.2 s after the tap rather than
                                            // on it.
                                            clickInterface.startAction();
                                        }
                                    })
                            ));
                }
            }
        });
        return row;
    }

    private void initSettingsTable() {
        setName("settings");
        setMovable(false);
        // The window's size comes from this texture's minimum size, applied a few lines below, so
        // the dialog is exactly as large as settings_back.png.
        background(Assets.getTextureDrawable("new_ui/settings/settings_back.png"));
        // The modal stage background is a 720×1280 pixmap filled with dialogBackgroundColor and
        // drawn behind the window across the whole layout.
        getStyle().stageBackground = Assets.getTextureDrawablePixmap(Assets.getPixmap(
                720, 1280,
                dialogBackgroundColor, Pixmap.Format.RGBA8888));

        setWidth(getBackground().getMinWidth());
        setHeight(getBackground().getMinHeight());

        // Centres on (360, 640), the middle of 720×1280. For example, a 600-wide background gives
        // x = 360 − 300 = 60.
        setX(360f - getWidth() / 2);
        setY(640f - getHeight() / 2);
        setBounds(getX(), getY(), getWidth(), getHeight());
        // Because the window is modal, scene2d routes touches that miss every child to this
        // window. That is how the outside-touch listener below receives them, with local
        // coordinates outside 0..width and 0..height.
        setModal(true);

        // a touch outside the window hides it
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (x < 0
                        || x > getWidth()
                        || y < 0
                        || y > getHeight()) {
                    // Only hides the window, so it stays on the stage and can be shown again with
                    // setVisible(true); dispose is what removes it.
                    setVisible(false);
                    event.cancel();
                    return true;
                }
                // Touches inside the window return false, so this listener does not claim them and
                // the rows' click listeners handle them.
                return false;
            }
        });
        if (isSub) {
            add(createRow("new_ui/settings/premium.png", "Manage subscription", new
                    ClickInterface() {
                        @Override
                        public void startAction() {
                            EventAction event = new EventAction(EventAction.Action.MANAGE_SUBSCRIPTION);
                            EventBus.getDefault().post(event);

                        }
                    })).expand().fill().row();
        } else {
            add(createRow("new_ui/settings/premium.png", "Get full access", new
                    ClickInterface() {
                        @Override
                        public void startAction() {
                            // Uses this window's stage, so the window must be on a stage when the
                            // row is tapped. Hiding settings afterwards leaves only the
                            // subscription view showing.
                            getStage().addActor(subscriptionView);
                            EventSubLogClick eventSubLogClick = new EventSubLogClick(EventSubLogClick.LogType.SubClickSettings);
                            EventBus.getDefault().post(eventSubLogClick);
                            setVisible(false);

                        }
                    })).expand().fill().row();
        }

        // vibrationRow is kept in a field so vibrationToggle can change its icon and text in
        // place. The default true must match the default in vibrationToggle.
        vibrationRow = createRow(
                prefs.getBoolean("vibration", true) ? "new_ui/settings/vib_on.png" : "new_ui/settings/vib_off.png",
                prefs.getBoolean("vibration", true) ? "Vibration on":"Vibration off",
                new ClickInterface() {
                    @Override
                    public void startAction() {
                        vibrationToggle();
                    }
                });
        add(vibrationRow).expand().fill().row();

        add(createRow("new_ui/settings/rate.png", "Rate us", new
                ClickInterface() {
                    @Override
                    public void startAction() {
                        EventAction event = new EventAction(EventAction.Action.RATE);
                        EventBus.getDefault().post(event);
                    }
                })).expand().fill().row();

        add(createRow("new_ui/settings/contact.png", "Contact us", new
                ClickInterface() {
                    @Override
                    public void startAction() {
                        EventAction event = new EventAction(EventAction.Action.CONTACT);
                        EventBus.getDefault().post(event);
                    }
                })).expand().fill().row();

        add(createRow("new_ui/settings/privacy1.png", "Privacy settings", new
                ClickInterface() {
                    @Override
                    public void startAction() {
                        EventAction event = new EventAction(EventAction.Action.PRIVACY);
                        EventBus.getDefault().post(event);
                    }
                })).expand().fill().row();
    }


    /**
     * Flips the stored flag and swaps the icon and label in place, with no row rebuilt. A missing
     * key counts as on, so the first tap on a fresh install turns vibration off. flush writes the
     * change to storage at once.
     */
    private void vibrationToggle() {
        if (prefs.getBoolean("vibration", true)) {
            ((ActorImage)vibrationRow.getCells().get(0).getActor()).setTexturePath("new_ui/settings/vib_off.png");
            ((Label)vibrationRow.getCells().get(1).getActor()).setText("Vibration off");
            Const.prefs.putBoolean("vibration", false).flush();
        } else {
            ((ActorImage)vibrationRow.getCells().get(0).getActor()).setTexturePath("new_ui/settings/vib_on.png");
            ((Label)vibrationRow.getCells().get(1).getActor()).setText("Vibration on");
            Const.prefs.putBoolean("vibration", true).flush();
        }
    }

    /**
     * Empties the cell list and the children, then clears the window itself (its actions and
     * listeners too) and finally detaches it from its parent.
     */
    public void dispose() {
        getCells().clear();
        clearChildren();
        clear();
        remove();
    }
}
