/*
 * Drives the whole app under Robolectric through a PhoneDriver to check how pictures open from the
 * list. It covers downloading and opening a free picture, resuming its saved progress, and falling
 * back to the list when a download fails, a working copy is broken or a picture has too many
 * colours. The static helpers are shared with PictureRulesTest: openList starts the app and
 * dismisses the subscription offer, thumb finds a thumbnail by its source URL, open taps it and
 * waits for PlayScreen, and cell and tapCell turn map cells into screen taps through the play
 * camera. Game fields are read and written by name through BrowseTest's get and set. Results are
 * checked in files under the external root directory and in Const.prefs.
 */
package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.set;
import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static org.junit.Assert.*;

import android.content.Intent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.jalbeza.app.pixel_art.assets.Paths;
import com.jalbeza.app.pixel_art.data.CustomTemplateButton;
import com.jalbeza.app.pixel_art.data.DownloadableContentData;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import com.jalbeza.app.pixel_art.screen.Screen;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.screens.ChooseMap;
import com.jalbeza.app.pixel_art.screens.ColorPanel;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenPictureTest {
    /** The app started on the picture list, its subscription offer closed. Const.prefs, made once per JVM, is first
     *  pointed at this test's fresh SharedPreferences (the file the Android side writes). */
    static PhoneDriver openList() {
        return openList(null);
    }

    /**
     * A null intent gives a plain launch. The 30 frames after ChooseMap appears let the list build
     * before subscriptionView is read.
     */
    static PhoneDriver openList(Intent intent) {
        PhoneDriver phone = PhoneDriver.start(intent);
        phone.until(() -> phone.screen() instanceof ChooseMap, 3000);
        phone.frames(30);
        Actor offer = (Actor) get(phone.screen(), "subscriptionView");
        // The offer may already be off its stage, so the close button is tapped only while it
        // shows.
        if (offer.getStage() != null) phone.tap(65, 114).frames(30); // its close button
        // If the close tap misses, the test fails here rather than at a later tap that lands on
        // the offer.
        assertNull(offer.getStage());
        return phone;
    }

    /** Frames at a phone's pace, for what the game times in real time (libGDX Timer, button taps). */
    static PhoneDriver paced(PhoneDriver phone, int frames) {
        // Each frame is followed by a 16 ms sleep, about 60 frames a second, so 30 frames take at
        // least about half a second of wall time.
        for (int i = 0; i < frames; i++) {
            phone.frames(1);
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps stepping, so the caller still sees the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
        return phone;
    }

    static FileHandle file(String path) {
        // Paths are relative to the app's root, so "download/heart.png" names the downloaded copy
        // and "heart.tmx" the working copy.
        return Gdx.files.external(Paths.RootDirectory + path);
    }

    /** The centre of an actor in screen pixels, y down. */
    static Vector2 centre(Actor a) {
        // The local centre is first taken to stage coordinates, then to y-down screen pixels. The
        // actor must be on a stage, or getStage() returns null here.
        Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        return a.getStage().stageToScreenCoordinates(v);
    }

    static void tap(PhoneDriver phone, Actor a) {
        Vector2 v = centre(a);
        phone.tap(v.x, v.y);
    }

    /** The thumbnail of a picture in one of the list's tables (e.g. "newTable"). */
    static CustomTemplateButton thumb(ChooseMap list, String table, String map) {
        // Matching on "/" plus the name and ".png" keeps "heart" from matching a URL such as
        // ".../sweetheart.png".
        for (Actor a : ((Table) get(list, table)).getChildren()) {
            if (((DownloadableContentData) get(a, "template")).getSourceUrl().endsWith("/" + map + ".png"))
                return (CustomTemplateButton) get(a, "imageButton");
        }
        throw new IllegalArgumentException(map);
    }

    /** Taps a picture of the New page and waits for PlayScreen to show it. */
    static PlayScreen open(PhoneDriver phone, String map) {
        tapThumb(phone, thumb((ChooseMap) phone.screen(), "newTable", map));
        phone.until(() -> phone.screen() instanceof PlayScreen, 3000);
        phone.frames(30);
        // The result of until is not asserted, so if PlayScreen never shows, this cast fails
        // instead.
        return (PlayScreen) phone.screen();
    }

    /** A tap on a thumbnail once it shows (until then its loading spinner lies over it). */
    static void tapThumb(PhoneDriver phone, CustomTemplateButton thumb) {
        // A tap before the thumbnail loads would land on the spinner, so a missing thumbnail fails
        // the test.
        assertTrue(phone.until(() -> thumb.getThumb() != null, 1000));
        tap(phone, thumb);
    }

    /** The centre of map cell (x, y) in screen pixels, y down. */
    static Vector2 cell(PlayScreen play, int x, int y) {
        int size = (Integer) get(play, "tilePixelWidth");
        // Aims at the cell's centre in world units. For example, with a tilePixelWidth of 64, cell
        // (1, 8) is at (96, 544) before projection.
        Vector3 v = ((OrthographicCamera) get(play, "camera")).project(new Vector3((x + 0.5f) * size, (y + 0.5f) * size, 0));
        // project returns y-up screen coordinates, and taps take y-down, so y is flipped against
        // the screen height.
        return new Vector2(v.x, PhoneDriver.HEIGHT - v.y);
    }

    /** A tap on map cell (x, y) as it shows now. */
    static void tapCell(PhoneDriver phone, PlayScreen play, int x, int y) {
        Vector2 v = cell(play, x, y);
        phone.tap(v.x, v.y);
        phone.frames(30);
    }

    static ColorPanel panel(PlayScreen play) {
        return (ColorPanel) get(play, "colorPanel");
    }

    static boolean painted(PlayScreen play, int x, int y) {
        // Painting removes the colour-layer cell, so a null cell means painted and an unpainted
        // cell still has one.
        return ((TiledMapTileLayer) get(play, "colorLayer")).getCell(x, y) == null;
    }

    @Test
    public void aFreePictureDownloadsOpensAndLaterResumesWhereItWasLeft() {
        PhoneDriver phone = openList();
        PlayScreen play = open(phone, "heart");

        assertTrue(file("download/heart.png").exists());
        // The downloaded map refers to the letter tileset litery_48.png.
        assertTrue(file("download/heart.tmx").readString().contains("litery_48.png"));
        assertEquals("heart", Const.prefs.getString("map_name"));
        assertTrue(play.isNewGame);
        assertTrue("it opens in the overview", play.isFull);
        // Three swatches, with colour 1 chosen first.
        assertEquals(3, ((List<?>) get(panel(play), "crossActorList")).size());
        assertEquals(1, panel(play).getCurrentActor().getId());

        // In the overview a tap only zooms, so the second tap is the one that paints with the
        // current colour.
        tapCell(phone, play, 8, 8); // the overview zooms in
        tapCell(phone, play, 1, 8); // a cell of colour 1
        assertTrue(painted(play, 1, 8));
        phone.back();
        assertTrue(phone.until(() -> phone.screen() instanceof ChooseMap, 3000));
        // Leaving the picture saves its working copy at the root, beside the download folder.
        assertTrue(file("heart.tmx").exists());

        play = open(phone, "heart");
        assertFalse(play.isNewGame);
        assertTrue(painted(play, 1, 8));
        assertFalse(painted(play, 0, 8));
        // doneCells keeps the painted cells in the order they were painted.
        assertEquals(List.of(new Vector2(1, 8)), get(play, "doneCells"));

        // A picture downloaded next starts with no painting order (not the heart's).
        phone.back();
        assertTrue(phone.until(() -> phone.screen() instanceof ChooseMap, 3000));
        assertEquals(List.of(), get(open(phone, "tree"), "doneCells"));
        phone.back();
        assertTrue(phone.until(() -> phone.screen() instanceof ChooseMap, 3000));

        // A broken working copy is told, and the list shows again.
        file("heart.tmx").writeString("<map", false);
        tapThumb(phone, thumb((ChooseMap) phone.screen(), "newTable", "heart"));
        // String.valueOf turns a missing toast into "null", so the prefix test fails instead of
        // throwing.
        assertTrue(phone.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Some files is missing"), 600));
        assertTrue(phone.until(() -> phone.screen() instanceof ChooseMap, 3000));
        phone.close();
    }

    @Test
    public void aFailedDownloadOrTooManyColoursLeaveTheList() {
        PhoneDriver phone = openList();
        ChooseMap list = (ChooseMap) phone.screen();
        CustomTemplateButton heart = thumb(list, "newTable", "heart");
        set(get(heart.getParent(), "template"), "sourceUrl", "https://content.example/pictures/missing.png");
        tapThumb(phone, heart);
        assertTrue(phone.until(() -> ShadowLog.getLogsForTag("pixel-coloring").stream().anyMatch(l -> l.msg.startsWith("download failed")), 600));
        phone.frames(30);
        // A failed download keeps the same list, writes no partial files and leaves map_name
        // empty.
        assertSame(list, phone.screen());
        assertFalse(file("download/missing.png").exists());
        assertFalse(file("download/heart.tmx").exists());
        assertEquals("", Const.prefs.getString("map_name"));

        tapThumb(phone, thumb(list, "newTable", "rainbow"));
        phone.until(() -> ShadowToast.getTextOfLatestToast() != null, 300);
        assertEquals("Something goes wrong... Too many colors. Try again", ShadowToast.getTextOfLatestToast());
        phone.frames(60);
        assertSame(list, phone.screen());
        // The PNG of a rejected picture stays in download, but no map is made from it.
        assertTrue(file("download/rainbow.png").exists());
        assertFalse(file("download/rainbow.tmx").exists());
        phone.close();
    }

    /** ContinueScreen for that picture, as a reminder's tap opens it. */
    private static void resume(PhoneDriver phone, String map) {
        // The name is set before the screen is shown, since the continue screen uses it to pick
        // the picture.
        ScreenManager.getInstance().setContinuePaintName(map);
        ScreenManager.getInstance().show(Screen.CROSS_STITCH_CONTINUE);
        phone.frames(1);
    }

    @Test
    public void aResumedPictureOpensWithAnEmptyOrderFileAndAFailedDownloadLeavesForTheList() {
        PhoneDriver phone = openList();
        PlayScreen play = open(phone, "heart");
        tapCell(phone, play, 8, 8);
        tapCell(phone, play, 1, 8);
        phone.back();
        assertTrue(phone.until(() -> phone.screen() instanceof ChooseMap, 3000));
        file("heart_anim.json").writeString("", false); // as an interrupted write leaves it
        resume(phone, "heart");
        // An empty order file must not stop the picture from opening with its painting intact.
        assertTrue(phone.until(() -> phone.screen() instanceof PlayScreen, 600));
        phone.frames(30);
        assertTrue(painted((PlayScreen) phone.screen(), 1, 8));

        phone.back();
        assertTrue(phone.until(() -> phone.screen() instanceof ChooseMap, 3000));
        phone.frames(30);
        String list = Const.prefs.getString("json_list_preference");
        // Rewrites the stored catalogue so the tree's URL points at a missing file. flush writes
        // it before resume reads it.
        Const.prefs.putString("json_list_preference", list.replace("pictures/tree.png", "pictures/missing.png")).flush();
        resume(phone, "tree");
        // When the download fails, the resumed picture gives up and the list shows, with a general
        // toast.
        assertTrue(phone.until(() -> phone.screen() instanceof ChooseMap, 600));
        assertEquals("Something goes wrong... Try again", ShadowToast.getTextOfLatestToast());
        phone.close();
    }
}
