package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.Days.find;
import static com.jalbeza.app.pixel_art.BrowseTest.field;
import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.camocode.android.ads.AdsManager;
import com.google.android.gms.games.Games;
import com.jalbeza.app.pixel_art.actors.ActorButton;
import com.jalbeza.app.pixel_art.actors.ActorButtonWithTextIcon;
import com.jalbeza.app.pixel_art.actors.ChooseDialog;
import com.jalbeza.app.pixel_art.actors.RewardWindow;
import com.jalbeza.app.pixel_art.actors.SubscriptionView;
import com.jalbeza.app.pixel_art.data.CustomTemplateButton;
import com.jalbeza.app.pixel_art.data.GsonData;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import com.jalbeza.app.pixel_art.rate.RateDialog;
import com.jalbeza.app.pixel_art.screens.ChooseMap;
import com.jalbeza.app.pixel_art.screens.ColorPanel;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import java.time.Duration;
import javax.microedition.khronos.egl.FakeEgl;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FinishTest {
    @After
    public void reset() {
        AdsManager.rewardedAdAvailable = true;
    }

    @Test
    public void theLastCellReplaysThePictureAndTheRewardIsPaid() {
        PlayRun p = PlayRun.start(null).open("heart");
        int diamonds = Const.prefs.getInteger("diamonds");
        p.paintAll().waitReward();
        PlayScreen play = p.play();
        TiledMapTileLayer overlay = get(play, "overlayLayer");
        for (int y = 0; y < overlay.getHeight(); y++) {
            for (int x = 0; x < overlay.getWidth(); x++) assertNull("replay uncovers every cell", overlay.getCell(x, y));
        }
        assertNotNull(p.panel().restartButton.getStage());
        assertEquals(1, Games.getAchievementsClient(p.phone.activity()).getSteps("FINISH_1"));
        assertEquals("heart", Const.prefs.getString("last_picture_dialog"));

        p.tap(p.textButton(p.rewardWindow(), "+2"));
        assertEquals(diamonds + 2, Const.prefs.getInteger("diamonds"));
        assertEquals(diamonds + 2, GsonData.getInstance().getDiamonds());
        assertFalse(Const.prefs.getBoolean("show_diamonds_dialog"));
        assertNull(p.rewardWindow().getStage());
        // the diamonds fly in, then the rate dialog follows (no share chain for this picture)
        assertTrue(p.phone.until(() -> p.dialog(RateDialog.class) != null, 400));
        assertTrue(PlayRun.logged("content_type=rate_show"));
        p.phone.close();
    }

    @Test
    public void aFinishedPictureResetPaintsFromTheFirstColourAgain() {
        PlayRun p = PlayRun.start(null).open("heart");
        p.paintAll().waitReward();
        p.play().resetGame();
        assertTrue(p.panel().getCurrentActor().isChecked());
        assertEquals(1, p.panel().getId());
        p.phone.close();
    }

    @Test
    public void theDoubleRewardNeedsAnAdAndWaitsForIt() {
        PlayRun p = PlayRun.start(null).open("heart");
        int diamonds = Const.prefs.getInteger("diamonds");
        p.paintAll().waitReward();

        AdsManager.rewardedAdAvailable = false;
        p.tap(p.textButton(p.rewardWindow(), "+4")).phone.frames(30);
        assertEquals("Ad Rewards is not available. Try again later", ShadowToast.getTextOfLatestToast());
        assertNotNull("the window stays", p.rewardWindow().getStage());
        assertEquals(diamonds, Const.prefs.getInteger("diamonds"));

        // left unclaimed, the reward is offered again when the picture is opened again
        p.phone.back();
        p.settle();
        assertTrue(p.phone.screen() instanceof ChooseMap);
        p.open("heart").waitReward();

        AdsManager.rewardedAdAvailable = true;
        p.tap(p.textButton(p.rewardWindow(), "+4")).phone.frames(30);
        assertTrue(PlayRun.logged("showRewardedAd available=true"));
        assertEquals(diamonds + 4, Const.prefs.getInteger("diamonds"));
        assertFalse(Const.prefs.getBoolean("show_diamonds_dialog"));
        p.phone.frames(300);
        assertNull("no follow-up without the share chain", p.dialog(RateDialog.class));
        p.phone.close();
    }
}

/** The app from its start on the phone driver, a picture opened from the list and painted through taps. */
final class PlayRun {
    final PhoneDriver phone;

    private PlayRun(PhoneDriver phone) {
        this.phone = phone;
    }

    /** Starts the app (intent null: from the launcher) and waits for the first settled screen. */
    static PlayRun start(Intent intent) {
        PlayRun p = new PlayRun(PhoneDriver.start(intent));
        p.settle();
        return p;
    }

    /** Steps frames until no loading screen shows and one Screen has shown for 30 frames. */
    PlayRun settle() {
        phone.settle();
        return this;
    }

    /** The list's stage, after Back closed the subscription offer that covers it at the start. */
    Stage list() {
        Stage stage = get(phone.screen(), "stage");
        if (find(stage.getRoot(), a -> a instanceof SubscriptionView) != null) phone.back();
        return stage;
    }

