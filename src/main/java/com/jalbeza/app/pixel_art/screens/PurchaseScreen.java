/*
 * Builds and runs the diamond shop: a header with a back button and the diamond counter, a
 * background-framed grid of six offer tiles (four paid packs, an ad reward, a share reward), and a
 * subscription button. A tap on a paid tile shows a loading overlay and posts EventPayment, and
 * the billing side answers on the EventBus with EventConsumePayment or EventRemoveLoading. Those
 * handlers run on a background thread and pass stage changes to the render thread through
 * postRunnable. The balance is kept in prefs under "diamonds", and every grant path writes prefs
 * first and then copies the stored value into ScreenManager, the header actor and GsonData. The
 * constructor registers on the bus and dispose unregisters, so events reach this screen for its
 * whole lifetime, also while it is hidden.
 */
package com.jalbeza.app.pixel_art.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.actors.ActorButton;
import com.jalbeza.app.pixel_art.actors.InappActor;
import com.jalbeza.app.pixel_art.actors.LoadingWindow;
import com.jalbeza.app.pixel_art.actors.PurchaseDiamondsActor;
import com.jalbeza.app.pixel_art.actors.SubscriptionView;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.camera.OrthoCamera;
import com.jalbeza.app.pixel_art.data.GsonData;
import com.jalbeza.app.pixel_art.events.EventConsumePayment;
import com.jalbeza.app.pixel_art.events.EventPayment;
import com.jalbeza.app.pixel_art.events.EventRemoveLoading;
import com.jalbeza.app.pixel_art.events.EventRemoveNotification;
import com.jalbeza.app.pixel_art.events.EventScreenName;
import com.jalbeza.app.pixel_art.events.EventShareDiamonds;
import com.jalbeza.app.pixel_art.events.EventShowRewardDialog;
import com.jalbeza.app.pixel_art.listeners.AdRewardsInterface;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;

import aurelienribon.tweenengine.Tween;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * prefs and backgroudColor are used unqualified or through Const, and they come from the Const
 * interface this class implements.
 */
public class PurchaseScreen implements Screen, Const{
    private Skin dialogSkin;
    /**
     * Header counter. It is created in initStage and refreshed by every grant and payment path
     * below.
     */
    private PurchaseDiamondsActor purchaseDiamondsActor;

    private Stage stage;
    private SpriteBatch spriteBatch = null;
    private OrthoCamera camera;
    /**
     * One overlay instance is shared by all four paid tiles. In scene2d, adding an actor that
     * already has a parent detaches it first, so repeated taps never stack copies.
     */
    private LoadingWindow loadingWindow;

    public PurchaseScreen() {
        // Registers the @Subscribe handlers below on the default bus, so billing and reward events
        // reach this screen until dispose.
        EventBus.getDefault().register(this);

        camera = new OrthoCamera();
        camera.resize();

        spriteBatch = new SpriteBatch();
        // The world is 720 wide and 1280 divided by Game.scallingFactor high, and it is stretched
        // to fill the window. resize is left empty.
        stage = new Stage(new StretchViewport(720, 1280f/Game.scallingFactor, camera), spriteBatch);
        // Added before initStage's table so that it draws underneath everything else.
        stage.addActor(new Background("new_ui/Background.png"));

        // Lets Tween animate any Actor. The tweens are advanced by Assets.getTweenManager() in
        // render.
        Tween.registerAccessor(Actor.class, new ActorTweenAccessor());
        loadingWindow = new LoadingWindow();

        // Runs last because it adds its table to the stage built above.
        initStage();
    }

