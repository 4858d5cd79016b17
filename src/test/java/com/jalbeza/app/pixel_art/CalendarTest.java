package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalbeza.app.pixel_art.actors.ActorButton;
import com.jalbeza.app.pixel_art.actors.CalendarActors;
import com.jalbeza.app.pixel_art.actors.CalendarDayActor;
import com.jalbeza.app.pixel_art.actors.CalendarInfoDialog;
import com.jalbeza.app.pixel_art.actors.DiamondsActor;
import com.jalbeza.app.pixel_art.data.GsonData;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.screens.ChooseMap;
import com.jalbeza.app.pixel_art.screens.ColorPanel;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import com.jalbeza.app.pixel_art.screens.PurchaseScreen;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Test
    public void dailyTabShowsMonthsAndUnlocksOpensDays() {
        Days d = Days.start(() -> Const.prefs.putInteger("diamonds", 1).flush()).daily();
        // The real month's page shows: older days diamond-locked, the last seven free-locked, later ones grey.
        assertEquals(ScreenManager.getInstance().getCurrentRealMonthId(), ScreenManager.getInstance().getCurrentMonthId());
        CalendarActors month = d.month(ScreenManager.getInstance().getCurrentMonthId());
        assertEquals(LocalDate.now().withDayOfMonth(1), LocalDate.of((Integer) get(month, "currentYear"), (Integer) get(month, "currentMonth") + 1, 1));
        assertSame(month, ((Container<?>) get(d.calendar(), "calendarActorsContainer")).getActor());
        for (CalendarDayActor day : d.days(month)) {
            long ago = d.daysAgo(day);
            assertEquals("template of day " + ago + " ago", ago >= 0, day.getTemplate() != null);
            assertEquals(ago >= 0 && ago < 7, day.isShowDailyLock());
            assertEquals(ago >= 7, day.isShowDailyDiamondLock());
        }

        // Today's gift unlocks today's picture.
        CalendarDayActor today = d.day(0);
        assertSame(today, ScreenManager.getInstance().getGiftPicture());
        Actor giftWindow = get(d.list(), "giftWindow");
        assertTrue(giftWindow.isVisible() && giftWindow.getStage() != null);
        d.tap(get(giftWindow, "gift"));
        d.phone.frames(40);
        assertNull(giftWindow.getStage());
        assertNull(ScreenManager.getInstance().getGiftPicture());
        assertFalse(today.isShowDailyLock());
        assertTrue(GsonData.getInstance().getUnlockedPicturesList().contains(today.getMapName()));
        assertTrue(Const.prefs.getBoolean(today.getMapName(), false));

        // A free-locked day unlocks on a tap; the launcher stores its daily flag.
        CalendarDayActor free = d.nearest(CalendarDayActor::isShowDailyLock);
        d.tapDay(free);
        assertFalse(free.isShowDailyLock());
        assertTrue(Const.prefs.getBoolean("daily_" + free.getTemplate().getKey(), false));

        // A diamond-locked day asks "Use 1 diamond?"; Yes spends it and unlocks the day.
        CalendarDayActor paid = d.nearest(CalendarDayActor::isShowDailyDiamondLock);
        d.tapDay(paid);
        Group dialog = get(d.list(), "chooseDialog");
        assertNotNull(dialog.getStage());
        assertNotNull(Days.find(dialog, a -> a instanceof Label && "Use 1 diamond?".contentEquals(((Label) a).getText())));
        d.tap(Days.find(dialog, a -> a instanceof ActorButton));
        d.phone.frames(20);
        assertFalse(paid.isShowDailyDiamondLock());
        assertEquals(0, ((DiamondsActor) get(d.list(), "diamondsActor")).getDiamonds());
        assertEquals(0, Const.prefs.getInteger("diamonds"));
        assertNull(dialog.getStage());

        // The info dialog closes with OK and with a tap beside it.
        d.page(ScreenManager.getInstance().getCurrentRealMonthId());
        for (int i = 0; i < 2; i++) {
            d.tap(get(d.calendar(), "infoButton"));
            CalendarInfoDialog info = get(d.calendar(), "infoDialog");
            assertNotNull(info.getStage());
            if (i == 0) d.tap(Days.find(info, a -> a instanceof ActorButton));
            else d.phone.tap(360, 60);
            d.phone.frames(5);
            assertNull(info.getStage());
        }

        // Dragging snaps page by page; the catalogue's days reach back 24 days, so a month before this one shows
        // unless today is the 25th or later.
        List<CalendarActors> months = d.months();
        assertEquals(LocalDate.now().minusDays(24).getMonth() == LocalDate.now().getMonth() ? 1 : 2, months.size());
        for (int id : new int[] {0, months.size() - 1}) {
            d.page(id);
            assertSame(months.get(id), ((Container<?>) get(d.calendar(), "calendarActorsContainer")).getActor());
        }

        // A day after today is grey and does nothing (none after the month's last day).
        if (LocalDate.now().plusDays(1).getMonth() == LocalDate.now().getMonth()) {
            CalendarDayActor tomorrow = d.day(-1);
            assertNull(tomorrow.getTemplate());
            d.tapDay(tomorrow);
            assertSame(d.list(), d.phone.screen());
            assertNull(((Actor) get(d.list(), "chooseDialog")).getStage());
        }

        // An unlocked day opens its picture; a cell painted, back on the calendar it shows its progress ring.
        d.tapDay(today);
        assertTrue(d.phone.until(() -> d.phone.screen() instanceof PlayScreen, 600));
        assertEquals(today.getMapName(), ScreenManager.getInstance().getPaintingsData());
        assertEquals(1, d.settle().paint(1));
        d.phone.back();
        d.settle();
        assertTrue(d.phone.screen() instanceof ChooseMap);
        CalendarDayActor reopened = d.day(0);
        assertTrue(Const.prefs.getInteger("map_" + reopened.getMapName()) > 0);
        assertTrue((Boolean) get(reopened, "showProgress"));

        // With no diamonds left a diamond-locked day opens the shop.
        d.tapDay(d.nearest(CalendarDayActor::isShowDailyDiamondLock));
        assertTrue(d.phone.until(() -> d.phone.screen() instanceof PurchaseScreen, 300));
        d.phone.close();
    }

    /** The app started as a phone would; the game lists the server's catalogue as edited here, after the splash stored it. */
    private static PhoneDriver withCatalogue(Consumer<JsonObject> edit) {
        BrowseTest.freshPrefs();
        PhoneDriver.reset();
        PhoneDriver phone = new PhoneDriver().launch(null);
        JsonObject catalogue = JsonParser.parseString(BrowseTest.prefs().getString("json_list_preference", "")).getAsJsonObject();
        edit.accept(catalogue);
        BrowseTest.prefs().edit().putString("json_list_preference", catalogue.toString()).commit();
        phone.enterGame().until(() -> phone.screen() instanceof ChooseMap, 600);
        if (((Actor) BrowseTest.ui(phone, "subscriptionView")).getStage() != null) phone.back().frames(10);
        BrowseTest.tap(phone, BrowseTest.ui(phone, "daily"));
        phone.frames(20);
        return phone;
    }

    @Test
    public void withNoDailyPicturesTheDailyTabOpensWithNoMonth() {
        PhoneDriver phone = withCatalogue(c -> c.entrySet().removeIf(e -> "Daily".equals(e.getValue().getAsJsonObject().get("category").getAsString())));
        Group calendar = BrowseTest.ui(phone, "calendarWindow");
        assertTrue(((List<?>) get(calendar, "months")).isEmpty());
        assertNull(((Container<?>) get(calendar, "calendarActorsContainer")).getActor());
        phone.close();
    }

    @Test
    public void anEarlierMonthWithEveryDayFinishedUnlocksItsReward() {
        // One daily picture is from last February, every day of which is finished; its page was the one shown last.
        YearMonth february = YearMonth.now().minusYears(1).withMonth(2);
        String month = "February" + february.getYear();
        PhoneDriver phone = withCatalogue(c -> {
            c.entrySet().stream().map(e -> e.getValue().getAsJsonObject()).filter(o -> "Daily".equals(o.get("category").getAsString()))
                .findFirst().get().addProperty("date", february.atDay(10).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            BrowseTest.prefs().edit().putInt(month, february.lengthOfMonth()).commit();
            ScreenManager.getInstance().setCurrentMonthId(0);
        });
        assertTrue(BrowseTest.prefs().getBoolean(month + "unlocked", false));
        phone.close();
    }
}

