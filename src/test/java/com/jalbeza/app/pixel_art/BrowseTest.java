package com.jalbeza.app.pixel_art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.jalbeza.app.pixel_art.actors.PagedScrollPane;
import com.jalbeza.app.pixel_art.actors.TipActor;
import com.jalbeza.app.pixel_art.data.TipsData;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.screens.ColorPanel;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.jalbeza.app.pixel_art.actors.ChooseDialog;
import com.jalbeza.app.pixel_art.data.CustomTemplateButton;
import com.jalbeza.app.pixel_art.data.DownloadableContentData;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import com.jalbeza.app.pixel_art.screens.ChooseMap;
import gameserver.GameServer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** The game's prefs file on the Android side; written before a start, it is what an earlier run left. */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pixelcoloring-prefs", Context.MODE_PRIVATE);
    }

    /** Const.prefs is made once per JVM: point it at this test's fresh prefs file, as a new process would read it. */
    static void freshPrefs() {
        GameServer.start();
        if (Gdx.app != null) {
            set(Const.prefs, "sharedPrefs", prefs());
            set(Const.prefs, "editor", null);
        }
    }

    /** Starts the app from the intent (null: the launcher icon) and steps it until the list shows, its offer closed. */
    static PhoneDriver list(Intent intent) {
        freshPrefs();
        PhoneDriver phone = PhoneDriver.start(intent);
        phone.settle();
        assertTrue(phone.screen() instanceof ChooseMap);
        if (((Actor) get(phone.screen(), "subscriptionView")).getStage() != null) phone.back().frames(10);
        return phone;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            return (T) field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field field(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // the superclass may hold it
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** A tap on the centre of an actor, in screen pixels. */
    static void tap(PhoneDriver phone, Actor a) {
        Vector2 v = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
        phone.tap(v.x, v.y);
    }

    /** A field of the list screen showing now. */
    static <T> T ui(PhoneDriver phone, String name) {
        @SuppressWarnings("unchecked") T t = (T) get(phone.screen(), name);
        return t;
    }

    /** The pictures of a table of the list, in cell order. */
    static List<String> maps(Table table) {
        List<String> maps = new ArrayList<>();
        for (Actor cell : table.getChildren()) {
            String url = ((DownloadableContentData) get(cell, "template")).getSourceUrl();
            maps.add(url.substring(url.lastIndexOf('/') + 1).split("\\.")[0]);
        }
        return maps;
    }

    /** The thumbnail of a picture in a table of the list. */
    static CustomTemplateButton thumb(Table table, String map) {
        return (CustomTemplateButton) get(table.getChildren().get(maps(table).indexOf(map)), "imageButton");
    }

    /** The log lines of a tag so far. */
    static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    /** A tap on a picture of a table of the list once its thumbnail shows (until then its loading spinner lies over it). */
    static void tapThumb(PhoneDriver phone, Table table, String map) {
        CustomTemplateButton thumb = thumb(table, map);
        assertTrue(map, phone.until(() -> thumb.getThumb() != null, 1000));
        tap(phone, thumb);
    }

    /** A picture of a table of the list opened with a tap; steps until PlayScreen shows it. */
    static PlayScreen open(PhoneDriver phone, Table table, String map) {
        tapThumb(phone, table, map);
        assertTrue(map, phone.until(() -> phone.screen() instanceof PlayScreen, 900));
        phone.frames(30);
        return (PlayScreen) phone.screen();
    }

    /** The centre of a cell of the picture, in screen pixels. */
    static Vector2 cell(PlayScreen play, int x, int y) {
        int size = (Integer) get(play, "tilePixelWidth");
        Vector3 v = ((OrthographicCamera) get(play, "camera")).project(new Vector3((x + 0.5f) * size, (y + 0.5f) * size, 0));
        return new Vector2(v.x, PhoneDriver.HEIGHT - v.y);
    }

    /** Paints the cell of the chosen colour nearest the picture's middle, as a finger would (the first tap zooms in). */
    static int[] paint(PhoneDriver phone, PlayScreen play) {
        TiledMapTileLayer colour = (TiledMapTileLayer) get(play, "colorLayer"), pattern = (TiledMapTileLayer) get(play, "patternLayer");
        int id = ((ColorPanel) get(play, "colorPanel")).getId(), w = pattern.getWidth(), h = pattern.getHeight();
        int[] best = null;
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                if (colour.getCell(x, y) != null && pattern.getCell(x, y).getTile().getId() == id
                        && (best == null || Math.abs(x - w / 2) + Math.abs(y - h / 2) < Math.abs(best[0] - w / 2) + Math.abs(best[1] - h / 2)))
                    best = new int[] {x, y};
        for (int i = 0; i < 2 && colour.getCell(best[0], best[1]) != null; i++) {
            Vector2 v = cell(play, best[0], best[1]);
            phone.tap(v.x, v.y);
            phone.frames(60);
        }
        assertEquals(null, colour.getCell(best[0], best[1]));
        return best;
    }

    /** Back from a picture: steps until the list shows again. */
    static ChooseMap leave(PhoneDriver phone) {
        phone.back();
        phone.settle();
        assertTrue(phone.screen() instanceof ChooseMap);
        return (ChooseMap) phone.screen();
    }

    static boolean onScreen(Actor a) {
        Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        v = a.getStage().stageToScreenCoordinates(v);
        return v.x > 0 && v.x < PhoneDriver.WIDTH && v.y > 100 && v.y < 1150;
    }

    @Test
    public void tabsAndCategoriesPageTheListWithItsBadgesAndComeBackAfterAPicture() {
        PhoneDriver phone = list(null);
        ScreenManager manager = ScreenManager.getInstance();
        String[] tabs = {"daily", "myWorks", "searchItem", "all"};
        for (int page : new int[] {1, 2, 3, 0}) {
            tap(phone, ui(phone, tabs[(page + 3) % 4]));
            phone.frames(30);
            assertEquals(page, manager.getCurrentBottomTab());
            assertEquals(page, ((PagedScrollPane) ui(phone, "rootPagedScrollPane")).getActivePageId());
        }
        tap(phone, ui(phone, "easyButton"));
        phone.frames(30);
        assertEquals(1, manager.getCurrentCategory());
        assertEquals(1, ((PagedScrollPane) ui(phone, "paintingsPagedScrollPane")).getActivePageId());

        // Prices and locks by type, as the remote settings set them; "new" on pictures not yet downloaded; VIP by category.
        CustomTemplateButton house = thumb(ui(phone, "easyTable"), "house"), car = thumb(ui(phone, "carsTable"), "car");
        assertTrue(house.getIsLocked() && car.getIsLocked());
        assertEquals(String.valueOf(prefs().getInt("unlock_value_easy", -1)), get(house, "text"));
        assertEquals(String.valueOf(prefs().getInt("unlock_value_advanced", -1)), get(car, "text"));
        assertFalse(thumb(ui(phone, "easyTable"), "rainbow").getIsLocked());
        assertEquals(true, get(thumb(ui(phone, "newTable"), "heart"), "isNew"));
        assertEquals(true, get(thumb(ui(phone, "catsTable"), "cat"), "showVip"));
        assertEquals(false, get(house, "showVip"));

        // The category strip scrolls to Christmas; its tree opens and Back brings the same tab and category back.
        // The strip lies above the band onScreen covers: its button shows once its middle is within the width.
        Actor christmas = ui(phone, "christmasButton");
        for (int i = 0; i < 10; i++) {
            float x = christmas.localToStageCoordinates(new Vector2(christmas.getWidth() / 2, 0)).x;
            if (x > 0 && x < 720) break;
            phone.drag(x > 360 ? 500 : 200, 59, x > 360 ? 250 : 450, 59).frames(60);
        }
        tap(phone, christmas);
        phone.frames(30);
        assertEquals(7, manager.getCurrentCategory());
        open(phone, ui(phone, "christmasTable"), "tree");
        ChooseMap again = leave(phone);
        assertEquals(0, manager.getCurrentBottomTab());
        assertEquals(7, ((PagedScrollPane) get(again, "paintingsPagedScrollPane")).getActivePageId());
        assertSame(get(again, "christmasButton"), get(again, "activeTopItem"));

        // Back asks before quitting; No stays on the list.
        phone.back();
        ChooseDialog dialog = ui(phone, "chooseDialog");
        assertEquals("Are you sure you want to quit?", get(dialog, "text"));
        tap(phone, ((Table) get(dialog, "buttonsTable")).getChildren().get(1));
        phone.frames(30);
        assertNull(dialog.getStage());
        assertFalse(phone.finished());
        phone.close();
    }

    @Test
    public void backWithNothingOpenThenYesQuits() {
        PhoneDriver phone = list(null);
        phone.back();
        ChooseDialog dialog = ui(phone, "chooseDialog");
        tap(phone, ((Table) get(dialog, "buttonsTable")).getChildren().get(0));
        assertTrue(phone.until(phone::finished, 60));
        phone.close();
    }

    @Test
    public void myWorksListsSavedPicturesNewestFirstAndReopensThemWhereLeft() {
        // Eight works an earlier run left (saved later than the ones made below), and their progress.
        List<String> earlier = new ArrayList<>();
        for (int day = 23; day <= 30; day++) {
            String map = "daily_202611" + day;
            FileHandle tmx = external(map + ".tmx");
            tmx.writeString("<map/>", false);
            tmx.file().setLastModified(System.currentTimeMillis() + 86400000L * day);
            prefs().edit().putInt("map_" + map, day).commit();
            earlier.add(0, map);
        }
        PhoneDriver phone = list(null);
        PlayScreen heart = open(phone, ui(phone, "newTable"), "heart");
        int[] painted = paint(phone, heart);
        leave(phone);
        phone.until(() -> false, 90); // a second later, so the next save is newer
        paint(phone, open(phone, ui(phone, "newTable"), "tree"));
        leave(phone);

        tap(phone, ui(phone, "myWorks"));
        phone.frames(30);
        Table works = ui(phone, "myWorksTable");
        List<String> expected = new ArrayList<>(earlier);
        expected.add("tree");
        expected.add("heart");
        assertEquals(expected, maps(works));
        assertEquals(prefs().getInt("map_heart", -1) + "%", get(thumb(works, "heart"), "text"));
        assertEquals("23%", get(thumb(works, "daily_20261123"), "text"));

        // The last row is scrolled to and opened; the picture shows the cell painted before.
        for (int i = 0; i < 5 && !onScreen(thumb(works, "heart")); i++) phone.drag(360, 900, 360, 300).frames(60);
        PlayScreen again = open(phone, works, "heart");
        assertNull(((TiledMapTileLayer) get(again, "colorLayer")).getCell(painted[0], painted[1]));
        assertEquals("its category, not the tree's, counts at its finish", "Hearts", ScreenManager.getInstance().getCategory());

        // Back: the same tab at the same scroll place, the picture under the finger again.
        ChooseMap list = leave(phone);
        assertEquals(2, ((PagedScrollPane) get(list, "rootPagedScrollPane")).getActivePageId());
        assertTrue(((ScrollPane) get(list, "myWorksScroll")).getScrollY() > 0);
        assertTrue(onScreen(thumb((Table) get(list, "myWorksTable"), "heart")));
        phone.close();
    }

    @Test
    public void tipsCycleAndATapGoesToThePageTheTipNamesAndIsLogged() {
        PhoneDriver phone = list(null);
        TipActor tip = find(((Stage) ui(phone, "stage")).getRoot(), TipActor.class);
        TipsData data = (TipsData) get(tip, "tipsData");
        Actor button = (Actor) get(tip, "image");
        for (int i = 0; i < data.getTips().length; i++) {
            String text = data.getTips()[i], page = data.getTips_clik()[i];
            for (int f = 0; f < 1200 && !(text.equals(get(tip, "stringToDraw")) && button.isVisible()); f++) phone.frames(1);
            assertEquals(text, get(tip, "stringToDraw"));
            tap(phone, button);
            phone.frames(30);
            assertTrue(page, logs("FirebaseAnalytics").contains("logEvent hint_click_" + page + " Bundle[{content=click}]"));
            int tab = Arrays.asList("", "daily", "my_works", "search").indexOf(page);
            assertEquals(page, Math.max(tab, 0), ScreenManager.getInstance().getCurrentBottomTab());
            assertEquals(page.equals("premium"), ((Actor) ui(phone, "subscriptionView")).getStage() != null);
            if (page.equals("premium")) phone.back();
            tap(phone, ui(phone, "all"));
        }
        phone.close();
    }

    @SuppressWarnings("unchecked")
    static <T> T find(Group group, Class<T> type) {
        for (Actor a : group.getChildren()) {
            if (type.isInstance(a)) return (T) a;
            if (a instanceof Group) {
                T t = find((Group) a, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static FileHandle external(String file) {
        return new FileHandle(new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
            "Android/data/com.smoothbytes.app.coloring.pages.pixel/files/" + file));
    }
}
