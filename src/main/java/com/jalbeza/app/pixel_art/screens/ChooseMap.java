/*
 * Shows the picture-choice screen: a root paged pane whose pages 0 to 3 hold the category grids,
 * the daily calendar, the started works and the search view, switched by a bottom panel, with page
 * 0 nesting a second paged pane of twenty category grids switched by a top strip. show() builds
 * the widgets, fills the grids from the Assets template list and restores the tab and category
 * kept in ScreenManager, and the first render applies them. A thumbnail click gates the picture
 * behind subscription, daily lock or diamond price, or loads, downloads or starts its map and
 * opens the game screen. EventBus handlers, registered in show() and dropped in hide(), move
 * background events onto the render thread.
 */
package com.jalbeza.app.pixel_art.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.GrayscaleShader;
import com.jalbeza.app.pixel_art.PictureFactory;
import com.jalbeza.app.pixel_art.actors.ActorButton;
import com.jalbeza.app.pixel_art.actors.ActorImage;
import com.jalbeza.app.pixel_art.actors.BottomPanelItem;
import com.jalbeza.app.pixel_art.actors.CalendarDayActor;
import com.jalbeza.app.pixel_art.actors.CalendarWindowNew;
import com.jalbeza.app.pixel_art.actors.ChooseDialog;
import com.jalbeza.app.pixel_art.actors.ChooseSaveToLoadDialog;
import com.jalbeza.app.pixel_art.actors.CustomTable;
import com.jalbeza.app.pixel_art.actors.DiamondsActor;
import com.jalbeza.app.pixel_art.actors.GiftWindow;
import com.jalbeza.app.pixel_art.actors.PagedScrollPane;
import com.jalbeza.app.pixel_art.actors.ParticleContainer;
import com.jalbeza.app.pixel_art.actors.SettingsUI;
import com.jalbeza.app.pixel_art.actors.SubscriptionView;
import com.jalbeza.app.pixel_art.actors.TipActor;
import com.jalbeza.app.pixel_art.actors.TopPanelItem;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.data.CurrentMap;
import com.jalbeza.app.pixel_art.data.CustomTemplateButton;
import com.jalbeza.app.pixel_art.data.DonePointsData;
import com.jalbeza.app.pixel_art.data.DownloadableContentData;
import com.jalbeza.app.pixel_art.data.GsonData;
import com.jalbeza.app.pixel_art.data.Map;
import com.jalbeza.app.pixel_art.data.MapData;
import com.jalbeza.app.pixel_art.data.ScreenLocation;
import com.jalbeza.app.pixel_art.data.TipsData;
import com.jalbeza.app.pixel_art.events.EventAchievement;
import com.jalbeza.app.pixel_art.events.EventCancelAlarm;
import com.jalbeza.app.pixel_art.events.EventGameSaveLoaded;
import com.jalbeza.app.pixel_art.events.EventHintClick;
import com.jalbeza.app.pixel_art.events.EventListScreenClick;
import com.jalbeza.app.pixel_art.events.EventLoadSave;
import com.jalbeza.app.pixel_art.events.EventRemoveNotification;
import com.jalbeza.app.pixel_art.events.EventSetAlarm;
import com.jalbeza.app.pixel_art.events.EventShowRewardDialog;
import com.jalbeza.app.pixel_art.events.EventSubLogClick;
import com.jalbeza.app.pixel_art.events.EventUnlockDaily;
import com.jalbeza.app.pixel_art.listeners.CalendarDayClickInterface;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;
import com.jalbeza.app.pixel_art.listeners.DownloadListener;
import com.jalbeza.app.pixel_art.listeners.PictureInterface;
import com.jalbeza.app.pixel_art.listeners.TipClickInterface;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;
import com.jalbeza.app.pixel_art.tweenAccessors.ScrollPaneAccessor;
import com.jalbeza.app.pixel_art.tweenAccessors.SpriteTweenAccessor;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements Const, which is where prefs and backgroudColor come from, since neither is declared
 * in this class.
 */
public class ChooseMap implements Screen, Const {

    private Stage stage;
    private SpriteBatch spriteBatch;
    private Viewport viewport;
    private OrthographicCamera camera;
    /**
     * rootContainer fills the stage and stacks the root paged pane above the bottom panel;
     * searchContainer holds search results and is swapped in and out of searchScroll.
     */
    private Table bottomPanelTable, searchContainer, myWorksTable, rootContainer, infoTable;
    /**
     * One Table per category grid, each wrapped in the matching ScrollPane below and laid out two
     * thumbnails per row by addAllItems.
     */
    private Table newTable, easyTable, peopleTable, animalsTable, foodTable, cartoonsTable,
            carsTable, flowersTable, heartsTable, musicTable, landscapesTable, airplaneTable, sportsTable,
            buildingsTable, catsTable, paintersTable, georgesBraqueTable, gustaveCaillebotteTable,
            christmasTable, biohazardTable;
    private TopPanelItem newButton, easyButton, peopleButton, animalsButton, foodButton, cartoonsButton,
            carsButton, flowersButton, heartsButton, musicButton, landscapesButton, airplaneButton,
            sportsButton, buildingsButton, catsButton, paintersButton, georgesBraqueButton,
            gustaveCaillebotteButton, christmasButton, biohazardButton;
    /**
     * Pages are 0 all, 1 daily calendar, 2 my works, 3 search, in the order show() adds them; the
     * same numbers are the bottom tab index stored in ScreenManager.
     */
    private PagedScrollPane rootPagedScrollPane;
    private Table searchTable, searchMainTable;
    private ScrollPane searchScroll;
    private ScrollPane myWorksScroll, newScroll, easyScroll, peopleScroll, animalsScroll, foodScroll,
            cartoonsScroll, carsScroll, flowersScroll, heartsScroll, musicScroll, landscapesScroll,
            sportsScroll, airplaneScroll, buildingsScroll, catsScroll, paintersScroll,
            georgesBraqueScroll, gustaveCaillebotteScroll, christmasScroll, biohazardScroll;
    private BottomPanelItem all, daily, myWorks, searchItem;
    private BottomPanelItem activeBottomItem;
    private TopPanelItem activeTopItem;
    private TextField search;
    private TextField.TextFieldStyle textFieldStyle;
    private SettingsUI settingsUI;
    /**
     * Last query text sent to the server; the Enter key and the search button skip a query equal
     * to it, so repeating the same word sends nothing.
     */
    private String oldWord;
    private CurrentMap currentMap;
    private MapData mapData;
    /**
     * Every template from Assets; grids are built from it and search results are matched against
     * it by key.
     */
    private LinkedList<DownloadableContentData> paintingsList;
    /**
     * Templates of the "Daily" category, sorted by date ascending in show() before the calendar
     * receives them.
     */
    private LinkedList<DownloadableContentData> dailyPaintingsList = new LinkedList<DownloadableContentData>();
    /**
     * Templates whose saved map file exists, collected while initScrollPane builds the grids, then
     * sorted and drawn into myWorksTable.
     */
    private List<DownloadableContentData> myWorksList;
    private PagedScrollPane paintingsPagedScrollPane;
    /**
     * Holds only the most recently built thumbnail button; click listeners work through the
     * event's listener actor, not through this field.
     */
    private CustomTemplateButton imageButton;
    private DiamondsActor diamondsActor;
    private ActorButton discountButton;
    /**
     * The spinner and its endless rotation timeline exist together; showInfo and hideInfo kill the
     * timeline and remove the spinner as a pair.
     */
    private ActorImage spinner;
    private Timeline timeline;
    private SubscriptionView subscriptionView;
    /**
     * Read from prefs in show() and resume(); when true, prices do not lock pictures, premium
     * categories open, the diamond counter, the premium button and the automatic subscription view
     * are skipped.
     */
    private boolean isSub = false;
    private ChooseDialog chooseDialog;
    private PictureFactory pictureFactory;
    private ShaderProgram shader;
    private String language = "en";
    /**
     * Added in milliseconds to a daily template's date before the local-time conversion in
     * addAllItems; 7,200,000 ms is two hours.
     */
    private long timeOffset = 7200000;
    private ChooseSaveToLoadDialog chooseSaveToLoadDialog;
    /**
     * True until the first render has applied the stored page, category and scroll offset through
     * setActiveTab; nothing in this class sets it back to true.
     */
    private boolean changeTab = true;
    private CalendarWindowNew calendarWindow;
    private GiftWindow giftWindow;
    private ParticleContainer particleStarsContainer;
    /**
     * Mirrors the progress computed for the most recently built thumbnail in addAllItems or
     * addMyWorksItems.
     */
    private int progress;
    /**
     * The grid whose saved scroll offset setActiveTab restores; null on the daily and search tabs,
     * so no offset is applied there.
     */
    private ScrollPane currentScroll = null;
    /**
     * Set at the start of every addAllItems call and passed to that call's button, so it only
     * describes the thumbnail currently being built.
     */
    private boolean isFromDaily;

    /**
     * myWorksList must exist before show() because initScrollPane appends to it, and oldWord
     * starts empty so the first typed query differs from it.
     */
    public ChooseMap() {
        myWorksList = new ArrayList<DownloadableContentData>();
        oldWord = "";
    }

