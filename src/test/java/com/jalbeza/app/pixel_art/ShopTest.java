package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.camocode.android.ads.AdsManager;
import com.camocode.android.common.tools.CMTools;
import com.jalbeza.app.pixel_art.actors.DiamondsActor;
import com.jalbeza.app.pixel_art.actors.InappActor;
import com.jalbeza.app.pixel_art.actors.PurchaseDiamondsActor;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import com.jalbeza.app.pixel_art.screens.ChooseMap;
import com.jalbeza.app.pixel_art.screens.PurchaseScreen;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 20: the diamond shop. Also holds the helpers that the other test classes of jobs 21, 22, 24 and 26 use. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /** Starts the app (intent null: from the launcher icon) and steps it until ChooseMap shows and has settled. */
    static PhoneDriver startApp(Intent intent) {
        PhoneDriver phone = PhoneDriver.start(intent);
        return settle(phone);
    }

    static PhoneDriver settle(PhoneDriver phone) {
        assertTrue(phone.until(() -> phone.screen() instanceof ChooseMap, 3000));
        phone.frames(30);
        return phone;
    }

    /** Restarts the app from its icon as a new process would, on the same device (prefs and files stay). */
    static PhoneDriver restart(PhoneDriver phone) {
        return settle(phone.restart());
    }

    static void payingStore() {
        BillingClient.store = new BillingClient.Store() {
            @Override
            public boolean pay(Activity activity, String sku) {
                return true;
            }
        };
        CMTools.testDevice = true;
    }

    @After
    public void reset() {
        resetStandIns();
    }

    static void resetStandIns() {
        BillingClient.store = new BillingClient.Store();
        CMTools.testDevice = false;
        AdsManager.rewardedAdAvailable = true;
    }

    /** Every actor of the type in the tree under root, in drawing order. */
    static <T> List<T> all(Actor root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof Group) {
            for (Actor child : ((Group) root).getChildren()) found.addAll(all(child, type));
        }
        return found;
    }

    /** A finger on the middle of the actor, in screen pixels from its stage's viewport. */
    static void tap(PhoneDriver phone, Actor actor) {
        Vector2 at = actor.getStage().stageToScreenCoordinates(
            actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        phone.tap(at.x, at.y);
    }

    /** An ActorButton acts only if its release animation ends within 500 ms of real time: on a busy machine the
     *  tap may pass unseen, so it is repeated (at most three times) until done holds. */
    static void press(PhoneDriver phone, Actor button, BooleanSupplier done) {
        for (int i = 0; i < 3; i++) {
            tap(phone, button);
            if (phone.until(done, 60)) return;
        }
        fail("the button did nothing");
    }

    static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(message));
    }

    static int diamonds() {
        return Const.prefs.getInteger("diamonds");
    }

    /** From the start: the subscription offer closed, the diamond counter opens the shop. */
    private static PurchaseScreen openShop(PhoneDriver phone) {
        phone.back();
        tap(phone, get(phone.screen(), "diamondsActor"));
        assertTrue(phone.until(() -> phone.screen() instanceof PurchaseScreen, 300));
        phone.frames(10);
        return (PurchaseScreen) phone.screen();
    }

    private static List<InappActor> tiles(PurchaseScreen shop) {
        return all(((Stage) get(shop, "stage")).getRoot(), InappActor.class);
    }

    @Test
    public void diamondCounterOpensShopWhosePacksAndAdCreditDiamonds() {
        BillingClient.store = new BillingClient.Store() {
            @Override
            public String price(String sku) {
                return sku + " price";
            }
        };
        PhoneDriver phone = startApp(null);
        int start = diamonds();
        PurchaseScreen shop = openShop(phone);
        List<InappActor> tiles = tiles(shop);
        PurchaseDiamondsActor header = get(shop, "purchaseDiamondsActor");
        String[] sizes = {"50", "100", "200", "400"}, skus = {"bag", "box", "boxes", "truck"};
        for (int i = 0; i < 4; i++) {
            assertEquals(sizes[i], ((Label) get(tiles.get(i), "label")).getText().toString());
            assertEquals(skus[i] + " price", ((Label) get(tiles.get(i), "labelSmall")).getText().toString());
        }

        // Unpaid: the purchase starts, the store answers unpaid, the loading window closes, nothing is added.
        Actor loading = get(shop, "loadingWindow");
        tap(phone, tiles.get(0));
        assertTrue(phone.until(() -> loading.getStage() != null, 60));
        assertTrue(phone.until(() -> loading.getStage() == null, 60));
        assertTrue(logged("BillingManager", "Launching in-app purchase flow. Sku: bag"));
        assertEquals(start, diamonds());
        assertEquals(start, header.getDiamonds());

        // Paid: each pack credits its inapp_0N and the header shows the new count.
        payingStore();
        int expected = start;
        for (int i = 0; i < 4; i++) {
            expected += Integer.parseInt(sizes[i]);
            int want = expected;
            tap(phone, tiles.get(i));
            assertTrue(phone.until(() -> header.getDiamonds() == want, 120));
            assertEquals(want, diamonds());
            assertTrue(phone.until(() -> loading.getStage() == null, 60));
        }

        // The rewarded-ad tile adds its diamonds.
        tap(phone, tiles.get(4));
        int withAd = expected + 5;
        assertTrue(phone.until(() -> header.getDiamonds() == withAd, 120));
        assertEquals(withAd, diamonds());

        phone.back();
        assertTrue(phone.until(() -> phone.screen() instanceof ChooseMap, 300));
        phone.frames(5);
        assertEquals(withAd, ((DiamondsActor) get(phone.screen(), "diamondsActor")).getDiamonds());
        phone.close();
    }

    @Test
    public void aShopLeftIsOffTheBus() {
        PhoneDriver phone = startApp(null);
        PurchaseScreen shop = openShop(phone);
        phone.back();
        assertTrue(phone.until(() -> phone.screen() instanceof ChooseMap, 300));
        assertFalse(EventBus.getDefault().isRegistered(shop));
        phone.close();
    }

    @Test
    public void unavailableAdShowsItsToastAndAddsNothing() {
        PhoneDriver phone = startApp(null);
        int start = diamonds();
        PurchaseScreen shop = openShop(phone);
        AdsManager.rewardedAdAvailable = false;
        tap(phone, tiles(shop).get(4));
        assertTrue(phone.until(() -> ShadowToast.getTextOfLatestToast() != null, 60));
        assertEquals("Ad Rewards is not available. Try again later", ShadowToast.getTextOfLatestToast());
        phone.frames(10);
        assertEquals(start, diamonds());
        assertEquals(start, ((PurchaseDiamondsActor) get(shop, "purchaseDiamondsActor")).getDiamonds());
        phone.close();
    }
}
