/*
 * Turns a downloaded picture into a paint-by-number map: each distinct pixel colour becomes a
 * numbered 64×64 tile, and a Tiled .tmx file is written that places those tiles over the picture's
 * grid. makeTmxMap starts a fixed chain, getColors → createColorsList → createTiledSet → saveNew →
 * xmlParser → startNewGame, and each step hands the next its result through shared instance
 * fields. When writing succeeds, the chain ends by opening the game screen on the new map. All of
 * this state lives in one lazily created instance, so makeTmxMap resets the per-picture fields
 * before each run.
 */
package com.jalbeza.app.pixel_art;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;
import com.jalbeza.app.pixel_art.data.CurrentMap;
import com.jalbeza.app.pixel_art.screen.Screen;
import com.jalbeza.app.pixel_art.screen.ScreenManager;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PictureFactory implements Const {

    private static PictureFactory instance;
    private CurrentMap currentMap;
    private Pixmap colorsPixmap;
    private Texture colorsTextures;
    /**
     * One row per distinct colour, holding the upper-case hex and its 1-based tile id as a string.
     */
    private String[][] colors = null;
    /**
     * Hex of every pixel in row-major order, so index y * imageWidth + x matches the tile order of
     * the map's layer data.
     */
    private String[] textureColors = null;
    private int imageWidth;
    private int  imageHeight;
    private int rows;

    /**
     * Distinct colours in the picture; a HashSet, so tile ids follow the set's iteration order,
     * not the order the colours appear in the image.
     */
    private Set<String> colorMap = new HashSet<>();
    private String mapName;
    private boolean isBackground = false;
    private String sourceMapName = "map.tmx";
    private String sourceMapNameBackground = "mapBackground.tmx";

    /**
     * Puts three bundled images in both the files folder and its download subfolder, copying only
     * where the file is not already there. Any failure is logged and the map is still written.
     */
    private void copyFiles(){
        try {
            FileHandle lettersAsset = Gdx.files.internal("paintings/litery_48.png");
            FileHandle lettersNewAsset = Gdx.files.internal("paintings/litery_48_new.png");
            FileHandle mistakeAsset = Gdx.files.internal("paintings/mistake.png");

            FileHandle workingLetters = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/litery_48.png");
            FileHandle workingLettersNew = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/litery_48_new.png");
            FileHandle workingMistake = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/mistake.png");

            FileHandle downloadLetters = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/litery_48.png");
            FileHandle downloadLettersNew = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/litery_48_new.png");
            FileHandle downloadMistake = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/mistake.png");
            if (!workingLetters.exists()) {
                lettersAsset.copyTo(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/litery_48.png"));
            }
            if (!workingLettersNew.exists()) {
                lettersNewAsset.copyTo(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/litery_48_new.png"));
            }
            if (!workingMistake.exists()) {
                mistakeAsset.copyTo(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/mistake.png"));
            }
            if (!downloadLetters.exists()) {
                lettersAsset.copyTo(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/litery_48.png"));
            }
            if (!downloadLettersNew.exists()) {
                lettersNewAsset.copyTo(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/litery_48_new.png"));
            }
            if (!downloadMistake.exists()) {
                mistakeAsset.copyTo(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/mistake.png"));
            }
        }
        catch (Exception error){
            Gdx.app.log("copyFiles", "error", error);
        }

    }

    /**
     * Gives each colour a tile id starting at 1. With a background the top-left colour is forced
     * to id 1: for colours {bg, A, B}, bg gets 1, then A lands in slot 1 with id 2 and B in slot 2
     * with id 3, because the array index is read before ++count runs.
     */
    private void createColorsList(String background){
        colors = new String[colorMap.size()][2];
        int count =  1;
        if(!isBackground){
            count = 0;
        }
        else {
            // the background colour always takes the first tile
            colors[0][0] = background.toUpperCase();
            colors[0][1] = Integer.toString(1);
        }
        for (String color : colorMap) {
            // Skips the background here because it already holds slot 0.
            if(!isBackground || !color.equals(background)) {
                colors[count][0] =  color.toUpperCase();
                colors[count][1] = Integer.toString(++count);
            }
        }
        createTiledSet();
    }

    private void createTiledSet(){
        // Sixteen tiles per row, e.g. 20 colours give ceil(20/16) = 2 rows and a 1024×128 sheet.
        rows = (int)Math.ceil((double) colorMap.size() / 16);
        Gdx.app.log("rows", String.valueOf(rows));
        int i = 0;
        int index = 1;
        int x = 0;
        Pixmap tiledSet = new Pixmap(16 * 64, 64 * rows, Pixmap.Format.RGBA8888);
        Pixmap pix = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
        for(String[] color : colors){
            Color rgb = Color.valueOf(color[0]);
            // toIntBits packs ABGR, so the components are passed reversed to get RGBA8888
            pix.setColor(new Color(1, rgb.b, rgb.g, rgb.r).toIntBits());
            pix.fill();
            index++;
            // Column i and row x advance together, so tile id n sits at column (n-1) % 16, row
            // (n-1) / 16.
            tiledSet.drawPixmap(pix, pix.getWidth() * i, pix.getHeight() * x);
            i++;
            if (i == 16){
                x++;
                i = 0;
            }
        }
        pix.dispose();
        Gdx.app.log("index", String.valueOf(index - 1));
        // The sheet is saved next to the .tmx under the same base name, which is the image source
        // xmlParser writes into the tileset.
        PixmapIO.writePNG(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + mapName + ".png"), tiledSet);
        tiledSet.dispose();
        saveNew();
    }

    /**
     * Reads every pixel into textureColors, collects the distinct colours, and treats the top-left
     * pixel as the background colour.
     */
    private void getColors(){
        int count = 0;
        String backGroundColor = "";
        textureColors =  new String[imageWidth * imageHeight];
        for(int y = 0; y < imageHeight; y++) {
            for(int x = 0; x < imageWidth; x++) {
                Color color = new Color(colorsPixmap.getPixel(x,y));
                String hex = "#" + color.toString();
                if (x == 0 && y == 0){
                    Gdx.app.log("Color background", " HEX: " + hex);
                    backGroundColor = hex.toUpperCase();
                }
                colorMap.add(hex.toUpperCase());
                textureColors[count] = hex.toUpperCase();
                count++;
            }
        }
        Gdx.app.log("Colors", colorMap.size() + "");
        // More than 48 colours stops the chain with a toast, so no sheet or map is written; 48 is
        // also the gap xmlParser leaves between the second and third tilesets.
        if(colorMap.size() > 48) {
            ScreenManager.getInstance().getGameEventListener().showToastText("Something goes wrong... Too many colors. Try again");
        }
        else {
            createColorsList(backGroundColor);
        }
    }

    /**
     * Created on first call; later calls return the same object and its state.
     */
    public static PictureFactory instance(){
        if(instance == null) instance = new PictureFactory();
        return instance;
    }

    /**
     * Builds three comma-separated layers with one entry per pixel: the pattern layer holds tile
     * ids, the colour layer holds id + colourCount, and the overlay layer holds 0.
     */
    private void saveNew(){
        StringBuilder patternIds = new StringBuilder();
        StringBuilder colorIds = new StringBuilder();
        StringBuilder overlayIds = new StringBuilder();
        for(String hex : textureColors) {
            for(String[] color : colors) {
                if (color[0].equals(hex.toUpperCase())) {
                    patternIds.append(color[1] + ",");
                    // With 10 colours, tile id 3 becomes gid 13, which falls in the second tileset
                    // that starts at 11; ids up to 48 always stay below the third tileset's start
                    // at 10 + 49.
                    int index = Integer.parseInt(color[1]) + colorMap.size();
                    // The background colour (id 1) gets 0, an empty cell, in the colour layer.
                    if(isBackground && index == colorMap.size() + 1){
                        index = 0;
                    }
                    colorIds.append((index) + ",");
                    overlayIds.append("0,");
                }
            }
        }
        String patternCsv = patternIds.toString().trim();
        // Drops the trailing comma left by the append loop.
        String patternData = patternCsv.substring(0, patternCsv.length() - 1);
        String colorCsv = colorIds.toString().trim();
        String colorData = colorCsv.substring(0, colorCsv.length() - 1);
        String overlayCsv = overlayIds.toString().trim();
        String overlayData = overlayCsv.substring(0, overlayCsv.length() - 1);
        xmlParser(patternData, colorData, overlayData);
    }

    /**
     * Clears saved progress for the map, records it as the current map in prefs, marks it with a
     * true flag, then loads its painting data and switches to the game screen.
     */
    private void startNewGame(String map){
        currentMap.setMapName(map);
        currentMap.setTime("0");
        currentMap.setDone(new ArrayList<>());
        currentMap.setProgress(0);
        currentMap.setDoneOrder(null);
        prefs.putString("map_name", map);
        prefs.flush();
        if(ScreenManager.getInstance().getGameEventListener() != null)
            ScreenManager.getInstance().getGameEventListener().showProgressBar(true, "Loading...");
        prefs.putString("map_name", mapName);
        prefs.putBoolean(mapName, true);
        prefs.flush();
         ScreenManager.getInstance().setPaintingsData(map);
        ScreenManager.getInstance().show(Screen.CROSS_STITCH_GAME, true, false);
    }

    /**
     * Copies the template map, fits its size, tilesets and three layers to this picture, and
     * writes it to download/<mapName>.tmx, overwriting any older file.
     */
    private void xmlParser(String patternData, String colorData, String overlayData){
        copyFiles();
        final XmlReader xmlReader = new XmlReader();
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + mapName + ".tmx").write(false, 1024)));
        XmlWriter writer = new XmlWriter(out);
        try {
            // The template must hold at least three tileset elements and three layer elements,
            // each layer with a data child; otherwise the get calls throw and the catch block
            // runs.
            XmlReader.Element element = xmlReader.parse(Gdx.files.internal(sourceMapName));
            element.setAttribute("width", String.valueOf(imageWidth));
            element.setAttribute("height", String.valueOf(imageHeight));
            com.badlogic.gdx.utils.Array<XmlReader.Element> children = element.getChildrenByName("tileset");
            XmlReader.Element child = children.get(0);
            child.setAttribute("tilecount", String.valueOf(colorMap.size()));
            XmlReader.Element childImage = child.getChildByName("image");
            childImage.setAttribute("source", mapName + ".png");
            childImage.setAttribute("height", String.valueOf(rows * 64));
            // The second and third tilesets are shifted so their gids begin right after this map's
            // colour tiles.
            children.get(1).setAttribute("firstgid", String.valueOf(colorMap.size() + 1));
            children.get(2).setAttribute("firstgid", String.valueOf(colorMap.size() + 49));
            com.badlogic.gdx.utils.Array<XmlReader.Element> layer = element.getChildrenByName("layer");
            XmlReader.Element firstLayer = layer.get(0);
            firstLayer.setAttribute("width", String.valueOf(imageWidth));
            firstLayer.setAttribute("height", String.valueOf(imageHeight));
            XmlReader.Element patternLayerData = firstLayer.getChildByName("data");
            patternLayerData.setText(patternData);
            XmlReader.Element secondLayer = layer.get(1);
            secondLayer.setAttribute("width", String.valueOf(imageWidth));
            secondLayer.setAttribute("height", String.valueOf(imageHeight));
            XmlReader.Element colorLayerData = secondLayer.getChildByName("data");
            colorLayerData.setText(colorData);
            XmlReader.Element thirdLayer = layer.get(2);
            thirdLayer.setAttribute("width", String.valueOf(imageWidth));
            thirdLayer.setAttribute("height", String.valueOf(imageHeight));
            XmlReader.Element overlayLayerData = thirdLayer.getChildByName("data");
            overlayLayerData.setText(overlayData);
            writer.text(element);
            writer.flush();
            writer.close();
            Gdx.app.log("XMLParser", "Done");
            // Reached only if writing succeeded. On a failure the writer is closed, the broken map
            // is deleted and the user is told.
            startNewGame(mapName);
        } catch (Exception e) {
            // The writer is closed before the partial file is deleted.
            StreamUtils.closeQuietly(writer);
            Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + mapName + ".tmx").delete();
            ScreenManager.getInstance().getGameEventListener().showToastText("Something goes wrong... Try again");
            Gdx.app.log("Map", e.toString());
        }
    }

    public void makeTmxMap(String file, boolean isBG){
        isBackground = isBG;
        colors = null;
        textureColors = null;
        colorMap = new HashSet<>();
        sourceMapName = isBackground ? sourceMapNameBackground : "map.tmx";
        currentMap = CurrentMap.getInstance();
        // Uses the text before the first dot, e.g. "cat.v2.png" gives "cat".
        mapName = file.split("\\.")[0];
        colorsTextures = new Texture(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + file));
        // consumePixmap requires prepared texture data, so it is prepared first if needed.
        if (!colorsTextures.getTextureData().isPrepared()) {
            colorsTextures.getTextureData().prepare();
        }
        colorsPixmap = colorsTextures.getTextureData().consumePixmap();
        imageWidth = colorsPixmap.getWidth();
        imageHeight = colorsPixmap.getHeight();
        getColors();
        colorsPixmap.dispose();
        colorsTextures.dispose();
    }
}
