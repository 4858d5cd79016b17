package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static com.jalbeza.app.pixel_art.OpenPictureTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.XmlReader;
import com.jalbeza.app.pixel_art.actors.CrossActor;
import com.jalbeza.app.pixel_art.data.CurrentMap;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import com.jalbeza.app.pixel_art.screen.Screen;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the open and colour jobs rest on: PictureFactory's colour list and TMX, ColorPanel's swatch order and
 *  PlayScreen's cell test. */
@RunWith(RobolectricTestRunner.class)
public class PictureRulesTest {
    private static final int A = 0x81d4faff, B = 0xffeb3bff, C = 0xc62828ff;

    /** Writes a downloaded picture of 3x2 pixels, rows from the top: A B B / C A C. */
    private static void picture(String name, int... more) {
        Pixmap p = new Pixmap(3 + more.length, 2, Pixmap.Format.RGBA8888);
        int[] row0 = {A, B, B}, row1 = {C, A, C};
        for (int x = 0; x < 3; x++) {
            p.drawPixel(x, 0, row0[x]);
            p.drawPixel(x, 1, row1[x]);
        }
        for (int i = 0; i < more.length; i++) {
            p.drawPixel(3 + i, 0, more[i]);
            p.drawPixel(3 + i, 1, more[i]);
        }
        PixmapIO.writePNG(file("download/" + name + ".png"), p);
        p.dispose();
    }

    private static int[] csv(XmlReader.Element layer) {
        String[] s = layer.getChildByName("data").getText().trim().split(",");
        int[] v = new int[s.length];
        for (int i = 0; i < s.length; i++) v[i] = Integer.parseInt(s[i].trim());
        return v;
    }

    /** The colour of tile id n in the tileset the factory wrote (16 tiles of 64 px a row). */
    private static int tile(Pixmap tiles, int n) {
        return tiles.getPixel((n - 1) % 16 * 64 + 32, (n - 1) / 16 * 64 + 32);
    }

    private static void tapWorld(PlayScreen play, float x, float y) {
        Vector3 v = ((OrthographicCamera) get(play, "camera")).project(new Vector3(x, y, 0));
        play.tap(v.x, PhoneDriver.HEIGHT - v.y, 1, 0);
    }

    @Test
    public void theFactoryNumbersEachColourOnceAndWritesBothTemplates() {
        PhoneDriver phone = openList();
        picture("probe");
        PictureFactory.instance().makeTmxMap("probe.png", true);

        XmlReader.Element map = new XmlReader().parse(file("download/probe.tmx"));
        assertEquals("3", map.getAttribute("width"));
        assertEquals("2", map.getAttribute("height"));
        assertNotNull("solid background template", map.getChildByName("properties"));
        List<XmlReader.Element> sets = List.of(map.getChildrenByName("tileset").toArray(XmlReader.Element.class));
        assertEquals("3", sets.get(0).getAttribute("tilecount"));
        assertEquals("probe.png", sets.get(0).getChildByName("image").getAttribute("source"));
        assertEquals("4", sets.get(1).getAttribute("firstgid"));
        assertEquals("52", sets.get(2).getAttribute("firstgid"));
        XmlReader.Element[] layers = map.getChildrenByName("layer").toArray(XmlReader.Element.class);
        int[] ids = csv(layers[0]), letters = csv(layers[1]), overlay = csv(layers[2]);
        int[] pixels = {A, B, B, C, A, C};
        Pixmap tiles = new Pixmap(file("download/probe.png"));
        for (int i = 0; i < 6; i++) {
            assertEquals("pixel " + i, pixels[i], tile(tiles, ids[i]));
            assertEquals(ids[i] == 1 ? 0 : ids[i] + 3, letters[i]);
            assertEquals(0, overlay[i]);
        }
        assertEquals("the background is colour 1", 1, ids[0]);
        assertNotEquals(ids[1], ids[3]);

        // The factory opened it: the background is left out of the swatches, which follow the tileset's tiles.
        PlayScreen play = (PlayScreen) phone.screen();
        assertEquals("probe", play.getPaintingsData());
        assertEquals(new Color(A), play.getBackgroundColor());
        List<CrossActor> swatches = (List<CrossActor>) get(panel(play), "crossActorList");
        assertEquals(2, swatches.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(i + 2, swatches.get(i).getId());
            assertEquals(String.valueOf(i + 1), get(swatches.get(i), "character"));
            assertEquals(new Color(tile(tiles, i + 2)), swatches.get(i).getColor());
        }
        assertSame(swatches.get(0), panel(play).getCurrentActor());
        tiles.dispose();
        Integer letters0 = get(play, "tiledMapTilesSize"); // shown again, as libGDX's setScreen may, the letter ids stay
        ((com.badlogic.gdx.Game) phone.activity().getApplicationListener()).setScreen(play);
        assertEquals(letters0, get(play, "tiledMapTilesSize"));

        // With colour 2 done the same picture ticks it and starts on colour 3.
        CurrentMap.getInstance().setDone(new ArrayList<>(List.of(2)));
        ScreenManager.getInstance().show(Screen.CROSS_STITCH_GAME, true, false);
        play = (PlayScreen) phone.screen();
        swatches = (List<CrossActor>) get(panel(play), "crossActorList");
        assertTrue(swatches.get(0).isDone());
        assertEquals(3, panel(play).getCurrentActor().getId());

        // The next picture without a background gets the plain template: every colour numbered.
        picture("plain");
        PictureFactory.instance().makeTmxMap("plain.png", false);
        map = new XmlReader().parse(file("download/plain.tmx"));
        assertNull(map.getChildByName("properties"));
        layers = map.getChildrenByName("layer").toArray(XmlReader.Element.class);
        ids = csv(layers[0]);
        letters = csv(layers[1]);
        for (int i = 0; i < 6; i++) assertEquals(ids[i] + 3, letters[i]);
        play = (PlayScreen) phone.screen();
        assertEquals(3, ((List<?>) get(panel(play), "crossActorList")).size());

        // The cell test: a cell of the chosen number, found by flooring (a point left of the map is no cell), above
        // the bottom panel (210 of 1280 units).
        play.tap(360, 400, 1, 0); // the overview zooms in
        TiledMapTileLayer pattern = (TiledMapTileLayer) get(play, "patternLayer");
        int id = pattern.getCell(0, 1).getTile().getId();
        for (CrossActor s : (List<CrossActor>) get(panel(play), "crossActorList")) if (s.getId() == id) tap(phone, s);
        paced(phone, 30);
        assertEquals(id, panel(play).getId());
        tapWorld(play, -5, 96);
        assertFalse(painted(play, 0, 1));
        tapWorld(play, 5, 96);
        assertTrue(painted(play, 0, 1));
        assertTrue(play.checkClickPosition(1069));
        assertFalse(play.checkClickPosition(1071));

        // 48 colours are the most a picture may have.
        int[] more = new int[45];
        for (int i = 0; i < more.length; i++) more[i] = (i + 1) << 8 | 0xff;
        picture("many", more);
        PictureFactory.instance().makeTmxMap("many.png", false);
        assertTrue(file("download/many.tmx").exists());
        phone.close();
    }
}
