/*
 * Drives the colouring screen of the 16x16 heart through a PhoneDriver and checks the result
 * through reflected fields and Const.prefs. Taps go through the helpers statically imported from
 * OpenPictureTest. Multi-finger input is built here as Android MotionEvents: touch sends one
 * event, and gesture and pinch chain down, move and up events with frames stepped between them.
 * Each test opens the list afresh, acts on the picture, and closes the phone at its end.
 */
package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static com.jalbeza.app.pixel_art.OpenPictureTest.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.jalbeza.app.pixel_art.actors.CrossActor;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import com.jalbeza.app.pixel_art.screens.ChooseMap;
import com.jalbeza.app.pixel_art.screens.ColorPanel;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Jobs 10-13 on the heart (16x16 cells; 1 the white around it, 2 the red, 3 the two pink cells (4,11) and (3,10)). */
@RunWith(RobolectricTestRunner.class)
public class ColouringTest {
    /** The heart opened and zoomed in from its overview by a tap. */
    private static PlayScreen heart(PhoneDriver phone) {
        // The picture opens in its overview, where a tap zooms in rather than paints, so this tap
        // on (8,8) leaves later taps free to colour cells.
        PlayScreen play = open(phone, "heart");
        tapCell(phone, play, 8, 8);
        assertFalse(play.isFull);
        return play;
    }

    /**
     * Index i holds the swatch of number i + 1: the test picks index 2 to paint the pink cells of
     * number 3.
     */
    private static List<CrossActor> swatches(PlayScreen play) {
        return (List<CrossActor>) get(panel(play), "crossActorList");
    }

    /**
     * The pattern tile's id is the cell's number, the same value panel.getId() gives for the
     * chosen swatch.
     */
    private static int number(PlayScreen play, int x, int y) {
        return ((TiledMapTileLayer) get(play, "patternLayer")).getCell(x, y).getTile().getId();
    }

    private static OrthographicCamera camera(PlayScreen play) {
        return (OrthographicCamera) get(play, "camera");
    }

    /** One touch event with one pointer per {x, y} pair, sent to the game's view as a phone would. */
    private static long touch(PhoneDriver phone, int action, long down, float[]... pointers) {
        // A new gesture passes down as 0 and gets the current time as its down time; later events
        // reuse the returned value so Android ties them to the same gesture.
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[i][0];
            coords[i].y = pointers[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The arguments after the pointers are meta state, button state, x and y precision 1,
        // device, edge flags, source and flags, all 0.
        MotionEvent e = MotionEvent.obtain(down == 0 ? now : down, now, action, pointers.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        phone.graphics.getView().dispatchTouchEvent(e);
        // recycle hands the event back to MotionEvent's pool once the view has handled it.
        e.recycle();
        return down == 0 ? now : down;
    }

    /** Finger(s) down, held for some paced frames (12: a long press), moved by (dx, dy) over 20 more, lifted. */
    private static void gesture(PhoneDriver phone, int hold, float dx, float dy, float[]... at) {
        long down = touch(phone, MotionEvent.ACTION_DOWN, 0, at[0]);
        // The pointer index 1 shifted into the action marks the second finger going down; both
        // pointers are listed in that event.
        if (at.length == 2) touch(phone, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, down, at);
        paced(phone, hold);
        // Each of the 20 steps moves every finger by a twentieth of (dx, dy), for example 15 px
        // per step for dx 300; the caller's arrays are changed in place and end at the lifted
        // position.
        for (int i = 1; i <= 20; i++) {
            for (float[] p : at) {
                p[0] += dx / 20;
                p[1] += dy / 20;
            }
            touch(phone, MotionEvent.ACTION_MOVE, down, at);
            paced(phone, 1);
        }
        // The second finger lifts first, so the final ACTION_UP carries only the first pointer.
        if (at.length == 2) touch(phone, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, down, at);
        touch(phone, MotionEvent.ACTION_UP, down, at[0]);
        paced(phone, 20);
    }

    /** Two fingers at (x ± gap / 2, y) spread (or pinched) by change pixels. */
    private static void pinch(PhoneDriver phone, float x, float y, float gap, float change) {
        long down = touch(phone, MotionEvent.ACTION_DOWN, 0, new float[] {x - gap / 2, y});
        touch(phone, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, down,
            new float[] {x - gap / 2, y}, new float[] {x + gap / 2, y});
        for (int i = 1; i <= 10; i++) {
            // Half the gap at step i, for example gap 100, change 400, step 5 gives (100 + 200) /
            // 2 = 150, fingers at x ± 150; after step 10 the gap is gap + change.
            float g = (gap + change * i / 10) / 2;
            touch(phone, MotionEvent.ACTION_MOVE, down, new float[] {x - g, y}, new float[] {x + g, y});
            phone.frames(1);
        }
        float g = (gap + change) / 2;
        touch(phone, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, down, new float[] {x - g, y}, new float[] {x + g, y});
        touch(phone, MotionEvent.ACTION_UP, down, new float[] {x - g, y});
        paced(phone, 20);
    }

    /** A cell of the chosen number that shows on screen with its centre between the two screen rows (y down). */
    private static int[] cellBetween(PlayScreen play, float top, float bottom) {
        // Scans row by row, so the first unpainted cell of the chosen number inside the bounds is
        // returned; it fails rather than return null.
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                Vector2 v = cell(play, x, y);
                if (number(play, x, y) == panel(play).getId() && !painted(play, x, y) && v.x > 20 && v.x < 700 && v.y > top && v.y < bottom)
                    return new int[] {x, y};
            }
        }
        throw new AssertionError("no such cell");
    }

