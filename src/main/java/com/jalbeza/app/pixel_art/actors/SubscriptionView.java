/*
 * Builds the modal purchase window, choosing one of three layouts at construction from stored
 * offer state: a 30% discount view with a countdown, a 50% discount view, or a regular-price view.
 * The 30% offer starts the first time the window is built, when there is no stored start time. It
 * lasts "sub_promo_30_days" days, stored as hours, and once less than a minute remains at
 * construction the flag is cleared. Every layout is stacked in a fixed order from addButtonExit,
 * addInfo and addButton, plus addTimerActor for the 30% view, and that order defines the table's
 * rows and column spans. The buy button posts an EventSubscryption and, once a log type is set, an
 * EventSubLogClick. setStage reports screen names as the window is added and removed.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.events.EventScreenName;
import com.jalbeza.app.pixel_art.events.EventSubLogClick;
import com.jalbeza.app.pixel_art.events.EventSubscryption;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;
import com.jalbeza.app.pixel_art.screens.ChooseMap;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class SubscriptionView extends Window implements Const {
    private InputListener inputListener;
    private ClickInterface clickInterface;
    private Label timerLabel;
    /**
     * May be null; setStage checks it before asking the screen to log its name on removal.
     */
    private ChooseMap screen;
    private boolean activeBack = false;
    /**
     * Turned on by setLogType and off by the exit button or setSendLog(false). While it is true,
     * each buy tap also posts an EventSubLogClick carrying logType.
     */
    private boolean sendLog = false;
    private EventSubLogClick.LogType logType;

    public SubscriptionView(Skin skin, ClickInterface clickInterface, ChooseMap screen) {
        super("", skin);
        this.clickInterface = clickInterface;
        this.screen = screen;
        setWindowProperties();
        initSettingsTable();
    }

    private void addBadge(String path, int padTop) {
        Drawable texture = Assets.getTextureDrawable(path);
        add(new Image(texture)).padLeft(40)
                .padTop(padTop).left().row();
    }

    /**
     * Puts the buy button in its own row spanning colWidth columns. The holder cell is sized to
     * the button's own texture size. The type is captured by the listener, so the posted event
     * always names the layout's offer.
     */
    private void addButton(EventSubscryption.Type type, int colWidth) {
        Table buttonHolder = new Table();
        ActorButton button = new ActorButton("new_ui/sub_button_big.png", 0, 0, new ClickInterface() {
            @Override
            public void startAction() {
                EventSubscryption eventSubscryption = new EventSubscryption(type);
                EventBus.getDefault().post(eventSubscryption);
                if (sendLog) {
                    EventSubLogClick eventSubLogClick = new EventSubLogClick(logType);
                    EventBus.getDefault().post(eventSubLogClick);
                }
            }
        });
        buttonHolder.add(button).width(button.getWidth()).height(button.getHeight());
        // The gap above the button shrinks as Game.scallingFactor grows and is truncated to int; a
        // factor of 1.25 gives 320 / 1.25 = 256.
        add(buttonHolder).padTop((int) (320f / Game.scallingFactor)).expand().fill()
                .colspan(colWidth)
                .row();
    }

    /**
     * With newRow false the exit button shares its row with the next cell; the 30% layout uses
     * this to place the timer beside it.
     */
    private void addButtonExit(boolean newRow, int padTop) {
        ActorButton button =
                new ActorButton("new_ui/promo_exit.png", 0, 0, new ClickInterface() {
                    @Override
                    public void startAction() {
                        // Reset here so a later reuse of this window does not log purchases under
                        // the old type unless setLogType is called again.
                        sendLog = false;
                        // The window detaches itself before the callback runs, which also triggers
                        // setStage(null) and its screen-name logging.
                        remove();
                        clickInterface.startAction();
                    }
                });
        if (newRow) {
            add(button).padLeft(25)
                    .padTop((int) (padTop / Game.scallingFactor))
                    .left()
                    .row();
        } else {
            add(button).padLeft(25)
                    .padTop((int) (padTop / Game.scallingFactor))
                    .left();
        }
    }

    /**
     * Adds one price text cell. With first true, it is a large right-aligned headline that ends
     * its row. With first false, it is the small bottom-left disclaimer, placed without row()
     * because it is the last cell of every layout. A price missing from prefs becomes an empty
     * string, so the headline then reads " / month".
     */
    private void addInfo(boolean first, EventSubscryption.Type type, int colWidth, int padTop) {
        Table txtHolder = new Table();
        String price = "";
        // There is no default branch, so any other type keeps the empty price.
        switch (type) {
            case REGULAR:
                price = prefs.getString("SUB_month_reg_price", "");
                break;
            case DISCOUNT_30:
                price = prefs.getString("SUB_month_30_discount_price", "");
                break;
            case DISCOUNT_50:
                price = prefs.getString("SUB_month_50_discount_price", "");
                break;
        }
        Label infoLabel;
        if (first) {
            Label.LabelStyle labelStyle = new Label.LabelStyle();
            labelStyle.font = Assets.robotoRegular36;
            labelStyle.fontColor = Assets.robotoRegular36.getColor();
            infoLabel = new Label(price + " / month\ntry 3 days for free!", labelStyle);
            infoLabel.setAlignment(Align.right);
        } else {
            Label.LabelStyle labelStyle = new Label.LabelStyle();
            labelStyle.font = Assets.robotoRegular18;
            labelStyle.fontColor = Assets.robotoRegular18.getColor();
            infoLabel = new Label("Subscription cost is " + price + " billed monthly.\n" +
                    "First charge is after 3 days trial period.\n" +
                    "You can cancel subscription any time.\n" +
                     "You can use free version with ads and limited content.", labelStyle);
            infoLabel.setAlignment(Align.left);
        }
        if (first) {
            txtHolder.add(infoLabel).right();
            add(txtHolder).padTop((int) (padTop / Game.scallingFactor))
                    .padRight((int) (30f / Game.scallingFactor))
                    .right()
                    .colspan(colWidth)
                    .row();
        } else {
            txtHolder.add(infoLabel);
            add(txtHolder).align(Align.bottomLeft)
                    .padLeft((int) (20f / Game.scallingFactor)).padBottom((int) (20f / Game.scallingFactor))
                    .colspan(colWidth);
        }
    }

    /**
     * Remaining time is the stored hour budget in milliseconds minus the time elapsed since the
     * stored start. For example, a 48 h budget started 1 h 30 m 15 s ago gives diff = 46 h 29 m 45
     * s, shown as "46h 29m 45s". Hours are not wrapped at 24.
     */
    private void addTimerActor() {
        long startTime = Const.prefs.getLong("discount_offer_start_time", 0);
        long remainingTime = TimeUnit.HOURS.toMillis(prefs.getInteger("discount_offer_remaining_time", 0));
        long diff = remainingTime - (System.currentTimeMillis() - startTime);
        int seconds = (int) (diff / 1000) % 60;
        int minutes = (int) ((diff / (1000 * 60)) % 60);
        int hours = (int) ((diff / (1000 * 60 * 60)));

        Table timerTable = new Table();
        Table timeAlign = new Table();
        timeAlign.align(Align.right);
        Label.LabelStyle stringStyle = new Label.LabelStyle();
        stringStyle.font = Assets.robotoRegular30;
        stringStyle.fontColor = stringStyle.font.getColor();
        Label stringLabel = new Label("Time Left:", stringStyle);
        stringLabel.setAlignment(Align.left);
        timerTable.add(stringLabel).expandX().fillX().padTop((int) (35f / Game.scallingFactor)).row();

        Label.LabelStyle timeStyle = new Label.LabelStyle();
        timeStyle.font = Assets.robotoBold50;
        timeStyle.fontColor = timeStyle.font.getColor();
        // Values below 10 get a leading zero, so 5 minutes shows as "05m".
        timerLabel = new Label((hours < 10 ? "0" + hours : hours) + "h " +
                (minutes < 10 ? "0" + minutes : minutes) + "m " +
                (seconds < 10 ? "0" + seconds : seconds) + "s", timeStyle);
        timerLabel.setAlignment(Align.center);
        timerTable.add(timerLabel).expandX().fillX();

        timerTable.align(Align.top);
        timeAlign.add(timerTable).padTop((int) (15f / Game.scallingFactor))
                .padRight((int) (45f / Game.scallingFactor)).align(Align.right);
        // Fills the second cell of the row the exit button opened, and row() then closes it. That
        // two-cell first row is why the 30% layout passes colspan 2 to the later cells.
        add(timeAlign).expandX().fillX();
        row();
    }

    /**
     * Picks the layout and then adds the outside-touch listener. The prefs_discount30 flag wins
     * over prefs_discount50, and with neither flag set the regular view is shown.
     */
    private void initSettingsTable() {
        // The day count is converted to hours here; the default of 2 days gives 48 hours, which
        // the timer code later turns into milliseconds.
        int timerShowPeriod = Const.prefs.getInteger("sub_promo_30_days", 2) * 24;
        long startTime = Const.prefs.getLong("discount_offer_start_time", 0);
        // first launch of the view starts the 30% discount offer
        if (startTime == 0) {
            // The three writes persist together through the single flush at the end of the chain.
            Const.prefs.putInteger("discount_offer_remaining_time", timerShowPeriod);
            Const.prefs.putLong("discount_offer_start_time", System.currentTimeMillis());
            Const.prefs.putBoolean("prefs_discount30", true).flush();
            show30DiscountView();
        } else {
            if (prefs.getBoolean("prefs_discount30", false)) {
                long startTime1 = Const.prefs.getLong("discount_offer_start_time", 0);
                long remainingTime = TimeUnit.HOURS.toMillis(prefs.getInteger("discount_offer_remaining_time", 0));
                long diff = remainingTime - (System.currentTimeMillis() - startTime1);
                int seconds = (int) (diff / 1000) % 60;
                int minutes = (int) ((diff / (1000 * 60)) % 60);
                int hours = (int) ((diff / (1000 * 60 * 60)));
                // The offer stays on while at least one whole minute remains. A diff of 59 s gives
                // hours = 0 and minutes = 0, so the flag is cleared. That path goes to the regular
                // view without looking at prefs_discount50.
                if (hours > 0 || minutes > 0) {
                    show30DiscountView();
                } else {
                    Const.prefs.putBoolean("prefs_discount30", false).flush();
                    showNoDiscountView();
                }

            } else if (prefs.getBoolean("prefs_discount50", false)) {
                show50DiscountView();
            } else {
                showNoDiscountView();
            }
        }

        // a touch outside the window closes it
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (x < 0
                        || x > getWidth()
                        || y < 0
                        || y > getHeight()) {
                    // Unlike the exit button, this path neither calls clickInterface nor resets
                    // sendLog. Removal still runs setStage(null).
                    remove();
                    event.cancel();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sizes and places the window for a layout 720 wide and 1280 / Game.scallingFactor high. The
     * height is the background's minimum height divided by the same factor, and the window is
     * centred vertically in that space. align(Align.top) makes the rows stack from the top edge.
     */
    private void setWindowProperties() {
        setName("subscription");
        setMovable(false);
        // The size is taken from Regular.png here, before any layout is built; the background
        // swaps in the show methods later do not resize the window.
        background(Assets.getTextureDrawable("new_ui/subscription/Regular.png"));
        {
            getStyle().stageBackground = Assets.getTextureDrawablePixmap(Assets.getPixmap(
                    720, (int) (1280/Game.scallingFactor),
                    dialogBackgroundColor, Pixmap.Format.RGBA8888));

            setWidth(getBackground().getMinWidth());
            setHeight(getBackground().getMinHeight()/Game.scallingFactor);
            setX(360f - getWidth() / 2);
            setY(1280f / Game.scallingFactor / 2 - getHeight() / 2);
            setModal(true);
            align(Align.top);
        }

    }

    /**
     * The rows are [exit, timer], then the headline, the buy button and the disclaimer, each
     * spanning two columns.
     */
    private void show30DiscountView() {
        background(Assets.getTextureDrawable("new_ui/subscription/promo30.png"));
        addButtonExit(false, 0);
        addTimerActor();
        addInfo(true, EventSubscryption.Type.DISCOUNT_30, 2,280);
        addButton(EventSubscryption.Type.DISCOUNT_30, 2);
        addInfo(false, EventSubscryption.Type.DISCOUNT_30, 2, 0);
    }

    /**
     * The exit button gets its own row here, so every later cell spans a single column and the
     * headline sits 360 scaled units down instead of 280.
     */
    private void show50DiscountView() {
        background(Assets.getTextureDrawable("new_ui/subscription/promo50.png"));
        addButtonExit(true, 25);
        addInfo(true, EventSubscryption.Type.DISCOUNT_50, 1, 360);
        addButton(EventSubscryption.Type.DISCOUNT_50, 1);
        addInfo(false, EventSubscryption.Type.DISCOUNT_50, 1,0);
    }

    private void showNoDiscountView() {
        background(Assets.getTextureDrawable("new_ui/subscription/Regular.png"));
        addButtonExit(true, 25);
        addInfo(true, EventSubscryption.Type.REGULAR, 1, 360);
        addButton(EventSubscryption.Type.REGULAR, 1);
        addInfo(false, EventSubscryption.Type.REGULAR, 1,0);
    }

    public void dispose(){
        getCells().clear();
        clearChildren();
        clear();
        remove();
    }

    /**
     * Enables purchase logging with this type. The type stays until it is replaced, while sendLog
     * is cleared again by the exit button or setSendLog(false).
     */
    public void setLogType(EventSubLogClick.LogType logType) {
        this.logType = logType;
        sendLog = true;
        Gdx.app.log("setLogType", logType.name());
    }

    public void setSendLog(boolean sendLog) {
        this.sendLog = sendLog;
    }

    /**
     * scene2d calls this with a stage when the window is added and with null when it is removed.
     * The add posts the PurchaseScreen name, and the removal hands naming back to the ChooseMap
     * screen.
     */
    @Override
    protected void setStage(Stage stage) {
        if (stage != null) {
            EventBus.getDefault().post(new EventScreenName(EventScreenName.ScreenName.PurchaseScreen, SubscriptionView.class));
        } else if (screen != null) {
            screen.logScreenName();
        }
        super.setStage(stage);
    }

    /**
     * Does nothing unless the 30% layout created timerLabel. It uses the same formula as
     * addTimerActor, and the countdown moves only as often as a caller invokes this.
     */
    public void updateTimer() {
        if (timerLabel != null) {
            long remainingTime = TimeUnit.HOURS.toMillis(prefs.getInteger("discount_offer_remaining_time", 0));
            long startTime1 = Const.prefs.getLong("discount_offer_start_time", 0);
            long diff = remainingTime - (System.currentTimeMillis() - startTime1);
            int seconds = (int) (diff / 1000) % 60;
            int minutes = (int) ((diff / (1000 * 60)) % 60);
            int hours = (int) ((diff / (1000 * 60 * 60)));
            timerLabel.setText((hours < 10 ? "0" + hours : hours) + "h " +
                    (minutes < 10 ? "0" + minutes : minutes) + "m " +
                    (seconds < 10 ? "0" + seconds : seconds) + "s");
        }
    }
}
