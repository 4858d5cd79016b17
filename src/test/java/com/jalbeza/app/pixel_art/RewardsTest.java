package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.camocode.android.common.tools.CMTools;
import com.jalbeza.app.pixel_art.actors.CalendarActors;
import com.jalbeza.app.pixel_art.actors.CalendarDayActor;
import com.jalbeza.app.pixel_art.actors.GiftButton;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.data.DownloadableContentData;
import com.jalbeza.app.pixel_art.events.EventCompleteMonth;
import com.jalbeza.app.pixel_art.events.EventCompleteWeek;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    private final LocalDate today = LocalDate.now();
    private final String month = today.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + today.getYear();
    private int weeks, months;

    @Subscribe
    public void on(EventCompleteWeek e) {
        weeks++;
    }

    @Subscribe
    public void on(EventCompleteMonth e) {
        months++;
    }

    @After
    public void tester() {
        CMTools.testDevice = false;
    }

    @Test
    public void finishedWeekAndMonthAnimateBadgesAndGiftBucketsOnce() {
        // Before the 7th no week of this month has passed: only a tester sees seven of its days, future ones included.
        CMTools.testDevice = today.getDayOfMonth() < 7;
        LocalDate first = today.minusDays(Math.min(6, today.getDayOfMonth() - 1));
        List<String> week = new ArrayList<>();
        // Set up through the game's prefs, as finishing them from the calendar leaves them: seven finished days in a
        // row, and every day of the month counted.
        Days d = Days.start(() -> {
            for (DownloadableContentData c : Assets.getTemplateList()) {
                LocalDate date = Instant.ofEpochMilli(c.getDate()).atZone(ZoneId.systemDefault()).toLocalDate();
                if (!c.getCategory().equals("Daily") || date.isBefore(first) || !date.isBefore(first.plusDays(7))) continue;
                week.add(c.getSourceUrl().substring(c.getSourceUrl().lastIndexOf('/') + 1).split("\\.")[0]);
                Const.prefs.putInteger("map_" + week.get(week.size() - 1), 100);
            }
            Const.prefs.putInteger(month, today.lengthOfMonth()).flush();
        });
        assertEquals(7, week.size());
        EventBus.getDefault().register(this);
        d.daily();
        Stage stage = get(d.list(), "stage");
        // After 3 s both badges turn active, the events go out and two gifts grow in, the week's on top.
        assertTrue(d.phone.until(() -> gifts(stage).size() == 2 && gifts(stage).get(1).getScaleX() == 1, 900));
        CalendarActors shown = d.month(ScreenManager.getInstance().getCurrentRealMonthId());
        assertEquals("new_ui/calendar/reward_active.png", get(shown.getMonthBadgeActor(), "badge"));
        assertEquals("new_ui/calendar/weekly_active_150.png", get(shown.getWeekBadgeActor(), "badge"));
        assertEquals(1, weeks);
        assertEquals(1, months);
        assertEquals(CMTools.testDevice ? 0 : 1, logged("logEvent week_completed"));
        assertEquals(CMTools.testDevice ? 0 : 1, logged("logEvent month_completed"));
        // The finished days show their thumbnails.
        for (CalendarDayActor day : d.days(shown)) {
            if (week.contains(day.getMapName())) assertTrue(d.phone.until(() -> day.getThumb() != null, 300));
        }

        // A long press or a drag on the gift gives nothing; a tap opens it, +7 for the week, then +30 for the month.
        int buckets = Const.prefs.getInteger("buckets", 0);
        GiftButton gift = gifts(stage).get(1);
        Vector2 at = Days.at(gift);
        d.phone.longPress(at.x, at.y);
        paced(d, 400);
        d.phone.drag(at.x, at.y, at.x + 200, at.y);
        paced(d, 400);
        assertEquals(buckets, Const.prefs.getInteger("buckets", 0));
        assertSame(stage, gift.getStage());
        d.tap(gift);
        assertTrue(d.phone.until(() -> Const.prefs.getInteger("buckets", 0) == buckets + 7, 600));
        d.tap(gifts(stage).get(0));
        assertTrue(d.phone.until(() -> Const.prefs.getInteger("buckets", 0) == buckets + 37, 600));
        assertTrue(gifts(stage).isEmpty());

        // Once each: the flags are stored, and the calendar opened again gives nothing more.
        assertTrue(Const.prefs.getBoolean(month + "week", false) && Const.prefs.getBoolean(month + "unlocked", false));
        d.phone.close();
        d = Days.start(null);
        EventBus.getDefault().register(this);
        d.daily().phone.frames(600);
        assertTrue(gifts(get(d.list(), "stage")).isEmpty());
        assertEquals(1, weeks);
        assertEquals(1, months);
        assertEquals(buckets + 37, Const.prefs.getInteger("buckets", 0));
        d.phone.close();
    }

    @Test
    public void aPushedRewardDialogIsBuiltOnTheRenderThread() {
        PhoneDriver phone = ShopTest.startApp(null);
        phone.back();
        phone.push("chain_reward", "1", "android_id", "friend-1");
        // A second with no frame drawn: nothing may build the dialog off the render thread.
        LockSupport.parkNanos(1_000_000_000L);
        assertNull(Assets.getRewardDialog());
        assertTrue(phone.until(() -> Assets.getRewardDialog() != null && Assets.getRewardDialog().getStage() == get(phone.screen(), "stage"), 60));
        phone.close();
    }

    private static List<GiftButton> gifts(Stage stage) {
        List<GiftButton> gifts = new ArrayList<>();
        for (Actor a : stage.getActors()) if (a instanceof GiftButton) gifts.add((GiftButton) a);
        return gifts;
    }

    private static long logged(String text) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.startsWith(text)).count();
    }

    /** Frames at a phone's pace, so a button's release takes its real 0.25 s. */
    private static void paced(Days d, int ms) {
        for (int t = 0; t < ms; t += 16) {
            d.phone.frames(1);
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