    @Test
    public void aSwatchPicksTheNumberAndTapsOrAPressAndDragColourItsCells() {
        PhoneDriver phone = openList();
        PlayScreen play = heart(phone);
        ColorPanel panel = panel(play);
        List<CrossActor> swatches = swatches(play);
        List<?> done = (List<?>) get(play, "doneCells");

        // Swatch 2 picks number 3, so the tap on (5,11), a number 2 cell, paints nothing, and only
        // the pink cell (4,11) is coloured.
        tap(phone, swatches.get(2));
        paced(phone, 20);
        assertSame(swatches.get(2), panel.getCurrentActor());
        assertTrue(swatches.get(2).isChecked());
        assertFalse(swatches.get(0).isChecked());
        tapCell(phone, play, 5, 11); // number 2
        assertFalse(painted(play, 5, 11));
        tapCell(phone, play, 4, 11);
        assertTrue(painted(play, 4, 11));
        tapCell(phone, play, 4, 11); // already done
        // Tapping a done cell again does not add it to doneCells a second time.
        assertEquals(1, done.size());
        // One of number 3's two cells done turns the swatch's ring to 180 degrees, half of 360.
        assertEquals(180f, (float) get(swatches.get(2), "angle"), 0.01f);
        // The bar moves 720 / 256 per done cell of the 256 in the picture: -720 + 2.8125 =
        // -717.1875 after one.
        assertEquals(-720 + 720 / 256f, (float) get(panel.getActorProgressBar(), "currentPosX"), 0.01f);

        // Painting the second pink cell finishes number 3, its tick grows to full scale within 30
        // frames, and the panel moves on to swatch 0, number 1.
        tapCell(phone, play, 3, 10); // the last cell of number 3
        assertTrue(swatches.get(2).isDone());
        paced(phone, 30);
        assertEquals(1, ((Actor) get(swatches.get(2), "isDoneActor")).getScaleX(), 0.01f); // the tick
        assertSame("the next number not done", swatches.get(0), panel.getCurrentActor());

        tap(phone, swatches.get(1));
        paced(phone, 20);
        Vector2 from = cell(play, 4, 7), to = cell(play, 11, 7);
        // Twelve held frames make a long press at (4,7); the drag then colours row 7 up to (11,7)
        // and stops before (12,7).
        gesture(phone, 12, to.x - from.x, 0, new float[] {from.x, from.y}); // a long press, then a drag along row 7
        for (int x = 5; x <= 11; x++) assertTrue("cell " + x, painted(play, x, 7));
        assertFalse(painted(play, 12, 7));
        assertEquals(-720 + 720 * done.size() / 256f, (float) get(panel.getActorProgressBar(), "currentPosX"), 0.01f);

        // Zoomed in and moved up, the picture's lower rows lie under the bottom panel (210 of 1280): taps there paint nothing.
        tap(phone, swatches.get(0));
        paced(phone, 20);
        // Spreading two fingers from 100 to 500 px apart zooms in before a one-finger drag of 800
        // px down the screen from (360,200).
        pinch(phone, 360, 500, 100, 400);
        gesture(phone, 1, 0, 800, new float[] {360, 200});
        // A centre from row 1080 down lies under the bottom panel; the tap there must paint
        // nothing while the cell higher up paints.
        int[] under = cellBetween(play, 1080, 1270), above = cellBetween(play, 500, 1060);
        tapCell(phone, play, under[0], under[1]);
        tapCell(phone, play, above[0], above[1]);
        assertFalse(painted(play, under[0], under[1]));
        assertTrue(painted(play, above[0], above[1]));
        phone.close();
    }

