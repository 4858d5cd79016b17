/*
 * Builds and runs the heads-up layer of the painting screen: a bottom strip holding a horizontally
 * scrolling palette of numbered colour swatches, whose colours are sampled from the tileset
 * texture, plus buttons for back, hints, scroll mode, the paint bucket and the end-of-picture
 * actions. All widgets live on an inner Stage with a 720-wide stretched viewport. render()
 * advances the shared tween manager, acts and draws that stage each frame, and runs the random
 * countdown that offers the bucket. The selected swatch is kept in currentActor and is changed by
 * clicks, right(), changeColorsList() and clearDoneActors(), while PlayScreen is called back for
 * painting, saving, zooming and sharing. Diamonds, hints and bucket use come through rewarded-ad
 * callbacks from ScreenManager's game event listener and through EventBus events; the constructor
 * registers with the bus, hide() unregisters, and the @Subscribe handlers run in background mode
 * and pass UI work to the render thread with postRunnable.
 */
package com.jalbeza.app.pixel_art.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.actors.ActorButton;
import com.jalbeza.app.pixel_art.actors.ActorProgressBar;
import com.jalbeza.app.pixel_art.actors.BucketActor;
import com.jalbeza.app.pixel_art.actors.ChooseDialog;
import com.jalbeza.app.pixel_art.actors.CrossActor;
import com.jalbeza.app.pixel_art.actors.CustomDialog;
import com.jalbeza.app.pixel_art.actors.HintActor;
import com.jalbeza.app.pixel_art.actors.LoadingWindow;
import com.jalbeza.app.pixel_art.actors.RewardActor;
import com.jalbeza.app.pixel_art.actors.RewardWindow;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.data.CurrentMap;
import com.jalbeza.app.pixel_art.data.GsonData;
import com.jalbeza.app.pixel_art.events.EventAchievement;
import com.jalbeza.app.pixel_art.events.EventBucket;
import com.jalbeza.app.pixel_art.events.EventConsumePayment;
import com.jalbeza.app.pixel_art.events.EventPayment;
import com.jalbeza.app.pixel_art.events.EventRemoveLoading;
import com.jalbeza.app.pixel_art.events.EventRemoveNotification;
import com.jalbeza.app.pixel_art.events.EventShowRewardDialog;
import com.jalbeza.app.pixel_art.listeners.AdRewardsInterface;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;
import com.jalbeza.app.pixel_art.rate.RateDialog;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;
import com.jalbeza.app.pixel_art.tweenAccessors.CameraTweenAccessor;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Although this class is itself a Stage, every actor created here is added to the inner stage
 * field, not to this instance. The prefs object used throughout is inherited from Const, since
 * neither this class nor Stage declares it.
 */
public class ColorPanel extends Stage implements Const {

    /**
     * Inner stage drawn with the caller's SpriteBatch through the StretchViewport built in the
     * constructor; render acts and draws it, and dispose clears and disposes it.
     */
    public Stage stage;
    public ActorButton backButton;
    public ActorButton fingerMode;
    public ActorButton restartButton;
    public ActorButton downloadButton;
    public ActorButton shareButton;
    public ActorButton shareChainButton;
    public ActorButton fullScreen;
    /**
     * Set to true by startTimer and endPause; nothing in this class sets it back to false.
     */
    public boolean start = false;
    public boolean isPause = false;
    /**
     * While still true, exit skips saving and only clears temporary data before leaving.
     */
    public boolean isNewStart = true;
    /**
     * Set by exit just before PlayScreen.save is called for a started picture.
     */
    public boolean isExit = false;
    public BucketActor bucketActor;
    public LoadingWindow loadingWindow;
    public ChooseDialog chooseDialog;
    public Dialog unlockPictureDialog;
    private Image downPanel;
    private ActorProgressBar actorProgressBar;
    private HintActor hintActor;
    private boolean isSub;
    private RewardWindow rewardWindow;
    private OrthographicCamera camera;
    private Table table;
    private Viewport viewport;
    private TiledMapTileSet tiledMapTilesSet;
    private PlayScreen playScreen;
    private MapProperties prop;
    /**
     * Tile geometry read from the tileset properties; tilecount bounds the palette sampling loop
     * in initHud.
     */
    private int imageWidth, imageHeight, tileWidth, tileHeight, tilecount;
    /**
     * Palette colours where the index is the colour id minus one; with a background, index 0 holds
     * the background colour, so swatch ids still map to index id - 1.
     */
    private LinkedList<Color> colorsList;
    /**
     * Every swatch in creation order, one per table cell, so index i here matches cell i. Entries
     * stay in this list even when changeColorsList empties their cell, which lets that method put
     * the same actor back into the same cell later.
     */
    private LinkedList<CrossActor> crossActorList;
    /**
     * Currently selected swatch; stays null if every swatch was already done when initHud ran.
     */
    private CrossActor currentActor;
    private boolean imageWithBackground;
    /**
     * Latch for initHud so that only the first swatch that is not done gets preselected.
     */
    private boolean checkedFirst = false;
    private ScrollPane scrollPane;
    private CurrentMap currentMap;
    /**
     * Play time in seconds, set only by startTimer from the saved map time and returned by
     * getDelta.
     */
    private float deltaTime = 0f;
    /**
     * Ids of colours already finished in this picture, taken from CurrentMap; initHud marks the
     * matching swatches done.
     */
    private List<Integer> doneIdList;

    /**
     * Seconds the bucket has been shown while it has no charges; it resets to 0 whenever the
     * bucket is hidden and is passed to updateProgress.
     */
    private float bucketShowTime = 0;
    /**
     * Seconds since the last setBucketTimer call, counted only while the bucket has no charges.
     */
    private float bucketShowTimer = 0;
    /**
     * Random countdown length in seconds chosen by setBucketTimer.
     */
    private float bucketTime;
    /**
     * Latch so showBucket() is called at most once per countdown; only setBucketTimer clears it.
     */
    private boolean showBucket = false;