    /** Taps the picture's thumbnail on the list and waits for the picture. */
    PlayRun open(String name) {
        Actor thumb = find(list().getRoot(), a -> a instanceof CustomTemplateButton && name.equals(get(a, "mapName")) && onScreen(a));
        assertNotNull("thumbnail " + name, thumb);
        tap(thumb);
        phone.until(() -> phone.screen() instanceof PlayScreen, 600);
        return settle();
    }

    PlayScreen play() {
        return (PlayScreen) phone.screen();
    }

    ColorPanel panel() {
        return get(play(), "colorPanel");
    }

    /** Taps every cell of the picture, colour by colour as the panel picks them, until all are done. */
    PlayRun paintAll() {
        while (!play().allIsDone()) {
            int painted = paint(Integer.MAX_VALUE);
            assertTrue("nothing left to paint in colour " + panel().getId(), painted > 0);
        }
        return this;
    }

    /** Taps up to n unpainted cells of the chosen colour; leaves the overview first. Returns the cells painted. */
    int paint(int n) {
        PlayScreen play = play();
        TiledMapTileLayer pattern = get(play, "patternLayer"), colour = get(play, "colorLayer");
        int id = panel().getId(), painted = 0;
        for (int y = 0; y < pattern.getHeight() && painted < n; y++) {
            for (int x = 0; x < pattern.getWidth() && painted < n; x++) {
                if (colour.getCell(x, y) == null || pattern.getCell(x, y).getTile().getId() != id) continue;
                if (play.isFull) {
                    tapCell(x, y);
                    phone.frames(10);
                }
                tapCell(x, y);
                if (colour.getCell(x, y) == null) painted++;
            }
        }
        return painted;
    }

    /** A tap on the centre of cell (x, y) of the picture, as the camera shows it now. */
    void tapCell(int x, int y) {
        PlayScreen play = play();
        TiledMapTileLayer pattern = get(play, "patternLayer");
        OrthographicCamera camera = get(play, "camera");
        Vector3 v = camera.project(new Vector3((x + 0.5f) * pattern.getTileWidth(), (y + 0.5f) * pattern.getTileHeight(), 0));
        phone.tap(v.x, Gdx.graphics.getHeight() - 1 - v.y);
    }

    RewardWindow rewardWindow() {
        return get(panel(), "rewardWindow");
    }

    /** Waits (in real time: the replay runs on libGDX's Timer) until the reward window shows. */
    PlayRun waitReward() {
        assertTrue("reward window", phone.until(() -> rewardWindow() != null && rewardWindow().getStage() != null, 1500));
        return this;
    }

    /** From the start, with the share chain on (as remote config turns it on): the heart finished, its +2 taken, and the
     *  follow-up offer (the share or the buy offer, as the code picks) showing. */
    static PlayRun chainOfferAfterReward() {
        PlayRun p = start(null);
        Const.prefs.putBoolean("chain_enabled", true).flush();
        p.open("heart").paintAll().waitReward();
        p.tap(p.textButton(p.rewardWindow(), "+2"));
        assertTrue(p.phone.until(() -> p.dialog(ChooseDialog.class) != null, 400));
        return p;
    }

    /** The dialog of that class open on the picture's panel, or null. */
    <T extends Actor> T dialog(Class<T> type) {
        return type.cast(find(panel().stage.getRoot(), type::isInstance));
    }

    /** The image button under root drawn from that texture. */
    static Actor imageButton(Actor root, String texture) {
        Actor a = find(root, b -> b instanceof ActorButton && texture.equals(get(b, "texturePath")));
        assertNotNull(texture, a);
        return a;
    }

    /** The button under root that shows that text. */
    Actor textButton(Actor root, String text) {
        Actor a = find(root, b -> b instanceof ActorButtonWithTextIcon && text.equals(get(b, "stringToDraw"))
            || b instanceof Label && text.contentEquals(((Label) b).getText()));
        assertNotNull(text, a);
        return a instanceof Label && a.getParent() instanceof Button ? a.getParent() : a;
    }

    /** The last activity started since the last look whose intent has that action, or null. */
    Intent started(String action) {
        Intent found = null;
        for (Intent i; (i = shadowOf(phone.activity()).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    static boolean logged(String part) {
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) if (l.msg.contains(part)) return true;
        return false;
    }

    /** A tap on the centre of an actor on its stage, then frames for its release animation. */
    PlayRun tap(Actor a) {
        phone.frames(1); // lays out what was added since the last frame
        assertTrue(a + " under the finger", onScreen(a));
        Vector2 v = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
        phone.tap(v.x, v.y);
        // An ActorButton acts when its 0.25 s release animation ends, and only within 0.5 s of real time from the
        // touch: frames of 0.1 s keep that within reach on a busy machine.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                field(AndroidGraphics.class, "lastFrameTime").setLong(phone.graphics, System.nanoTime() - 100_000_000L);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            phone.graphics.onDrawFrame(FakeEgl.gl10());
        }
        phone.frames(1);
        return this;
    }

    static boolean onScreen(Actor a) {
        if (a.getStage() == null || !a.isVisible()) return false;
        Vector2 c = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        Actor hit = a.getStage().hit(c.x, c.y, true);
        for (; hit != null; hit = hit.getParent()) if (hit == a) return true;
        return false;
    }
}