    @Test
    public void pinchDragOverviewFullScreenAndTheStoredFingerMode() {
        PhoneDriver phone = openList();
        PlayScreen play = open(phone, "heart");
        OrthographicCamera camera = camera(play);
        ColorPanel panel = panel(play);
        // The overview zoom is kept to compare after pinching back out.
        float overview = camera.zoom;
        assertTrue(play.isFull);
        assertFalse(panel.fullScreen.isVisible());

        tapCell(phone, play, 5, 4); // tap to zoom on that point
        assertFalse(play.isFull);
        assertTrue(panel.fullScreen.isVisible());
        assertEquals(1.4f, camera.zoom, 0.001f);
        // Cells are 64 px wide, so the tap on column 5 centres the camera near 5 * 64 + 32 = 352,
        // within 40.
        assertEquals(5 * 64 + 32, camera.position.x, 40);

        pinch(phone, 360, 500, 100, 500);
        // Spreading by 500 would zoom further, but the zoom stops at 0.8.
        assertEquals("spread past the limit", 0.8f, camera.zoom, 0.001f);
        gesture(phone, 1, 2000, -2000, new float[] {100, 1000}); // far to the right and up
        // The far drag stops at the limits: (-100 + 360) * 0.8 = 208 across and (-300 + 640) * 0.8
        // = 272 up.
        assertEquals((-100 + 360) * 0.8f, camera.position.x, 1);
        assertEquals((-300 + 640) * 0.8f, camera.position.y, 1);
        // Pinching from 600 to 100 px apart returns to the overview zoom, which sets isFull again.
        pinch(phone, 360, 500, 600, -500);
        assertEquals("pinched to the overview", overview, camera.zoom, 0.001f);
        assertTrue(play.isFull);

        tapCell(phone, play, 8, 8);
        assertFalse(play.isFull);
        tap(phone, panel.fullScreen);
        paced(phone, 60);
        assertTrue(play.isFull);
        assertFalse(panel.fullScreen.isVisible());
        // The full-screen button recentres on the picture: 16 cells * 64 / 2 = 512.
        assertEquals(512, camera.position.x, 1);

        // The finger-mode button turns one-finger scrolling off, stores one_finger false, swaps
        // the icon and shows a toast label inside one of the stage's Tables.
        tap(phone, panel.fingerMode);
        paced(phone, 20);
        assertFalse(play.oneFingerScroll);
        assertFalse(Const.prefs.getBoolean("one_finger", true));
        assertEquals("new_ui/two_fingers.png", get(panel.fingerMode, "texturePath"));
        boolean toast = false;
        for (Actor a : panel.stage.getActors()) {
            if (a instanceof Table) for (Actor b : ((Table) a).getChildren()) toast |= b instanceof Label && "Two fingers mode".contentEquals(((Label) b).getText());
        }
        assertTrue(toast);

        // Two-finger mode: one finger paints as it drags, two fingers move the picture.
        tapCell(phone, play, 8, 8);
        Vector2 from = cell(play, 11, 4), to = cell(play, 14, 4);
        // In two-finger mode a single finger dragged along row 4 paints as it moves, with no long
        // press first.
        gesture(phone, 1, to.x - from.x, 0, new float[] {from.x, from.y});
        assertTrue(painted(play, 13, 4));
        pinch(phone, 360, 500, 100, 500);
        // The drag goes away from the nearer limit, 432 being the middle of 272..592, so the
        // camera can move more than 100 in the drag's direction.
        float y = camera.position.y, dy = y > 432 ? -300 : 300; // within 272..592 at zoom 0.8
        gesture(phone, 1, 0, dy, new float[] {300, 600}, new float[] {420, 600});
        assertEquals(Math.signum(dy), Math.signum(camera.position.y - y), 0);
        assertNotEquals(y, camera.position.y, 100);

        // The stored mode outlives the screen: reopened, the heart still scrolls with two fingers.
        phone.back();
        assertTrue(phone.until(() -> phone.screen() instanceof ChooseMap, 3000));
        play = open(phone, "heart");
        assertFalse(play.oneFingerScroll);
        assertEquals("new_ui/two_fingers.png", get(panel(play).fingerMode, "texturePath"));
        phone.close();
    }