    /**
     * Order matters here: the inner stage and viewport must exist before initButtons and initHud
     * add actors to them, and the tile properties must be read before initHud uses tilecount. The
     * tileset must carry integer imagewidth, imageheight, tilewidth and tileheight properties,
     * because a missing one comes back as null and throws when unboxed to int.
     */
    public ColorPanel(SpriteBatch batch, final PlayScreen playScreen, TiledMapTileSet tiledMapTilesSet, boolean imageWithBackground) {
        this.playScreen = playScreen;
        this.tiledMapTilesSet = tiledMapTilesSet;
        this.imageWithBackground = imageWithBackground;

        // Registration lets the @Subscribe handlers below receive events; it lasts until hide()
        // unregisters this object.
        EventBus.getDefault().register(this);

        Tween.registerAccessor(Actor.class, new ActorTweenAccessor());
        Tween.registerAccessor(OrthographicCamera.class, new CameraTweenAccessor());

        // Raises the tween engine's per-tween value limit to four, so the registered accessors can
        // drive up to four values in one tween.
        Tween.setCombinedAttributesLimit(4);

        currentMap = CurrentMap.getInstance();
        doneIdList = currentMap.getDone();

        crossActorList = new LinkedList<CrossActor>();
        colorsList = new LinkedList<Color>();

        camera = new OrthographicCamera();

        // Positions of every widget in this file are in this world: 720 units wide and 1280 /
        // Game.scallingFactor units high.
        viewport = new StretchViewport(720, 1280 / Game.scallingFactor, camera);
        // Centring the camera on the world puts world (0, 0) at the bottom-left of the screen,
        // which the bottom panel and scroll pane positions rely on.
        camera.position.set(viewport.getWorldWidth() / 2f, viewport.getWorldHeight() / 2f, 0);

        stage = new Stage(viewport, batch);

        prop = tiledMapTilesSet.getProperties();
        imageWidth = prop.get("imagewidth", Integer.class);
        imageHeight = prop.get("imageheight", Integer.class);
        tileWidth = prop.get("tilewidth", Integer.class);
        tileHeight = prop.get("tileheight", Integer.class);

        // Whole tiles only, with columns computed before the multiplication. Example: a 256 by 128
        // image with 64-pixel tiles gives 256 / 64 = 4 columns times 128 / 64 = 2 rows, so 8
        // tiles; a 300-pixel width would still give 4 columns.
        tilecount = imageWidth / tileWidth * (imageHeight / tileHeight);
        // isSub selects the thin bottom panel and its layout, lets an empty bucket be used without
        // a rewarded ad, and replaces the diamond reward dialog at the end with the optional share
        // dialog.
        isSub = prefs.getBoolean("is-sub-active", false);

        // initButtons must run before initHud, because initHud places its tester button at
        // downPanel's height. initHud also fills the table that right(), getColorActor and
        // changeColorsList read.
        initButtons();
        initHud();

        // Hidden until showUnlockDialog; its OK (or Back, in PlayScreen) hides it again.
        unlockPictureDialog = new CustomDialog(" ", Assets.dialogSkin)
                .text("You can unlock one locked picture from the list for free!")
                .button("Ok", new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        unlockPictureDialog.setVisible(false);
                    }
                });
        // show(stage) adds and places the dialog on the stage; hiding it straight away keeps it
        // there ready for showUnlockDialog to make it visible.
        unlockPictureDialog.show(stage).setVisible(false);
    }

    /**
     * Offers a diamond bag for purchase. Confirming adds the loading window, removes this dialog
     * and posts EventPayment("bag"); the loading window is taken off again by
     * onConsumePaymentEvent or onRemoveLoadingEvent. Declining removes the dialog and opens a
     * RateDialog instead. Each call replaces the chooseDialog field, and both callbacks act on
     * whatever that field holds when they are clicked.
     */
    final void buyDiamondsDialog() {

        // Bag size comes from prefs key inapp_01 (50 when unset) and the price string from
        // SKU_bag_price.
        String text = "Not enough diamonds?\n" +
                "Buy bag of " + prefs.getInteger("inapp_01", 50) + " diamonds for only " + prefs.getString("SKU_bag_price");

        chooseDialog = new ChooseDialog(Assets.dialogSkin, text,
                new ClickInterface() {
                    @Override
                    public void startAction() {
                        // A single LoadingWindow is reused, and a new one is created only if none
                        // exists yet.
                        if (loadingWindow == null)
                            loadingWindow = new LoadingWindow();
                        stage.addActor(loadingWindow);
                        chooseDialog.setVisible(false);
                        chooseDialog.addAction(Actions.removeActor());
                        EventPayment eventPayment = new EventPayment("bag");
                        EventBus.getDefault().post(eventPayment);

                    }

                },
                new ClickInterface() {
                    @Override
                    public void startAction() {
                        chooseDialog.addAction(Actions.removeActor());
                        new RateDialog(false, stage).show();
                    }

                }

        );

        stage.addActor(chooseDialog);
    }

    /**
     * Animates the chain-share button forever on the shared tween manager, which render updates.
     * After a 1 s delay it scales to 1.3 over 0.4 s and back again, because repeatYoyo(1) plays
     * the tween once more in reverse. It then pauses 2 s and spins with an elastic ease over 1 s,
     * and the whole sequence repeats with a 2 s gap.
     */
    private void chainButtonAnimation() {
        Timeline timeline = Timeline.createSequence();
        timeline.delay(1f);
        timeline.beginSequence();

        Tween t = Tween.to(shareChainButton, ActorTweenAccessor.SCALE, 0.4f);
        t.ease(TweenEquations.easeNone);
        t.target(1.3f);
        t.repeatYoyo(1, 0f);
        timeline.push(t);

        timeline.pushPause(2.0f);
        t = Tween.to(shareChainButton, ActorTweenAccessor.ROTATION, 1f);
        t.ease(TweenEquations.easeOutElastic);
        // The target is fixed when the tween is built: the current rotation minus 1080 degrees,
        // which is three full turns in the negative direction.
        t.target(shareChainButton.getRotation() - 360.0f * 3.0f);
        timeline.push(t);
        timeline.end();
        timeline.repeat(-1, 2.0f);
        timeline.start(Assets.getTweenManager());
    }

    /**
     * Posts the overall finish achievement on every call, then at most one category achievement:
     * Easy, Daily, or Advanced when the category is anything else and the type is "advanced".
     * Because a switch on a String throws on null, getCategory() must not return null here.
     */
    private void sendAchievementEvents() {
        EventAchievement eventAchievement = new EventAchievement(0,
                EventAchievement.AchievementType.FINISH_1,
                EventAchievement.AchievementType.FINISH_10,
                EventAchievement.AchievementType.FINISH_50,
                EventAchievement.AchievementType.FINISH_100,
                EventAchievement.AchievementType.FINISH_200
        );
        EventBus.getDefault().post(eventAchievement);

        switch (ScreenManager.getInstance().getCategory()) {
            case "Easy":
                eventAchievement = new EventAchievement(0,
                        EventAchievement.AchievementType.FINISH_5_EASY,
                        EventAchievement.AchievementType.FINISH_10_EASY,
                        EventAchievement.AchievementType.FINISH_20_EASY
                );
                EventBus.getDefault().post(eventAchievement);
                break;
            case "Daily":
                eventAchievement = new EventAchievement(0,
                        EventAchievement.AchievementType.FINISH_5_DAILY,
                        EventAchievement.AchievementType.FINISH_10_DAILY,
                        EventAchievement.AchievementType.FINISH_30_DAILY,
                        EventAchievement.AchievementType.FINISH_180_DAILY
                );
                EventBus.getDefault().post(eventAchievement);
                break;
            default:
                if ("advanced".equals(ScreenManager.getInstance().getType())) {
                    eventAchievement = new EventAchievement(0,
                            EventAchievement.AchievementType.FINISH_5_ADVANCED,
                            EventAchievement.AchievementType.FINISH_10_ADVANCED,
                            EventAchievement.AchievementType.FINISH_50_ADVANCED,
                            EventAchievement.AchievementType.FINISH_100_ADVANCED
                    );
                    EventBus.getDefault().post(eventAchievement);
                }
        }
    }

    /**
     * Picks a whole number of seconds between the min and max prefs, both ends included. Example
     * with the defaults 30 and 60: nextInt(60 - 30 + 1) yields 0 to 30, plus 30 gives 30 to 60.
     * The max must be at least the min, or nextInt receives a bound below 1 and throws. It also
     * resets the counter and the latch so render starts a new countdown.
     */
    private void setBucketTimer() {
        bucketTime = new Random().nextInt(prefs.getInteger("bucket_fill_max_time", 60)
                - prefs.getInteger("bucket_fill_min_time", 30) + 1)
                + prefs.getInteger("bucket_fill_min_time", 30);
        Gdx.app.log("bucketTime", "" + bucketTime);
        bucketShowTimer = 0f;
        showBucket = false;
    }

    /**
     * Called from render when the countdown ends. If a rewarded ad is available, it posts
     * EventBucket("Show") and plays the bucket's show animation; if not, it restarts the
     * countdown. With no game event listener nothing happens, and because the latch is already
     * set, nothing retries until setBucketTimer runs again.
     */
    private void showBucket() {
        if (ScreenManager.getInstance().getGameEventListener() != null) {
            ScreenManager.getInstance().getGameEventListener().checkAdRewards(new AdRewardsInterface() {
                @Override
                public void startActionFailed() {
                    setBucketTimer();
                }

                @Override
                public void startActionSuccess() {
                    EventBus.getDefault().post(new EventBucket("Show"));
                    bucketActor.showAnimation();
                }
            });
        }
    }

    /**
     * Tells the player how to use bucket mode; its only callback removes the dialog, and this call
     * replaces the chooseDialog field.
     */
    private void showBucketDialog() {

        String text = "Tap on cell to use bucket";

        chooseDialog = new ChooseDialog(Assets.dialogSkin, text,
                new ClickInterface() {
                    @Override
                    public void startAction() {
                        chooseDialog.addAction(Actions.removeActor());
                    }
                },
                null
        );

        stage.addActor(chooseDialog);
    }

    /**
     * Shows the end-of-picture diamond reward with two choices. Take credits
     * ScreenManager.getReward() diamonds. Double first checks for a rewarded ad; if one plays to
     * the end it credits twice that amount. The reward argument is only passed to the window
     * itself. Both grant paths store the new total in prefs, mirror it into GsonData, float a
     * RewardActor and then clear show_diamonds_dialog.
     */
    private void showRewardDialog(final int reward) {


        rewardWindow = new RewardWindow("", Assets.dialogSkin,
                new ClickInterface() {
                    @Override
                    public void startAction() {
                        rewardWindow.setVisible(false);
                        rewardWindow.addAction(Actions.removeActor());

                        // Prefs are written and flushed first, then GsonData is loaded from the
                        // stored value so both hold the same total. Example: 100 stored with a
                        // reward of 15 gives 115.
                        prefs
                                .putInteger("diamonds", prefs.getInteger("diamonds") + ScreenManager.getInstance().getReward())
                                .flush();
                        GsonData.getInstance().setDiamonds(prefs.getInteger("diamonds"));

                        RewardActor rewardActor = new RewardActor(360f, 640f, 70, "new_ui/diamondsCountIcon.png",
                                ScreenManager.getInstance().getReward(), new ClickInterface() {
                            @Override
                            public void startAction() {
                                // After the reward animation: when chains are enabled and this is
                                // a chain picture, it is a coin flip between the share dialog and
                                // the buy-diamonds dialog; otherwise the rate dialog opens.
                                if (prefs.getBoolean("chain_enabled", false) && ScreenManager.getInstance().isChain()) {
                                    if (Math.random() < 0.5) {
                                        showShareDialog();
                                    } else {
                                        buyDiamondsDialog();
                                    }

                                } else {
                                    new RateDialog(false, stage).show();
                                }
                            }
                        });

                        stage.addActor(rewardActor);

                        prefs
                                .putBoolean("show_diamonds_dialog", false)
                                .flush();
                    }
                },

                new ClickInterface() {
                    @Override
                    public void startAction() {
                        // No ad available: drop any loading window and show a toast; the reward
                        // window stays open so the player can still take the plain reward.
                        ScreenManager.getInstance().getGameEventListener().checkAdRewards(new AdRewardsInterface() {
                            @Override
                            public void startActionFailed() {
                                if (loadingWindow != null) {
                                    loadingWindow.addAction(Actions.removeActor());
                                }
                                if (ScreenManager.getInstance().getGameEventListener() != null)
                                    ScreenManager.getInstance().getGameEventListener().showToastText("Ad Rewards is not available. Try again later");
                            }

                            @Override
                            public void startActionSuccess() {
                                // The ad is confirmed available, so the reward window is closed
                                // and the loading window covers the ad until one of its callbacks
                                // removes it.
                                rewardWindow.setVisible(false);
                                rewardWindow.addAction(Actions.removeActor());

                                if (loadingWindow == null)
                                    loadingWindow = new LoadingWindow();
                                stage.addActor(loadingWindow);

                                if (ScreenManager.getInstance().getGameEventListener() != null)
                                    ScreenManager.getInstance().getGameEventListener().showAdRewardWithAction(new AdRewardsInterface() {
                                        @Override
                                        public void startActionFailed() {
                                            if (loadingWindow != null) {
                                                loadingWindow.addAction(Actions.removeActor());
                                            }
                                        }

                                        @Override
                                        public void startActionSuccess() {
                                            if (loadingWindow != null) {
                                                loadingWindow.addAction(Actions.removeActor());
                                            }
                                            // Double reward; example: a reward of 15 adds 30.
                                            prefs
                                                    .putInteger("diamonds", prefs.getInteger("diamonds") + ScreenManager.getInstance().getReward() * 2)
                                                    .flush();
                                            GsonData.getInstance().setDiamonds(prefs.getInteger("diamonds"));

                                            RewardActor rewardActor = new RewardActor(360f, 640f, 70, "new_ui/diamondsCountIcon.png",
                                                    ScreenManager.getInstance().getReward() * 2, new ClickInterface() {
                                                @Override
                                                public void startAction() {
                                                    if (prefs.getBoolean("chain_enabled", false) && ScreenManager.getInstance().isChain()) {
                                                        if (Math.random() < 0.5) {
                                                            showShareDialog();
                                                        } else {
                                                            buyDiamondsDialog();
                                                        }

                                                    }
                                                }
                                            });

                                            stage.addActor(rewardActor);

                                            prefs
                                                    .putBoolean("show_diamonds_dialog", false)
                                                    .flush();
                                        }
                                    });
                            }
                        });

                    }
                },
                reward
        );

        // Marks the reward as pending for this picture before it is shown. If the player leaves
        // without choosing, showEnd(false) for the same paintings data shows it again. The put
        // without flush is written together with the next line's flush.
        prefs.putBoolean("show_diamonds_dialog", true);
        prefs.putString("last_picture_dialog", ScreenManager.getInstance().getPaintingsData()).flush();

        stage.addActor(rewardWindow);

    }

    /**
     * Offers sharing the finished picture for the chain reward, using the text from
     * chain_text_dialog or a built-in default. Confirming calls PlayScreen.shareScreenshot and
     * leaves the dialog in place; declining removes it and opens the rate dialog.
     */
    final void showShareDialog() {

        String text = prefs.getString("chain_text_dialog", "Share this picture and get 20 free diamonds for app install!");

        chooseDialog = new ChooseDialog(Assets.dialogSkin, text,
                new ClickInterface() {
                    @Override
                    public void startAction() {
                        playScreen.shareScreenshot();
                    }
                },
                new ClickInterface() {
                    @Override
                    public void startAction() {
                        chooseDialog.addAction(Actions.removeActor());
                        new RateDialog(false, stage).show();
                    }
                });
        stage.addActor(chooseDialog);
    }

    /**
     * Limits the palette to the colours whose ids are in colorIds; ids must run from 1 to
     * colorsList.size(), or get throws. Cells are emptied rather than removed, so cell i always
     * belongs to crossActorList entry i. Matching uses Color equality, so two swatches with the
     * same RGBA value are kept or hidden together. Example: colorIds [1, 3] with withoutBg true
     * keeps only colorsList[2]; every other swatch that is not checked leaves the table, while the
     * checked one stays visible.
     */
    public void changeColorsList(List<Integer> colorIds, boolean withoutBg) {

        List<Color> newColorList = new ArrayList<Color>();
        for (int id : colorIds) {
            // Id 1 is skipped when withoutBg is set, because with a background it is the
            // background colour.
            Color c = this.colorsList.get(id - 1);
            if (withoutBg) {
                if (id != 1)
                    newColorList.add(c);
            } else {
                newColorList.add(c);
            }
        }

        for (int i = 0; i < table.getCells().size; i++) {
            CrossActor crossActor = (CrossActor) table.getCells().get(i).getActor();
            if (crossActor != null) {
                // The selected swatch is never hidden, so currentActor keeps its place in the
                // table.
                if (!newColorList.contains(crossActor.getColor()) && !crossActor.isChecked()) {
                    table.getCells().get(i).clearActor();
                    // Zeroing the padding of an empty cell stops it from leaving a 5-unit gap.
                    table.getCells().get(i).padRight(0);
                }
            } else {
                crossActor = crossActorList.get(i);
                if (newColorList.contains(crossActor.getColor())) {
                    // The swatch goes back into its original cell with the same 5-unit padding it
                    // got in initHud, and layout() places it at once.
                    table.getCells().get(i).setActor(crossActor).padRight(5f);
                    table.layout();
                }
            }
        }

        // If the selected colour has just been finished, selection moves to the first swatch still
        // in the table that is not done. This scan uses table children, which only include
        // swatches currently shown.
        if (currentActor != null && currentActor.isChecked() && currentActor.isDone())
            for (int i = 0; i < table.getChildren().size; i++) {
                if (!((CrossActor) table.getChildren().get(i)).isDone()) {
                    currentActor.setChecked(false);
                    currentActor = (CrossActor) table.getChildren().get(i);
                    currentActor.setChecked(true);
                    if (!playScreen.isFull) playScreen.setDisabled(false);
                    playScreen.checkIsDone();
                    break;
                }
            }
    }

    /**
     * Resets every swatch still in the table to neither done nor checked, then selects the first
     * one, because the reset for index 0 runs before it is checked. With an empty table,
     * currentActor is left unchanged. The three end-of-picture buttons are then taken off the
     * stage; remove() does nothing for an actor that was never added.
     */
    public void clearDoneActors() {
        for (int i = 0; i < table.getChildren().size; i++) {
            CrossActor crossActor = (CrossActor) table.getChildren().get(i);
            if (crossActor.isDone() || crossActor.isChecked()) {
                crossActor.setChecked(false);
                crossActor.setDone(false);
            }
            if (i == 0) {
                crossActor.setChecked(true);
                currentActor = crossActor;
            }

        }
        downloadButton.remove();
        shareButton.remove();
        restartButton.remove();
    }


    /**
     * The panel draws through the inner stage, so that stage is cleared and disposed here, after
     * the dialogs and the loading window, and then the panel's own Stage with its batch.
     */
    @Override
    public void dispose() {

        if (loadingWindow != null) {
            loadingWindow.dispose();
        }

        if (chooseDialog != null) {
            chooseDialog.dispose();
        }

        if (rewardWindow != null) {
            rewardWindow.dispose();
        }

        stage.clear();
        stage.dispose();
        super.dispose();
    }


    /**
     * Resumes the session by clearing the pause flag and setting start.
     */
    public void endPause() {
        isPause = false;
        start = true;
    }

    /**
     * The "Saving..." progress bar is shown first in both branches. A started picture is saved
     * through PlayScreen with isExit set. An untouched one hides the bar at once, clears temporary
     * data and queues interstitialBack with postRunnable, so it runs on the render thread before
     * the next frame instead of inside the current click.
     */
    public void exit() {
        if (ScreenManager.getInstance().getGameEventListener() != null)
            ScreenManager.getInstance().getGameEventListener().showProgressBar(true, "Saving...");
        if (!isNewStart) {
            isExit = true;
            playScreen.save(true, false);
        } else {
            if (ScreenManager.getInstance().getGameEventListener() != null) {
                ScreenManager.getInstance().getGameEventListener().showProgressBar(false, "Saving...");
            }
            playScreen.clearTemp();
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    playScreen.interstitialBack();
                }
            });
        }
    }

    public ActorProgressBar getActorProgressBar() {
        return actorProgressBar;
    }


    /**
     * i is a 1-based position among the swatches now in the table, not a colour id. With a
     * background, getColorActor(1) returns the swatch with id 2, and positions shift once
     * changeColorsList empties cells.
     */
    public CrossActor getColorActor(int i) {
        return (CrossActor) table.getChildren().get(i - 1);
    }

    public CrossActor getCurrentActor() {
        return currentActor;
    }

    public float getDelta() {
        return deltaTime;
    }

    /**
     * Falls back to 1, the lowest colour id, when no swatch is selected.
     */
    public int getId() {
        if (currentActor != null)
            return currentActor.getId();
        else {
            return 1;
        }
    }

    /**
     * Creates the bottom panel, progress bar and every button. restartButton, downloadButton,
     * shareButton and shareChainButton are built here but added to the stage only by showEnd.
     * loadingWindow is created last, which is fine because it is used only from click callbacks
     * that run later.
     */
    public void initButtons() {

        if (isSub) {
            downPanel = new Image(Assets.getTexture("new_ui/back_90.png"));
            // The progress bar sits on top of the thin panel when isSub is set, and at a fixed
            // height of 108 over the tall panel otherwise.
            actorProgressBar = new ActorProgressBar(0, downPanel.getHeight());
        } else {
            downPanel = new Image(Assets.getTexture("new_ui/back_210.png"));
            actorProgressBar = new ActorProgressBar(0, 108);
        }

        downPanel.setPosition(0, 0);
        stage.addActor(downPanel);
        stage.addActor(actorProgressBar);

        // Placed 20 units above the panel and created hidden; clicking starts PlayScreen's
        // animated zoom and hides the button again.
        fullScreen = new ActorButton("new_ui/ui_full.png", 620, downPanel.getHeight() + 20, new ClickInterface() {
            @Override
            public void startAction() {
                playScreen.animatedZoom();
                fullScreen.setVisible(false);
            }
        });

        fullScreen.setVisible(false);
        stage.addActor(fullScreen);

        // Shares the top-right spot with shareChainButton, and showEnd removes this actor when
        // that one appears.
        hintActor = new HintActor(620, 1280 / Game.scallingFactor - 100, new ClickInterface() {
            @Override
            public void startAction() {
                // A hint is spent only when one is available and PlayScreen actually reveals a
                // cell; only then is the hint achievement posted.
                if (hintActor.showHint()) {
                    if (playScreen.showCell()) {
                        hintActor.subCount();

                        EventAchievement eventAchievement = new EventAchievement(0,
                                EventAchievement.AchievementType.USE_HINT_3,
                                EventAchievement.AchievementType.USE_HINT_20,
                                EventAchievement.AchievementType.USE_HINT_100
                        );
                        EventBus.getDefault().post(eventAchievement);
                    }
                } else {
                    // Out of hints: the loading window covers the rewarded-ad check and ad, and
                    // every outcome removes it. Only a completed ad adds a hint and posts the
                    // charge achievement. Without a game event listener the click does nothing.
                    if (ScreenManager.getInstance().getGameEventListener() != null) {
                        stage.addActor(loadingWindow);
                        Gdx.app.log("loadingWindow", "loadingWindow");
                        ScreenManager.getInstance().getGameEventListener().checkAdRewards(new AdRewardsInterface() {
                            @Override
                            public void startActionFailed() {
                                loadingWindow.addAction(Actions.removeActor());
                            }

                            @Override
                            public void startActionSuccess() {
                                Gdx.app.log("loadingWindow", "startActionSuccess");
                                ScreenManager.getInstance().getGameEventListener().showAdRewardWithAction(new AdRewardsInterface() {
                                    @Override
                                    public void startActionFailed() {
                                        loadingWindow.addAction(Actions.removeActor());
                                    }

                                    @Override
                                    public void startActionSuccess() {
                                        hintActor.addCount();
                                        loadingWindow.addAction(Actions.removeActor());

                                        EventAchievement eventAchievement = new EventAchievement(0,
                                                EventAchievement.AchievementType.CHARGE_HINT_3
                                        );
                                        EventBus.getDefault().post(eventAchievement);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
        stage.addActor(hintActor);

        backButton = new ActorButton("new_ui/ui_back.png", 20, 1280 / Game.scallingFactor - 100, new ClickInterface() {
            @Override
            public void startAction() {
                exit();
            }
        });
        stage.addActor(backButton);

        fingerMode = new ActorButton("new_ui/one_finger.png", 620, 1280 / Game.scallingFactor - 230, new ClickInterface() {
            @Override
            public void startAction() {
                // Toggles between one- and two-finger scrolling on PlayScreen, saves the choice
                // under one_finger, and swaps the icon and toast to match.
                playScreen.oneFingerScroll = !playScreen.oneFingerScroll;
                prefs.putBoolean("one_finger", playScreen.oneFingerScroll);
                prefs.flush();
                if (!playScreen.oneFingerScroll) {
                    fingerMode.setTexturePath("new_ui/two_fingers.png");
                    stage.addActor(Assets.showToast("Two fingers mode", Assets.skin, 3f));
                } else {
                    fingerMode.setTexturePath("new_ui/one_finger.png");
                    stage.addActor(Assets.showToast("One finger mode", Assets.skin, 3f));
                }
            }
        });

        // The icon starts as one finger, so it only needs changing when the saved choice is two
        // fingers; an unset pref counts as one finger.
        if (!prefs.getBoolean("one_finger", true))
            fingerMode.setTexturePath("new_ui/two_fingers.png");

        stage.addActor(fingerMode);

        // End-of-picture controls along the top row: download at x 170, share at 320 and restart
        // at 470. restart calls finishAnimation(false), and download and share call makeScreen
        // with false and true.
        restartButton = new ActorButton("new_ui/ico-restart.png", 470, 1280 / Game.scallingFactor - 100, new ClickInterface() {
            @Override
            public void startAction() {
                playScreen.finishAnimation(false);
            }
        });

        downloadButton = new ActorButton("new_ui/ico-download.png", 170, 1280 / Game.scallingFactor - 100, new ClickInterface() {
            @Override
            public void startAction() {
                playScreen.makeScreen(false);
            }
        });

       shareButton = new ActorButton("new_ui/ico-share.png", 320, 1280 / Game.scallingFactor - 100, new ClickInterface() {
            @Override
            public void startAction() {
                playScreen.makeScreen(true);
            }
        });

        shareChainButton = new ActorButton("new_ui/ico_share_chain.png", 620, 1280 / Game.scallingFactor - 100, new ClickInterface() {
            @Override
            public void startAction() {
                showShareDialog();
            }
        });


        // BucketActor calls this back to start a new countdown through setBucketTimer.
        bucketActor = new BucketActor(isSub, new ClickInterface() {
            @Override
            public void startAction() {
                setBucketTimer();
            }
        });

        bucketActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // With charges left, a click toggles bucket mode on PlayScreen and the actor's
                // selected look, and shows the usage dialog only when turning it on.
                if (bucketActor.getCount() > 0) {
                    if (!playScreen.getBucketMode()) {
                        playScreen.setBucketMode(true);
                        bucketActor.setSelected(true);
                        showBucketDialog();
                    } else {
                        playScreen.setBucketMode(false);
                        bucketActor.setSelected(false);
                    }
                } else {
                    // With no charges, EventBucket("Click") is posted first. A subscriber gets
                    // bucket mode at once, while others get it only after a completed rewarded ad;
                    // the bucket is hidden whether the ad finishes or fails.
                    EventBus.getDefault().post(new EventBucket("Click"));
                    if (isSub) {
                        bucketActor.hideAnimation();
                        playScreen.setBucketMode(true);
                        showBucketDialog();
                    } else {
                        if (ScreenManager.getInstance().getGameEventListener() != null)
                            ScreenManager.getInstance().getGameEventListener().showAdRewardWithAction(new AdRewardsInterface() {
                                @Override
                                public void startActionFailed() {
                                    bucketActor.hideAnimation();
                                }

                                @Override
                                public void startActionSuccess() {
                                    bucketActor.hideAnimation();
                                    playScreen.setBucketMode(true);
                                    showBucketDialog();
                                }
                            });
                    }
                }
            }
        });

        stage.addActor(bucketActor);

        // Starts the first bucket countdown; render only counts it while the bucket has no
        // charges.
        setBucketTimer();

        loadingWindow = new LoadingWindow();
    }


    public void hide() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adds a tester-only button that reveals all cells, then builds the palette. It reads the
     * tileset image's pixels and samples the centre of each tile in row order, from the
     * bottom-left of the texture. Each colour becomes a CrossActor in a horizontal table inside a
     * scroll pane, and the first swatch that is not done is selected and scrolled into view.
     */
    public void initHud() {

        if (ScreenManager.getInstance().getGameEventListener() != null) {
            if (ScreenManager.getInstance().getGameEventListener().isTester()) {
                Actor testerButton = new ImageButton(Assets.getTextureDrawable("new_ui/diamondsCountIcon.png"));
                testerButton.setPosition(0, downPanel.getHeight());
                testerButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        playScreen.showAllCells();
                        super.clicked(event, x, y);
                    }
                });
                stage.addActor(testerButton);
            }
        }


        // palette colours are sampled at the centre of each 64px tile of the tileset texture
        int texturePosWidth = 32;
        int texturePosHeight = 32;
        int tile = 1;

        // With a background, tile 1 holds the background colour, so swatches start at tile 2 and
        // the x sample starts at the second tile's centre.
        if (imageWithBackground) {
            texturePosWidth = 96;
            tile = 2;
        }

        // Every colour is read from the texture behind tile 1, the whole tileset image.
        Texture texture = tiledMapTilesSet.getTile(1).getTextureRegion().getTexture();


        // consumePixmap may only be called on prepared texture data, so unprepared data is
        // prepared first.
        if (!texture.getTextureData().isPrepared())
            texture.getTextureData().prepare();


        Pixmap pixmap = texture.getTextureData().consumePixmap();

        table = new Table();
        table.setWidth(159);
        table.align(Align.center);

        int textId = 1;

        if (tile == 2) {
            // The background colour is sampled from tile 1 and added first, so later colours still
            // sit at index id - 1.
            playScreen.setBackgroundColor(new Color(pixmap.getPixel(32, 32)));
            colorsList.add(new Color(pixmap.getPixel(32, 32)));
        }


        // Example without a background on a 256-pixel-wide image: samples at x 32, 96, 160, 224;
        // the next x of 288 exceeds 256, so x goes back to 32 and y moves up to 96 for the next
        // row.
        for (int i = tile; i <= tilecount; i++, textId++) {

            String text = String.valueOf(textId);

            Color color = new Color(pixmap.getPixel(texturePosWidth, texturePosHeight));
            Gdx.app.log("ColorPanel ", color.toString());
            // Color.toString gives RRGGBBAA hex, so a trailing "00" means a fully transparent
            // sample; the palette ends at the first one and later tiles are ignored.
            if (color.toString().endsWith("00"))
                break;
            colorsList.add(color);
            // Number of cells in the picture painted with colour i, passed to the swatch.
            int countCells = playScreen.getAllCells(i);

            final CrossActor checkActor = new CrossActor(i, text, color, Assets.arialRoundedWhite27, countCells);

            if (doneIdList != null && !doneIdList.isEmpty()) {
                for (Integer doneId : doneIdList) {
                    if (doneId == i) {
                        checkActor.setDone(true);
                    }
                }
            }

            // Only the first swatch that is not done is preselected; done swatches can never be
            // selected by a click.
            if (!checkActor.isDone() && !checkedFirst) {
                checkActor.setChecked(true);
                currentActor = checkActor;
                checkedFirst = true;
            }

            checkActor.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (!checkActor.isDone()) {
                        currentActor.setChecked(false);
                        currentActor = checkActor;
                        currentActor.setChecked(true);
                        if (!playScreen.isFull) {
                            playScreen.setDisabled(false);
                        }
                        playScreen.checkIsDone();
                    }
                    super.clicked(event, x, y);
                }
            });
            // The 5-unit right padding matches the value changeColorsList restores.
            table.add(checkActor).padRight(5f);
            crossActorList.add(checkActor);


            // Moves to the next 64-pixel tile centre, wrapping to the next row when x passes the
            // image width.
            texturePosWidth += 64;

            if (texturePosWidth > imageWidth) {
                texturePosWidth = 32;
                texturePosHeight += 64;
            }

        }
        // A true result from disposePixmap means this code owns the consumed pixmap and must free
        // it; otherwise the texture data keeps it.
        if (texture.getTextureData().disposePixmap()) pixmap.dispose();

        // Tells PlayScreen how many swatches were created, which can be fewer than tilecount if a
        // transparent tile ended the loop.
        playScreen.setTiledSize(table.getChildren().size);

        scrollPane = new ScrollPane(table);
        // The palette sits low inside the thin panel and at y 120 inside the tall one, above the
        // progress bar.
        if (isSub)
            scrollPane.setPosition(0, 2);
        else
            scrollPane.setPosition(0, 120);
        scrollPane.setSize(720, 85);
        // Horizontal scrolling only: the second argument disables the y axis.
        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setSmoothScrolling(true);
        scrollPane.setFlickScroll(true);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setFlingTime(2f);
        stage.addActor(scrollPane);

        // layout() must run first so the selected swatch has real coordinates; updateVisualScroll
        // then jumps straight there instead of animating.
        if (currentActor != null) {
            scrollPane.layout();
            scrollPane.scrollTo(
                    currentActor.getX(),
                    currentActor.getY() - scrollPane.getHeight() / 2,
                    scrollPane.getPrefWidth(),
                    scrollPane.getPrefHeight()
            );
            scrollPane.updateVisualScroll();
        }
    }

    /**
     * EventBus calls this in background mode, so removing the loading window, writing prefs and
     * adding actors are all posted to the render thread. double_diamonds credits twice the picture
     * reward, like the doubled ad path. bag credits nothing here: it copies the stored total into
     * GsonData and shows the bag size from inapp_01. Any other SKU only removes the loading
     * window.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onConsumePaymentEvent(final EventConsumePayment event) {

        if (loadingWindow != null) {
            Gdx.app.postRunnable(() -> loadingWindow.addAction(Actions.removeActor()));
        }

        Gdx.app.postRunnable(() -> {
            if (event.getSku().equals("double_diamonds")) {
                prefs
                        .putInteger("diamonds", prefs.getInteger("diamonds") + ScreenManager.getInstance().getReward() * 2)
                        .flush();
                GsonData.getInstance().setDiamonds(prefs.getInteger("diamonds"));

                RewardActor rewardActor = new RewardActor(360f, 640f, 70, "new_ui/diamondsCountIcon.png",
                        ScreenManager.getInstance().getReward() * 2, new ClickInterface() {
                    @Override
                    public void startAction() {
                        if (prefs.getBoolean("chain_enabled", false) && ScreenManager.getInstance().isChain()) {
                            if (Math.random() < 0.5) {
                                showShareDialog();
                            } else {
                                buyDiamondsDialog();
                            }
                        }
                    }
                });

                stage.addActor(rewardActor);

                prefs
                        .putBoolean("show_diamonds_dialog", false)
                        .flush();
            } else if (event.getSku().equals("bag")) {

                GsonData.getInstance().setDiamonds(prefs.getInteger("diamonds"));

                RewardActor rewardActor = new RewardActor(360f, 640f, 70, "new_ui/diamondsCountIcon.png",
                        prefs.getInteger("inapp_01", 50), new ClickInterface() {
                    @Override
                    public void startAction() {

                    }
                });

                stage.addActor(rewardActor);

            }
        });
    }

    /**
     * Takes the loading window off the stage on the render thread; the event carries nothing else
     * this handler uses.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRemoveLoadingEvent(final EventRemoveLoading event) {
        if (loadingWindow != null) {
            Gdx.app.postRunnable(() -> loadingWindow.addAction(Actions.removeActor()));
        }
    }

    /**
     * Posts EventRemoveNotification first, then shows the reward dialog with the event's text.
     * Confirming adds chain_reward diamonds (20 when unset) to prefs and mirrors the new total
     * into GsonData.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShowRewardDialogEvent(EventShowRewardDialog event) {

        EventRemoveNotification eventRemoveNotification = new EventRemoveNotification();
        EventBus.getDefault().post(eventRemoveNotification);

        // The dialog is built on the render thread; this event comes on a background one.
        Gdx.app.postRunnable(() -> Assets.showRewardDialog(stage, event.getText(), new ClickInterface() {
            @Override
            public void startAction() {
                prefs
                        .putInteger("diamonds", prefs.getInteger("diamonds") + prefs.getInteger("chain_reward", 20))
                        .flush();
                GsonData.getInstance().setDiamonds(prefs.getInteger("diamonds"));
            }
        }));
    }

    /**
     * Tweens are advanced before act and draw so tweened values show in the same frame. The bucket
     * countdown runs only while the bucket has no charges. Example: with bucketTime 45, once 45 s
     * of such frames have passed, showBucket() runs once, and the latch holds until setBucketTimer
     * resets both the timer and the latch.
     */
    public void render(float delta) {

        Assets.getTweenManager().update(delta);
        camera.update();
        stage.act(delta);
        stage.draw();


        if (bucketActor != null) {
            if (bucketActor.getCount() <= 0) {
                if (!bucketActor.isHide()) {
                    bucketShowTime += delta;
                    bucketActor.updateProgress(bucketShowTime);
                } else {
                    bucketShowTime = 0;
                }
                bucketShowTimer += delta;
                if (bucketShowTimer >= bucketTime) {
                    if (!showBucket) {
                        showBucket = true;
                        showBucket();
                    }
                }
            }
        }
    }

    /**
     * The StretchViewport maps the fixed world onto any window size, so the hard-coded widget
     * positions need no change here.
     */
    public void resize(int width, int height) {
        viewport.update(width, height);
    }

    /**
     * Moves the selection to the next colour that is not done. With fromStart == true the scan begins
     * at index 0; otherwise it begins just after currentActor. Example with 5 colours, current at
     * index 3 and index 4 done: the loop ends with resetIndex 4 == size - 1 and doneCells 1, so
     * the search restarts once from 0. If current is already the last colour, the loop never runs,
     * but resetIndex was preset to the last index, so the wrap still happens.
     */
    public void right(boolean fromStart) {

        // If currentActor is not in the table, indexOf gives -1 and the scan starts at index 0,
        // the same as fromStart.
        int indexCurrent = (fromStart) ? -1 : table.getChildren().indexOf(currentActor, true);
        CrossActor crossActor;
        int resetIndex = 0;
        resetIndex = (indexCurrent == table.getChildren().size - 1) ? indexCurrent : resetIndex;
        indexCurrent++;
        int size = table.getChildren().size;
        int doneCells = 0;
        while (indexCurrent < size) {
            crossActor = (CrossActor) table.getChildren().get(indexCurrent);
            if (crossActor != null) {
                if (!crossActor.isDone()) {
                    // This first swatch that is not done becomes the selection, and the scroll
                    // pane jumps to centre it.
                    currentActor.setChecked(false);
                    crossActor.setChecked(true);
                    currentActor = crossActor;
                    if (!playScreen.isFull) {
                        playScreen.setDisabled(false);
                    }
                    scrollPane.layout();
                    scrollPane.scrollTo(
                            currentActor.getX(),
                            currentActor.getY() - scrollPane.getHeight() / 2,
                            scrollPane.getPrefWidth(),
                            scrollPane.getPrefHeight()
                    );
                    scrollPane.updateVisualScroll();
                    return;
                }
                doneCells++;
            }

            // Stops at once when PlayScreen reports the whole picture done, so no wrap-around
            // happens.
            if (playScreen.allIsDone()) {
                return;
            }
            // resetIndex holds the last index examined; the wrap test below needs it to equal the
            // final index.
            resetIndex = indexCurrent;
            indexCurrent++;
        }
        // reached the end of the list without a free colour: wrap around to the start
        if (!playScreen.allIsDone() && resetIndex == size - 1 && doneCells != size)
            right(true);
    }

    /**
     * Marks the selected swatch done. currentActor must be in crossActorList, because indexOf
     * would otherwise return -1 and get would throw.
     */
    public void setDoneCurrentActor() {
        crossActorList.get(crossActorList.indexOf(currentActor)).setDone(true);
        currentActor.setDone(true);

    }

    /**
     * Swaps the painting controls for the end controls: download, share and restart, plus the
     * animated chain-share button when chains are enabled for this picture. It removes the hint,
     * finger-mode and bucket actors. finish is true when the picture was just completed:
     * achievements are sent, then the share dialog (subscribers, chains on) or the reward dialog
     * (everyone else). With finish false, a reward still pending for this same painting is offered
     * again.
     */
    public void showEnd(boolean finish) {

        stage.addActor(downloadButton);
        stage.addActor(shareButton);
        stage.addActor(restartButton);

        if (prefs.getBoolean("chain_enabled", false) && ScreenManager.getInstance().isChain()) {
            stage.addActor(shareChainButton);
            chainButtonAnimation();
        }

        hintActor.remove();
        fingerMode.remove();

        if (bucketActor != null)
            bucketActor.remove();

        if (finish) {
            sendAchievementEvents();

            if (isSub) {
                if (prefs.getBoolean("chain_enabled", false) && ScreenManager.getInstance().isChain()) {
                    showShareDialog();
                }
            } else {
                showRewardDialog(ScreenManager.getInstance().getReward());
            }
        } else {
            if (prefs.getBoolean("show_diamonds_dialog", false) && prefs.getString("last_picture_dialog").equals(ScreenManager.getInstance().getPaintingsData())) {
                showRewardDialog(ScreenManager.getInstance().getReward());
            }
        }
    }

    /**
     * Makes the dialog that the constructor placed and hid visible again.
     */
    public void showUnlockDialog() {
        unlockPictureDialog.setVisible(true);
    }

    /**
     * The saved time string must parse as a float, or parseFloat throws. A saved value of exactly
     * 0 or a new game starts from 0; otherwise play time resumes, so a saved "125.5" gives
     * deltaTime 125.5.
     */
    public void startTimer() {
        float savedTime = Float.parseFloat(currentMap.getTime());
        if (Float.compare(savedTime, 0f) == 0 || playScreen.isNewGame) {
            deltaTime = 0f;
        } else {
            deltaTime = savedTime;
        }
        start = true;
    }


}
