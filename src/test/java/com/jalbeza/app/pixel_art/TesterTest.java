/*
 * Checks what a tester device (CMTools.testDevice set) gets in the daily calendar: a page for
 * every month of daily pictures, future days listed and unlockable, a button that completes the
 * shown month, and an icon in a picture that uncovers every cell. The Days helper drives the
 * phone, and get reads the private fields that the checks need. At the end the test builds
 * CalendarWindowNew directly from two made-up days and compares its month count with and without
 * the tester flag. It then puts back the ScreenManager month ids, because ScreenManager is a
 * single instance that later code reads again.
 */
package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.camocode.android.common.tools.CMTools;
import com.jalbeza.app.pixel_art.actors.CalendarActors;
import com.jalbeza.app.pixel_art.actors.CalendarDayActor;
import com.jalbeza.app.pixel_art.actors.CalendarWindowNew;
import com.jalbeza.app.pixel_art.actors.GiftButton;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.data.DownloadableContentData;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.screens.ColorPanel;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TesterTest {
    /**
     * The static flag outlives the test, so it is cleared after each run, failed ones included,
     * and later tests do not run as a tester.
     */
    @After
    public void notTester() {
        CMTools.testDevice = false;
    }

    @Test
    public void testerSeesFutureDaysAndMonthsCompletesMonthAndRevealsAll() {
        CMTools.testDevice = true;
        Days d = Days.start(null).daily();
        d.tap(get(get(d.list(), "giftWindow"), "gift"));

        // Every month of the daily pictures has its page, a future one too.
        Set<LocalDate> months = new TreeSet<>();
        // Each Daily picture is mapped to the first day of its month in the system zone, and the
        // TreeSet drops repeats. Pictures dated the 3rd and the 20th of one month therefore count
        // as one page.
        for (DownloadableContentData c : Assets.getTemplateList()) {
            if (c.getCategory().equals("Daily")) months.add(Instant.ofEpochMilli(c.getDate()).atZone(ZoneId.systemDefault()).toLocalDate().withDayOfMonth(1));
        }
        assertEquals(months.size(), d.months().size());

        // Future days are listed with their pictures; tomorrow's unlocks free on a tap.
        CalendarDayActor tomorrow = d.day(-1);
        // d.day(-1) is read as tomorrow here: before the tap it must already carry a template and
        // show the daily lock.
        assertNotNull(tomorrow.getTemplate());
        assertTrue(tomorrow.isShowDailyLock());
        d.tapDay(tomorrow);
        assertFalse(tomorrow.isShowDailyLock());

        // The complete-month button counts every day of the shown month and says what to do next.
        int real = ScreenManager.getInstance().getCurrentRealMonthId();
        // The real current month's page is shown first, so the completeMonthButton read next
        // belongs to that month.
        d.page(real);
        Actor complete = get(d.calendar(), "completeMonthButton");
        assertTrue(complete.isVisible());
        d.tap(complete);
        LocalDate today = LocalDate.now();
        // The count is stored under the English full month name followed by the year, and it must
        // equal the month's length, for example 30 for a 30-day month.
        assertEquals(today.lengthOfMonth(), Const.prefs.getInteger(today.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + today.getYear()));
        Stage stage = get(d.list(), "stage");
        assertNotNull(Days.find(stage.getRoot(), a -> a instanceof Label && "Start some picture and go back".contentEquals(((Label) a).getText())));

        // In a picture the tester's icon reveals every cell, and a second tap covers them again.
        d.tapDay(d.day(0));
        assertTrue(d.phone.until(() -> d.phone.screen() instanceof PlayScreen, 600));
        d.settle();
        ColorPanel panel = get(d.play(), "colorPanel");
        TiledMapTileLayer colour = get(d.play(), "colorLayer");
        // Covered cells are the non-null cells of colorLayer. Revealing must bring the count to 0,
        // and the second tap must restore exactly the count from before.
        int covered = covered(colour);
        assertTrue(covered > 0);
        // The reveal icon is taken to be the first ImageButton under the colour panel's stage
        // root.
        Actor reveal = Days.find(panel.stage.getRoot(), a -> a instanceof ImageButton);
        d.tap(reveal);
        assertEquals(0, covered(colour));
        d.tap(reveal);
        assertEquals(covered, covered(colour));

        // Back from the picture, the completed month's badge turns active and its gift appears.
        d.phone.back();
        d.settle();
        CalendarActors month = d.month(real);
        Stage list = get(d.list(), "stage");
        // The gift can appear some time after going back, so it is polled for up to 900 rather
        // than checked once.
        assertTrue(d.phone.until(() -> Days.find(list.getRoot(), a -> a instanceof GiftButton) != null, 900));
        assertEquals("new_ui/calendar/reward_active.png", get(month.getMonthBadgeActor(), "badge"));

        // The rule behind the pages, on days from 40 days ago to 40 days ahead: the future month's page is a tester's.
        LinkedList<DownloadableContentData> days = new LinkedList<>();
        // Two days are built, 40 days back and 40 days ahead of now. The same URL fills both of
        // the first two constructor arguments.
        for (int ahead : new int[] {-40, 40}) {
            String url = "https://content.example/pictures/day" + ahead + ".png";
            days.add(new DownloadableContentData(url, url, "Daily", "k" + ahead, "daily", 1, false, false, false, false,
                System.currentTimeMillis() + ahead * 86400000L, 0, 0, false, null));
        }
        ScreenManager screens = ScreenManager.getInstance();
        int shown = screens.getCurrentMonthId();
        // Both builds start from a current month id of -1. As a tester, the past and future months
        // each get a page (2); otherwise only the past one does (1).
        for (boolean tester : new boolean[] {true, false}) {
            CMTools.testDevice = tester;
            screens.setCurrentMonthId(-1);
            assertEquals(tester ? 2 : 1, ((List<?>) get(new CalendarWindowNew(days, null, day -> { }), "months")).size());
        }
        // Both ids go back to the values read earlier, because the builds above and the calendar
        // pages ran against this one shared ScreenManager.
        screens.setCurrentMonthId(shown);
        screens.setCurrentRealMonthId(real);
        d.phone.close();
    }

    /**
     * Scans every row and column and counts the cells that are set. A fully covered 16x16 layer
     * gives 256, and an uncovered one gives 0.
     */
    private static int covered(TiledMapTileLayer layer) {
        int n = 0;
        for (int y = 0; y < layer.getHeight(); y++) for (int x = 0; x < layer.getWidth(); x++) if (layer.getCell(x, y) != null) n++;
        return n;
    }
}