    @Override
    public void show() {
        Gdx.app.log("State", "show");
        // Records this screen as the current location and, when a platform listener exists,
        // reports the screen name and picks the language for search requests.
        ScreenManager.getInstance().setScreenLocation(ScreenLocation.PAINTINGS_SCREEN);
        if (ScreenManager.getInstance().getGameEventListener() != null) {
            ScreenManager.getInstance().getGameEventListener().setCurrentScreenName("List_Screen");
            // The device locale string serves as language and, upper-cased, as country;
            // getLanguage returns the language part, and without a listener the field keeps "en".
            language = new Locale(ScreenManager.getInstance().getGameEventListener().getDeviceLocale(),
                    ScreenManager.getInstance().getGameEventListener().getDeviceLocale().toUpperCase()).getLanguage();
            Gdx.app.log("language", language);
        }

        spriteBatch = new SpriteBatch();
        camera = new OrthographicCamera();
        // World is 720 units wide and 1280 / Game.scallingFactor tall, stretched to the window;
        // centring the camera puts world (0,0) at the bottom-left corner.
        viewport = new StretchViewport(720.0f, 1280.0f / Game.scallingFactor, camera);
        camera.position.set(viewport.getWorldWidth() / 2, viewport.getWorldHeight() / 2, 0.0f);
        stage = new Stage(viewport, spriteBatch);
        // Added first so it is drawn beneath every later actor.
        stage.addActor(new Background("new_ui/Background.png"));

        // Registered before any event can arrive for this screen; hide() unregisters it, so events
        // posted while hidden are not handled here.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Cancels alarm id 1, the same id pause() uses for its continue reminder, so a pending
        // reminder is dropped when the list is shown again.
        org.greenrobot.eventbus.EventBus.getDefault().post(new EventCancelAlarm(1));
        // The accessors must be registered before the first Tween.to on these types, such as the
        // discount pulse and the spinner rotation started later in show().
        Tween.registerAccessor(ScrollPane.class, new ScrollPaneAccessor());
        Tween.registerAccessor(Actor.class, new ActorTweenAccessor());
        Tween.registerAccessor(Sprite.class, new SpriteTweenAccessor());

        // The diamond count is loaded into both ScreenManager and GsonData here, before
        // createBottomPanel reads it from GsonData for the counter.
        ScreenManager.getInstance().setDiamonds(prefs.getInteger("diamonds"));
        GsonData.getInstance().setDiamonds(prefs.getInteger("diamonds"));

        // Passed to every thumbnail button by createImageButton, so it has to exist before
        // initScrollPane builds the grids.
        shader = new GrayscaleShader().grayscaleShader;
        // Read before createBottomPanel and initScrollPane, which both branch on it for the
        // diamond counter and for locking.
        isSub = prefs.getBoolean("is-sub-active", false);

        checkAppOpenDay();

        // Paging only horizontally, with flick and scrollbar touch disabled, so the root page
        // changes only through setPage calls from the bottom items and tips.
        rootPagedScrollPane = new PagedScrollPane();

        rootPagedScrollPane.setScrollingDisabled(false, true);
        rootPagedScrollPane.setFadeScrollBars(false);
        rootPagedScrollPane.setFlickScroll(false);
        rootPagedScrollPane.setScrollBarTouch(false);

        rootContainer = new Table();
        rootContainer.setFillParent(true);

        // The root pane takes the first row of rootContainer; createBottomPanel then adds the
        // bottom panel as the next row below it.
        rootContainer.add(rootPagedScrollPane).width(720.0f).height(1140.0f / Game.scallingFactor).expand().fill().row();
        createBottomPanel();
        // createMainList adds page 0; the calendar, my works and search pages follow in that
        // order, and the addPage order alone fixes the page indices.
        createMainList();
        stage.addActor(rootContainer);

        currentMap = CurrentMap.getInstance();
        // mapData is null when maps.json is missing or unreadable; addAllItems and continueGame
        // check for null before using it.
        mapData = getData();

        paintingsList = Assets.getTemplateList();

        // Daily templates are copied for the calendar but stay in paintingsList, where
        // initScrollPane routes them to my works only.
        for (DownloadableContentData downloadableContentData : paintingsList) {
            if (downloadableContentData.getCategory().equals("Daily")) {
                dailyPaintingsList.add(downloadableContentData);
            }
        }

        // Orders by date ascending, e.g. dates 100 and 200 give -1 so 100 comes first; equal dates
        // give 0, and Collections.sort keeps their original order.
        Comparator<DownloadableContentData> comparator = new Comparator<DownloadableContentData>() {
            @Override
            public int compare(DownloadableContentData downloadableContentData1,
                               DownloadableContentData downloadableContentData2) {
                long data1Date = downloadableContentData1.getDate();
                long data2Date = downloadableContentData2.getDate();

                return data1Date < data2Date ? -1 : (data1Date == data2Date ? 0 : 1);
            }
        };

        Collections.sort(dailyPaintingsList, comparator);

        // Calendar day clicks are routed to startDailyPicture, which applies the daily locks
        // before opening the map.
        calendarWindow = new CalendarWindowNew(dailyPaintingsList, mapData, new CalendarDayClickInterface() {
            @Override
            public void startAction(CalendarDayActor calendarDayActor) {
                startDailyPicture(calendarDayActor);
            }
        });

        rootPagedScrollPane.addPage(new Container<CalendarWindowNew>(calendarWindow));

        myWorksTable = new Table();

        myWorksTable.setWidth(720.0f);

        // myWorksScroll has to exist before initScrollPane, which fills myWorksTable and lays out
        // this scroll at its end.
        if (myWorksScroll == null) {
            myWorksScroll = new ScrollPane(myWorksTable);
        }

        myWorksScroll.setFadeScrollBars(false);
        myWorksScroll.setScrollingDisabled(true, false);
        myWorksTable.align(Align.topLeft);

        rootPagedScrollPane.addPage(myWorksScroll);

        // Runs after paintingsList, mapData and the shader are set, since each thumbnail reads all
        // three.
        initScrollPane();
        // Adds the search page as index 3 and starts the first search request with the saved or
        // default word.
        setSearchView();

        // This callback shows the save-choice dialog deferred while the subscription view was up,
        // clears that flag so it happens once, and opens the gift window when a gift is pending on
        // the daily page.
        subscriptionView = new SubscriptionView(Assets.dialogSkin, new ClickInterface() {
            @Override
            public void startAction() {
                if ((chooseSaveToLoadDialog != null) && (Assets.SHOW_CHOOSE_SAVE_TO_LOAD_DIALOG)) {
                    stage.addActor(chooseSaveToLoadDialog);
                }

                Assets.SHOW_CHOOSE_SAVE_TO_LOAD_DIALOG = false;

                if ((ScreenManager.getInstance().getGiftPicture() != null) && (rootPagedScrollPane.getActivePageId() == 1)) {
                    giftWindow.setVisibleWindow(true);

                    if (calendarWindow != null) {
                        calendarWindow.setCompleteMonthButtonVisibility(false);
                    }
                }
            }
        }, this);

        // Non-subscribers get a floating premium button; the three branches differ only in icon
        // and in the logged click type, and discount30 wins when both discount flags are set.
        if (!isSub) {
            if (prefs.getBoolean("prefs_discount30", false)) {
                discountButton = new ActorButton("new_ui/premium_icon_30.png", 595.0f, 150.0f, new ClickInterface() {
                    @Override
                    public void startAction() {

                        stage.addActor(subscriptionView);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new EventSubLogClick(EventSubLogClick.LogType.SubClickIcon30));
                    }
                });

                stage.addActor(discountButton);
                showDiscountButtonEffect(discountButton);
            } else if (prefs.getBoolean("prefs_discount50", false)) {
                discountButton = new ActorButton("new_ui/premium_icon_50.png", 595.0f, 150.0f, new ClickInterface() {
                    @Override
                    public void startAction() {

                        stage.addActor(subscriptionView);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new EventSubLogClick(EventSubLogClick.LogType.SubClickIcon50));
                    }
                });

                stage.addActor(discountButton);
                showDiscountButtonEffect(discountButton);
            } else {
                discountButton = new ActorButton("new_ui/premium_icon.png", 595.0f, 150.0f, new ClickInterface() {
                    @Override
                    public void startAction() {

                        stage.addActor(subscriptionView);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new EventSubLogClick(EventSubLogClick.LogType.SubClickIcon));
                    }
                });