    @Test
    public void theHintShowsTheNextCellOfTheNumberAndAnAdRefillsHints() {
        PhoneDriver phone = openList();
        PlayScreen play = heart(phone);
        OrthographicCamera camera = camera(play);
        Actor hint = (Actor) get(panel(play), "hintActor");
        // Each hint centres on the next unpainted number 1 cell in row 0 and costs one of the 3
        // stored hints; the cell is then painted so the next hint moves on.
        for (int x = 0; x < 3; x++) {
            tap(phone, hint);
            paced(phone, 60);
            assertEquals("the first unpainted cell of number 1", x * 64, camera.position.x, 0.5f);
            assertEquals(0, camera.position.y, 0.5f);
            assertEquals(2 - x, Const.prefs.getInteger("hints", 3));
            if (x == 0) {
                tap(phone, hint); // the same cell again uses no hint
                paced(phone, 60);
                assertEquals(2, Const.prefs.getInteger("hints", 3));
            }
            tapCell(phone, play, x, 0);
        }
        // With no hints left the tap shows a rewarded ad, after which 9 hints are stored and the
        // camera stays at x 128, where the third hint put it.
        tap(phone, hint); // none left: a rewarded ad
        paced(phone, 30);
        assertEquals(9, Const.prefs.getInteger("hints", 3));
        assertTrue(ShadowLog.getLogsForTag("AdsManager").stream().anyMatch(l -> l.msg.equals("showRewardedAd available=true")));
        assertEquals(64 * 2, camera.position.x, 0.5f);
        phone.close();
    }

    @Test
    public void theBucketPaintsAllCellsOfTheNumberAndIsOfferedForAWhileForAnAd() {
        PhoneDriver phone = openList();
        // Set before the picture opens: one bucket, and the offer's minimum, maximum and show
        // times.
        Const.prefs.putInteger("buckets", 1).putInteger("bucket_fill_min_time", 2).putInteger("bucket_fill_max_time", 2)
            .putInteger("bucket_fill_show_time", 3).flush();
        PlayScreen play = heart(phone);
        ColorPanel panel = panel(play);
        // The bucket enters bucket mode with a dialog, and its first button closes the dialog
        // while the mode stays on.
        tap(phone, panel.bucketActor);
        paced(phone, 20);
        assertTrue(play.getBucketMode());
        assertEquals("Tap on cell to use bucket", get(panel.chooseDialog, "text"));
        tap(phone, ((Table) get(panel.chooseDialog, "buttonsTable")).getChildren().get(0));
        paced(phone, 20);
        assertNull(panel.chooseDialog.getStage());

        // A bucket tap on a cell of another number than the chosen one paints nothing and keeps
        // the mode.
        tapCell(phone, play, 8, 8); // number 2
        assertTrue(play.getBucketMode());
        assertFalse(painted(play, 8, 8));
        // On number 1 the bucket paints exactly the cells of number 1, ends bucket mode, spends
        // the only bucket and finishes swatch 0.
        tapCell(phone, play, 1, 8); // number 1: all its cells
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) assertEquals(number(play, x, y) == 1, painted(play, x, y));
        assertFalse(play.getBucketMode());
        assertEquals(0, Const.prefs.getInteger("buckets"));
        assertTrue(swatches(play).get(0).isDone());

        // With none left the bucket hides; after the offer's time it shows (an ad is ready) for its show time.
        assertTrue(phone.until(() -> !panel.bucketActor.isHide(), 400));
        assertTrue(phone.until(() -> panel.bucketActor.isHide(), 400));
        assertTrue(phone.until(() -> !panel.bucketActor.isHide(), 400));
        // Tapping the offered bucket shows a rewarded ad and then enters bucket mode.
        tap(phone, panel.bucketActor);
        paced(phone, 20);
        assertTrue(play.getBucketMode());
        assertTrue(ShadowLog.getLogsForTag("AdsManager").stream().anyMatch(l -> l.msg.equals("showRewardedAd available=true")));
        phone.close();
    }
}