    private void createInappsTable(Table table) {
        // Pack size comes from prefs and falls back to 50 when "inapp_01" is unset. The price text
        // is read from "SKU_bag_price". Tapping shows the loading window and posts EventPayment
        // with the pack id. The diamonds are granted by whatever handles that event, and the result
        // comes back here as EventConsumePayment.
        InappActor inappBag = new InappActor(0, 0, "new_ui/diamonds_sack.png", "new_ui/gold_round_64.png", null, 0, 0, prefs.getInteger("inapp_01", 50), prefs.getString("SKU_bag_price"), new ClickInterface() {
            @Override
            public void startAction() {
                stage.addActor(loadingWindow);
                EventPayment eventPayment = new EventPayment("bag");
                EventBus.getDefault().post(eventPayment);
            }
        });

        InappActor inappBox = new InappActor(0, 0, "new_ui/diamonds_box.png", "new_ui/gold_round_64.png", null, 0, 0, prefs.getInteger("inapp_02", 100), prefs.getString("SKU_box_price"), new ClickInterface() {
            @Override
            public void startAction() {
                stage.addActor(loadingWindow);
                EventPayment eventPayment = new EventPayment("box");
                EventBus.getDefault().post(eventPayment);
            }
        });

        InappActor inappBoxes = new InappActor(0, 0, "new_ui/diamonds_boxes.png", "new_ui/gold_round_64.png", "new_ui/ico_most_popular.png", 0, 135, prefs.getInteger("inapp_03", 200), prefs.getString("SKU_boxes_price"), new ClickInterface() {
            @Override
            public void startAction() {
                stage.addActor(loadingWindow);
                EventPayment eventPayment = new EventPayment("boxes");
                EventBus.getDefault().post(eventPayment);
            }
        });

        InappActor inappTruck = new InappActor(0, 0, "new_ui/diamonds_truck.png", "new_ui/gold_round_64.png", "new_ui/ico_best_deal.png", 20, 115, prefs.getInteger("inapp_04", 400), prefs.getString("SKU_truck_price"), new ClickInterface() {
            @Override
            public void startAction() {
                stage.addActor(loadingWindow);
                EventPayment eventPayment = new EventPayment("truck");
                EventBus.getDefault().post(eventPayment);
            }
        });

        // The ad tile's label is "free", and its number is the reward, not a price. A tap first
        // asks checkAdRewards whether an ad is available, and the ad is shown only on that
        // success.
        InappActor ad = new InappActor(0, 0, "new_ui/diamonds_ad.png", "new_ui/red_round_64.png", null, 0, 0, prefs.getInteger("inapp_reward", 5), "free", new ClickInterface() {
            @Override
            public void startAction() {
                ScreenManager.getInstance().getGameEventListener().checkAdRewards(new AdRewardsInterface() {
                    @Override
                    public void startActionSuccess() {
                        if(ScreenManager.getInstance().getGameEventListener() != null) {
                            ScreenManager.getInstance().getGameEventListener().showAdRewardWithAction(new AdRewardsInterface() {
                                @Override
                                public void startActionSuccess() {
                                    // Each ad view grants inapp_reward (default 5), as the tile
                                    // shows. Prefs are written and flushed first, and that stored
                                    // value is then copied into ScreenManager, the header counter
                                    // and GsonData, so all of them agree.
                                    prefs.putInteger("diamonds", prefs.getInteger("diamonds") + prefs.getInteger("inapp_reward", 5)).flush();
                                    ScreenManager.getInstance().setDiamonds(prefs.getInteger("diamonds"));
                                    purchaseDiamondsActor.setDiamonds(prefs.getInteger("diamonds"));

                                    GsonData.getInstance().setDiamonds(prefs.getInteger("diamonds"));
                                }

                                @Override
                                public void startActionFailed() {

                                }
                            });
                        }
                    }

                    // Unavailable ad: only a toast is shown, and the balance is untouched.
                    @Override
                    public void startActionFailed() {
                        if(ScreenManager.getInstance().getGameEventListener() != null) {
                            ScreenManager.getInstance().getGameEventListener().showToastText("Ad Rewards is not available. Try again later");
                        }
                    }
                });
            }
        });
        // The share tile grants nothing here. It only posts EventShareDiamonds, and
        // cross_promo_reward (default 20) is used only as the number shown on the tile.
        InappActor crossPromo = new InappActor(0, 0, "new_ui/cross_promo.png", "new_ui/red_round_64.png", null, 0, 0, prefs.getInteger("cross_promo_reward", 20), "free", new ClickInterface() {
            @Override
            public void startAction() {
                EventShareDiamonds eventShareDiamonds = new EventShareDiamonds();
                EventBus.getDefault().post(eventShareDiamonds);
            }
        });

        Table inappTable = new Table();
        inappTable.align(Align.top);
        inappTable.setBackground(Assets.getTextureDrawable("new_ui/buyDiamondsBackground.png"));
        // Sizing the table to its background image's minimum size keeps the tile grid aligned with
        // the artwork.
        inappTable.setSize(inappTable.getBackground().getMinWidth(), inappTable.getBackground().getMinHeight());

        Table top = new Table();
        Table bottom = new Table();

        top.add(inappBag).expand().fill();
        top.add(inappBox).expand().fill();
        top.add(inappBoxes).expand().fill();

        // First row: bag, box, boxes. The 90-unit top pad keeps the tiles below the header part of
        // the background image.
        inappTable.add(top).expand().fill().padTop(90).padLeft(40).padRight(40).row();

        // Second row: truck, ad, share, with an 80-unit bottom pad inside the background.
        bottom.add(inappTruck).expand().fill();
        bottom.add(ad).expand().fill();
        bottom.add(crossPromo).expand().fill();

        inappTable.add(bottom).expand().fill().padBottom(80).padLeft(40).padRight(40);

        // colspan(2) is needed because the outer table's first row has two cells (back button and
        // counter).
        table.add(inappTable).width(inappTable.getWidth()).height(inappTable.getHeight()).colspan(2).align(Align.center).expand().fill().row();
    }