/** The app from its start on the phone driver, its list and Daily calendar, with reflection into the game's fields. */
final class Days {
    final PhoneDriver phone;

    private Days(PhoneDriver phone) {
        this.phone = phone;
    }

    /** Starts the app from the launcher; setup runs on the game's prefs before the list is built; Back closes the offer. */
    static Days start(Runnable setup) {
        Days d = new Days(PhoneDriver.start(null));
        if (setup != null) setup.run();
        d.settle();
        if (find(((Stage) get(d.list(), "stage")).getRoot(), a -> a.getClass().getSimpleName().equals("SubscriptionView")) != null) {
            d.phone.back();
        }
        return d.settle();
    }

    /** Steps frames until no loading screen shows and one Screen has shown for 30 frames. */
    Days settle() {
        phone.settle();
        return this;
    }

    /** The Daily tab. */
    Days daily() {
        tap(get(list(), "daily"));
        phone.frames(20);
        return this;
    }

    ChooseMap list() {
        return (ChooseMap) phone.screen();
    }

    Group calendar() {
        return get(list(), "calendarWindow");
    }

    CalendarActors month(int id) {
        return (CalendarActors) ((List<?>) get(calendar(), "months")).get(id);
    }

    /** The month's day cells, grey ones included. */
    List<CalendarDayActor> days(CalendarActors month) {
        List<CalendarDayActor> days = new ArrayList<>();
        for (Actor a : ((Table) get(month, "tabMonthDays")).getChildren()) {
            Actor cell = ((Container<?>) a).getActor();
            if (cell instanceof CalendarDayActor) days.add((CalendarDayActor) cell);
        }
        return days;
    }

