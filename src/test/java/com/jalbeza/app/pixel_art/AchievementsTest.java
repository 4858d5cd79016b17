package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import com.jalbeza.app.pixel_art.helpers.ShareReceiver;
import com.jalbeza.app.pixel_art.screens.ChooseMap;
import com.jalbeza.app.pixel_art.screens.ColorPanel;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    private static final long HOUR = 60 * 60 * 1000L;

    /** The steps the Play Games stand-in holds for an achievement. */
    private static int steps(String id) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("play_games", Context.MODE_PRIVATE).getInt("achievement_" + id, 0);
    }

    @Test
    public void pictureWorkSearchAndShareReachPlayGames() {
        Days d = Days.start(() -> Const.prefs.putInteger("hints", 1).flush());
        // The list's search at its start.
        assertTrue(d.phone.until(() -> steps("USE_SEARCH_10") == 1, 300));

        // Today's daily picture, its one hint used, another charged by a rewarded ad, every cell tapped.
        d.daily().tap(get(get(d.list(), "giftWindow"), "gift"));
        d.tapDay(d.day(0));
        assertTrue(d.phone.until(() -> d.phone.screen() instanceof PlayScreen, 600));
        d.settle();
        ColorPanel panel = get(d.play(), "colorPanel");
        d.tap(get(panel, "hintActor"));
        assertEquals(1, steps("USE_HINT_3"));
        d.tap(get(panel, "hintActor"));
        assertTrue(d.phone.until(() -> steps("CHARGE_HINT_3") == 1, 120));
        assertEquals(1, steps("USE_HINT_3"));
        int tapped = 0;
        while (!d.play().allIsDone()) {
            int painted = d.paint(Integer.MAX_VALUE);
            assertTrue(painted > 0);
            tapped += painted;
        }
        assertTrue(d.phone.until(() -> steps("FINISH_1") == 1, 600));
        assertEquals(1, steps("FINISH_200"));
        assertEquals(1, steps("FINISH_5_DAILY"));
        assertEquals(0, steps("FINISH_5_EASY"));
        assertEquals(tapped, steps("FIELD_1K"));
        assertEquals(tapped, steps("FIELD_10K"));

        // The reward collected with a tap beside its window, a share: the phone's chooser tells the game's receiver
        // that the picture went to an app.
        assertTrue(d.phone.until(() -> panel.shareButton.getStage() != null, 1200));
        d.phone.tap(690, 640);
        d.tap(panel.shareButton);
        assertTrue(d.phone.until(() -> shadowOf(d.phone.activity()).peekNextStartedActivity() != null, 300));
        Intent chooser = shadowOf(d.phone.activity()).getNextStartedActivity();
        IntentSender chosen = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        assertNotNull(chosen);
        try {
            chosen.sendIntent(d.phone.activity(), 0, new Intent(), null, null);
        } catch (IntentSender.SendIntentException e) {
            throw new AssertionError(e);
        }
        // Robolectric hands an explicit broadcast to no receiver declared without a filter: deliver it as the phone would.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(ShareReceiver.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());
        new ShareReceiver().onReceive(RuntimeEnvironment.getApplication(), sent.get(sent.size() - 1));
        assertEquals(1, steps("SHARE_1"));
        assertEquals(1, steps("SHARE_5"));

        // Leaving the picture saves it again, with no new cells tapped: the fields' steps stay.
        d.phone.back();
        assertTrue(d.phone.until(() -> d.phone.screen() instanceof ChooseMap, 600));
        assertEquals(tapped, steps("FIELD_1K"));
        d.phone.close();
    }

    @Test
    public void openingOnTheNextDayCountsOnceADay() {
        long lastOpen = System.currentTimeMillis() - 30 * HOUR;
        Days d = Days.start(() -> Const.prefs.putInteger("app_open_day", 2).putLong("last_app_open", lastOpen).flush());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pixelcoloring-prefs", Context.MODE_PRIVATE);
        assertEquals(3, prefs.getInt("app_open_day", 0));
        assertTrue(prefs.getLong("last_app_open", 0) > lastOpen);
        assertEquals(1, steps("ENTER_APP_3"));
        d.phone.close();

        // Opened again within 24 hours: no new day, no new step.
        d = Days.start(null);
        assertEquals(3, prefs.getInt("app_open_day", 0));
        assertEquals(1, steps("ENTER_APP_3"));
        d.phone.close();
    }
}