    private void createSubsTable(Table table) {
        // Every tap creates a new SubscriptionView and adds it to the stage. Its own click
        // callback does nothing.
        ActorButton subButton = new ActorButton("new_ui/sub_button.png", 0, 0, new ClickInterface() {
            @Override
            public void startAction() {
                SubscriptionView subscriptionView = new SubscriptionView(Assets.dialogSkin, new ClickInterface() {
                    @Override
                    public void startAction() {

                    }
                }, null);

                stage.addActor(subscriptionView);
            }
        });

        Table subTable = new Table();
        subTable.align(Align.top);
        subTable.setBackground(Assets.getTextureDrawable("new_ui/fullAccessBackground.png"));
        subTable.setSize(subTable.getBackground().getMinWidth(), subTable.getBackground().getMinHeight());

        // Pushes the button 350 units down from the top of the background image.
        subTable.add(subButton).expandX().padTop(350);

        table.add(subTable).width(subTable.getWidth()).height(subTable.getHeight()).colspan(2).align(Align.center).expand().fill().row();
    }

    /**
     * Outer layout, top to bottom: back button and counter, the offer grid, a centred image, and
     * the subscription block. Each of the last three spans both columns.
     */
    private void initStage() {
        Table table = new Table();
        table.setBounds(0, 0, 720, 1280);
        // setFillParent makes layout size the table to the stage, so the 720x1280 bounds set above
        // are replaced on layout.
        table.setFillParent(true);
        stage.addActor(table);

        ActorButton backButton = new ActorButton("new_ui/ico_back.png", 0, 0, new ClickInterface() {
            @Override
            public void startAction() {
                // Leaves through the loading screen, with CROSS_STITCH_MAP as the screen to open
                // after it. The Android back key in render does the same.
                ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_LOADING, ScreenManager.getInstance().getGame(), com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_MAP, false);
            }
        });

        purchaseDiamondsActor = new PurchaseDiamondsActor();
        // The starting value comes from GsonData, while later updates read prefs. The two stay
        // equal only because each grant path writes both.
        purchaseDiamondsActor.setDiamonds(GsonData.getInstance().getDiamonds());

        Image diamondsImg = new Image(Assets.getTexture("new_ui/OR.png"));

        table.add(backButton).left().padTop(20).padLeft(20).expandX().fillX();
        table.add(purchaseDiamondsActor).right().padTop(10).padRight(10).expandX().fillX().row();

        createInappsTable(table);

        // The negative top pad pulls the image 20 units up against the offer grid.
        table.add(diamondsImg).colspan(2).align(Align.center).padTop(-20).padBottom(20).row();

