package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static com.jalbeza.app.pixel_art.ShopTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Games;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.jalbeza.app.pixel_art.actors.ActorButton;
import com.jalbeza.app.pixel_art.actors.SettingsUI;
import com.jalbeza.app.pixel_art.actors.SubscriptionView;
import com.jalbeza.app.pixel_art.actors.TipActor;
import com.jalbeza.app.pixel_art.data.CustomTemplateButton;
import com.jalbeza.app.pixel_art.data.DownloadableContentData;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import com.jalbeza.app.pixel_art.screens.ChooseMap;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the subscription offer, its entries and layouts; buying it (unpaid, and paid in a test). */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @After
    public void reset() {
        resetStandIns();
    }

    /** The button drawn with this texture under root. */
    static ActorButton button(Actor root, String texture) {
        return all(root, ActorButton.class).stream().filter(b -> texture.equals(get(b, "texturePath"))).findFirst().get();
    }

    /** The label with this text under root (there must be one). */
    static Label label(Actor root, String text) {
        return all(root, Label.class).stream().filter(l -> text.contentEquals(l.getText())).findFirst().get();
    }

    /** Taps the picture shown on screen once its thumbnail is in (a loading spinner covers it until then). */
    private static void tapPicture(PhoneDriver phone, String key) {
        Stage stage = get(phone.screen(), "stage");
        CustomTemplateButton picture = all(stage.getRoot(), CustomTemplateButton.class).stream()
            .filter(b -> key.equals(((DownloadableContentData) get(b, "item")).getKey())
                && b.localToStageCoordinates(new Vector2()).x >= 0 && b.localToStageCoordinates(new Vector2()).x < 720)
            .findFirst().get();
        Vector2 middle = picture.localToStageCoordinates(new Vector2(picture.getWidth() / 2, picture.getHeight() / 2));
        assertTrue(phone.until(() -> stage.hit(middle.x, middle.y, true).isDescendantOf(picture), 600));
        tap(phone, picture);
    }

    @Test
    public void everyEntryOpensTheOfferAndBuyStartsAnUnpaidSubscription() throws InterruptedException {
        PhoneDriver phone = startApp(null);
        ChooseMap map = (ChooseMap) phone.screen();
        Stage stage = get(map, "stage");
        SubscriptionView view = get(map, "subscriptionView");

        // At the first start the 30% offer opens by itself, its timer counting down from 48 hours.
        assertTrue(view.getStage() != null);
        Label timer = get(view, "timerLabel");
        String shown = timer.getText().toString();
        assertTrue(shown, shown.matches("47h \\d\\dm \\d\\ds"));
        Thread.sleep(1100);
        phone.frames(1);
        assertNotEquals(shown, timer.getText().toString());

        // Buy starts the subscription purchase, which the store leaves unpaid.
        press(phone, button(view, "new_ui/sub_button_big.png"),
            () -> logged("BillingManager", "Launching in-app purchase flow. Sku: month_30_discount"));
        assertTrue(logged("FirebaseAnalytics", "SubClickPromoScreen30"));
        phone.frames(5);
        assertFalse(Const.prefs.getBoolean("is-sub-active", false));

        // Mistake: a tap beside the view closes it.
        phone.tap(360, 20);
        assertNull(view.getStage());

        // The premium button opens it; its exit button closes it.
        press(phone, button(stage.getRoot(), "new_ui/premium_icon_30.png"), () -> view.getStage() != null);
        press(phone, button(view, "new_ui/promo_exit.png"), () -> view.getStage() == null);

        // Settings: "Get full access".
        SettingsUI settings = get(map, "settingsUI");
        press(phone, button(stage.getRoot(), "new_ui/settingsIconNew.png"), settings::isVisible);
        tap(phone, label(settings, "Get full access"));
        assertTrue(phone.until(() -> view.getStage() != null, 60));
        assertFalse(settings.isVisible());
        phone.back();
        assertNull(view.getStage());

        // The tip "Get full access": tips change every 7 s of phone time.
        TipActor tip = all(stage.getRoot(), TipActor.class).get(0);
        Actor tipButton = get(tip, "image");
        for (int i = 0; i < 300 && !("Get full access: all pictures".equals(get(tip, "stringToDraw")) && tipButton.isVisible()); i++) {
            phone.frames(10);
        }
        tap(phone, tipButton);
        assertTrue(phone.until(() -> view.getStage() != null, 60));
        phone.close();
    }

    @Test
    public void expiredOfferShowsTheRegularOneOnce() {
        PhoneDriver phone = startApp(null);
        // Two days later the 30% offer has ended.
        Const.prefs.putLong("discount_offer_start_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(49)).flush();
        phone = restart(phone);
        SubscriptionView view = get(phone.screen(), "subscriptionView");
        assertTrue(view.getStage() != null);
        assertNull(get(view, "timerLabel"));
        press(phone, button(view, "new_ui/sub_button_big.png"),
            () -> logged("BillingManager", "Launching in-app purchase flow. Sku: month_reg"));

        phone = restart(phone);
        assertNull(((Actor) get(phone.screen(), "subscriptionView")).getStage());
        phone.close();
    }

    @Test
    public void paidSubscriptionRemovesLocksAndGivesUnlimitedHints() {
        PhoneDriver unpaid = startApp(null);
        Stage stage = get(unpaid.screen(), "stage");
        assertTrue(all(stage.getRoot(), CustomTemplateButton.class).stream().anyMatch(b -> get(b, "showLockLabel")));
        payingStore();
        press(unpaid, button(get(unpaid.screen(), "subscriptionView"), "new_ui/sub_button_big.png"),
            () -> Const.prefs.getBoolean("is-sub-active", false));

        // At the next start billing still reports the subscription: no offer, no premium button, no locks.
        PhoneDriver phone = restart(unpaid);
        ChooseMap map = (ChooseMap) phone.screen();
        assertNull(((Actor) get(map, "subscriptionView")).getStage());
        assertNull(get(map, "discountButton"));
        for (CustomTemplateButton b : all(((Stage) get(map, "stage")).getRoot(), CustomTemplateButton.class)) {
            for (String lock : new String[] {"showLockLabel", "showVip", "showDailyLock", "showDailyDiamondLock"}) {
                assertFalse(lock, get(b, lock));
            }
        }

        // A hint with none left still shows the next cell.
        Const.prefs.putInteger("hints", 0).flush();
        tapPicture(phone, "k_house");
        assertTrue(phone.until(() -> phone.screen() instanceof PlayScreen, 600));
        phone.frames(30);
        tap(phone, get(get(phone.screen(), "colorPanel"), "hintActor"));
        assertTrue(phone.until(() -> Games.getAchievementsClient(phone.activity()).getSteps("USE_HINT_3") == 1, 60));
        assertEquals(0, Const.prefs.getInteger("hints"));
        phone.close();
    }
}
