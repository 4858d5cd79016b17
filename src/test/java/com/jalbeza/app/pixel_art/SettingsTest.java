/*
 * Tests the settings window on the list screen. openSettings presses the gear icon and waits until
 * SettingsUI is visible. started taps a row's label and returns the next activity that Robolectric
 * recorded as started. The test switches vibration off, checks the intents behind Rate us, Contact
 * us and Privacy settings, and hides the window with an outside tap. It then restarts as a
 * subscriber to check that the vibration setting persists and that Manage subscription opens the
 * store's subscriptions page.
 */
package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static com.jalbeza.app.pixel_art.ShopTest.press;
import static com.jalbeza.app.pixel_art.ShopTest.restart;
import static com.jalbeza.app.pixel_art.ShopTest.startApp;
import static com.jalbeza.app.pixel_art.ShopTest.tap;
import static com.jalbeza.app.pixel_art.SubscriptionTest.button;
import static com.jalbeza.app.pixel_art.SubscriptionTest.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.camocode.android.ads.gdpr.GdprActivity;
import com.jalbeza.app.pixel_art.actors.SettingsUI;
import com.jalbeza.app.pixel_art.helpers.Analytics;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 22: the settings window, its vibration switch and the rows that reach the launcher's actions. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingsUI openSettings(PhoneDriver phone) {
        SettingsUI settings = get(phone.screen(), "settingsUI");
        press(phone, button(((Stage) get(phone.screen(), "stage")).getRoot(), "new_ui/settingsIconNew.png"), settings::isVisible);
        return settings;
    }

    /** The row's action runs after its 0.2 s fade; the intent the launcher started for it. */
    private static Intent started(PhoneDriver phone, SettingsUI settings, String row) {
        tap(phone, label(settings, row));
        // peek waits without consuming, and get then takes the intent off the queue, so each row's
        // call sees only its own intent.
        assertTrue(row, phone.until(() -> shadowOf(phone.activity()).peekNextStartedActivity() != null, 60));
        return shadowOf(phone.activity()).getNextStartedActivity();
    }

    @Test
    public void gearOpensSettingsWhoseRowsReachTheLaunchersActions() {
        PhoneDriver phone = startApp(null);
        phone.back();
        SettingsUI settings = openSettings(phone);

        tap(phone, label(settings, "Vibration on"));
        // Tapping "Vibration on" writes false to the vibration pref, and the row is then found by
        // its new text.
        assertTrue(phone.until(() -> !Const.prefs.getBoolean("vibration", true), 60));
        label(settings, "Vibration off");

        Intent rate = started(phone, settings, "Rate us");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Analytics.RateLink, rate.getDataString());
        Intent contact = started(phone, settings, "Contact us");
        // Contact us starts a wrapping intent whose EXTRA_INTENT holds the SENDTO mail intent.
        Intent mail = contact.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        Intent privacy = started(phone, settings, "Privacy settings");
        assertEquals(GdprActivity.class.getName(), privacy.getComponent().getClassName());

        // A tap beside the window hides it.
        phone.tap(360, 20);
        assertFalse(settings.isVisible());

        // After a restart, as a subscriber (billing's last check is recent): vibration stays off, and
        // "Manage subscription" opens the store's subscriptions page.
        Const.prefs.putBoolean("is-sub-active", true).putLong("sub-last-time-check", System.currentTimeMillis()).flush();
        phone = restart(phone);
        settings = openSettings(phone);
        label(settings, "Vibration off");
        // The pref written before the restart is still false, and the row shows "Vibration off"
        // again.
        assertFalse(Const.prefs.getBoolean("vibration", true));
        Intent manage = started(phone, settings, "Manage subscription");
        // The subscriptions page carries the app's package name in its query.
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.jalbeza.app.pixel_art",
            manage.getDataString());
        phone.close();
    }
}
