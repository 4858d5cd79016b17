/*
 * Feeds push messages into the running app through PhoneDriver.push and checks what each one
 * writes to Const.prefs, which notification it shows and how its diamonds are claimed. Chain and
 * cross-promo rewards are claimed at once in the game's reward dialog. Free diamonds, catalogue
 * updates and the 50% offer are stored in Const.prefs and acted on when a notification tap starts
 * the app again. Pending diamonds sit in free_diamonds between the push and the claim, which
 * zeroes them. Notifications are read from the shadowed NotificationManager, and shows that the
 * dialog removes are counted from analytics logs.
 */
package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.ShopTest.all;
import static com.jalbeza.app.pixel_art.ShopTest.diamonds;
import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static com.jalbeza.app.pixel_art.ShopTest.logged;
import static com.jalbeza.app.pixel_art.ShopTest.press;
import static com.jalbeza.app.pixel_art.ShopTest.settle;
import static com.jalbeza.app.pixel_art.ShopTest.startApp;
import static com.jalbeza.app.pixel_art.ShopTest.tap;
import static com.jalbeza.app.pixel_art.SubscriptionTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.jalbeza.app.pixel_art.actors.SubscriptionView;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 24: push messages (the cm_messaging_action broadcast to MessagingReceiver) and claiming their diamonds. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Robolectric's application, used to reach the shadowed notification service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The text of the notification shown, or null when none shows. */
    private String notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notification id 1 is read. Each newer message replaces its text, as the offer test
        // shows.
        Notification shown = shadowOf(manager).getNotification(1);
        return shown == null ? null : shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static long notificationsShown() {
        // Counts the logged notif_received events. A notification removed at once by the dialog
        // still counts.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.contains("notif_received")).count();
    }

    /** The game's reward dialog shows on the screen's stage; its Ok credits chain_reward and hides it. */
    private static void claim(PhoneDriver phone) {
        assertTrue(phone.until(() -> Assets.getRewardDialog() != null && Assets.getRewardDialog().getStage() != null, 60));
        Dialog dialog = Assets.getRewardDialog();
        // Compared by identity, so the dialog must sit on the current screen's own stage.
        assertTrue(dialog.getStage() == get(phone.screen(), "stage"));
        // The dialog's first TextButton is taken as its Ok.
        tap(phone, all(dialog, TextButton.class).get(0));
        assertTrue(phone.until(() -> dialog.getStage() == null, 60));
    }

    @Test
    public void chainAndCrossPromoRewardsPayOnceThroughTheGamesDialog() {
        PhoneDriver phone = startApp(null);
        phone.back();
        int start = diamonds();

        // The game's dialog takes the notification away at once, so its showing is counted from the analytics.
        phone.push("chain_reward", "1", "android_id", "friend-1");
        // The reward waits in free_diamonds until the dialog is confirmed.
        assertEquals(20, Const.prefs.getInteger("free_diamonds"));
        assertEquals(1, notificationsShown());
        claim(phone);
        assertEquals(start + 20, diamonds());
        assertEquals(0, Const.prefs.getInteger("free_diamonds"));
        // Claiming also removes the notification.
        assertNull(notification());

        phone.push("crosspromo_reward", "com.example.other");
        assertEquals(20, Const.prefs.getInteger("free_diamonds"));
        assertEquals(2, notificationsShown());
        claim(phone);
        assertEquals(start + 40, diamonds());

        // Mistakes: the same friend or app again, and messages that miss a key, are ignored.
        phone.push("chain_reward", "1", "android_id", "friend-1");
        phone.push("crosspromo_reward", "com.example.other");
        phone.push("free_diamonds", "15");
        phone.push("lastUpdate", "1700000000");
        phone.push("sub_promo_50", "true");
        phone.push("chain_reward", "1");
        phone.frames(30);
        assertEquals(2, notificationsShown());
        assertTrue(Assets.getRewardDialog().getStage() == null);
        assertEquals(0, Const.prefs.getInteger("free_diamonds"));
        assertFalse(Const.prefs.contains("lastUpdate"));
        assertFalse(Const.prefs.getBoolean("prefs_discount50", false));
        assertEquals(start + 40, diamonds());
        phone.close();
    }

    @Test
    public void freeDiamondsAndOfferMessagesAreClaimedAtTheNextStart() {
        PhoneDriver phone = startApp(null);
        phone.push("free_diamonds", "15", "message", "15 diamonds for you");
        assertEquals(15, Const.prefs.getInteger("free_diamonds"));
        assertEquals("15 diamonds for you", notification());
        phone.push("lastUpdate", "1700000000", "message", "New pictures");
        assertEquals("1700000000", Const.prefs.getString("lastUpdate"));
        assertEquals("New pictures", notification());
        phone.push("sub_promo_50", "true", "message", "50% off");
        assertTrue(Const.prefs.getBoolean("prefs_discount50", false));
        // The 30% flag is read with a default of true, so false shows it was set off when the 50%
        // offer arrived.
        assertFalse(Const.prefs.getBoolean("prefs_discount30", true));
        assertEquals("50% off", notification());
        // The intent saved in the notification's PendingIntent carries the notification extra that
        // the start checks.
        Intent tapped = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1).contentIntent)
            .getSavedIntent();
        assertEquals("showNotification", tapped.getStringExtra("notification"));
        // The current balance (10 when none is stored) plus the 15 pending gives the expected
        // balance after the claim.
        int expected = Const.prefs.getInteger("diamonds", 10) + 15;

        // The notification opens the splash; the user waits, and its dialog (after its 2 s wait) adds the diamonds.
        phone.waitOnSplash = true;
        settle(phone.tapNotification());
        assertEquals("You just earned 15 free diamonds!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(expected, diamonds());
        assertEquals(0, Const.prefs.getInteger("free_diamonds"));

        // In the game: the catalogue was checked (lastUpdate cleared) and the 50% offer shows.
        assertFalse(Const.prefs.contains("lastUpdate"));
        SubscriptionView view = get(phone.screen(), "subscriptionView");
        assertTrue(view.getStage() != null);
        // The big button of the 50% offer starts the purchase of the discounted monthly SKU, seen
        // in the billing log.
        press(phone, button(view, "new_ui/sub_button_big.png"),
            () -> logged("BillingManager", "Launching in-app purchase flow. Sku: month_50_discount"));
        phone.close();
    }
}
