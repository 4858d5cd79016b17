/*
 * Holds the game's resources in static fields: three AssetManagers (internal files, external
 * storage, and FreeType font generators), generated bitmap fonts, particle containers, UI skins
 * and a tween manager. init must run first, because the load and get methods read the managers it
 * creates; createFont then uses the font manager to build every font and releases each generator
 * afterwards. The get methods load on demand and block with finishLoading, while the load methods
 * only queue work that update advances each frame. The class also downloads remote images on a
 * worker thread, stores game state as JSON in preferences, builds the template list, and shows
 * toast and reward dialogs.
 */
package com.jalbeza.app.pixel_art.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.assets.loaders.resolvers.ExternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StreamUtils;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.actors.CustomDialog;
import com.jalbeza.app.pixel_art.actors.ParticleContainer;
import com.jalbeza.app.pixel_art.data.DownloadableContentData;
import com.jalbeza.app.pixel_art.data.GsonData;
import com.jalbeza.app.pixel_art.data.ScreenLocation;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;
import com.jalbeza.app.pixel_art.listeners.DownloadIconListener;
import com.jalbeza.app.pixel_art.listeners.DownloadListener;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import aurelienribon.tweenengine.TweenManager;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class Assets implements Const {

    /**
     * Resolves paths as internal files; serves textures, atlases, bitmap fonts, skins and music.
     */
    public static AssetManager assetManager;
    /**
     * Resolves paths against external storage, so the paths passed to getTextureExternal and
     * unloadExternal are relative to that root.
     */
    public static AssetManager assetManagerExternal;
    /**
     * Holds only FreeTypeFontGenerator assets; init registers the FreeType loader on it with an
     * internal resolver.
     */
    public static AssetManager assetManagerFont;
    /**
     * Created in init and exposed only through getTweenManager.
     */
    private static TweenManager tweenManager;
    /**
     * Both skins are built directly from internal JSON in init, not through an asset manager, so
     * dispose here does not release them.
     */
    public static Skin skin;
    public static Skin dialogSkin;


    /**
     * Filled by createParticle; unloadScreen clears them and dispose disposes them and sets them
     * back to null, so each use checks for null.
     */
    public static ParticleContainer particleContainerStarsWhite;
    public static ParticleContainer particleContainerStarsUnlock;
    public static ParticleContainer particleContainerStarsGift;
    public static ParticleContainer particleContainerStarsConfetti;

    /**
     * Glyph set handed to every generated font; a character missing from this string has no glyph
     * in any of the fonts below.
     */
    private static final String POLISH_CHARACTERS = "A\u0104BC\u0106DE\u0118FGHIJKL\u0141MN\u0143O\u00d3PQRS\u015aTUVWXYZ\u017b\u0179a\u0105bc\u0107de\u0119fghijkl\u0142mn\u0144o\u00f3pqrs\u015btuvwxyz\u017c\u017a1234567890.,<>:;_!?\"+-*/()[]={}#%\u25ba'\u00e4\u00c4\u00fc\u00dc\u00df\u00cb\u00eb";
    /**
     * Each of these fonts stays null until createFont runs; the number in a name does not always
     * match the size used to generate it.
     */
    public static BitmapFont arialRoundedWhite27;
    public static BitmapFont arialRoundedWhite22;
    public static BitmapFont arialRoundedWhite33;
    public static BitmapFont arialRoundedWhite100;
    public static BitmapFont arialRoundedWhite40;
    public static BitmapFont arialRoundedBlack27;
    public static BitmapFont arialRoundedBlue33;
    public static BitmapFont arialWhite30;
    public static BitmapFont arialBlack20;
    public static BitmapFont arialBlack32;
    public static BitmapFont arialBoldDarkBlue27;
    public static BitmapFont robotoBold50;
    public static BitmapFont robotoBold28;
    public static BitmapFont robotoBold28Black;
    public static BitmapFont robotoRegular36;
    public static BitmapFont robotoRegular18;
    public static BitmapFont robotoRegular26;
    public static BitmapFont robotoRegular30;
    public static BitmapFont montserratBlack23;
    public static BitmapFont montserratRegular24;
    public static BitmapFont montserratBlack29;
    public static BitmapFont montserratBlack30;

    /**
     * Kept static so the anonymous listeners in showRewardDialog can hide the dialog; it is
     * reassigned on each call.
     */
    private static Dialog rewardDialog;
    public static boolean SHOW_CHOOSE_SAVE_TO_LOAD_DIALOG = false;

    /**
     * Must run before createFont, createParticle or any get or load method, since those use the
     * managers and skins built here. The preferences state is read last, after the managers and
     * skins exist.
     */
    public static void init() {
        assetManager = new AssetManager();
        assetManagerFont = new AssetManager();
        assetManagerFont.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(new InternalFileHandleResolver()));
        assetManagerExternal = new AssetManager(new ExternalFileHandleResolver());
        tweenManager = new TweenManager();
        skin = new Skin(Gdx.files.internal("ui/uiskin.json"));
        dialogSkin = new Skin(Gdx.files.internal("ui/dialog_skin.json"));

        loadStateFromPreferences();
        Gdx.app.log("pixel-coloring", "screen res: " + Gdx.graphics.getWidth() + "; " + Gdx.graphics.getHeight());
    }

    /**
     * One FreeTypeFontParameter is reused and mutated between calls, so each font inherits every
     * setting from the one before unless a line changes it. Call order therefore matters: after
     * borderWidth drops to 0, all later fonts are unbordered even though borderColor is still
     * black.
     */
    public static void createFont() {
        FreeTypeFontGenerator.FreeTypeFontParameter fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        fontParameter.characters = POLISH_CHARACTERS;
        fontParameter.minFilter = Texture.TextureFilter.Linear;
        fontParameter.magFilter = Texture.TextureFilter.Linear;
        fontParameter.kerning = true;

        // getFont loads the generator synchronously, so generateFont can be called straight away;
        // it returns null if loading fails.
        FreeTypeFontGenerator arialBoldFontGenerator = getFont("fonts/ArialRoundedBold.ttf");
        fontParameter.size = 27;
        fontParameter.borderColor = Color.BLACK;
        fontParameter.borderWidth = 2;
        fontParameter.color = Color.WHITE;
        arialRoundedWhite27 = arialBoldFontGenerator.generateFont(fontParameter);
        fontParameter.size = 33;
        arialRoundedWhite33 = arialBoldFontGenerator.generateFont(fontParameter);
        fontParameter.size = 20;
        arialRoundedWhite22 = arialBoldFontGenerator.generateFont(fontParameter);
        fontParameter.size = 40;
        arialRoundedWhite40 = arialBoldFontGenerator.generateFont(fontParameter);
        fontParameter.size = 100;
        arialRoundedWhite100 = arialBoldFontGenerator.generateFont(fontParameter);
        // Disables snapping to whole pixels, so this large font can be drawn at fractional
        // positions, for example while it is being animated.
        arialRoundedWhite100.setUseIntegerPositions(false);
        // From here on every font has no outline, because the border width stays 0 for the rest of
        // the method.
        fontParameter.borderWidth = 0;
        fontParameter.color = Color.BLACK;
        fontParameter.size = 27;
        arialRoundedBlack27 = arialBoldFontGenerator.generateFont(fontParameter);
        fontParameter.size = 33;
        fontParameter.color = Color.valueOf("#2e4369");
        arialRoundedBlue33 = arialBoldFontGenerator.generateFont(fontParameter);
        // Each generator is unloaded as soon as its fonts exist; the generated BitmapFonts do not
        // need it to stay loaded.
        assetManagerFont.unload("fonts/ArialRoundedBold.ttf");

        FreeTypeFontGenerator arialFontGenerator = getFont("fonts/arial.ttf");
        fontParameter.size = 30;
        fontParameter.color = Color.valueOf("#acb2b6");
        arialWhite30 = arialFontGenerator.generateFont(fontParameter);
        fontParameter.size = 20;
        fontParameter.color = Color.valueOf("#264056");
        arialBlack20 = arialFontGenerator.generateFont(fontParameter);
        fontParameter.size = 32;
        fontParameter.color = Color.BLACK;
        arialBlack32 = arialFontGenerator.generateFont(fontParameter);
        assetManagerFont.unload("fonts/arial.ttf");


        FreeTypeFontGenerator arialBoldGenerator = getFont("fonts/arialBold.ttf");
        fontParameter.size = 27;
        fontParameter.color = Color.valueOf("#264056");
        arialBoldDarkBlue27 = arialBoldGenerator.generateFont(fontParameter);
        assetManagerFont.unload("fonts/arialBold.ttf");

        FreeTypeFontGenerator robotoFontBoldGenerator = getFont("fonts/Roboto-Bold.ttf");
        fontParameter.size = 50;
        fontParameter.color = Color.WHITE;
        robotoBold50 = robotoFontBoldGenerator.generateFont(fontParameter);
        fontParameter.size = 28;
        robotoBold28 = robotoFontBoldGenerator.generateFont(fontParameter);
        fontParameter.size = 28;
        fontParameter.color = Color.BLACK;
        robotoBold28Black = robotoFontBoldGenerator.generateFont(fontParameter);
        assetManagerFont.unload("fonts/Roboto-Bold.ttf");

        FreeTypeFontGenerator robotoFontRegularGenerator = getFont("fonts/Roboto-Regular.ttf");
        fontParameter.size = 36;
        fontParameter.color = Color.WHITE;
        robotoRegular36 = robotoFontRegularGenerator.generateFont(fontParameter);
        fontParameter.size = 30;
        robotoRegular30 = robotoFontRegularGenerator.generateFont(fontParameter);
        fontParameter.size = 26;
        robotoRegular26 = robotoFontRegularGenerator.generateFont(fontParameter);
        fontParameter.size = 18;
        robotoRegular18 = robotoFontRegularGenerator.generateFont(fontParameter);
        assetManagerFont.unload("fonts/Roboto-Regular.ttf");

        FreeTypeFontGenerator montserratBlackGenerator = getFont("fonts/Montserrat-Black.otf");
        fontParameter.size = 23;
        fontParameter.color = Color.valueOf("#d6ba5e");
        montserratBlack23 = montserratBlackGenerator.generateFont(fontParameter);
        fontParameter.size = 30;
        montserratBlack30 = montserratBlackGenerator.generateFont(fontParameter);
        fontParameter.size = 29;
        fontParameter.color = Color.WHITE;
        montserratBlack29 = montserratBlackGenerator.generateFont(fontParameter);
        assetManagerFont.unload("fonts/Montserrat-Black.otf");

        FreeTypeFontGenerator montserratRegularGenerator = getFont("fonts/Montserrat-Regular.otf");
        fontParameter.size = 28;
        fontParameter.color = Color.valueOf("#4a4e4d");
        montserratRegular24 = montserratRegularGenerator.generateFont(fontParameter);
        assetManagerFont.unload("fonts/Montserrat-Regular.otf");

    }

    /**
     * The trailing integer and the "particles" folder argument are passed straight to
     * ParticleContainer, which uses them in its own way.
     */
    public static void createParticle() {
        particleContainerStarsWhite = new ParticleContainer("particles/starsWhite.part", "particles", 30);
        particleContainerStarsGift = new ParticleContainer("particles/stars_particles", "particles", 20);
        particleContainerStarsUnlock = new ParticleContainer("particles/starsUnlock.part", "particles", 30);
        particleContainerStarsConfetti = new ParticleContainer("particles/confetti", "particles", 30);
    }

    /**
     * Runs the HTTP download and image decoding on a new thread, then creates the GL texture on
     * the render thread through postRunnable. On success downloadListener gets the texture, and
     * the raw bytes are handed to the game event listener for saving.
     */
    public static void createTexture(final String url, final DownloadIconListener downloadListener) {

        new Thread(new Runnable() {

            // Fills buffer from the response stream and returns how many bytes arrived, or 0 if
            // any exception occurs. At most buffer.length bytes are kept, so a response of 300 KiB
            // with the 200 KiB buffer yields 204800 bytes.
            private int download(byte[] buffer, String urlStr) {
                int readLen = 0;
                int totalLen = 0;

                InputStream is = null;

                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // A read-only GET: input enabled, no request body, and the platform HTTP cache
                    // allowed.
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.setUseCaches(true);
                    conn.connect();

                    is = conn.getInputStream();

                    // stop once the buffer is full, a zero-length read would never return -1
                    while (totalLen < buffer.length
                            && (readLen = is.read(buffer, totalLen, buffer.length - totalLen)) != -1) {
                        totalLen += readLen;
                    }
                } catch (Exception e) {
                    // Errors are logged and reported as 0 bytes; run treats 0 as the signal to
                    // stop.
                    Gdx.app.log("Error", "", e);
                    return 0;
                } finally {
                    // Runs on success and on failure, and closeQuietly accepts the null stream
                    // left when the connection never opened.
                    StreamUtils.closeQuietly(is);
                }
                return totalLen;
            }

            // Ordering matters: pixmaps are decoded here off the GL thread, but the Texture must
            // be built inside postRunnable, where the GL context is current.
            public void run() {
                try {
                    // 200 * 1024 = 204800 bytes caps the size of an image that can be read.
                    final byte[] buffer = new byte[200 * 1024];
                    int bytesRead = download(buffer, url);
                    // A zero-byte result ends the thread here; only an exception thrown later in
                    // run reaches downloadEndedFalse.
                    if (bytesRead == 0) {
                        return;
                    }

                    // Decodes the downloaded bytes (an encoded image such as PNG or JPEG) into a
                    // Pixmap, reading only the first bytesRead bytes.
                    Pixmap pixmap = new Pixmap(buffer, 0, bytesRead);

                    int width = pixmap.getWidth();
                    int height = pixmap.getHeight();

                    // Copies the decoded image into a new pixmap of the same size and format, so
                    // the decoding pixmap can be freed at once while the copy lives on for the
                    // texture.
                    final Pixmap potPixmap = new Pixmap(width, height, pixmap.getFormat());
                    potPixmap.drawPixmap(pixmap,
                            0, 0,
                            0, 0, pixmap.getWidth(), pixmap.getHeight());
                    pixmap.dispose();

                    Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            // new Texture(Pixmap) uploads the pixels, so the pixmap is no longer
                            // needed once the save callback fires.
                            Texture texture = new Texture(potPixmap);
                            downloadListener.downloadEndedSuccess(texture);
                            // Arrays.copyOf trims the buffer to the bytes actually received, so
                            // only the image data is saved. Either save callback disposes
                            // potPixmap, which is why it survives until then.
                            ScreenManager.getInstance().getGameEventListener().saveDownloadedFile(
                                    Arrays.copyOf(buffer, bytesRead), url, new DownloadListener() {
                                        @Override
                                        public void downloadEndedSuccess() {
                                            potPixmap.dispose();
                                        }

                                        @Override
                                        public void downloadEndedFalse() {
                                            potPixmap.dispose();
                                        }
                                    });
                        }
                    });
                } catch (Exception e) {
                    // Any failure in decoding or setup is logged with the URL and reported to the
                    // listener as a failed download.
                    Gdx.app.log("Error", url, e);
                    downloadListener.downloadEndedFalse();
                }
            }
        }).start();
    }

    /**
     * Shows the toast immediately, with no delay before the fade-in.
     */
    public static Actor showToast(String message, Skin skin, float time) {
        return showToast(message, skin, time, 0);
    }

    /**
     * Builds a fixed-width window with a wrapped, centered label. The actions fade it in after
     * delay seconds, keep it up for time seconds, fade it out, then remove it. The caller must add
     * the returned actor to a stage.
     */
    public static Actor showToast(String message, Skin skin, float time, float delay) {
        Window window = new Window("", skin);
        window.setMovable(false);
        window.defaults().spaceBottom(5);
        Label label = new Label(message, skin);
        label.setAlignment(Align.center);
        // The text color is set on the label itself, overriding the color from the skin's label
        // style.
        label.setColor(Color.valueOf("#4a4e4d"));
        label.setWrap(true);

        // This replaces the background on the skin's shared "toast" style, so every window using
        // that style gets it. The height is the label height plus one title-font line. Its texture
        // is freed when the toast removes itself.
        final TextureRegionDrawable background = getTextureDrawablePixmap(getPixmap(684,
                        (int) (label.getHeight() + window.getStyle().titleFont.getLineHeight()),
                        Color.WHITE));
        // The background is white, RGB565, 684 pixels wide and one title-font line taller than the
        // label.
        skin.get("toast", Window.WindowStyle.class).background = background;
        // setStyle is called after the swap so this window picks up the new background.
        window.setStyle(skin.get("toast", Window.WindowStyle.class));

        window.row().fillX().expandX();
        window.add(label).fillX().center();

        // Lays out the window before it is sized, so the height below uses the label's measured
        // height.
        window.invalidate();
        window.setWidth(684f);
        window.setHeight(label.getHeight() + window.getStyle().titleFont.getLineHeight());
        // Centers the toast on x = 360: with width 684, x = 360 - 342 = 18, so the window spans
        // 18..702.
        window.setX(360f - window.getWidth() * 0.5f);
        window.setY(153.59999f);

        // alpha(0) hides the window before the first delay, so it never flashes at full opacity.
        // The final parallel step frees the background texture when the actor is removed.
        window.addAction(
                sequence(
                        alpha(0),
                        delay(delay),
                        fadeIn(1f, Interpolation.fade),
                        delay(time),
                        fadeOut(1f, Interpolation.fade),
                        parallel(removeActor(), run(() -> background.getRegion().getTexture().dispose()))
                ));
        return window;
    }

    /**
     * Defaults to RGB565, which has no alpha channel, so the color's alpha is dropped.
     */
    public static Pixmap getPixmap(int width, int height, Color color) {
        return getPixmap(width, height, color, Pixmap.Format.RGB565);
    }

    /**
     * Returns a new pixmap filled entirely with color; the caller owns it and must dispose it, or
     * pass it to getTextureDrawablePixmap, which does.
     */
    public static Pixmap getPixmap(int width, int height, Color color, Pixmap.Format format) {
        Pixmap pixmap = new Pixmap(width, height, format);
        pixmap.setColor(color);
        pixmap.fill();
        // Nearest-neighbour filtering keeps pixel edges sharp if this pixmap is later scaled or
        // drawn into another pixmap.
        pixmap.setFilter(Pixmap.Filter.NearestNeighbour);
        return pixmap;
    }

    /**
     * Builds a filled rounded rectangle from two overlapping rectangles and four corner circles.
     * pixmapColor is a packed RGBA8888 int. radius should be at most half of width and height,
     * otherwise the rectangle sizes turn negative.
     */
    public static Pixmap getPixmapRoundedRectangle(int width, int height, int radius, int pixmapColor) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(pixmapColor);
        // Example with 100x40 and radius 10: this band covers rows 10..30 at full width, the next
        // covers columns 10..90 at full height, and circles centered at (10,10), (10,30), (90,10)
        // and (90,30) round off the four corners.
        pixmap.fillRectangle(0, radius, pixmap.getWidth(), pixmap.getHeight() - 2 * radius);
        pixmap.fillRectangle(radius, 0, pixmap.getWidth() - 2 * radius, pixmap.getHeight());
        pixmap.fillCircle(radius, radius, radius);
        pixmap.fillCircle(radius, pixmap.getHeight() - radius, radius);
        pixmap.fillCircle(pixmap.getWidth() - radius, radius, radius);
        pixmap.fillCircle(pixmap.getWidth() - radius, pixmap.getHeight() - radius, radius);
        // Bilinear filtering smooths the curved edges when the pixmap is drawn scaled into another
        // pixmap.
        pixmap.setFilter(Pixmap.Filter.BiLinear);
        return pixmap;
    }

    /**
     * Queues every file and then blocks once, so the whole list loads in a single finishLoading
     * call.
     */
    public static void loadTexturesFromList(ArrayList<String> fileList) {
        for (String file : fileList) {
            assetManager.load(file, Texture.class);
        }
        assetManager.finishLoading();
    }

    /**
     * Call each frame to advance queued loads. Because && short-circuits, the external and font
     * managers only advance once the main manager reports done. The result is true only when all
     * three have finished.
     */
    public static boolean update() {
        return (assetManager.update() && assetManagerExternal.update() && assetManagerFont.update());
    }

    /**
     * Only queues the generator; it is ready after update returns true or after getFont. Errors
     * while queuing are logged, not thrown.
     */
    public static void loadFont(String fontFile) {
        try {
            if (fontFile != null && !assetManagerFont.isLoaded(fontFile)) {
                assetManagerFont.load(fontFile, FreeTypeFontGenerator.class);
            }
        } catch (Exception e) {
            Gdx.app.log("pixel-coloring Exception loadFont", e.getMessage());
        }
    }

    /**
     * Loads the texture synchronously if needed and sets linear filtering on it each call.
     * finishLoading also completes anything else already queued on this manager.
     */
    public static Texture getTexture(String file) {
        if (file != null) {
            try {
                if (!assetManager.isLoaded(file)) {
                    assetManager.load(file, Texture.class);
                    assetManager.finishLoading();
                }
                assetManager.get(file, Texture.class).setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                return assetManager.get(file, Texture.class);
            } catch (Exception e) {
                Gdx.app.log("pixel-coloring Exception getTexture", e.getMessage());
            }
        }
        // Fallback for a null path or a load failure: a new 1x1 texture that no asset manager
        // tracks, so unload does not release it.
        return new Texture(1, 1, Pixmap.Format.RGB565);
    }

    /**
     * Same as getTexture but for external storage, and it returns null instead of a placeholder,
     * so callers must check the result.
     */
    public static Texture getTextureExternal(String file) {
        if (file != null) {
            try {
                if (!assetManagerExternal.isLoaded(file)) {
                    assetManagerExternal.load(file, Texture.class);
                    assetManagerExternal.finishLoading();
                }
                assetManagerExternal.get(file, Texture.class).setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                return assetManagerExternal.get(file, Texture.class);
            } catch (Exception e) {
                Gdx.app.log("pixel-coloring Exception getTextureExternal", e.getMessage());
            }
        }
        return null;
    }

    /**
     * The drawable wraps the whole texture; the texture stays owned by assetManager, or is the
     * untracked placeholder if loading failed.
     */
    public static TextureRegionDrawable getTextureDrawable(String fileName) {
        Texture texture = getTexture(fileName);
        TextureRegion region = new TextureRegion(texture);
        return new TextureRegionDrawable(region);
    }

    /**
     * Uploads the pixmap to a new texture, then disposes the pixmap, so callers must not use it
     * afterwards. The texture is owned by the caller.
     */
    public static TextureRegionDrawable getTextureDrawablePixmap(Pixmap pixmap) {
        Texture texture = new Texture(pixmap);
        TextureRegion region = new TextureRegion(texture);
        // Texture(Pixmap) has already copied the pixels to the GPU, so the pixmap can be freed
        // here.
        pixmap.dispose();
        return new TextureRegionDrawable(region);
    }

    /**
     * Queue-only counterpart of getTextureAtlas; the atlas is available after update completes.
     */
    public static void loadTextureAtlas(String atlasFile) {
        try {
            if (atlasFile != null && !assetManager.isLoaded(atlasFile)) {
                assetManager.load(atlasFile, TextureAtlas.class);
            }
        } catch (Exception e) {
            Gdx.app.log("pixel-coloring Exception loadTextureAtlas", e.getMessage());
        }
    }

    /**
     * Loads the atlas synchronously when it is absent; returns null for a null path or on failure.
     */
    public static TextureAtlas getTextureAtlas(String atlasFile) {
        if (atlasFile != null) {
            try {
                if (!assetManager.isLoaded(atlasFile)) {
                    assetManager.load(atlasFile, TextureAtlas.class);
                    assetManager.finishLoading();
                }
                return assetManager.get(atlasFile, TextureAtlas.class);
            } catch (Exception e) {
                Gdx.app.log("pixel-coloring Exception getTextureAtlas", e.getMessage());
            }
        }
        return null;
    }

    /**
     * Returns the managed font after switching its page texture to linear filtering. Failures
     * return null without logging.
     */
    public static BitmapFont getBitmapFont(String bitMapFontFile) {
        if (bitMapFontFile != null) {
            try {
                if (!assetManager.isLoaded(bitMapFontFile)) {
                    assetManager.load(bitMapFontFile, BitmapFont.class);
                    assetManager.finishLoading();
                }
                assetManager.get(bitMapFontFile, BitmapFont.class).getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                return assetManager.get(bitMapFontFile, BitmapFont.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Queue-only; the skin is loaded with no explicit atlas parameter, unlike getSkin.
     */
    public static void loadSkin(String skinFile) {
        try {
            if (skinFile != null && !assetManager.isLoaded(skinFile)) {
                assetManager.load(skinFile, Skin.class);
            }
        } catch (Exception e) {
            Gdx.app.log("pixel-coloring Exception loadSkin", e.getMessage());
        }
    }

    /**
     * Loads the atlas and then the skin bound to that atlas through SkinParameter. If either one
     * is missing, both are queued again before blocking. Returns null if either path is null or
     * loading fails.
     */
    public static Skin getSkin(String skinFile, String atlasFile) {
        if (skinFile != null && atlasFile != null) {
            try {
                if (!assetManager.isLoaded(skinFile) || !assetManager.isLoaded(atlasFile)) {
                    assetManager.load(atlasFile, TextureAtlas.class);
                    assetManager.load(skinFile, Skin.class, new SkinLoader.SkinParameter(atlasFile));
                    assetManager.finishLoading();
                }
                return assetManager.get(skinFile, Skin.class);
            } catch (Exception e) {
                Gdx.app.log("pixel-coloring Exception getSkin", e.getMessage());
            }
        }
        return null;
    }

    /**
     * Blocking counterpart of loadFont. The returned generator belongs to assetManagerFont, so
     * callers release it with assetManagerFont.unload rather than disposing it.
     */
    public static FreeTypeFontGenerator getFont(String fontFile) {
        if (fontFile != null) {
            try {
                if (!assetManagerFont.isLoaded(fontFile)) {
                    assetManagerFont.load(fontFile, FreeTypeFontGenerator.class);
                    assetManagerFont.finishLoading();
                }
                return assetManagerFont.get(fontFile, FreeTypeFontGenerator.class);
            } catch (Exception e) {
                Gdx.app.log("pixel-coloring Exception getFont", e.getMessage());
            }
        }
        return null;
    }

    /**
     * Loads the file as streamed Music, not Sound, through the main manager; returns null on a
     * null path or on failure.
     */
    public static Music getSound(String soundFile) {
        if (soundFile != null) {
            try {
                if (!assetManager.isLoaded(soundFile)) {
                    assetManager.load(soundFile, Music.class);
                    assetManager.finishLoading();
                }
                return assetManager.get(soundFile, Music.class);
            } catch (Exception e) {
                Gdx.app.log("pixel-coloring Exception getSound", e.getMessage());
            }
        }
        return null;
    }

    /**
     * Checks for a null manager, so it does nothing after dispose has cleared assetManager. It
     * also does nothing for unknown files.
     */
    public static void unload(String assetFilename) {
        if (assetManager != null && assetFilename != null && assetManager.isLoaded(assetFilename)) {
            assetManager.unload(assetFilename);
        }
    }

    /**
     * Unloads from the external-storage manager and logs each asset it actually releases.
     */
    private static void unloadExternal(String assetFilename) {
        if (assetManagerExternal != null && assetFilename != null && assetManagerExternal.isLoaded(assetFilename)) {
            assetManagerExternal.unload(assetFilename);
            Gdx.app.log("pixel-coloring", "Unloading asset: " + assetFilename);
        }
    }

    /**
     * Frees resources tied to the screen being left. Particle containers are cleared for any
     * non-null screen; the switch then releases assets specific to that screen.
     */
    public static void unloadScreen(ScreenLocation screen) {
        if (screen == null) {
            return;
        }

        // clear particles
        if (particleContainerStarsWhite != null) {
            particleContainerStarsWhite.clear();
        }
        if (particleContainerStarsUnlock != null) {
            particleContainerStarsUnlock.clear();
        }
        if (particleContainerStarsGift != null) {
            particleContainerStarsGift.clear();
        }
        if (particleContainerStarsConfetti != null) {
            particleContainerStarsConfetti.clear();
        }

        // Only two screens release assets; any other screen only has its particles cleared.
        switch (screen) {
            case PAINTINGS_SCREEN:
                // The app's download folder under external storage, holding the downloaded images.
                FileHandle externalDownloadDir = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/");
                if (externalDownloadDir.exists()) {
                    FileHandle[] list = externalDownloadDir.list();
                    for (FileHandle handle : list) {
                        // For each file, both a .png and a .jpg with the same base name are tried,
                        // so an image is released whichever extension is on disk.
                        if (Assets.isFileExists("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + handle.nameWithoutExtension() + ".png")) {
                            Assets.unloadExternal("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + handle.nameWithoutExtension() + ".png");
                        }
                        if (Assets.isFileExists("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + handle.nameWithoutExtension() + ".jpg")) {
                            Assets.unloadExternal("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + handle.nameWithoutExtension() + ".jpg");
                        }
                    }
                }
                // Thumbnails for every template entry are also unloaded from the external manager;
                // entries that were never loaded are skipped by unloadExternal.
                LinkedList<DownloadableContentData> paintingList = getTemplateList();
                for (DownloadableContentData data : paintingList) {
                    Assets.unloadExternal("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + getThumbNameFromUrl(data));
                }
                Assets.unload("ui/dialog_skin.atlas");
                Assets.unload("ui/skinApprater.json");
                break;
            // Only the dialog atlas is released when leaving the game screen.
            case GAME_SCREEN:
                Assets.unload("ui/dialog_skin.atlas");
                break;
            default:
                break;
        }

    }

    /**
     * Stamps the shared GsonData with the current time in milliseconds on every call, so each save
     * carries the time it was taken.
     */
    public static GsonData getData() {
        GsonData.getInstance().setSaveID(System.currentTimeMillis());
        return GsonData.getInstance();
    }

    /**
     * Reads saved JSON from preferences, or the bundled default JSON when no save exists. Only
     * diamonds, save ID and unlocked pictures are copied into the singleton; its other fields keep
     * their current values.
     */
    public static void loadStateFromPreferences() {
        Gson gson = new Gson();
        // The default JSON file is read in full even when a saved value exists, because the
        // argument is evaluated before getString runs.
        String jsonSrc = prefs.getString("pref_main_json", Gdx.files.internal("json/default_json.json").readString());
        // Malformed saved JSON throws out of this method; no fallback is attempted here.
        GsonData loadedData = gson.fromJson(jsonSrc, GsonData.class);
        GsonData instanceData = GsonData.getInstance();
        instanceData.setDiamonds(loadedData.getDiamonds());
        instanceData.setSaveID(loadedData.getSaveID());
        instanceData.setUnlockedPicturesList(loadedData.getUnlockedPicturesList());
    }

    /**
     * File name part of the item's thumbnail URL.
     * */
    private static String getThumbNameFromUrl(DownloadableContentData data) {
        // Takes everything after the last '/', for example "a/b/c.png" becomes "c.png". With no
        // slash, lastIndexOf gives -1, so the whole string is returned.
        return data.getThumbUrl().substring(data.getThumbUrl().lastIndexOf("/") + 1);
    }

    /**
     * Prefers the content list stored in preferences, a JSON map whose values become the list. It
     * falls back to the bundled json/list.json array when nothing is stored or the stored JSON is
     * invalid or empty. Either way the result is sorted by list index, highest first.
     */
    public static LinkedList<DownloadableContentData> getTemplateList() {
        String jsonCloudDat = prefs.getString("json_list_preference", null);
        Gson gson = new Gson();

        FileHandle fileHandle = Gdx.files.internal("json/list.json");

        HashMap<String, DownloadableContentData> loadedContentMap = null;
        LinkedList<DownloadableContentData> contentList = new LinkedList<DownloadableContentData>();
        // Two TypeTokens because the two sources have different shapes: the stored data is an
        // object keyed by ID, the bundled file is a plain array.
        Type typeCloud = new TypeToken<HashMap<String, DownloadableContentData>>() {
        }.getType();
        Type typeDefault = new TypeToken<LinkedList<DownloadableContentData>>() {
        }.getType();

        if (jsonCloudDat != null) {
            try {
                // A syntax error leaves loadedContentMap null, which sends control to the
                // bundled-file fallback below.
                loadedContentMap = gson.fromJson(jsonCloudDat, typeCloud);
            } catch (JsonSyntaxException e) {
                Gdx.app.error("CloudContent", "invalid json: ", e);
            }
            if (loadedContentMap != null) {
                for (Map.Entry<String, DownloadableContentData> entry : loadedContentMap.entrySet()) {
                    contentList.add(entry.getValue());
                }
                Gdx.app.debug("Content size: ", "" + contentList.size());
            } else {
                contentList = gson.fromJson(fileHandle.readString(), typeDefault);
            }
        } else {
            contentList = gson.fromJson(fileHandle.readString(), typeDefault);
        }

        // Sorting also fixes the order of stored entries, which a HashMap iterates in no
        // particular order. Example: indices 3, 7, 5 sort to 7, 5, 3.
        Collections.sort(contentList, new Comparator<DownloadableContentData>() {
            @Override
            public int compare(DownloadableContentData o1, DownloadableContentData o2) {
                return o2.getListIndex() - o1.getListIndex();
            }
        });

        return contentList;
    }

    /**
     * Returns the external thumbnail path when that file exists or forceExternal is true;
     * otherwise it returns the path under the internal "thumbnails/" folder.
     */
    public static String getThumbnailsPath(String thumbName, boolean forceExternal) {
        if (isFileExists("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/.thumbnails/" + thumbName) || forceExternal) {
            return "Android/data/com.smoothbytes.app.coloring.pages.pixel/files/.thumbnails/" + thumbName;
        }
        return "thumbnails/" + thumbName;
    }

    /**
     * Writes the current state, with a fresh save ID from getData, under the same key that
     * loadStateFromPreferences reads. flush commits it to storage.
     */
    public static void saveGame() {
        Gson gson = new Gson();
        GsonData data = getData();
        prefs.putString("pref_main_json", gson.toJson(data));
        prefs.flush();
    }

    /**
     * Paths here are relative to external storage, not the app's internal files.
     */
    public static boolean isFileExists(String path) {
        FileHandle fileHandle = Gdx.files.external(path);
        return fileHandle.exists();
    }

    /**
     * FileHandle.length is 0 for a missing file as well as an empty one, so both count as absent.
     */
    public static boolean isFileExistsBySize(String path) {
        FileHandle fileHandle = Gdx.files.external(path);
        return (fileHandle.length() != 0);
    }

    /**
     * Checks the external download folder for the given file name.
     */
    public static boolean isThumbnailsExist(String file) {
        return Assets.isFileExists("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + file);
    }

    /**
     * Checks the external thumbnails folder, the same one getThumbnailsPath prefers.
     */
    public static boolean isThumbnailsStartedExist(String file) {
        return Assets.isFileExists("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/.thumbnails/" + file);
    }

    /**
     * Checks the app's bundled internal files instead of external storage.
     */
    public static boolean isFileInternalExists(String path) {
        return Gdx.files.internal(path).exists();
    }

    public static TweenManager getTweenManager() {
        return tweenManager;
    }

    /**
     * Reward dialog.
     */
    public static void showRewardDialog(Stage stage, String message, final ClickInterface clickInterface) {
        // Sets free_diamonds to the chain_reward preference (20 when unset) as soon as the dialog
        // opens. The OK button, a tap outside the dialog and the back key each reset it to 0, call
        // startAction and hide the dialog.
        prefs.putInteger("free_diamonds", prefs.getInteger("chain_reward", 20)).flush();
        rewardDialog = new CustomDialog(" ", dialogSkin)
                .text(message)
                .button("Ok", new ClickListener() {
                    // The OK button closes the dialog on touchDown, not on a completed click.
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        Gdx.app.log("pixel-coloring", "touchDown button: ");
                        prefs.putInteger("free_diamonds", 0).flush();
                        clickInterface.startAction();
                        rewardDialog.hide();
                        return true;
                    }
                })
                .addDialogListener(new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // x and y are relative to the dialog, so any point outside 0..width by
                        // 0..height is a tap outside it and closes it like OK.
                        if (x < 0 || x > rewardDialog.getWidth() || y < 0 || y > rewardDialog.getHeight()) {
                            Gdx.app.log("pixel-coloring", "touchDown: ");
                            prefs.putInteger("free_diamonds", 0).flush();
                            clickInterface.startAction();
                            rewardDialog.hide();
                            return true;
                        }
                        // Touches inside the dialog fall through to default ClickListener
                        // handling.
                        return super.touchDown(event, x, y, pointer, button);
                    }

                    @Override
                    public boolean keyDown(InputEvent event, int keycode) {
                        // The Android back key closes the dialog the same way as OK; other keys
                        // are passed on.
                        if (keycode == Input.Keys.BACK) {
                            Gdx.app.log("pixel-coloring", "BACK: ");
                            prefs.putInteger("free_diamonds", 0).flush();
                            clickInterface.startAction();
                            rewardDialog.hide();
                            return true;
                        }
                        return super.keyDown(event, keycode);
                    }
                })
                .show(stage);
    }

    /**
     * Returns the most recently shown reward dialog, or null if none has been shown yet.
     */
    public static Dialog getRewardDialog() {
        return rewardDialog;
    }

    /**
     * Disposes the three asset managers and the particle containers, then sets them to null so
     * unload and unloadScreen become no-ops. The skins, generated fonts and tween manager are not
     * touched here.
     */
    public static void dispose() {
        if (assetManager != null) {
            assetManager.dispose();
        }
        if (assetManagerFont != null) {
            assetManagerFont.dispose();
        }
        if (assetManagerExternal != null) {
            assetManagerExternal.dispose();
        }
        assetManager = null;
        assetManagerFont = null;
        assetManagerExternal = null;
        // particles dispose
        if (particleContainerStarsWhite != null) {
            particleContainerStarsWhite.dispose();
        }
        if (particleContainerStarsUnlock != null) {
            particleContainerStarsUnlock.dispose();
        }
        if (particleContainerStarsGift != null) {
            particleContainerStarsGift.dispose();
        }
        if (particleContainerStarsConfetti != null) {
            particleContainerStarsConfetti.dispose();
        }
        particleContainerStarsWhite = null;
        particleContainerStarsUnlock = null;
        particleContainerStarsGift = null;
        particleContainerStarsConfetti = null;
    }
}
