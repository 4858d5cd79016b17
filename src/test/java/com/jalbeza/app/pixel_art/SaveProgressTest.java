/*
 * Tests when painting progress is written to external storage under Paths.RootDirectory. Three
 * files are written: heart.json (a Map with the name and progress), heart_anim.json (the painted
 * cells in order) and heart.tmx (Tiled XML whose second layer holds a 0 for each painted cell).
 * The tests leave the play screen by the back arrow, by home (pause) and by the system back key.
 * assertSaved checks that all three files agree with the number of cells painted before the last
 * save.
 */
package com.jalbeza.app.pixel_art;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.XmlReader;
import com.google.gson.Gson;
import com.jalbeza.app.pixel_art.actors.ChooseDialog;
import com.jalbeza.app.pixel_art.assets.Paths;
import com.jalbeza.app.pixel_art.data.DonePointsData;
import com.jalbeza.app.pixel_art.data.Map;
import com.jalbeza.app.pixel_art.screens.ChooseMap;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveProgressTest {
    @Test
    public void theBackArrowSavesWhatWasPaintedAndReturnsToTheList() {
        PlayRun p = PlayRun.start(null).open("heart");
        p.tap(p.panel().backButton).settle();
        assertTrue(p.phone.screen() instanceof ChooseMap);
        // Leaving without painting must not create any of the three files.
        assertFalse("an untouched picture saves nothing", saved("heart.json").exists() || saved("heart.tmx").exists()
            || saved("heart_anim.json").exists());

        p.open("heart").paint(5);
        p.tap(p.panel().backButton).settle();
        assertTrue(p.phone.screen() instanceof ChooseMap);
        assertSaved(5);
        p.phone.close();
    }

    @Test
    public void pausingSavesAndBackClosesAnOpenDialogFirst() {
        PlayRun p = PlayRun.start(null);
        Const.prefs.putInteger("buckets", 1).flush(); // a bucket in stock, as the calendar's rewards give one
        p.open("heart").paint(3);
        p.phone.home();
        assertSaved(3);
        // Pausing also writes the device save into pref_main_json, which then holds its diamonds.
        assertTrue(Const.prefs.getString("pref_main_json").contains("\"diamonds\""));

        p.paint(1);
        p.tap(p.panel().bucketActor);
        assertNotNull(p.dialog(ChooseDialog.class));
        // With the bucket's dialog open, the first back closes only the dialog, so the fourth cell
        // stays unsaved and the count remains 3.
        p.phone.back();
        assertNull(p.dialog(ChooseDialog.class));
        assertTrue(p.phone.screen() instanceof PlayScreen);
        assertSaved(3);

        // The second back leaves the picture, which saves 3 + 1 = 4 cells.
        p.phone.back();
        p.settle();
        assertTrue(p.phone.screen() instanceof ChooseMap);
        assertSaved(4);
        p.phone.close();
    }

    @Test
    public void aSaveWithoutTheDownloadedCopyKeepsTheLastSavedPicture() {
        PlayRun p = PlayRun.start(null).open("heart");
        p.paint(5);
        p.tap(p.panel().backButton).settle();
        p.open("heart").paint(1);
        // With the downloaded copy gone, the save after one more cell must leave the tmx from the
        // first visit, so 5 empty cells are counted, not 6.
        saved("download/heart.tmx").delete();
        p.tap(p.panel().backButton).settle();
        assertTrue(p.phone.screen() instanceof ChooseMap);
        // Layer index 1 is the colour layer, its first child holds the comma-separated cell
        // values, and "0" marks a painted cell.
        String colours = new XmlReader().parse(saved("heart.tmx")).getChildrenByName("layer").get(1).getChild(0).getText();
        assertEquals(5, java.util.Arrays.stream(colours.split(",")).filter(c -> c.trim().equals("0")).count());
        p.phone.close();
    }

    private static FileHandle saved(String name) {
        return Gdx.files.external(Paths.RootDirectory + name);
    }

    /** heart.json, heart_anim.json and heart.tmx hold the cells painted, in order and in the colour layer. */
    private static void assertSaved(int painted) {
        // Progress is stored as a percentage of the picture, and map_heart in the prefs mirrors
        // it.
        Map map = new Gson().fromJson(saved("heart.json").readString(), Map.class);
        assertEquals("heart", map.getMapName());
        assertEquals(1, map.getProgress()); // under 1% counts as 1
        assertEquals(1, Const.prefs.getInteger("map_heart"));
        assertEquals(painted, new Gson().fromJson(saved("heart_anim.json").readString(), DonePointsData.class).getVector().size());
        String colours = new XmlReader().parse(saved("heart.tmx")).getChildrenByName("layer").get(1).getChild(0).getText();
        int empty = 0;
        for (String cell : colours.split(",")) if (cell.trim().equals("0")) empty++;
        // The number of 0 cells in the colour layer must equal the length of the painting order,
        // so the tmx and anim files can't drift apart.
        assertEquals(painted, empty);
    }
}