                stage.addActor(discountButton);
                showDiscountButtonEffect(discountButton);
            }
        }

        // Restores the bottom tab. Tab 0 keeps the category grid chosen in createMainList as
        // currentScroll, tab 2 uses the my-works grid, tabs 1 and 3 restore no offset; the premium
        // button sits at y 150, or 1150 / scallingFactor on the daily tab.
        switch (ScreenManager.getInstance().getCurrentBottomTab()) {
            case 0:
                all.setActive(true);
                activeBottomItem = all;
                changeDiscountButtonPosition(150);
                break;
            case 1:
                daily.setActive(true);
                activeBottomItem = daily;
                currentScroll = null;
                changeDiscountButtonPosition((int) (1150 / Game.scallingFactor));
                break;
            case 2:
                myWorks.setActive(true);
                activeBottomItem = myWorks;
                currentScroll = myWorksScroll;
                changeDiscountButtonPosition(150);
                break;
            case 3:
                searchItem.setActive(true);
                activeBottomItem = searchItem;
                currentScroll = null;
                changeDiscountButtonPosition(150);
                break;
        }

        // Starts hidden; the settings gear in the top area makes it visible and the back key hides
        // it again.
        settingsUI = new SettingsUI(Assets.dialogSkin, subscriptionView);
        settingsUI.setVisible(false);
        stage.addActor(settingsUI);

        // Automatic subscription view for non-subscribers. Because this method sets
        // dont_show_temporary to true further down, the block only passes when that preference is
        // false on entry.
        if ((prefs.getBoolean("sub_screen_after_splash", true)) && (prefs.getBoolean("show_subscription", true))
                && (!isSub) && (!prefs.getBoolean("dont_show_temporary", false))) {
            stage.addActor(subscriptionView);

            if (prefs.getBoolean("prefs_discount30", false)) {
                subscriptionView.setLogType(EventSubLogClick.LogType.SubClickPromoScreen30);
            } else if (prefs.getBoolean("prefs_discount50", false)) {
                subscriptionView.setLogType(EventSubLogClick.LogType.SubClickPromoScreen50);
            }

            // show_subscription is cleared with no discount or with discount50, but kept when only
            // discount30 is set, so in that case the view can appear on later launches too.
            if ((!prefs.getBoolean("prefs_discount30", false)) && (!prefs.getBoolean("prefs_discount50", false))) {
                prefs.putBoolean("show_subscription", false).flush();
            } else if (prefs.getBoolean("prefs_discount50", false)) {
                prefs.putBoolean("show_subscription", false).flush();
            }
        }

        Gdx.input.setInputProcessor(stage);
        // Catching BACK keeps the platform from handling it, so render() can read it through
        // isKeyJustPressed and call backPressed.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // With a pending free unlock, a toast asks for a tap and the star particles are added;
        // showEffect later draws from this container, which is only created here.
        if (prefs.getBoolean("pod_unlock_picture", false)) {
            toast("Tap on picture to unlock");

            if (particleStarsContainer == null) {
                particleStarsContainer = new ParticleContainer("particles/stars.part", "particles", 30);
            }

            stage.addActor(particleStarsContainer);
        }

        prefs.putBoolean("dont_show_temporary", true).flush();

        // Confirming the gift removes the daily lock on the gift picture, clears the gift and
        // brings back the complete-month button.
        giftWindow = new GiftWindow(new ClickInterface() {
            @Override
            public void startAction() {
                if (ScreenManager.getInstance().getGiftPicture() != null) {
                    ScreenManager.getInstance().getGiftPicture().setShowDailyLock(false);

                    ScreenManager.getInstance().setGiftPicture(null);

                    if (calendarWindow != null) {
                        calendarWindow.setCompleteMonthButtonVisibility(true);
                    }
                }
            }
        });
        stage.addActor(giftWindow);
    }

    /**
     * Called on a background thread; the parsing and dialog work are posted to the render thread
     * because scene2d actors are touched.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(final EventGameSaveLoaded event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                GsonData gsonData = GsonData.getInstance();
                // The event data is the save as JSON; the dialog is handed both the in-memory
                // GsonData and the parsed copy together with the save's modification time.
                GsonData gsonDataFromFile = gson.fromJson(event.getData(), GsonData.class);
                long lastModification = event.getLastModification();

                // Set before the dialog exists so the subscription view's callback can show it
                // later if it cannot be shown now.
                Assets.SHOW_CHOOSE_SAVE_TO_LOAD_DIALOG = true;

                chooseSaveToLoadDialog = new ChooseSaveToLoadDialog(Assets.skin, gsonData, gsonDataFromFile, lastModification);

                // Shown at once only when the subscription view is off the stage and the player is
                // not subscribed; otherwise it waits for that callback.
                if ((!stage.getActors().contains(chooseSaveToLoadDialog, false))
                        && (subscriptionView.getStage() == null)) {
                    if (!isSub) {
                        stage.addActor(chooseSaveToLoadDialog);
                    }
                }
            }
        });
    }

    /**
     * A loaded save makes the screen go through the loading screen, which then opens
     * CROSS_STITCH_MAP.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(EventLoadSave event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_LOADING,
                        ScreenManager.getInstance().getGame(),
                        com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_MAP, false);
            }
        });
    }

    /**
     * Removes the related notification first, then shows the reward dialog; accepting it adds
     * chain_reward diamonds, 20 when the preference is unset.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShowRewardDialogEvent(final EventShowRewardDialog event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventRemoveNotification());
                Assets.showRewardDialog(stage, event.getText(), new ClickInterface() {
                    @Override
                    public void startAction() {
                        diamondsActor.addDiamonds(prefs.getInteger("chain_reward", 20));
                    }
                });
            }
        });
    }

    /**
     * Builds root page 0: the horizontal category strip, a row with tips on the left and the
     * settings gear on the right, then the paged category grids.
     */
    private void createMainList() {
        Table rootMainList = new Table();
        Table mainTable = new Table();

        mainTable.row().expandX().fillX();
        mainTable.align(Align.left);
        Table scrollContainer = new Table();
        scrollContainer.row().expandX().fillX();

        // For every button the setPage index, the changeTopItem index, its addPage position and
        // its case in the restore switch must agree; e.g. Animals is 2 in all four places,
        // Biohazard 3.
        newButton = new TopPanelItem(0, 0, "New", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(0);
                changeTopItem(newButton, 0);

                EventListScreenClick event = new EventListScreenClick("New");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        easyButton = new TopPanelItem(0, 0, "Easy", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(1);
                changeTopItem(easyButton, 1);

                EventListScreenClick event = new EventListScreenClick("Easy");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        animalsButton = new TopPanelItem(0, 0, "Animals", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(2);
                changeTopItem(animalsButton, 2);

                EventListScreenClick event = new EventListScreenClick("Animals");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        biohazardButton = new TopPanelItem(0, 0, "Biohazard", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(3);
                changeTopItem(biohazardButton, 3);

                EventListScreenClick event = new EventListScreenClick("Biohazard");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        peopleButton = new TopPanelItem(0, 0, "People", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(4);
                changeTopItem(peopleButton, 4);

                EventListScreenClick event = new EventListScreenClick("People");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        foodButton = new TopPanelItem(0, 0, "Food", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(5);
                changeTopItem(foodButton, 5);

                EventListScreenClick event = new EventListScreenClick("Food");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        cartoonsButton = new TopPanelItem(0, 0, "Cartoons", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(6);
                changeTopItem(cartoonsButton, 6);

                EventListScreenClick event = new EventListScreenClick("Cartoons");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        christmasButton = new TopPanelItem(0, 0, "Christmas", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(7);
                changeTopItem(christmasButton, 7);

                EventListScreenClick event = new EventListScreenClick("Christmas");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        sportsButton = new TopPanelItem(0, 0, "Sports", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(8);
                changeTopItem(sportsButton, 8);

                EventListScreenClick event = new EventListScreenClick("Sports");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        airplaneButton = new TopPanelItem(0, 0, "Airplane", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(9);
                changeTopItem(airplaneButton, 9);

                EventListScreenClick event = new EventListScreenClick("Airplane");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        carsButton = new TopPanelItem(0, 0, "Cars", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(10);
                changeTopItem(carsButton, 10);

                EventListScreenClick event = new EventListScreenClick("Cars");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        heartsButton = new TopPanelItem(0, 0, "Hearts", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(11);
                changeTopItem(heartsButton, 11);

                EventListScreenClick event = new EventListScreenClick("Hearts");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        flowersButton = new TopPanelItem(0, 0, "Flowers", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(12);
                changeTopItem(flowersButton, 12);

                EventListScreenClick event = new EventListScreenClick("Flowers");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        musicButton = new TopPanelItem(0, 0, "Music", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(13);
                changeTopItem(musicButton, 13);

                EventListScreenClick event = new EventListScreenClick("Music");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        catsButton = new TopPanelItem(0, 0, "Cats", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(14);
                changeTopItem(catsButton, 14);

                EventListScreenClick event = new EventListScreenClick("Cats");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        landscapesButton = new TopPanelItem(0, 0, "Landscapes", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(15);
                changeTopItem(landscapesButton, 15);

                EventListScreenClick event = new EventListScreenClick("Landscapes");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        buildingsButton = new TopPanelItem(0, 0, "Buildings", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(16);
                changeTopItem(buildingsButton, 16);

                EventListScreenClick event = new EventListScreenClick("Buildings");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        paintersButton = new TopPanelItem(0, 0, "Paul Gauguin", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(17);
                changeTopItem(paintersButton, 17);

                EventListScreenClick event = new EventListScreenClick("Paul Gauguin");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        georgesBraqueButton = new TopPanelItem(0, 0, "Georges Braque", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(18);
                changeTopItem(georgesBraqueButton, 18);

                EventListScreenClick event = new EventListScreenClick("Georges Braque");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        gustaveCaillebotteButton = new TopPanelItem(0, 0, "Gustave Caillebotte", new ClickInterface() {
            @Override
            public void startAction() {
                paintingsPagedScrollPane.setPage(19);
                changeTopItem(gustaveCaillebotteButton, 19);

                EventListScreenClick event = new EventListScreenClick("Gustave Caillebotte");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        // Strip order matches the page order of paintingsPagedScrollPane; only the last button
        // gets right padding so the strip ends with a margin.
        scrollContainer.add(newButton).expandY().fillY().padLeft(20);
        scrollContainer.add(easyButton).expandY().fillY().padLeft(20);
        scrollContainer.add(animalsButton).expandY().fillY().padLeft(20);
        scrollContainer.add(biohazardButton).expandY().fillY().padLeft(20);
        scrollContainer.add(peopleButton).expandY().fillY().padLeft(20);
        scrollContainer.add(foodButton).expandY().fillY().padLeft(20);
        scrollContainer.add(cartoonsButton).expandY().fillY().padLeft(20);
        scrollContainer.add(christmasButton).expandY().fillY().padLeft(20);
        scrollContainer.add(sportsButton).expandY().fillY().padLeft(20);
        scrollContainer.add(airplaneButton).expandY().fillY().padLeft(20);
        scrollContainer.add(carsButton).expandY().fillY().padLeft(20);
        scrollContainer.add(heartsButton).expandY().fillY().padLeft(20);
        scrollContainer.add(flowersButton).expandY().fillY().padLeft(20);
        scrollContainer.add(musicButton).expandY().fillY().padLeft(20);
        scrollContainer.add(catsButton).expandY().fillY().padLeft(20);
        scrollContainer.add(landscapesButton).expandY().fillY().padLeft(20);
        scrollContainer.add(buildingsButton).expandY().fillY().padLeft(20);
        scrollContainer.add(paintersButton).expandY().fillY().padLeft(20);
        scrollContainer.add(georgesBraqueButton).expandY().fillY().padLeft(20);
        scrollContainer.add(gustaveCaillebotteButton).expandY().fillY().padLeft(20).padRight(20);

        // Every grid follows the same pattern: a 720-wide table aligned top-left inside a
        // ScrollPane that scrolls only vertically, with the scroll created only when still null.
        newTable = new Table();

        newTable.setWidth(720.0f);

        if (newScroll == null) {
            newScroll = new ScrollPane(newTable);
        }

        newScroll.setFadeScrollBars(false);
        newScroll.setScrollingDisabled(true, false);
        newTable.align(Align.topLeft);

        easyTable = new Table();

        easyTable.setWidth(720.0f);

        if (easyScroll == null) {
            easyScroll = new ScrollPane(easyTable);
        }

        easyScroll.setFadeScrollBars(false);
        easyScroll.setScrollingDisabled(true, false);
        easyTable.align(Align.topLeft);

        peopleTable = new Table();

        peopleTable.setWidth(720.0f);

        if (peopleScroll == null) {
            peopleScroll = new ScrollPane(peopleTable);
        }

        peopleScroll.setFadeScrollBars(false);
        peopleScroll.setScrollingDisabled(true, false);
        peopleTable.align(Align.topLeft);

        animalsTable = new Table();

        animalsTable.setWidth(720.0f);

        if (animalsScroll == null) {
            animalsScroll = new ScrollPane(animalsTable);
        }

        animalsScroll.setFadeScrollBars(false);
        animalsScroll.setScrollingDisabled(true, false);
        animalsTable.align(Align.topLeft);

        foodTable = new Table();

        foodTable.setWidth(720.0f);

        if (foodScroll == null) {
            foodScroll = new ScrollPane(foodTable);
        }

        foodScroll.setFadeScrollBars(false);
        foodScroll.setScrollingDisabled(true, false);
        foodTable.align(Align.topLeft);

        cartoonsTable = new Table();

        cartoonsTable.setWidth(720.0f);

        if (cartoonsScroll == null) {
            cartoonsScroll = new ScrollPane(cartoonsTable);
        }

        cartoonsScroll.setFadeScrollBars(false);
        cartoonsScroll.setScrollingDisabled(true, false);
        cartoonsTable.align(Align.topLeft);

        carsTable = new Table();

        carsTable.setWidth(720.0f);

        if (carsScroll == null) {
            carsScroll = new ScrollPane(carsTable);
        }

        carsScroll.setFadeScrollBars(false);
        carsScroll.setScrollingDisabled(true, false);
        carsTable.align(Align.topLeft);

        flowersTable = new Table();

        flowersTable.setWidth(720.0f);

        if (flowersScroll == null) {
            flowersScroll = new ScrollPane(flowersTable);
        }

        flowersScroll.setFadeScrollBars(false);
        flowersScroll.setScrollingDisabled(true, false);
        flowersTable.align(Align.topLeft);

        heartsTable = new Table();

        heartsTable.setWidth(720.0f);

        if (heartsScroll == null) {
            heartsScroll = new ScrollPane(heartsTable);
        }

        heartsScroll.setFadeScrollBars(false);
        heartsScroll.setScrollingDisabled(true, false);
        heartsTable.align(Align.topLeft);

        musicTable = new Table();

        musicTable.setWidth(720.0f);

        if (musicScroll == null) {
            musicScroll = new ScrollPane(musicTable);
        }

        musicScroll.setFadeScrollBars(false);
        musicScroll.setScrollingDisabled(true, false);
        musicTable.align(Align.topLeft);

        landscapesTable = new Table();

        landscapesTable.setWidth(720.0f);

        if (landscapesScroll == null) {
            landscapesScroll = new ScrollPane(landscapesTable);
        }

        landscapesScroll.setFadeScrollBars(false);
        landscapesScroll.setScrollingDisabled(true, false);
        landscapesTable.align(Align.topLeft);

        airplaneTable = new Table();

        airplaneTable.setWidth(720.0f);

        if (airplaneScroll == null) {
            airplaneScroll = new ScrollPane(airplaneTable);
        }

        airplaneScroll.setFadeScrollBars(false);
        airplaneScroll.setScrollingDisabled(true, false);
        airplaneTable.align(Align.topLeft);

        sportsTable = new Table();

        sportsTable.setWidth(720.0f);

        if (sportsScroll == null) {
            sportsScroll = new ScrollPane(sportsTable);
        }

        sportsScroll.setFadeScrollBars(false);
        sportsScroll.setScrollingDisabled(true, false);
        sportsTable.align(Align.topLeft);

        buildingsTable = new Table();

        buildingsTable.setWidth(720.0f);

        if (buildingsScroll == null) {
            buildingsScroll = new ScrollPane(buildingsTable);
        }

        buildingsScroll.setFadeScrollBars(false);
        buildingsScroll.setScrollingDisabled(true, false);
        buildingsTable.align(Align.topLeft);

        catsTable = new Table();

        catsTable.setWidth(720.0f);

        if (catsScroll == null) {
            catsScroll = new ScrollPane(catsTable);
        }

        catsScroll.setFadeScrollBars(false);
        catsScroll.setScrollingDisabled(true, false);
        catsTable.align(Align.topLeft);

        paintersTable = new Table();

        paintersTable.setWidth(720.0f);

        if (paintersScroll == null) {
            paintersScroll = new ScrollPane(paintersTable);
        }

        paintersScroll.setFadeScrollBars(false);
        paintersScroll.setScrollingDisabled(true, false);
        paintersTable.align(Align.topLeft);

        christmasTable = new Table();

        christmasTable.setWidth(720.0f);

        if (christmasScroll == null) {
            christmasScroll = new ScrollPane(christmasTable);
        }

        christmasScroll.setFadeScrollBars(false);
        christmasScroll.setScrollingDisabled(true, false);
        christmasTable.align(Align.topLeft);

        georgesBraqueTable = new Table();

        georgesBraqueTable.setWidth(720.0f);

        if (georgesBraqueScroll == null) {
            georgesBraqueScroll = new ScrollPane(georgesBraqueTable);
        }

        georgesBraqueScroll.setFadeScrollBars(false);
        georgesBraqueScroll.setScrollingDisabled(true, false);
        georgesBraqueTable.align(Align.topLeft);

        gustaveCaillebotteTable = new Table();

        gustaveCaillebotteTable.setWidth(720.0f);

        if (gustaveCaillebotteScroll == null) {
            gustaveCaillebotteScroll = new ScrollPane(gustaveCaillebotteTable);
        }

        gustaveCaillebotteScroll.setFadeScrollBars(false);
        gustaveCaillebotteScroll.setScrollingDisabled(true, false);
        gustaveCaillebotteTable.align(Align.topLeft);

        biohazardTable = new Table();

        biohazardTable.setWidth(720.0f);

        if (biohazardScroll == null) {
            biohazardScroll = new ScrollPane(biohazardTable);
        }

        biohazardScroll.setFadeScrollBars(false);
        biohazardScroll.setScrollingDisabled(true, false);
        biohazardTable.align(Align.topLeft);

        Table settingsContainer = new Table();

        settingsContainer.setBackground(Assets.getTextureDrawable("new_ui/settingsBackground.png"));

        // The gear only makes settingsUI visible; backPressed hides it.
        ActorButton settings = new ActorButton("new_ui/settingsIconNew.png", 0, 0, new ClickInterface() {
            @Override
            public void startAction() {
                settingsUI.setVisible(true);
            }
        });

        settingsContainer.add(settings).right().padRight(10).expandX().row();

        Table tips = new Table();
        // Tips come from getTipsData, and a tip click passes its page key to tipClick.
        TipActor tipsActor = new TipActor(getTipsData(), new TipClickInterface() {
            @Override
            public void startAction(String page) {
                tipClick(page);
            }
        });
        tips.add(tipsActor).left().expandX();

        // The strip scrolls horizontally only, so twenty buttons wider than 720 units stay
        // reachable.
        ScrollPane scrollPane = new ScrollPane(scrollContainer);

        scrollPane.setScrollingDisabled(false, true);
        mainTable.add(scrollPane).expandY().fillY();
        // The strip spans both columns of the next row; tips and settings share one row, each
        // padded up by 10 units.
        rootMainList.add(mainTable).colspan(2).width(720.0f).height((int) (100 / Game.scallingFactor)).expand().fill().row();
        rootMainList.add(tips).height(57.0f / Game.scallingFactor).left().expand().padTop(-10);
        rootMainList.add(settingsContainer).height((int) (57 / Game.scallingFactor)).right().expand().padTop(-10).row();

        // Same settings as the root pane, so the category page changes only through the top
        // buttons and setActiveTab.
        paintingsPagedScrollPane = new PagedScrollPane();
        paintingsPagedScrollPane.setScrollingDisabled(false, true);
        paintingsPagedScrollPane.setFadeScrollBars(false);
        paintingsPagedScrollPane.setFlickScroll(false);
        paintingsPagedScrollPane.setScrollBarTouch(false);
        // The addPage order is the category index used by the buttons and by
        // ScreenManager.getCurrentCategory.
        paintingsPagedScrollPane.addPage(newScroll);
        paintingsPagedScrollPane.addPage(easyScroll);
        paintingsPagedScrollPane.addPage(animalsScroll);
        paintingsPagedScrollPane.addPage(biohazardScroll);
        paintingsPagedScrollPane.addPage(peopleScroll);
        paintingsPagedScrollPane.addPage(foodScroll);
        paintingsPagedScrollPane.addPage(cartoonsScroll);
        paintingsPagedScrollPane.addPage(christmasScroll);
        paintingsPagedScrollPane.addPage(sportsScroll);
        paintingsPagedScrollPane.addPage(airplaneScroll);
        paintingsPagedScrollPane.addPage(carsScroll);
        paintingsPagedScrollPane.addPage(heartsScroll);
        paintingsPagedScrollPane.addPage(flowersScroll);
        paintingsPagedScrollPane.addPage(musicScroll);
        paintingsPagedScrollPane.addPage(catsScroll);
        paintingsPagedScrollPane.addPage(landscapesScroll);
        paintingsPagedScrollPane.addPage(buildingsScroll);
        paintingsPagedScrollPane.addPage(paintersScroll);
        paintingsPagedScrollPane.addPage(georgesBraqueScroll);
        paintingsPagedScrollPane.addPage(gustaveCaillebotteScroll);

        rootMainList.add(paintingsPagedScrollPane).colspan(2).width(720.0f).height(1010.0f / Game.scallingFactor).expand().fill();

        rootPagedScrollPane.addPage(rootMainList);

        // Restores the saved category and makes its grid currentScroll only when none was chosen
        // yet; show() can still override currentScroll afterwards from the bottom tab.
        switch (ScreenManager.getInstance().getCurrentCategory()) {
            case 0:
                newButton.setActive(true);
                activeTopItem = newButton;

                if (currentScroll == null) {
                    currentScroll = newScroll;
                }

                break;
            case 1:
                easyButton.setActive(true);
                activeTopItem = easyButton;

                if (currentScroll == null) {
                    currentScroll = easyScroll;
                }

                break;
            case 2:
                animalsButton.setActive(true);
                activeTopItem = animalsButton;

                if (currentScroll == null) {
                    currentScroll = animalsScroll;
                }

                break;
            case 3:
                biohazardButton.setActive(true);
                activeTopItem = biohazardButton;

                if (currentScroll == null) {
                    currentScroll = biohazardScroll;
                }

                break;
            case 4:
                peopleButton.setActive(true);
                activeTopItem = peopleButton;

                if (currentScroll == null) {
                    currentScroll = peopleScroll;
                }

                break;
            case 5:
                foodButton.setActive(true);
                activeTopItem = foodButton;

                if (currentScroll == null) {
                    currentScroll = foodScroll;
                }

                break;
            case 6:
                cartoonsButton.setActive(true);
                activeTopItem = cartoonsButton;

                if (currentScroll == null) {
                    currentScroll = cartoonsScroll;
                }

                break;
            case 7:
                christmasButton.setActive(true);
                activeTopItem = christmasButton;

                if (currentScroll == null) {
                    currentScroll = christmasScroll;
                }

                break;
            case 8:
                sportsButton.setActive(true);
                activeTopItem = sportsButton;

                if (currentScroll == null) {
                    currentScroll = sportsScroll;
                }

                break;
            case 9:
                airplaneButton.setActive(true);
                activeTopItem = airplaneButton;

                if (currentScroll == null) {
                    currentScroll = airplaneScroll;
                }

                break;
            case 10:
                carsButton.setActive(true);
                activeTopItem = carsButton;

                if (currentScroll == null) {
                    currentScroll = carsScroll;
                }

                break;
            case 11:
                heartsButton.setActive(true);
                activeTopItem = heartsButton;

                if (currentScroll == null) {
                    currentScroll = heartsScroll;
                }

                break;
            case 12:
                flowersButton.setActive(true);
                activeTopItem = flowersButton;

                if (currentScroll == null) {
                    currentScroll = flowersScroll;
                }

                break;
            case 13:
                musicButton.setActive(true);
                activeTopItem = musicButton;

                if (currentScroll == null) {
                    currentScroll = musicScroll;
                }

                break;
            case 14:
                catsButton.setActive(true);
                activeTopItem = catsButton;

                if (currentScroll == null) {
                    currentScroll = catsScroll;
                }

                break;
            case 15:
                landscapesButton.setActive(true);
                activeTopItem = landscapesButton;

                if (currentScroll == null) {
                    currentScroll = landscapesScroll;
                }

                break;
            case 16:
                buildingsButton.setActive(true);
                activeTopItem = buildingsButton;

                if (currentScroll == null) {
                    currentScroll = buildingsScroll;
                }

                break;
            case 17:
                paintersButton.setActive(true);
                activeTopItem = paintersButton;

                if (currentScroll == null) {
                    currentScroll = paintersScroll;
                }

                break;
            case 18:
                georgesBraqueButton.setActive(true);
                activeTopItem = georgesBraqueButton;

                if (currentScroll == null) {
                    currentScroll = georgesBraqueScroll;
                }

                break;
            case 19:
                gustaveCaillebotteButton.setActive(true);
                activeTopItem = gustaveCaillebotteButton;

                if (currentScroll == null) {
                    currentScroll = gustaveCaillebotteScroll;
                }

                break;
        }
    }

    /**
     * A non-empty tips_config string in prefs wins; a missing or empty one falls back to the
     * bundled json/tips_json.json, parsed the same way.
     */
    private TipsData getTipsData() {
        TipsData tipsData;

        Gson gson = new Gson();
        String sourceTip = prefs.getString("tips_config", null);
        FileHandle fileHandle = Gdx.files.internal("json/tips_json.json");
        Type type = new TypeToken<TipsData>() {
        }.getType();

        if ((sourceTip != null) && (!sourceTip.equals(""))) {
            tipsData = gson.fromJson(sourceTip, type);
        } else {
            String json = fileHandle.readString();
            tipsData = gson.fromJson(json, type);
        }

        return tipsData;
    }

    /**
     * Handles tip keys: daily, my_works and search switch the root page and bottom item, premium
     * opens the subscription view, achievements only logs, and any other key does nothing.
     */
    private void tipClick(String page) {
        switch (page) {
            case "daily":
                rootPagedScrollPane.setPage(1);
                changeBottomItem(daily, 1);

                // A pending gift opens the gift window on the daily page and hides the
                // complete-month button behind it.
                if (ScreenManager.getInstance().getGiftPicture() != null) {
                    giftWindow.setVisibleWindow(true);

                    if (calendarWindow != null) {
                        calendarWindow.setCompleteMonthButtonVisibility(false);
                    }
                }

                org.greenrobot.eventbus.EventBus.getDefault().post(new EventHintClick(page));
                break;
            case "my_works":
                rootPagedScrollPane.setPage(2);
                changeBottomItem(myWorks, 2);
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventHintClick(page));
                break;
            case "search":
                rootPagedScrollPane.setPage(3);
                changeBottomItem(searchItem, 3);
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventHintClick(page));
                break;
            case "achievements":
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventHintClick(page));
                break;
            case "premium":
                stage.addActor(subscriptionView);
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventHintClick(page));
                break;
        }
    }

    /**
     * Builds the bottom row with the four tab items and, for non-subscribers, the diamond counter
     * seeded from GsonData.
     */
    private void createBottomPanel() {

        bottomPanelTable = new Table();

        Table bottomPanel = new Table();
        bottomPanel.setBackground(Assets.getTextureDrawable("new_ui/bottomButtons.png"));

        diamondsActor = new DiamondsActor();

        diamondsActor.setDiamonds(GsonData.getInstance().getDiamonds());

        Container<DiamondsActor> diamondsContainer = new Container<DiamondsActor>(diamondsActor);
        diamondsContainer.setBackground(Assets.getTextureDrawable("new_ui/bottomDiamond.png"));

        // Each item sets its root page, marks itself active, moves the premium button and sets the
        // complete-month button, visible only for Daily; calendarWindow is created later in
        // show(), which is before any click can happen.
        all = new BottomPanelItem("new_ui/ui_all.png", 0, 0, "All", new ClickInterface() {
            @Override
            public void startAction() {
                rootPagedScrollPane.setPage(0);
                changeBottomItem(all, 0);
                changeDiscountButtonPosition(150);
                calendarWindow.setCompleteMonthButtonVisibility(false);

                EventListScreenClick event = new EventListScreenClick("All");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        daily = new BottomPanelItem("new_ui/ui_daily1.png", 0, 0, "Daily", new ClickInterface() {
            @Override
            public void startAction() {
                rootPagedScrollPane.setPage(1);
                changeBottomItem(daily, 1);
                changeDiscountButtonPosition((int) (1150 / Game.scallingFactor));
                calendarWindow.setCompleteMonthButtonVisibility(true);

                // With a gift pending, the button made visible just above is hidden again while
                // the gift window is open.
                if (ScreenManager.getInstance().getGiftPicture() != null) {
                    giftWindow.setVisibleWindow(true);

                    if (calendarWindow != null) {
                        calendarWindow.setCompleteMonthButtonVisibility(false);
                    }
                }

                EventListScreenClick event = new EventListScreenClick("Daily");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        myWorks = new BottomPanelItem("new_ui/ui_my.png", 0, 0, "My works", new ClickInterface() {
            @Override
            public void startAction() {
                rootPagedScrollPane.setPage(2);
                changeBottomItem(myWorks, 2);
                changeDiscountButtonPosition(150);
                calendarWindow.setCompleteMonthButtonVisibility(false);

                EventListScreenClick event = new EventListScreenClick("My works");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        searchItem = new BottomPanelItem("new_ui/ui_search.png", 0, 0, "Search", new ClickInterface() {
            @Override
            public void startAction() {
                rootPagedScrollPane.setPage(3);
                changeBottomItem(searchItem, 3);
                changeDiscountButtonPosition(150);
                calendarWindow.setCompleteMonthButtonVisibility(false);

                EventListScreenClick event = new EventListScreenClick("Search");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });

        bottomPanel.add(all).expand().fill();
        bottomPanel.add(daily).expand().fill();
        bottomPanel.add(myWorks).expand().fill();
        bottomPanel.add(searchItem).expand().fill();
        bottomPanelTable.add(bottomPanel).expandX();

        if (!isSub) {
            // The counter cell is square, with the bottom panel background's minimum height as
            // both sides.
            bottomPanelTable.add(diamondsContainer).width(bottomPanel.getBackground().getMinHeight())
                    .height(bottomPanel.getBackground().getMinHeight()).expandX();
        }

        rootContainer.add(bottomPanelTable).width(720.0f).expand().fill().padBottom(10);
    }

    /**
     * activeBottomItem must already be set, which show() does in its tab switch; the index is
     * stored so a later show() restores this tab.
     */
    private void changeBottomItem(BottomPanelItem bottomPanelItem, int idx) {
        activeBottomItem.setActive(false);
        bottomPanelItem.setActive(true);

        activeBottomItem = bottomPanelItem;

        ScreenManager.getInstance().setCurrentBottomTab(idx);
    }

    /**
     * Like changeBottomItem for the top strip: activeTopItem comes from createMainList's restore
     * switch, and the index is stored as the current category.
     */
    private void changeTopItem(TopPanelItem topPanelItem, int idx) {
        activeTopItem.setActive(false);
        topPanelItem.setActive(true);

        activeTopItem = topPanelItem;

        ScreenManager.getInstance().setCurrentCategory(idx);
    }

    /**
     * Opens a calendar day. A saved .tmx in the files folder means the map was started; both .tmx
     * and .png in the download folder, checked by size, mean it was downloaded but not started.
     */
    private void startDailyPicture(final CalendarDayActor actor) {

        boolean isBackgroundExist = Assets.isFileExists("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/" + actor.getMapName() + ".tmx");
        final boolean isBackgroundLoaded = (Assets.isFileExistsBySize("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + actor.getMapName() + ".tmx")
                && Assets.isFileExistsBySize("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + actor.getMapName() + ".png"));

        // Order of checks: a daily lock is removed for free and an unlock event with date and key
        // is posted; a diamond lock needs at least one diamond for the dialog, otherwise the shop
        // screen opens.
        if (actor.isShowDailyLock()) {
            actor.setShowDailyLock(false);
            org.greenrobot.eventbus.EventBus.getDefault().post(new EventUnlockDaily(actor.getTemplate().getDate(), actor.getTemplate().getKey()));
        } else if (actor.isShowDailyDiamondLock()) {
            if (diamondsActor.getDiamonds() >= 1) {

                unlockDailyDialog(actor);
            } else {
                ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_INAPP);

            }
        } else {
            // Values the game screen reads: the reward, chain mode when the unlock price is 0, the
            // type and the category.
            ScreenManager.getInstance().setReward(actor.getTemplate().getReward());
            ScreenManager.getInstance().setChain((actor.getTemplate().getUnlockValue() == 0));
            ScreenManager.getInstance().setType(actor.getTemplate().getType());
            ScreenManager.getInstance().setCategory(actor.getTemplate().getCategory());

            if (ScreenManager.getInstance().getGameEventListener() != null) {

                // The map opens in the interstitial's action, whether or not an ad is shown
                // according to ad_on_start_progress.
                ScreenManager.getInstance().getGameEventListener().showIterstitialWithAction(prefs.getBoolean("ad_on_start_progress",
                        false), new ClickInterface() {
                    @Override
                    public void startAction() {
                        // A started map continues from its saved state; a missing download is
                        // fetched and turned into a .tmx by PictureFactory; a downloaded but
                        // unstarted map starts fresh.
                        if (isBackgroundExist) {
                            continueGame(actor.getMapName(), mapData);
                            playGame(false, actor.getMapName());
                        } else {
                            if (!isBackgroundLoaded) {
                                ScreenManager.getInstance().setPaintingsData(actor.getMapName());

                                if (ScreenManager.getInstance().getGameEventListener() != null) {
                                    ScreenManager.getInstance().getGameEventListener().downloadFile(actor.getTemplate()
                                            .getSourceUrl(), new DownloadListener() {
                                        @Override
                                        public void downloadEndedSuccess() {
                                            if (pictureFactory == null) {
                                                pictureFactory = PictureFactory.instance();
                                            }
                                            // Keeps the text after the last '/', e.g.
                                            // "x/y/name.ext" gives "name.ext".
                                            String fileName = actor.getTemplate().getSourceUrl().substring(actor
                                                    .getTemplate().getSourceUrl().lastIndexOf("/") + 1);
                                            pictureFactory.makeTmxMap(fileName, actor.getTemplate().isSolidBackground());
                                        }

                                        @Override
                                        public void downloadEndedFalse() {

                                        }
                                    });
                                }
                            } else {
                                // CurrentMap is reset first, then the map name is saved in prefs
                                // before the game screen opens.
                                startNewGame(actor.getMapName());
                                prefs.putString("map_name", actor.getMapName());
                                prefs.putBoolean(actor.getMapName(), true);
                                prefs.flush();

                                if (ScreenManager.getInstance().getGameEventListener() != null) {
                                    ScreenManager.getInstance().getGameEventListener().showProgressBar(true, "Loading...");
                                }

                                ScreenManager.getInstance().setPaintingsData(actor.getMapName());
                                ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_GAME,
                                        true, false);
                            }
                        }
                    }
                });
            }
        }
    }

    private void initScrollPane() {
        // These locals shadow the field currentScroll; they only carry the target grid for the
        // current template.
        Table currentTable = null;
        ScrollPane currentScroll = null;

        for (int i = 0; i < paintingsList.size(); i++) {
            DownloadableContentData paint = paintingsList.get(i);

            // Price and reward are set on every template, ads and daily ones too, before anything
            // reads getUnlockValue.
            setPriceAndReward(paint);

            // Ad entries never get a thumbnail in any grid and never reach my works.
            if (paint.isAd()) {
                continue;
            }

            // New templates also go to the New grid, with isFromCategory false so the category
            // call below is the one that adds them to my works.
            if (paint.isNewTemplate()) {
                addAllItems(newTable.getCells().size, paint, newTable, newScroll, false);
            }

            // Maps category names to grids; Daily templates only go to my works when started, and
            // unknown categories are skipped.
            switch (paint.getCategory()) {
                case "Easy":
                    currentTable = easyTable;
                    currentScroll = easyScroll;
                    break;
                case "Animals":
                    currentTable = animalsTable;
                    currentScroll = animalsScroll;
                    break;
                case "Biohazard":
                    currentTable = biohazardTable;
                    currentScroll = biohazardScroll;
                    break;
                case "People":
                    currentTable = peopleTable;
                    currentScroll = peopleScroll;
                    break;
                case "Food":
                    currentTable = foodTable;
                    currentScroll = foodScroll;
                    break;
                case "Cartoons":
                    currentTable = cartoonsTable;
                    currentScroll = cartoonsScroll;
                    break;
                case "Christmas":
                    currentTable = christmasTable;
                    currentScroll = christmasScroll;
                    break;
                case "Cars":
                    currentTable = carsTable;
                    currentScroll = carsScroll;
                    break;
                case "Flowers":
                    currentTable = flowersTable;
                    currentScroll = flowersScroll;
                    break;
                case "Hearts":
                    currentTable = heartsTable;
                    currentScroll = heartsScroll;
                    break;
                case "Music":
                    currentTable = musicTable;
                    currentScroll = musicScroll;
                    break;
                case "Landscapes":
                    currentTable = landscapesTable;
                    currentScroll = landscapesScroll;
                    break;
                case "Airplane":
                    currentTable = airplaneTable;
                    currentScroll = airplaneScroll;
                    break;
                case "Sports":
                    currentTable = sportsTable;
                    currentScroll = sportsScroll;
                    break;
                case "Buildings":
                    currentTable = buildingsTable;
                    currentScroll = buildingsScroll;
                    break;
                case "Cats":
                    currentTable = catsTable;
                    currentScroll = catsScroll;
                    break;
                case "Paul Gauguin":
                    currentTable = paintersTable;
                    currentScroll = paintersScroll;
                    break;
                case "Georges Braque":
                    currentTable = georgesBraqueTable;
                    currentScroll = georgesBraqueScroll;
                    break;
                case "Gustave Caillebotte":
                    currentTable = gustaveCaillebotteTable;
                    currentScroll = gustaveCaillebotteScroll;
                    break;
                case "Daily":
                    addDailyToMyWorks(paint);
                    continue;
                default:
                    continue;
            }

            if (currentTable != null) {
                addAllItems(currentTable.getCells().size, paint, currentTable, currentScroll, true);
            }
        }

        // Orders by the decimal text of each saved map's modification time, second against first,
        // so for timestamps of equal length the most recently saved map comes first.
        Comparator<DownloadableContentData> comparator = new Comparator<DownloadableContentData>() {
            @Override
            public int compare(DownloadableContentData downloadableContentData1,
                               DownloadableContentData downloadableContentData2) {
                String map1 = getMapNameFromUrl(downloadableContentData1);
                String map2 = getMapNameFromUrl(downloadableContentData2);

                FileHandle fileHandle1 = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/" + map1 + ".tmx");
                FileHandle fileHandle2 = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/" + map2 + ".tmx");

                String timestamp1 = String.valueOf(fileHandle1.lastModified());
                String timestamp2 = String.valueOf(fileHandle2.lastModified());

                return timestamp2.compareTo(timestamp1);
            }
        };

        Collections.sort(myWorksList, comparator);

        for (int i = 0; i < myWorksList.size(); i++) {
            addMyWorksItems(i);
        }

        // Lays out the my-works grid once every item has been added.
        myWorksScroll.layout();
        myWorksScroll.setScrollingDisabled(true, false);

    }

    /**
     * i is the cell count of scrollTable before this item, so even values open a new row and each
     * row holds two thumbnails; isFromCategory marks the call that may add the picture to my
     * works.
     */
    private void addAllItems(int i, final DownloadableContentData paint, final Table scrollTable, final ScrollPane currentScroll,
                             boolean isFromCategory) {

        isFromDaily = false;

        // A daily template shows once the current time is not before toLocal(date + 2 h), or when
        // there is no platform listener, or for testers. E.g. date D at UTC+3 gives D − 1 h;
        // earlier, the method returns before building anything.
        if (paint.getCategory().equals("Daily")) {
            if (!(Calendar.getInstance().getTime()
                    .before(new Date(toLocal(paint.getDate() + timeOffset)))) ||
                    (ScreenManager.getInstance().getGameEventListener() == null) ||
                    ((ScreenManager.getInstance().getGameEventListener() != null) &&
                            (ScreenManager.getInstance().getGameEventListener().isTester()))) {

                isFromDaily = true;

                // The first daily thumbnail in a table adds 30 units of top padding.
                if (i == 0) {
                    scrollTable.padTop(30.0f);
                }
            } else {
                return;
            }
        }

        final String mapName = getMapNameFromUrl(paint);

        // Both flags are captured when the grid is built; later clicks use these values, so files
        // that appear afterwards are not seen until the grid is rebuilt.
        final boolean isBackgroundExist = Assets.isFileExists("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/" + mapName + ".tmx");
        final boolean isBackgroundDownloaded = (Assets.isFileExistsBySize("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + mapName + ".tmx") &&
                Assets.isFileExistsBySize("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + mapName + ".png"));

        final boolean isNewTemplate;

        // Marked new only when the template is flagged new and is not both downloaded and
        // thumbnailed, e.g. flagged new and downloaded but without a thumbnail gives true.
        if (!paint.isNewTemplate() || ((isBackgroundDownloaded) && (Assets.isThumbnailsExist(getThumbNameFromUrl(paint))))) {
            isNewTemplate = false;
        } else {
            isNewTemplate = true;
        }

        final CustomTable item = new CustomTable(paint);
        item.setBackground(Assets.getTextureDrawable("new_ui/pictureBackground.png"));

        // Progress comes from prefs key "map_<name>"; a 0 there falls back to the first matching
        // entry in mapData, when loaded.
        int progress = prefs.getInteger("map_" + mapName, 0);
        this.progress = progress;

        if ((mapData != null) && (progress == 0)) {
            for (Map map : mapData.getMap()) {
                if (mapName.equals(map.getMapName())) {
                    progress = (this.progress = map.getProgress());
                    break;
                }
            }
        }

        if (i % 2 == 0) {
            scrollTable.row().padBottom(50.0f * Game.scallingFactor);
        }

        if ((isBackgroundExist) && (isFromCategory)) {
            myWorksList.add(paint);
        }

        // null when the thumbnail exists; otherwise the placeholder icon path is passed.
        String thumbIconPath = null;

        if (!Assets.isThumbnailsExist(getThumbNameFromUrl(paint))) {
            thumbIconPath = "new_ui/temp_icon_new.png";
        }

        final boolean isLocked;

        // Locked only when the price is non-zero, the template is not an ad, the player is not
        // subscribed and the map name is not in the unlocked list.
        if ((paint.getUnlockValue() != 0) && (!paint.isAd()) && (!isSub)) {
            if (!GsonData.getInstance().getUnlockedPicturesList().contains(mapName)) {
                isLocked = true;
            } else {
                isLocked = false;
            }
        } else {
            isLocked = false;
        }

        // If the button cannot be built, it is rebuilt from the thumbnail file name and the
        // exception message is logged.
        try {
            imageButton = createImageButton(thumbIconPath, isLocked, progress, isNewTemplate, paint, isFromDaily);
        } catch (Exception e) {
            imageButton = createImageButton(getThumbNameFromUrl(paint), isLocked, progress, isNewTemplate, paint, isFromDaily);

            Gdx.app.log("pixel-coloring", e.getMessage());
        }

        imageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // For non-subscribers, a click on any of the six premium categories only opens the
                // subscription view and logs the click.
                if ((!isSub) && ((paint.getCategory().equals("Landscapes")) || (paint.getCategory().equals("Buildings"))
                        || (paint.getCategory().equals("Cats")) || (paint.getCategory().equals("Paul Gauguin"))
                        || (paint.getCategory().equals("Georges Braque")) || (paint.getCategory().equals("Gustave Caillebotte")))) {

                    stage.addActor(subscriptionView);

                    EventSubLogClick subLogEvent = new EventSubLogClick(EventSubLogClick.LogType.SubClickPremiumPicture);
                    org.greenrobot.eventbus.EventBus.getDefault().post(subLogEvent);
                } else {
                    // The listener actor is the CustomTemplateButton itself, so its lock states
                    // are read at click time and change as locks are removed.
                    if (((CustomTemplateButton) (event.getListenerActor())).isShowDailyLock()) {
                        ((CustomTemplateButton) (event.getListenerActor())).setShowDailyLock(false);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new EventUnlockDaily(paint.getDate(), paint.getKey()));
                    } else if (((CustomTemplateButton) (event.getListenerActor())).isShowDailyDiamondLock()) {
                        if (diamondsActor.getDiamonds() >= 1) {

                            unlockDailyDialog(((CustomTemplateButton) (event.getListenerActor())));
                        } else {
                            ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_INAPP);
                        }
                    } else {
                        // Row offset: the item's child index rounded down to even, halved, times
                        // the height of row 0. E.g. index 5 → 4 → row 2 → 2 × rowHeight(0), and
                        // setActiveTab later divides this by the scroll's maxY.
                        int idx = scrollTable.getChildren().indexOf(item, true);

                        if (idx % 2 != 0) {
                            --idx;
                        }

                        ScreenManager.getInstance().setListPosition((idx * 0.5f) * scrollTable.getRowHeight(0));
                        ScreenManager.getInstance().setListSize(currentScroll.getMaxY());
                        ScreenManager.getInstance().setReward(paint.getReward());
                        ScreenManager.getInstance().setChain((paint.getUnlockValue() == 0));
                        ScreenManager.getInstance().setType(paint.getType());
                        ScreenManager.getInstance().setCategory(paint.getCategory());

                        // Locked pictures are only handled when a platform listener exists.
                        if (((CustomTemplateButton) event.getListenerActor()).getIsLocked()) {
                            ScreenManager.getInstance().setPaintingsData(mapName);

                            if (ScreenManager.getInstance().getGameEventListener() != null) {
                                // A pending free unlock plays stars at the touch point in stage
                                // coordinates, records the map as unlocked, clears both pod flags,
                                // unlocks the button and downloads the map without opening it.
                                if (prefs.getBoolean("pod_unlock_picture", false)) {
                                    Vector2 v = new Vector2(x, y);
                                    event.getListenerActor().localToStageCoordinates(v);

                                    showEffect(v.x, v.y);

                                    GsonData.getInstance().getUnlockedPicturesList().add(mapName);
                                    prefs.putBoolean(mapName, true);
                                    prefs.putBoolean("pod_unlock_picture", false);
                                    prefs.putBoolean("pod", false);
                                    prefs.flush();

                                    ((CustomTemplateButton) event.getListenerActor()).setLock(false);

                                    ScreenManager.getInstance().getGameEventListener().downloadFile(paint.getSourceUrl(),
                                            new DownloadListener() {
                                                @Override
                                                public void downloadEndedSuccess() {
                                                    if (pictureFactory == null) {
                                                        pictureFactory = PictureFactory.instance();
                                                    }

                                                    String fileName = paint.getSourceUrl().substring(
                                                            paint.getSourceUrl().lastIndexOf("/") + 1);

                                                    pictureFactory.makeTmxMap(fileName, paint.isSolidBackground());
                                                }

                                                @Override
                                                public void downloadEndedFalse() {

                                                }
                                            });

                                } else if (diamondsActor.getDiamonds() >= paint.getUnlockValue()) {
                                    unlockDialog(((CustomTemplateButton) event.getListenerActor()), paint);
                                } else {
                                    ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_INAPP);
                                }
                            }
                        } else {
                            if (ScreenManager.getInstance().getGameEventListener() != null) {
                                ScreenManager.getInstance().getGameEventListener().showIterstitialWithAction(prefs
                                                .getBoolean("ad_on_start_progress", false),
                                        new ClickInterface() {
                                            @Override
                                            public void startAction() {
                                                // Same three paths as startDailyPicture: continue a
                                                // started map, download a missing one, or start a
                                                // downloaded one fresh.
                                                if (isBackgroundExist) {

                                                    continueGame(mapName, mapData);
                                                    playGame(false, mapName);
                                                } else {
                                                    if (!isBackgroundDownloaded) {
                                                        ScreenManager.getInstance().setPaintingsData(mapName);

                                                        if (ScreenManager.getInstance().getGameEventListener() != null) {
                                                            ScreenManager.getInstance().getGameEventListener().downloadFile(paint.getSourceUrl(),
                                                                    new DownloadListener() {
                                                                        @Override
                                                                        public void downloadEndedSuccess() {
                                                                            if (pictureFactory == null) {
                                                                                pictureFactory = PictureFactory.instance();
                                                                            }
                                                                            String fileName = paint.getSourceUrl().substring(
                                                                                    paint.getSourceUrl().lastIndexOf("/") + 1);
                                                                            pictureFactory.makeTmxMap(fileName, paint.isSolidBackground());
                                                                        }

                                                                        @Override
                                                                        public void downloadEndedFalse() {

                                                                        }
                                                                    });
                                                        }
                                                    } else {
                                                        startNewGame(mapName);
                                                        prefs.putString("map_name", mapName);
                                                        prefs.putBoolean(mapName, true);
                                                        prefs.flush();

                                                        if (ScreenManager.getInstance().getGameEventListener() != null) {
                                                            ScreenManager.getInstance().getGameEventListener().showProgressBar(true, "Loading...");
                                                        }

                                                        ScreenManager.getInstance().setPaintingsData(mapName);
                                                        ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_GAME,
                                                                true, false);
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
            }
        });

        imageButton.setBounds(0, 0, 270f, 270f);

        item.add(imageButton).width(270f).height(270f);
        item.setImageButton(imageButton);

        scrollTable.add(item).expandX().align(Align.center);
    }

    /**
     * Only daily maps with a saved .tmx join my works; they get no thumbnail in any category grid.
     */
    private void addDailyToMyWorks(DownloadableContentData paint) {

        final boolean isBackgroundExist = Assets.isFileExists("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/" + getMapNameFromUrl(paint) + ".tmx");

        if (isBackgroundExist) {
            myWorksList.add(paint);
        }
    }

    /**
     * Builds one my-works thumbnail from the sorted list; these are never locked and not marked
     * daily, and they open the map directly without an interstitial.
     */
    private void addMyWorksItems(int i) {
        final DownloadableContentData paint = myWorksList.get(i);
        final String mapName = getMapNameFromUrl(paint);

        final boolean isBackgroundExist = Assets.isFileExists("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/" + mapName + ".tmx");
        final boolean isBackgroundDownloaded = (Assets.isFileExistsBySize("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + mapName + ".tmx") &&
                Assets.isFileExistsBySize("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + mapName + ".png"));

        final boolean isNewTemplate;

        if (!paint.isNewTemplate() || ((isBackgroundDownloaded) && (Assets.isThumbnailsExist(getThumbNameFromUrl(paint))))) {
            isNewTemplate = false;
        } else {
            isNewTemplate = true;
        }

        final CustomTable item = new CustomTable(paint);
        item.setBackground(Assets.getTextureDrawable("new_ui/pictureBackground.png"));

        int progress = prefs.getInteger("map_" + mapName, 0);
        this.progress = progress;

        if ((mapData != null) && (progress == 0)) {
            for (Map map : mapData.getMap()) {
                if (mapName.equals(map.getMapName())) {
                    progress = (this.progress = map.getProgress());
                    break;
                }
            }
        }

        // Even indices open a new row, two thumbnails per row, and the first item pads the table
        // top by 30 units.
        if (i % 2 == 0) {
            myWorksTable.row().padBottom(50.0f * Game.scallingFactor);
        }

        if (i == 0) {
            myWorksTable.padTop(30.0f);
        }

        String thumbIconPath = null;

        if (!Assets.isThumbnailsExist(getThumbNameFromUrl(paint))) {
            thumbIconPath = "new_ui/temp_icon_new.png";
        }

        try {
            imageButton = createImageButton(thumbIconPath, false, progress, isNewTemplate, paint, false);
        } catch (Exception e) {
            imageButton = createImageButton(getThumbNameFromUrl(paint), false, progress, isNewTemplate, paint, false);

            Gdx.app.log("pixel-coloring", e.getMessage());
        }

        imageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                int idx = myWorksTable.getChildren().indexOf(item, true);

                Gdx.app.log("setListPosition", idx + "");

                // Same row-offset calculation as the category grids, e.g. index 3 → 2 → row 1 →
                // rowHeight(0).
                if (idx % 2 != 0) {
                    --idx;
                }

                ScreenManager.getInstance().setListPosition((idx * 0.5f) * myWorksTable.getRowHeight(0));
                ScreenManager.getInstance().setListSize(myWorksScroll.getMaxY());
                ScreenManager.getInstance().setReward(paint.getReward());
                ScreenManager.getInstance().setChain((paint.getUnlockValue() == 0));
                ScreenManager.getInstance().setType(paint.getType());
                ScreenManager.getInstance().setCategory(paint.getCategory());

                if (isBackgroundExist) {
                    continueGame(mapName, mapData);
                    playGame(false, mapName);
                } else {
                    if (!isBackgroundDownloaded) {
                        ScreenManager.getInstance().setPaintingsData(mapName);

                        if (ScreenManager.getInstance().getGameEventListener() != null) {
                            ScreenManager.getInstance().getGameEventListener().downloadFile(paint.getSourceUrl(),
                                    new DownloadListener() {
                                        @Override
                                        public void downloadEndedSuccess() {

                                        }

                                        @Override
                                        public void downloadEndedFalse() {

                                        }
                                    });
                        }
                    } else {
                        startNewGame(mapName);
                        prefs.putString("map_name", mapName);
                        prefs.putBoolean(mapName, true);
                        prefs.flush();

                        if (ScreenManager.getInstance().getGameEventListener() != null) {
                            ScreenManager.getInstance().getGameEventListener().showProgressBar(true, "Loading...");
                        }

                        ScreenManager.getInstance().setPaintingsData(mapName);
                        ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_GAME, true, false);
                    }
                }
            }
        });

        imageButton.setBounds(0, 0, 270f, 270f);

        item.add(imageButton).width(270f).height(270f);
        item.setImageButton(imageButton);

        myWorksTable.add(item).expandX().align(Align.center);
    }

    /**
     * Types easy, advanced, free and daily take price and reward from prefs, e.g. easy defaults to
     * price 6 and reward 4; any other type keeps the values it already has.
     */
    private void setPriceAndReward(DownloadableContentData paint) {
        switch (paint.getType()) {
            case "easy":
                paint.setUnlockValue(prefs.getInteger("unlock_value_easy", 6));
                paint.setReward(prefs.getInteger("reward_value_easy", 4));
                break;
            case "advanced":
                paint.setUnlockValue(prefs.getInteger("unlock_value_advanced", 9));
                paint.setReward(prefs.getInteger("reward_value_advanced", 6));
                break;
            case "free":
                paint.setUnlockValue(prefs.getInteger("unlock_value_free", 0));
                paint.setReward(prefs.getInteger("reward_value_free", 2));
                break;
            case "daily":
                paint.setUnlockValue(prefs.getInteger("unlock_value_daily", 0));
                paint.setReward(prefs.getInteger("reward_value_daily", 1));
                break;
        }//switch
    }

    /**
     * Text after the last '/' and before the first '.', e.g. "x/y/name.a.b" gives "name"; a URL
     * without '/' uses the whole string.
     */
    private String getMapNameFromUrl(DownloadableContentData download) {
        String mapTmxName = download.getSourceUrl().substring(download.getSourceUrl().lastIndexOf("/") + 1);

        return mapTmxName.split("\\.")[0];
    }

    /**
     * The thumbnail file name with extension, the last path segment of the thumbnail URL.
     */
    private String getThumbNameFromUrl(DownloadableContentData download) {

        return download.getThumbUrl().substring(download.getThumbUrl().lastIndexOf("/") + 1);
    }//getThumbNameFromUrl

    /**
     * Any exception from updating or drawing is sent to the listener's error event instead of
     * stopping the frame loop.
     */
    @Override
    public void render(float delta) {

        Gdx.gl20.glClearColor(backgroudColor.r, backgroudColor.g, backgroudColor.b, backgroudColor.a);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        try {
            update(delta);
            stage.draw();
        } catch (Exception e) {
            if (ScreenManager.getInstance().getGameEventListener() != null) {
                ScreenManager.getInstance().getGameEventListener().sendErrorEvent(e);
            }
        }

        // Runs after update and draw, so the stage has acted and drawn at least once before the
        // saved pages are applied.
        setActiveTab();

        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            backPressed();
        }
    }

    /**
     * Back closes the topmost layer in this order: settings, subscription view (without logging),
     * reward dialog, choose dialog; with none of them open it asks to quit, and a second back
     * hides that dialog.
     */
    private void backPressed() {
        if ((settingsUI != null) && (settingsUI.isVisible())) {
            settingsUI.setVisible(false);
        } else if ((subscriptionView != null) && (subscriptionView.getStage() != null)) {
            subscriptionView.remove();
            subscriptionView.setSendLog(false);
        } else if ((Assets.getRewardDialog() != null) && (Assets.getRewardDialog().isVisible()) && (Assets.getRewardDialog().getStage() != null)) {
            Assets.getRewardDialog().hide();
        } else if ((chooseDialog != null) && (chooseDialog.getStage() != null)) {
            hideDialog();
        } else {
            showExitDialog();
        }
    }

    private void setActiveTab() {
        if (changeTab) {
            changeTab = false;

            // The stored tab and category are also page indices, so they can be applied directly
            // without animation.
            rootPagedScrollPane.setPageImmediately(ScreenManager.getInstance().getCurrentBottomTab());
            paintingsPagedScrollPane.setPageImmediately(ScreenManager.getInstance().getCurrentCategory());

            // On the daily page a pending gift opens the gift window, but only while the
            // subscription view is off the stage; otherwise the complete-month button is shown.
            if ((ScreenManager.getInstance().getGiftPicture() != null) && (rootPagedScrollPane.getActivePageId() == 1)
                    && (subscriptionView != null) && (subscriptionView.getStage() == null)) {
                giftWindow.setVisibleWindow(true);

                if (calendarWindow != null) {
                    calendarWindow.setCompleteMonthButtonVisibility(false);
                }
            } else if (rootPagedScrollPane.getActivePageId() == 1) {
                if (calendarWindow != null) {
                    calendarWindow.setCompleteMonthButtonVisibility(true);
                }
            }

            if (currentScroll != null) {
                // Restores the scroll as a fraction, e.g. position 600 over size 2400 scrolls to
                // 25%, then forces a new layout.
                currentScroll.setScrollPercentY(ScreenManager.getInstance().getListPosition() / ScreenManager.getInstance().getListSize());
                currentScroll.invalidate();
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
    }

    @Override
    public void pause() {
        Gdx.app.log("State", "pause");
        // The game is saved first; a pending notification picture then sets reminder alarm id 1
        // after continue_reminder_time minutes, 60 → 3,600,000 ms.
        Assets.saveGame();

        if (!ScreenManager.getInstance().getNotificationPicture().equals("")) {
            long time = TimeUnit.MINUTES.toMillis(prefs.getInteger("continue_reminder_time", 60));

            EventSetAlarm event = new EventSetAlarm(time, ScreenManager.getInstance().getNotificationPicture(), 1);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);

        }
    }

    @Override
    public void resume() {
        Gdx.app.log("State", "resume");
        // A subscription that became active while paused leads through the loading screen to
        // CROSS_STITCH_MAP.
        isSub = prefs.getBoolean("is-sub-active", false);

        if (isSub) {
            ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_LOADING,
                    ScreenManager.getInstance().getGame(),
                    com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_MAP, false);
        }

        logScreenName();
    }

    /**
     * Tracks consecutive daily opens. First run stores day 1; an open more than 24 h but less than
     * 48 h after the last one increments the day, e.g. day 2 → 3 posts the three-day achievement,
     * 7 the seven-day one; more than 48 h resets to day 1.
     */
    private void checkAppOpenDay() {
        long currentTime = System.currentTimeMillis();

        if (prefs.getLong("last_app_open", 0) == 0) {
            prefs.putInteger("app_open_day", 1);
            prefs.putLong("last_app_open", currentTime).flush();
        }

        // Within 24 h nothing changes, and last_app_open is not moved, so the next window is still
        // counted from the previous open.
        if (((currentTime - prefs.getLong("last_app_open", 0)) > 24 * 60 * 60 * 1000)
                && ((currentTime - prefs.getLong("last_app_open", 0)) < 2 * 24 * 60 * 60 * 1000)) {
            prefs.putLong("last_app_open", currentTime);
            prefs.putInteger("app_open_day", prefs.getInteger("app_open_day", 1) + 1).flush();

            if (prefs.getInteger("app_open_day", 1) == 3) {
                EventAchievement event = new EventAchievement(0, EventAchievement.AchievementType.ENTER_APP_3);
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }

            if (prefs.getInteger("app_open_day", 1) == 7) {
                EventAchievement event = new EventAchievement(0, EventAchievement.AchievementType.ENTER_APP_7);
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        } else if ((currentTime - prefs.getLong("last_app_open", 0)) > 2 * 24 * 60 * 60 * 1000) {
            prefs.putInteger("app_open_day", 1);
            prefs.putLong("last_app_open", currentTime).flush();
        }
    }

    @Override
    public void hide() {
        Gdx.app.log("State", "hide");

        // Stops event delivery while another screen is showing; show() registers again.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void dispose() {
        Gdx.app.log("State", "dispose");

        // Disposes the calendar, stage, batch and shader created in show(); dispose must come
        // after show has run, since it calls these without null checks except for the shader.
        calendarWindow.dispose();
        stage.clear();
        stage.dispose();
        spriteBatch.dispose();

        if (shader != null) {
            shader.dispose();
        }
    }

    /**
     * Sends a GET search for the text in the device language, asking for up to 1400 results with a
     * 5000 ms timeout; the listener is told about the query first.
     */
    private void sendRequest(final String text) {
        if (ScreenManager.getInstance().getGameEventListener() != null) {
            ScreenManager.getInstance().getGameEventListener().sendSearchEvent("Query");
        }

        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);

        String term;

        try {
            // The term is URL-encoded as UTF-8; if that encoding is rejected, the raw text is
            // used.
            term = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            term = text;
        }

        request.setUrl("https://search.example/api/search?pcg=com.smoothbytes.app.coloring.pages.pixel&lang=" + language
                + "&term=" + term + "&page=0&size=" + 1400);

        request.setHeader("Content-Type", "application/json");
        request.setHeader("Accept", "application/json");
        request.setTimeOut(5000);

        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // The answer is read here, on the network thread; the list is built on the render thread.
                final int statusCode = httpResponse.getStatus().getStatusCode();
                final String source = httpResponse.getResultAsString();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showSearchResponse(statusCode, source);
                    }
                });
            }

            @Override
            public void failed(Throwable t) {
                // Failures are shown on the render thread as a message in place of the result
                // grid.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        searchScroll.removeActor(searchContainer);
                        searchContainer.clear();

                        showInfo("No internet or server connection error. Try later");
                    }
                });
            }

            @Override
            public void cancelled() {
                hideInfo();
            }
        });
    }

    /**
     * On HTTP 200 the server's template keys are matched to local templates in server order,
     * duplicates dropped and unknown keys ignored; any other status or a parse error shows a
     * message instead of results.
     */
    private void showSearchResponse(int statusCode, String source) {
        if (statusCode == 200) {
            // Posted on every successful response, including the request made when the page is
            // first built.
            EventAchievement event = new EventAchievement(0, EventAchievement.AchievementType.USE_SEARCH_10);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);

            JsonParser parser;
            JsonObject response;
            JsonArray templates;
            JsonElement template;

            List<DownloadableContentData> resultList = new ArrayList<>();

            try {
                parser = new JsonParser();
                response = parser.parse(source).getAsJsonObject();
                templates = response.getAsJsonArray("templates");

                Iterator<JsonElement> iterator = templates.iterator();

                while (iterator.hasNext()) {
                    template = iterator.next();
                    String keyFirebase = template.getAsJsonObject().get("firebaseKey").getAsString();

                    // Stops at the first local template with the same key, so each server entry
                    // adds at most one template.
                    for (DownloadableContentData data : paintingsList) {
                        if (data.getKey().equals(keyFirebase)) {
                            if (!resultList.contains(data)) {
                                resultList.add(data);
                            }

                            break;
                        }
                    }
                }

                if (!resultList.isEmpty()) {
                    if (ScreenManager.getInstance().getGameEventListener() != null) {
                        ScreenManager.getInstance().getGameEventListener().sendSearchEvent("Result");
                    }

                    showList(resultList);
                } else {
                    if (ScreenManager.getInstance().getGameEventListener() != null) {
                        ScreenManager.getInstance().getGameEventListener().sendSearchEvent("No results");
                    }

                    searchScroll.removeActor(searchContainer);
                    searchContainer.clear();

                    showInfo("No results");
                }
            } catch (Exception e) {
                searchScroll.removeActor(searchContainer);
                searchContainer.clear();

                showInfo("No results");

                e.printStackTrace();
            }
        } else {
            searchScroll.removeActor(searchContainer);
            searchContainer.clear();

            showInfo("Server connection error. Try later");
        }
    }

    /**
     * showSearchInput sends the first request before searchScroll is created below; this works
     * because responses reach the screen through postRunnable, after this method has returned.
     */
    private void setSearchView() {
        searchMainTable = new Table();
        searchMainTable.setWidth(720.0f);
        searchMainTable.align(Align.top);

        showSearchInput(searchMainTable);

        searchContainer = new Table();

        searchContainer.setWidth(720.0f);

        if (searchScroll == null) {
            searchScroll = new ScrollPane(searchContainer);
        }

        searchScroll.setFadeScrollBars(false);
        searchScroll.setScrollingDisabled(true, false);
        searchContainer.align(Align.topLeft);

        searchMainTable.add(searchScroll).width(720.0f);
        rootPagedScrollPane.addPage(searchMainTable);
    }

    private void showSearchInput(Table container) {
        textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.font = Assets.arialBlack32;
        textFieldStyle.fontColor = Color.BLACK;
        textFieldStyle.messageFont = Assets.arialBlack32;
        textFieldStyle.messageFontColor = Color.LIGHT_GRAY;
        textFieldStyle.cursor = Assets.skin.newDrawable("cursor", Color.BLACK);
        textFieldStyle.background = Assets.getTextureDrawable("new_ui/text_field_big.png");
        textFieldStyle.background.setLeftWidth(textFieldStyle.background.getLeftWidth() + 15);

        search = new TextField("", textFieldStyle);
        search.setMessageText("search...");

        // A stored search word takes priority over search_default_word; an empty default still
        // sends a request with an empty term.
        if (!ScreenManager.getInstance().getSearchWord().equals("")) {
            search.setText(ScreenManager.getInstance().getSearchWord());
            oldWord = search.getText();

            sendRequest(oldWord);
        } else {
            search.setText(prefs.getString("search_default_word", ""));
            oldWord = search.getText();

            sendRequest(oldWord);
        }

        // Enter sends only when the text is non-empty and differs from oldWord, then records it
        // and hides the onscreen keyboard.
        search.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                if ((!search.getText().equals(""))
                        && (!(search.getText().equals(oldWord)))) {
                    if (key == '\n') {
                        animateSpin();

                        oldWord = search.getText();
                        sendRequest(oldWord);

                        search.getOnscreenKeyboard().show(false);
                    }
                }
            }
        });

        // Same rule as the Enter key, so a click on an unchanged query does nothing.
        ActorButton searchButton = new ActorButton("new_ui/ui_search.png", 0, 0, new ClickInterface() {
            @Override
            public void startAction() {

                if ((!search.getText().equals(""))
                        && (!(search.getText().equals(oldWord)))) {
                    animateSpin();

                    oldWord = search.getText();
                    sendRequest(oldWord);

                    search.getOnscreenKeyboard().show(false);
                }
            }
        });

        searchTable = new Table();
        searchTable.setWidth(720.0f);
        searchTable.defaults().expandX().fillX();

        searchTable.add(search).width(500).height(60).pad(5);

        searchTable.add(searchButton).pad(5);
        container.add(searchTable).width(720.0f).padTop(20).padBottom(20).row();
    }

    private void animateSpin() {
        // An earlier spinner and its endless tween go first, with the info message.
        hideInfo();

        // x 328 is (720 − 64) / 2, centring the 64-unit spinner; y places it half its height below
        // the vertical centre of the world.
        spinner = new ActorImage("new_ui/spin.png", 328.0f,
                1280.0f / Game.scallingFactor / 2.0f - 32.0f, 64, 64);
        stage.addActor(spinner);

        Timeline spin = Timeline.createSequence();
        Tween action = Tween.to(spinner, ActorTweenAccessor.ROTATION, 6.0f);
        action.ease(TweenEquations.easeNone);
        // Rotates to 360 degrees below the current angle over 6 s at constant speed; repeat(-1)
        // loops until showInfo or hideInfo kills it.
        action.target(spinner.getRotation() - 360.0f);
        spin.push(action);
        spin.repeat(-1, 0.0f);
        spin.start(Assets.getTweenManager());

        timeline = spin;
    }

    /**
     * The label replaces the results grid as the scroll's content, 700 wide and the world height
     * minus 400 tall, then the spinner stops.
     */
    private void showInfo(String text) {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = Assets.arialRoundedWhite27;
        labelStyle.fontColor = Color.WHITE;
        Label infoLabel = new Label(text, labelStyle);
        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);

        infoTable = new Table();
        infoTable.add(infoLabel).width(700.0f).height((1280.0f / Game.scallingFactor) - 400);

        searchScroll.setActor(infoTable);
        searchScroll.layout();
        searchScroll.validate();
        searchScroll.invalidate();

        if ((spinner != null) && (timeline != null)) {
            timeline.kill();
            spinner.remove();
        }
    }

    /**
     * The info table is only removed when it is on the stage, and a running spinner is stopped
     * either way.
     */
    private void hideInfo() {
        if ((infoTable != null) && (infoTable.getStage() != null)) {
            searchScroll.removeActor(infoTable);
        }

        if ((spinner != null) && (timeline != null)) {
            timeline.kill();
            spinner.remove();
        }
    }

    /**
     * The result grid is rebuilt while detached from the scroll, with isFromCategory false so
     * results never join my works; unreleased daily templates are skipped by addAllItems.
     */
    private void showList(final List<DownloadableContentData> resultList) {
        searchScroll.removeActor(searchContainer);
        searchContainer.clear();

        for (int i = 0; i < resultList.size(); i++) {
            DownloadableContentData paint = resultList.get(i);

            addAllItems(searchContainer.getCells().size, paint, searchContainer, searchScroll, false);
        }

        // After 0.2 s the callback clears the spinner or message and attaches the new grid.
        Timeline delayedShow = Timeline.createParallel();
        delayedShow.delay(0.2f);
        delayedShow.setCallback(new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                hideInfo();
                searchScroll.setActor(searchContainer);
                searchScroll.layout();
                searchScroll.validate();
                searchScroll.invalidate();
            }
        });
        delayedShow.start(Assets.getTweenManager());
    }

    private CustomTemplateButton createImageButton(String thumbIconPath, boolean isLocked, int progressValue,
                                                   boolean isNewTemplate, DownloadableContentData paint,
                                                   boolean isDaily) {

        // The progress bar is shown only for partial progress, e.g. 45 gives true while 0 and 100
        // give false.
        return new CustomTemplateButton(thumbIconPath, isLocked, ((progressValue != 0) && (progressValue != 100)), progressValue,
                shader, isNewTemplate, paint, isDaily);
    }

    /**
     * Returns the saved maps list from maps.json, or null when the file is missing or reading
     * fails; failures go to the listener's error event and the log.
     */
    public MapData getData() {
        try {
            FileHandle fileHandle = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/maps.json");

            if (fileHandle.exists()) {
                String json = fileHandle.readString();
                Gson gson = new Gson();

                return gson.fromJson(json, MapData.class);
            } else {
                return null;
            }
        } catch (Exception e) {
            if (ScreenManager.getInstance().getGameEventListener() != null) {
                ScreenManager.getInstance().getGameEventListener().sendErrorEvent(e);
            }

            Gdx.app.log("Exception", e.getMessage());
        }

        return null;
    }

    /**
     * Reads "<map>.json" for one map's saved state; null when missing or unreadable.
     */
    public Map getMapData(String map) {
        try {
            FileHandle fileHandle = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/" + map + ".json");

            if (fileHandle.exists()) {
                String json = fileHandle.readString();
                Gson gson = new Gson();

                return gson.fromJson(json, Map.class);
            } else {
                return null;
            }
        } catch (Exception e) {
            if (ScreenManager.getInstance().getGameEventListener() != null) {
                ScreenManager.getInstance().getGameEventListener().sendErrorEvent(e);
            }

            Gdx.app.log("Exception", e.getMessage());
        }

        return null;
    }

    /**
     * Null only when "<map>_anim.json" is missing; a read or parse failure returns an empty
     * DonePointsData instead.
     */
    public DonePointsData getAnimationData(String map) {
        try {
            FileHandle fileHandle = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/" + map + "_anim.json");

            if (fileHandle.exists()) {
                String json = fileHandle.readString();
                Gson gson = new Gson();

                return gson.fromJson(json, DonePointsData.class);
            } else {
                return null;
            }

        } catch (Exception e) {
            if (ScreenManager.getInstance().getGameEventListener() != null) {
                ScreenManager.getInstance().getGameEventListener().sendErrorEvent(e);
            }

            Gdx.app.log("Exception", e.getMessage());
        }

        return new DonePointsData();
    }

    /**
     * Resets the shared CurrentMap for a fresh start: time "0", no done cells, progress 0, no done
     * order.
     */
    public void startNewGame(String map) {
        currentMap.setMapName(map);
        currentMap.setTime("0");
        currentMap.setDone(new ArrayList<>());
        currentMap.setProgress(0);
        currentMap.setDoneOrder(null);
    }

    /**
     * The per-map file wins; its done order comes from the animation file, with null when that
     * file is missing.
     */
    public void continueGame(String map, MapData mapData) {
        Map dataFromFile = getMapData(map);

        if (dataFromFile != null) {
            currentMap.setMapName(dataFromFile.getMapName());
            currentMap.setTime(dataFromFile.getTime());
            currentMap.setDone(dataFromFile.getDone());
            currentMap.setProgress(dataFromFile.getProgress());

            DonePointsData donePointsData = getAnimationData(map);
            currentMap.setDoneOrder(donePointsData != null ? donePointsData.getVector() : null);

            return;
        }

        if (mapData != null) {
            // A map missing from the saved list leaves the current map unchanged
            for (Map element : mapData.getMap()) {
                if (map.equals(element.getMapName())) {
                    currentMap.setMapName(element.getMapName());
                    currentMap.setTime(element.getTime());
                    currentMap.setDone(element.getDone());
                    currentMap.setProgress(element.getProgress());
                    currentMap.setDoneOrder(element.getDoneOrder());

                    break;
                }
            }
        } else {
            // Only when there is no saved maps list at all is the map started fresh.
            startNewGame(map);
        }
    }

    /**
     * Shows the loading bar, saves map_name and the map's flag, then switches to the game screen
     * 0.3 s later; callers here pass false for isNew.
     */
    public void playGame(boolean isNew, final String map) {
        if (ScreenManager.getInstance().getGameEventListener() != null) {
            ScreenManager.getInstance().getGameEventListener().showProgressBar(true, "Loading...");
        }

        prefs.putString("map_name", map);
        prefs.putBoolean(map, true);
        prefs.flush();

        Timer timer = new Timer();

        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                ScreenManager.getInstance().setPaintingsData(map);
                ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_GAME, isNew, false);
            }
        }, 0.3f);
    }

    /**
     * The shared tween manager is advanced here, which drives the pulse, spinner, button moves and
     * delayed result display; the subscription timer only updates while its view is on the stage.
     */
    public void update(float delta) {

        camera.update();
        stage.act(delta);
        Assets.getTweenManager().update(delta);

        if ((subscriptionView != null) && (subscriptionView.getStage() != null)) {
            subscriptionView.updateTimer();
        }
    }

    /**
     * Uses the star container created in show() when the free unlock was pending.
     */
    private void showEffect(float x, float y) {
        ParticleEffect effect = particleStarsContainer.obtainEffect();
        effect.setPosition(x, y);
        effect.start();
    }

    /**
     * After 1 s the button scales to 1.2 over 0.4 s and back once, and the whole pulse repeats
     * forever with 5 s between runs.
     */
    private void showDiscountButtonEffect(ActorButton discountButton) {
        Timeline pulse = Timeline.createSequence();
        pulse.delay(1);
        pulse.beginSequence();
        Tween grow = Tween.to(discountButton, ActorTweenAccessor.SCALE, 0.4f);
        grow.ease(TweenEquations.easeNone);
        grow.target(1.2f);
        grow.repeatYoyo(1, 0.0f);
        pulse.push(grow);

        pulse.repeat(-1, 5.0f);
        pulse.start(Assets.getTweenManager());
    }

    /**
     * The toast lasts 3 s with a 1.5 s fade, going by the argument order passed to
     * Assets.showToast.
     */
    private void toast(String text) {
        stage.addActor(Assets.showToast(text, Assets.skin, 3.0f, 1.5f));
    }

    private void showExitDialog() {
        // Confirming posts the exit to the next frame; cancelling removes the dialog.
        chooseDialog = new ChooseDialog(Assets.dialogSkin, "Are you sure you want to quit?", new ClickInterface() {
            @Override
            public void startAction() {

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.exit();
                    }
                });
            }
        }, new ClickInterface() {
            @Override
            public void startAction() {
                hideDialog();
            }
        });

        stage.addActor(chooseDialog);
    }

    /**
     * Diamonds are checked again when confirmed, since the balance can change while the dialog is
     * open; a confirmed unlock charges the price, records the map and downloads it after the
     * interstitial, but does not open the game.
     */
    private void unlockDialog(final CustomTemplateButton item, final DownloadableContentData paint) {
        chooseDialog = new ChooseDialog(Assets.dialogSkin, "Use " + paint.getUnlockValue() + " diamonds?", new ClickInterface() {
            @Override
            public void startAction() {

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (diamondsActor.getDiamonds() >= paint.getUnlockValue()) {
                            diamondsActor.subDiamonds(paint.getUnlockValue());

                            item.setLock(false);
                            GsonData.getInstance().getUnlockedPicturesList().add(getMapNameFromUrl(paint));

                            prefs.putBoolean(getMapNameFromUrl(paint), true);
                            prefs.flush();

                            if (ScreenManager.getInstance().getGameEventListener() != null) {
                                ScreenManager.getInstance().getGameEventListener().showIterstitialWithAction(prefs
                                                .getBoolean("ad_on_start_progress", false), new ClickInterface() {
                                    @Override
                                    public void startAction() {
                                        ScreenManager.getInstance().getGameEventListener().downloadFile(paint.getSourceUrl(),
                                                new DownloadListener() {
                                                    @Override
                                                    public void downloadEndedSuccess() {
                                                        if (pictureFactory == null) {
                                                            pictureFactory = PictureFactory.instance();
                                                        }

                                                        String fileName = paint.getSourceUrl().substring(paint.getSourceUrl().lastIndexOf("/") + 1);
                                                        pictureFactory.makeTmxMap(fileName, paint.isSolidBackground());
                                                    }

                                                    @Override
                                                    public void downloadEndedFalse() {

                                                    }
                                                });
                                    }
                                });
                            }
                        } else {
                            ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_INAPP);
                        }

                        hideDialog();
                    }
                });
            }
        }, new ClickInterface() {
            @Override
            public void startAction() {
                hideDialog();
            }
        });

        stage.addActor(chooseDialog);
    }

    private void unlockDailyDialog(final PictureInterface item) {

        // Costs exactly one diamond and only clears the button's diamond lock; too few diamonds at
        // confirm time open the shop.
        chooseDialog = new ChooseDialog(Assets.dialogSkin, "Use 1 diamond?", new ClickInterface() {
            @Override
            public void startAction() {

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (diamondsActor.getDiamonds() >= 1) {
                            diamondsActor.subDiamonds(1);

                            item.setShowDailyDiamondLock(false);
                        } else {
                            ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_INAPP);
                        }

                        hideDialog();
                    }
                });
            }
        }, new ClickInterface() {
            @Override
            public void startAction() {
                hideDialog();
            }
        });

        stage.addActor(chooseDialog);
    }

    /**
     * Removal is queued as an action and happens on the next stage.act, so chooseDialog stays on
     * the stage until then.
     */
    public void hideDialog() {
        chooseDialog.addAction(Actions.removeActor());
    }

    /**
     * Subtracts the device's time zone offset at that instant, e.g. at UTC+3 the result is
     * 10,800,000 ms earlier than the input.
     */
    private long toLocal(long date) {
        return date - Calendar.getInstance().getTimeZone().getOffset((date));
    }

    /**
     * Moves the premium button to y over 0.7 s with a quadratic ease-out; subscribers have no
     * button and nothing happens.
     */
    private void changeDiscountButtonPosition(float y) {
        if (discountButton != null) {
            Tween action = Tween.to(discountButton, ActorTweenAccessor.POSITION_Y, 0.7f);
            action.target(y);
            action.ease(TweenEquations.easeOutQuad);
            action.start(Assets.getTweenManager());
        }
    }

    /**
     * Logs the name of the active root page; does nothing before show() has created the pane.
     */
    public void logScreenName() {
        if (rootPagedScrollPane != null) {
            int position = rootPagedScrollPane.getActivePageId();

            rootPagedScrollPane.sendScreenNameLog(position);
        }
    }
}//ChooseMap
