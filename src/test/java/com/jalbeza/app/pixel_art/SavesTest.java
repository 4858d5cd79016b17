/*
 * Tests the device save and the choice offered at start when the Play Games snapshot differs from
 * it. The device save is GsonData (diamonds, saveID, unlocked pictures) stored as JSON in
 * pref_main_json. A start with a differing snapshot opens ChooseSaveToLoadDialog once the
 * subscription offer is closed. Its text buttons are picked by index: 0 keeps the device save, 1
 * overwrites the cloud and 2 loads the cloud, which rebuilds the list. An EventBus subscriber
 * counts EventLoadSave events, so the last test can tell when loading began before any frame
 * switches screens.
 */
package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.ShopTest.all;
import static com.jalbeza.app.pixel_art.BrowseTest.external;
import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static com.jalbeza.app.pixel_art.BrowseTest.leave;
import static com.jalbeza.app.pixel_art.BrowseTest.open;
import static com.jalbeza.app.pixel_art.BrowseTest.paint;
import static com.jalbeza.app.pixel_art.BrowseTest.ui;
import static com.jalbeza.app.pixel_art.ShopTest.press;
import static com.jalbeza.app.pixel_art.ShopTest.restart;
import static com.jalbeza.app.pixel_art.ShopTest.startApp;
import static com.jalbeza.app.pixel_art.SubscriptionTest.button;
import static com.jalbeza.app.pixel_art.SubscriptionTest.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.google.android.gms.games.Games;
import com.google.gson.Gson;
import com.jalbeza.app.pixel_art.actors.ActorButtonWithText;
import com.jalbeza.app.pixel_art.actors.ChooseSaveToLoadDialog;
import com.jalbeza.app.pixel_art.actors.DiamondsActor;
import com.jalbeza.app.pixel_art.data.CustomTemplateButton;
import com.jalbeza.app.pixel_art.data.DownloadableContentData;
import com.jalbeza.app.pixel_art.data.GsonData;
import com.jalbeza.app.pixel_art.events.EventLoadSave;
import com.jalbeza.app.pixel_art.helpers.Preferences;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import com.jalbeza.app.pixel_art.screens.ChooseMap;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.LockSupport;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 26: the device save (pref_main_json) and the choice between it and a differing saved game in Play Games. */
@RunWith(RobolectricTestRunner.class)
public class SavesTest {

    /**
     * Counts EventLoadSave posts, but only after the test registers this object on the default
     * EventBus.
     */
    private int loads;

    @Subscribe
    public void on(EventLoadSave e) {
        loads++;
    }

    /**
     * The cloud save has 77 diamonds, saveID 1 and two unlocked pictures, so it differs from the
     * device's on every field the dialog shows.
     */
    private static final String CLOUD = "{\"diamonds\":77,\"saveID\":1,\"unlockedPicturesList\":[\"house\",\"cat\"]}";

    /** The Play Games stand-in, whose saved game the account's other phone left. */
    private static Games.SnapshotsClient cloud() {
        return Games.getSnapshotsClient(RuntimeEnvironment.getApplication());
    }

    private static GsonData deviceSave() {
        // Parses the same pref the app writes on pause, so the tests read exactly what the next
        // start will load.
        return new Gson().fromJson(Const.prefs.getString("pref_main_json"), GsonData.class);
    }

    private static boolean houseLocked(PhoneDriver phone) {
        // Scans all CustomTemplateButtons under the stage root and is true if any k_house button
        // shows its lock label.
        return all(((Stage) get(phone.screen(), "stage")).getRoot(), CustomTemplateButton.class).stream()
            .filter(b -> "k_house".equals(((DownloadableContentData) get(b, "item")).getKey()))
            .anyMatch(b -> get(b, "showLockLabel"));
    }

    /** Started with the offer open: its exit button lets the pending save dialog show. */
    private static ChooseSaveToLoadDialog offered(PhoneDriver phone) {
        ChooseMap map = (ChooseMap) phone.screen();
        // The press is done only when the dialog field is set and the dialog sits on a stage,
        // since it stays hidden behind the offer until then.
        press(phone, button(get(map, "subscriptionView"), "new_ui/promo_exit.png"),
            () -> get(map, "chooseSaveToLoadDialog") != null && ((ChooseSaveToLoadDialog) get(map, "chooseSaveToLoadDialog")).getStage() != null);
        return get(map, "chooseSaveToLoadDialog");
    }

    private static void choose(PhoneDriver phone, ChooseSaveToLoadDialog dialog, int button) {
        // Buttons are taken in the order that all() finds them in the dialog, and the press waits
        // until the dialog leaves its stage.
        press(phone, all(dialog, ActorButtonWithText.class).get(button), () -> dialog.getStage() == null);
    }

    @Test
    public void deviceSaveIsWrittenOnPauseAndReadAtStart() {
        Preferences.putInteger(RuntimeEnvironment.getApplication(), "diamonds", 12);
        PhoneDriver phone = startApp(null);
        assertTrue(houseLocked(phone));
        // The time is taken before close() pauses the app, so a saveID at or after it shows the
        // save was written at that pause, in milliseconds.
        long paused = System.currentTimeMillis();
        phone.close();
        GsonData saved = deviceSave();
        assertEquals(12, saved.getDiamonds());
        assertTrue(saved.getSaveID() >= paused);
        assertTrue(saved.getUnlockedPicturesList().isEmpty());

        // Editing only the stored JSON proves the start reads the unlocked list from
        // pref_main_json: house shows no lock afterwards.
        saved.getUnlockedPicturesList().add("house");
        Const.prefs.putString("pref_main_json", new Gson().toJson(saved)).flush();
        phone = startApp(null);
        assertFalse(houseLocked(phone));
        phone.close();
    }