        createSubsTable(table);
    }

    @Override
    public void show() {
        InputMultiplexer im = new InputMultiplexer();
        im.addProcessor(stage);
        Gdx.input.setInputProcessor(im);
        // Catching BACK stops the system from acting on it, so render can handle it instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // Sends the screen-name event on every show. resume sends it again.
        EventBus.getDefault().post(new EventScreenName(EventScreenName.ScreenName.PurchaseScreen, PlayScreen.class));
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void render(float delta) {
        Gdx.gl20.glClearColor(Const.backgroudColor.r, Const.backgroudColor.g, Const.backgroudColor.b, Const.backgroudColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();

        // Tweens are advanced after draw, so their changes appear on the next frame.
        Assets.getTweenManager().update(delta);

        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            // Back first closes a reward dialog that is visible and still on a stage, and leaves
            // the shop only when no such dialog is open.
            if(Assets.getRewardDialog() != null && Assets.getRewardDialog().isVisible() && Assets.getRewardDialog().getStage() != null) {
                Assets.getRewardDialog().hide();
            }else {
                ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_LOADING, ScreenManager.getInstance().getGame(), com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_MAP, false);
            }
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {
        // Saves the game whenever the app is backgrounded while the shop is shown.
        Assets.saveGame();
    }

    @Override
    public void resume() {
        EventBus.getDefault().post(new EventScreenName(EventScreenName.ScreenName.PurchaseScreen, PlayScreen.class));

        // Leaves the shop for the map on resume once the "is-sub-active" pref is true, for example
        // after a subscription bought while the app was in the background.
        if(prefs.getBoolean("is-sub-active", false)) {
            ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_LOADING, ScreenManager.getInstance().getGame(), com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_MAP, false);
        }
    }

    @Override
    public void dispose() {
        // Unregistering before disposing the stage stops later bus events from queuing work
        // against a disposed stage.
        EventBus.getDefault().unregister(this);
        stage.dispose();
        spriteBatch.dispose();
    }

    /*
        ---------------- EVENTBUS ----------------
    */

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onConsumePaymentEvent(EventConsumePayment eventConsumePayment) {
        // Sent when a purchase finishes. It reads the balance from prefs, not from the event, so
        // the header shows whatever the payment side stored.
        Gdx.app.log("Billing", "onConsumePaymentEvent");

        if(loadingWindow != null) {
            // Removal is queued as a stage action from the render thread, so the stage's action list
            // is not changed on the event's background thread while render acts on it.
            Gdx.app.postRunnable(() -> stage.addAction(Actions.removeActor(loadingWindow)));
        }

        // Same propagation order as the ad reward: ScreenManager, then the header, then GsonData.
        ScreenManager.getInstance().setDiamonds(prefs.getInteger("diamonds"));
        purchaseDiamondsActor.setDiamonds(prefs.getInteger("diamonds"));

        GsonData.getInstance().setDiamonds(prefs.getInteger("diamonds"));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShowRewardDialogEvent(final EventShowRewardDialog eventShowRewardDialog) {
        // The whole body runs on the render thread. It removes any notification first, then shows
        // the reward dialog on this screen's stage with the event's text.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                EventRemoveNotification eventRemoveNotification = new EventRemoveNotification();
                EventBus.getDefault().post(eventRemoveNotification);

                String text = eventShowRewardDialog.getText();
                Assets.showRewardDialog(stage, text, new ClickInterface() {
                    @Override
                    public void startAction() {
                        // Accepting adds chain_reward (default 20): with 100 diamonds and the pref
                        // unset, prefs become 120, and that value is copied to GsonData,
                        // ScreenManager and the header.
                        prefs.putInteger("diamonds", prefs.getInteger("diamonds") + prefs.getInteger("chain_reward", 20)).flush();

                        GsonData.getInstance().setDiamonds(prefs.getInteger("diamonds"));
                        ScreenManager.getInstance().setDiamonds(prefs.getInteger("diamonds"));

                        purchaseDiamondsActor.setDiamonds(prefs.getInteger("diamonds"));
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRemoveLoadingEvent(EventRemoveLoading eventRemoveLoading) {
        Gdx.app.log("Billing", "onRemoveLoadingEvent");

        if(loadingWindow != null) {
            Gdx.app.postRunnable(() -> stage.addAction(Actions.removeActor(loadingWindow)));
        }
    }

    /*
        ---------------- END EVENTBUS ----------------
    */
}