    LocalDate date(CalendarDayActor day) {
        CalendarActors month = (CalendarActors) day.getParent().getParent().getParent().getParent();
        return LocalDate.of((Integer) get(month, "currentYear"), (Integer) get(month, "currentMonth") + 1,
            Integer.parseInt(((Label) get(day, "dayLabel")).getText().toString()));
    }

    long daysAgo(CalendarDayActor day) {
        return ChronoUnit.DAYS.between(date(day), LocalDate.now());
    }

    /** The cell of the day so many days ago, on whichever month page holds it. */
    CalendarDayActor day(long ago) {
        for (CalendarActors m : months()) for (CalendarDayActor day : days(m)) if (daysAgo(day) == ago) return day;
        throw new AssertionError("no day " + ago + " days ago");
    }

    /** The most recent day before today that matches. */
    CalendarDayActor nearest(Predicate<CalendarDayActor> match) {
        List<CalendarDayActor> all = new ArrayList<>();
        for (CalendarActors m : months()) for (CalendarDayActor day : days(m)) if (daysAgo(day) > 0 && match.test(day)) all.add(day);
        return all.stream().min(Comparator.comparingLong(this::daysAgo)).orElseThrow();
    }

    @SuppressWarnings("unchecked")
    List<CalendarActors> months() {
        return (List<CalendarActors>) get(calendar(), "months");
    }

    /** Drags the calendar across the screen, as a finger would, until page id shows (a drag that far may reach
     *  the first or last page). */
    Days page(int id) {
        for (int i = 0; i < 5 && ScreenManager.getInstance().getCurrentMonthId() != id; i++) {
            if (ScreenManager.getInstance().getCurrentMonthId() > id) phone.drag(60, 400, 660, 400);
            else phone.drag(660, 400, 60, 400);
            phone.frames(10);
        }
        assertEquals(id, ScreenManager.getInstance().getCurrentMonthId());
        return this;
    }

    /** Shows the day's month, then taps the day. */
    Days tapDay(CalendarDayActor day) {
        page(months().indexOf(day.getParent().getParent().getParent().getParent()));
        return tap(day);
    }

    PlayScreen play() {
        return (PlayScreen) phone.screen();
    }

    /** Taps up to n unpainted cells of the colour the panel has chosen; the cells painted. A cell off the middle of
     *  the screen is reached as a player does: the overview button, then a tap on the cell zooms in on it. */
    int paint(int n) {
        TiledMapTileLayer pattern = get(play(), "patternLayer"), colour = get(play(), "colorLayer");
        ColorPanel panel = get(play(), "colorPanel");
        int id = panel.getId(), painted = 0;
        for (int y = 0; y < pattern.getHeight() && painted < n; y++) {
            for (int x = 0; x < pattern.getWidth() && painted < n; x++) {
                if (colour.getCell(x, y) == null || pattern.getCell(x, y).getTile().getId() != id) continue;
                Vector3 v = cell(x, y);
                if (!play().isFull && (v.x < 80 || v.x > 640 || v.y < 250 || v.y > 900)) tap(get(panel, "fullScreen")).phone.frames(10);
                if (play().isFull) phone.tap(cell(x, y).x, cell(x, y).y).frames(40);
                phone.tap(cell(x, y).x, cell(x, y).y);
                if (colour.getCell(x, y) == null) painted++;
            }
        }
        return painted;
    }

    /** The centre of cell (x, y) of the picture on the screen, y down, as the camera shows it now. */
    Vector3 cell(int x, int y) {
        TiledMapTileLayer pattern = get(play(), "patternLayer");
        Vector3 v = ((OrthographicCamera) get(play(), "camera")).project(
            new Vector3((x + 0.5f) * pattern.getTileWidth(), (y + 0.5f) * pattern.getTileHeight(), 0));
        return v.set(v.x, Gdx.graphics.getHeight() - 1 - v.y, 0);
    }

    /** A tap on the centre of an actor on its stage, then 40 frames (buttons act after their 0.25 s release). */
    Days tap(Actor a) {
        Vector2 v = at(a);
        phone.tap(v.x, v.y);
        phone.frames(40);
        return this;
    }

    static Vector2 at(Actor a) {
        return a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
    }

    /** The first actor under root, depth first, that matches. */
    static Actor find(Actor root, Predicate<Actor> match) {
        if (match.test(root)) return root;
        if (root instanceof Group) {
            for (Actor child : ((Group) root).getChildren()) {
                Actor found = find(child, match);
                if (found != null) return found;
            }
        }
        return null;
    }
}