    @Test
    public void differingCloudSaveOffersEachChoice() {
        // Saved before the app starts, so the snapshot is already there when the start compares it
        // with the device save.
        cloud().save(CLOUD);
        Preferences.putInteger(RuntimeEnvironment.getApplication(), "diamonds", 12);
        PhoneDriver phone = startApp(null);

        // Both saves shown; a tap beside the dialog keeps both as they are.
        ChooseSaveToLoadDialog dialog = offered(phone);
        // The dialog shows the snapshot's time as yyyy.MM.dd HH:mm, the diamonds as 77 against 12,
        // and the unlocked counts as 2 (house, cat) against 0.
        label(dialog, "CLOUD\n" + new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(cloud().getLastModifiedTimestamp())));
        label(dialog, "77");
        label(dialog, "12");
        label(dialog, "2");
        label(dialog, "0");
        // A tap near the top edge lands outside the dialog and closes it, and neither the snapshot
        // nor the diamonds change.
        phone.tap(360, 20);
        assertNull(dialog.getStage());
        phone.frames(5);
        assertEquals(CLOUD, cloud().load());
        assertEquals(12, Const.prefs.getInteger("diamonds"));

        // Keep device: the same.
        phone = restart(phone);
        choose(phone, offered(phone), 0);
        phone.frames(5);
        assertEquals(CLOUD, cloud().load());
        assertEquals(12, Const.prefs.getInteger("diamonds"));

        // Overwrite cloud: Play Games gets the device's save, and the next start finds nothing to choose.
        phone = restart(phone);
        choose(phone, offered(phone), 1);
        // The upload is polled because it isn't done within the press's own wait.
        assertTrue(phone.until(() -> cloud().load().contains("\"diamonds\":12"), 60));
        phone = restart(phone);
        ChooseMap map = (ChooseMap) phone.screen();
        // After an overwrite, the next start closes the offer and waits until it leaves the stage,
        // and then no save dialog may be set.
        press(phone, button(get(map, "subscriptionView"), "new_ui/promo_exit.png"),
            () -> ((com.badlogic.gdx.scenes.scene2d.Actor) get(map, "subscriptionView")).getStage() == null);
        phone.frames(10);
        assertNull(get(map, "chooseSaveToLoadDialog"));

        // Load cloud: the device takes the cloud's diamonds and pictures, and the list reloads with them.
        cloud().save(CLOUD);
        phone = restart(phone);
        ChooseMap before = (ChooseMap) phone.screen();
        choose(phone, offered(phone), 2);
        PhoneDriver loaded = phone;
        // Loading the cloud replaces the list with a new ChooseMap instance, which is why the wait
        // compares against the screen from before.
        assertTrue(phone.until(() -> loaded.screen() instanceof ChooseMap && loaded.screen() != before, 600));
        phone.frames(30);
        // 77 must reach the prefs, the device save and the shown DiamondsActor, and house from the
        // cloud's list loses its lock.
        assertEquals(77, Const.prefs.getInteger("diamonds"));
        assertEquals(77, deviceSave().getDiamonds());
        assertEquals(77, ((DiamondsActor) get(phone.screen(), "diamondsActor")).getDiamonds());
        assertFalse(houseLocked(phone));
        phone.close();
    }

    @Test
    public void aSaveWithoutItsPaintingOrderStillOpensWhereLeft() {
        PhoneDriver phone = BrowseTest.list(null);
        int[] painted = paint(phone, open(phone, ui(phone, "newTable"), "heart"));
        leave(phone);
        assertTrue(external("heart_anim.json").delete());
        PlayScreen again = open(phone, ui(phone, "newTable"), "heart");
        // A painted cell is empty in the colour layer, so a null cell at the first painted
        // position means the painting was restored without its order file.
        assertNull(((TiledMapTileLayer) get(again, "colorLayer")).getCell(painted[0], painted[1]));
        phone.close();
    }

    @Test
    public void loadCloudSwitchesScreensOnTheRenderThread() {
        cloud().save(CLOUD);
        PhoneDriver phone = startApp(null);
        ChooseMap before = (ChooseMap) phone.screen();
        ChooseSaveToLoadDialog dialog = offered(phone);
        EventBus.getDefault().register(this);
        // The press ends once the load event is posted, before any frame has run after it.
        press(phone, all(dialog, ActorButtonWithText.class).get(2), () -> loads == 1);
        // A second with no frame drawn: the list must not be switched off the render thread.
        LockSupport.parkNanos(1_000_000_000L);
        // The screen must still be the old instance after a second without frames, and it may
        // change only once frames are drawn again.
        assertSame(before, phone.screen());
        assertTrue(phone.until(() -> phone.screen() instanceof ChooseMap && phone.screen() != before, 600));
        phone.close();
    }
}
