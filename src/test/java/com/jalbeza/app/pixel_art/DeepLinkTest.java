/*
 * Checks how start intents steer the app, driven on a PhoneDriver under Robolectric. The intents
 * are share links and launcher extras: links carry a picture name and a friend's token, and extras
 * name a tab, a search word, the subscription offer or a picture of the day. link builds the share
 * URLs and extras builds the extra-only intents. splash resets the driver and shows the splash
 * before OK, while PhoneDriver.start and list go further into the game. rewardsAsked counts the
 * reward requests in the FirebaseFunctions log. Within one test that count adds up over every
 * launch, so an unchanged 1 means a later link asked nothing.
 */
package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.freshPrefs;
import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static com.jalbeza.app.pixel_art.BrowseTest.leave;
import static com.jalbeza.app.pixel_art.BrowseTest.list;
import static com.jalbeza.app.pixel_art.BrowseTest.logs;
import static com.jalbeza.app.pixel_art.BrowseTest.maps;
import static com.jalbeza.app.pixel_art.BrowseTest.prefs;
import static com.jalbeza.app.pixel_art.BrowseTest.tap;
import static com.jalbeza.app.pixel_art.BrowseTest.tapThumb;
import static com.jalbeza.app.pixel_art.BrowseTest.thumb;
import static com.jalbeza.app.pixel_art.BrowseTest.ui;
import static com.jalbeza.app.pixel_art.ShopTest.all;
import static com.jalbeza.app.pixel_art.SubscriptionTest.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.jalbeza.app.pixel_art.actors.PagedScrollPane;
import com.jalbeza.app.pixel_art.data.CustomTemplateButton;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.screens.ChooseMap;
import com.jalbeza.app.pixel_art.screens.ColorPanel;
import com.jalbeza.app.pixel_art.screens.ContinueScreen;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import com.jalbeza.app.pixel_art.screens.PurchaseScreen;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * Prefix of the log line written when a reward notification is requested; rewardsAsked matches
     * it with startsWith.
     */
    private static final String REWARD = "call sendRewardNotification";

    /**
     * Takes alternating key and value strings, so extras("screen", "search", "keyword", "cat")
     * puts two extras; an odd count reaches keyValues[i + 1] past the end and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Intent extras(String... keyValues) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        return intent;
    }

    /**
     * The segment is appended as given, so callers pass it already percent-escaped; the tests read
     * "heart%7C%7Cfriend-token" as picture "heart" with token "friend-token".
     */
    private static Intent link(String segment) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/share/" + segment));
    }

    /** The splash opened by an intent, as a fresh process shows it, before OK. */
    private static PhoneDriver splash(Intent intent) {
        freshPrefs();
        PhoneDriver.reset();
        // Unlike PhoneDriver.start this stops at the splash, so a test that needs the game calls
        // enterGame on the result.
        return new PhoneDriver().launch(intent);
    }

    private static long rewardsAsked() {
        return logs("FirebaseFunctions").stream().filter(l -> l.startsWith(REWARD)).count();
    }

    /**
     * Index of the list page shown; these tests expect 1 for daily, 2 for my and 3 for search.
     */
    private static int page(PhoneDriver phone) {
        return ((PagedScrollPane) ui(phone, "rootPagedScrollPane")).getActivePageId();
    }

    @Test
    public void aFriendsLinkStoresThePictureAsksTheRewardOnceAndOpensItAfterOk() {
        freshPrefs();
        PhoneDriver phone = PhoneDriver.start(link("heart%7C%7Cfriend-token"));
        // The one reward request carries the friend's token, and reward_sended records it so later
        // links ask nothing.
        assertEquals(1, rewardsAsked());
        assertTrue(logs("FirebaseFunctions").stream().anyMatch(l -> l.startsWith(REWARD) && l.contains("fcm_token=friend-token")));
        assertTrue(prefs().getBoolean("reward_sended", false));
        // The link is turned into the launcher's extras Screen=continue and picture=heart, which
        // ScreenManager takes as the picture to continue; the game then passes through
        // ContinueScreen to PlayScreen.
        Intent opened = phone.activity().getIntent();
        assertEquals("continue", opened.getStringExtra("Screen"));
        assertEquals("heart", opened.getStringExtra("picture"));
        assertEquals("heart", ScreenManager.getInstance().getContinuePaintName());
        assertTrue(phone.until(() -> phone.screen() instanceof ContinueScreen, 600));
        assertTrue(phone.until(() -> phone.screen() instanceof PlayScreen, 900));
        assertEquals("heart", ScreenManager.getInstance().getPaintingsData());
        phone.close();
    }

    @Test
    public void aSecondLinkTheDevicesOwnTokenOrAnAcceptedPolicyAskNoRewardAndCrossPromoSendsItsOwn() {
        splash(link("heart%7C%7Cfriend-token"));
        splash(link("tree%7C%7Canother-friend"));
        // Still 1: the second friend link found the reward already asked.
        assertEquals(1, rewardsAsked());

        // A new install: its own invite link asks nothing.
        prefs().edit().clear().commit();
        // With the stored userToken equal to the link's token, the link is the device's own, so
        // nothing is asked and reward_sended stays unset even after the clear.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("userToken", "my-token").commit();
        splash(link("heart%7C%7Cmy-token"));
        assertEquals(1, rewardsAsked());
        assertFalse(prefs().getBoolean("reward_sended", false));

        // After the policy was accepted a friend's link asks nothing and opens the picture at once, without OK.
        prefs().edit().putBoolean("privacyPolicy", true).commit();
        PhoneDriver phone = splash(link("tree%7C%7Cfriend-token"));
        assertEquals(1, rewardsAsked());
        // With the policy accepted the splash itself starts AndroidLauncher with picture=tree,
        // instead of waiting for OK.
        Intent started = shadowOf(phone.splash.get()).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), started.getComponent().getClassName());
        assertEquals("tree", started.getStringExtra("picture"));

        // A segment ending in _crosspromo goes to CrossPromoUtils, which logs its own reward
        // notification with this package and the picture name; the FirebaseFunctions count is
        // untouched.
        splash(link("heart_crosspromo"));
        assertEquals(1, rewardsAsked());
        assertTrue(logs("CrossPromoUtils").contains("sendRewardNotification " + RuntimeEnvironment.getApplication().getPackageName() + " heart"));
    }

    @Test
    public void aLinkWithoutATokenOrWithABrokenEscapeIsLeftAndOkOpensTheList() {
        // "heart" has no token, and "%zz" is not a valid percent escape, so decoding the second
        // segment fails; both links are ignored and OK lands on ChooseMap with nothing to
        // continue.
        for (String segment : new String[] {"heart", "heart%7C%7Cfriend%zz"}) {
            PhoneDriver phone = splash(link(segment)).enterGame();
            assertTrue(phone.until(() -> phone.screen() instanceof ChooseMap, 600));
            assertNull(ScreenManager.getInstance().getContinuePaintName());
            assertEquals(0, rewardsAsked());
            phone.close();
        }
    }

    @Test
    public void extrasPickTheTabTheSearchWordOrTheSubscriptionOffer() {
        for (String[] tab : new String[][] {{"daily", "1"}, {"my", "2"}}) {
            PhoneDriver phone = list(extras("screen", tab[0]));
            assertEquals(Integer.parseInt(tab[1]), page(phone));
            phone.close();
        }

        // screen=search with keyword=cat opens page 3, fills the search field, and the wait lasts
        // until the scroll pane shows the results table listing only cat.
        PhoneDriver phone = list(extras("screen", "search", "keyword", "cat"));
        assertEquals(3, page(phone));
        assertEquals("cat", ((TextField) ui(phone, "search")).getText());
        Table results = ui(phone, "searchContainer");
        assertTrue(phone.until(() -> ((ScrollPane) ui(phone, "searchScroll")).getActor() == results
            && List.of("cat").equals(maps(results)), 600));
        phone.close();

        // The offer was seen on an earlier start; the notification's screen=sub brings it back.
        prefs().edit().putBoolean("show_subscription", false).commit();
        freshPrefs();
        // A plain start after that leaves the offer off the stage, while screen=sub puts it back
        // despite the stored flag.
        PhoneDriver plain = PhoneDriver.start(null);
        plain.settle();
        assertNull(((Actor) ui(plain, "subscriptionView")).getStage());
        plain.close();
        PhoneDriver sub = PhoneDriver.start(extras("screen", "sub"));
        sub.settle();
        assertNotNull(((Actor) ui(sub, "subscriptionView")).getStage());
        sub.close();
    }

    @Test
    public void aPictureOfTheDayExpiresOnAnotherDayAndTodayOffersOneFreeUnlock() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // pod=1 on the splash stores pod, today's day of year as pod_day, and leaves
        // pod_unlock_picture false until a picture is opened.
        splash(extras("pod", "1"));
        assertTrue(prefs().getBoolean("pod", false));
        assertEquals(today, prefs().getInt("pod_day", 0));
        assertFalse(prefs().getBoolean("pod_unlock_picture", true));

        // today % 365 + 1 always differs from today: day 100 gives 101, day 365 gives 1, and day
        // 366 of a leap year gives 2.
        prefs().edit().putInt("pod_day", today % 365 + 1).commit();
        // A start on a day other than the stored pod_day clears pod.
        splash(null);
        assertFalse(prefs().getBoolean("pod", true));

        // Today's: the picture it opens offers the free unlock, OK hides the offer and the list asks for a tap.
        PhoneDriver phone = PhoneDriver.start(extras("pod", "1", "screen", "continue", "picture", "heart"));
        assertTrue(phone.until(() -> phone.screen() instanceof PlayScreen, 900));
        Dialog offer = ((ColorPanel) ui(phone, "colorPanel")).unlockPictureDialog;
        assertTrue(offer.isVisible() && offer.getStage() != null);
        // Opening today's picture sets pod_unlock_picture and shows the unlock dialog; its first
        // TextButton is tapped as OK.
        assertTrue(prefs().getBoolean("pod_unlock_picture", false));
        phone.frames(30);
        tap(phone, all(offer, TextButton.class).get(0));
        assertFalse(offer.isVisible());
        leave(phone);
        label(((Stage) ui(phone, "stage")).getRoot(), "Tap on picture to unlock");
        // The subscription offer may cover the list after leaving; Back closes it so the thumbnail
        // taps below reach the list.
        if (((Actor) ui(phone, "subscriptionView")).getStage() != null) phone.back().frames(10);

        // The first locked picture tapped unlocks without diamonds and offers nothing more; the next does not.
        CustomTemplateButton house = thumb(ui(phone, "newTable"), "house");
        tapThumb(phone, ui(phone, "newTable"), "house");
        assertFalse(house.getIsLocked());
        assertTrue(prefs().getBoolean("house", false));
        assertFalse(prefs().getBoolean("pod_unlock_picture", true) || prefs().getBoolean("pod", true));
        assertTrue(phone.until(() -> phone.screen() instanceof PlayScreen, 900));
        assertFalse(((ColorPanel) ui(phone, "colorPanel")).unlockPictureDialog.isVisible());
        assertEquals(0, prefs().getInt("diamonds", 0));
        leave(phone);
        assertFalse(thumb(ui(phone, "newTable"), "house").getIsLocked());
        // With the free unlock used, the locked fish leads to PurchaseScreen instead.
        tap(phone, ui(phone, "animalsButton"));
        phone.frames(30);
        tapThumb(phone, ui(phone, "animalsTable"), "fish");
        assertTrue(phone.until(() -> phone.screen() instanceof PurchaseScreen, 300));
        phone.close();
    }
}
