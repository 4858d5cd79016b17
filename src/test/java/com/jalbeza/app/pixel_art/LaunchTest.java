/*
 * Checks the app's start path under Robolectric: the splash with its policy text and OK, the
 * consent screen and pending free diamonds, storage permission requests, Back and Home during the
 * splash's wait, the first loading screen, storage failures that exit, remote settings copied into
 * prefs, and the fallback to the bundled catalogue. splash shows the splash before OK. pass moves
 * the main looper's clock so the splash's delayed steps run. started skips permission requests to
 * reach the activity actually launched. screens records which game screens appear while the phone
 * steps.
 */
package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.external;
import static com.jalbeza.app.pixel_art.BrowseTest.freshPrefs;
import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static com.jalbeza.app.pixel_art.BrowseTest.leave;
import static com.jalbeza.app.pixel_art.BrowseTest.list;
import static com.jalbeza.app.pixel_art.BrowseTest.maps;
import static com.jalbeza.app.pixel_art.BrowseTest.open;
import static com.jalbeza.app.pixel_art.BrowseTest.prefs;
import static com.jalbeza.app.pixel_art.BrowseTest.thumb;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.TextView;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.camocode.android.ads.gdpr.GdprActivity;
import com.camocode.android.ads.gdpr.GdprHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalbeza.app.pixel_art.activities.SplashActivity;
import com.jalbeza.app.pixel_art.actors.DiamondsActor;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.assets.Paths;
import com.jalbeza.app.pixel_art.data.CustomTemplateButton;
import com.jalbeza.app.pixel_art.data.DownloadableContentData;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import com.jalbeza.app.pixel_art.screens.ChooseMap;
import com.jalbeza.app.pixel_art.screens.LoadingScreen;
import com.jalbeza.app.pixel_art.screens.StartLoadingScreen;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import javax.microedition.khronos.egl.FakeEgl;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Compared with assertArrayEquals against the permissions the splash requested, so the order
     * must match the request's.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The splash from the launcher icon, as a fresh process shows it. */
    private static PhoneDriver splash() {
        freshPrefs();
        PhoneDriver.reset();
        return new PhoneDriver().launch(null);
    }

    private static void pass(long ms) {
        // The main looper runs delayed posts only when its clock is advanced, so the splash's 2 s
        // wait fires only through this; pass(0) runs just what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The activity the splash started, past its storage permission requests (no component). */
    private static Intent started(PhoneDriver phone) {
        // Robolectric records permission requests as started intents with no component; these are
        // consumed, while peek leaves the first real activity queued, so repeated calls return the
        // same intent, or null if none.
        Intent next;
        while ((next = shadowOf(phone.splash.get()).peekNextStartedActivity()) != null && next.getComponent() == null)
            shadowOf(phone.splash.get()).getNextStartedActivity();
        return next;
    }

    /** The game's screens shown, in order, while the phone steps until one has shown for 30 frames, loading done. */
    private static List<Class<?>> screens(PhoneDriver phone) {
        List<Class<?>> seen = new ArrayList<>();
        // same counts steps in a row showing the last seen class, and a class is added when same
        // falls back to 0. Stepping stops once one class has held for 30 steps, unless that
        // class's name contains Loading, or after 3000 steps. same < 30 is checked first, so
        // seen.get is never reached while seen is empty. For example, StartLoadingScreen for 50
        // steps and then ChooseMap for 30 gives [StartLoadingScreen, ChooseMap].
        for (int same = 0, i = 0; i < 3000 && (same < 30 || seen.get(seen.size() - 1).getSimpleName().contains("Loading")); i++) {
            Class<?> shown = phone.screen().getClass();
            same = !seen.isEmpty() && seen.get(seen.size() - 1) == shown ? same + 1 : 0;
            if (same == 0) seen.add(shown);
            // A condition that is never true makes until advance the phone once, up to its limit
            // of 1.
            phone.until(() -> false, 1);
        }
        return seen;
    }

    @Test
    public void okUnderThePolicyTextOpensTheGameOnTheList() {
        PhoneDriver phone = splash();
        SplashActivity splash = phone.splash.get();
        // The expected text is the policy resource rendered through Html.fromHtml, as the TextView
        // shows it, not its raw markup.
        String policy = Html.fromHtml(splash.getString(R.string.policy)).toString();
        assertEquals(policy, ((TextView) splash.findViewById(R.id.text)).getText().toString());
        assertNull(started(phone));
        phone.enterGame(); // OK
        assertTrue(prefs().getBoolean("privacyPolicy", false));
        assertTrue(splash.isFinishing());
        assertTrue(phone.activity() instanceof AndroidLauncher);
        phone.settle();
        assertTrue(phone.screen() instanceof ChooseMap);
        phone.close();
    }

    @Test
    public void theConsentAnswerShowsPendingDiamondsThenAsksForStorageThenOpensTheGame() {
        // Five pending free diamonds, plus the EEA flag, so the splash opens the consent screen;
        // the flag is static and is reset in finally.
        prefs().edit().putInt("free_diamonds", 5).commit();
        GdprHelper.eeaTerritory = true;
        try {
            PhoneDriver phone = splash();
            // Denied so the splash has to ask for storage after the consent and diamonds steps.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
            pass(2000);
            Intent consent = shadowOf(phone.splash.get()).getNextStartedActivityForResult().intent;
            assertEquals(GdprActivity.class.getName(), consent.getComponent().getClassName());
            // A launch for result is also listed among plain started activities; dropping that
            // entry keeps started from returning the consent intent.
            shadowOf(phone.splash.get()).getNextStartedActivity();
            shadowOf(phone.splash.get()).receiveResult(consent, Activity.RESULT_OK, null);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("You just earned 5 free diamonds!", shadowOf(dialog).getTitle().toString());
            assertNull(started(phone));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            pass(0);
            // The 10 starting diamonds plus the 5 pending ones, with free_diamonds zeroed so they
            // are not paid again on a later start.
            assertEquals(10 + 5, prefs().getInt("diamonds", 0));
            assertEquals(0, prefs().getInt("free_diamonds", -1));

            assertNull(started(phone));
            // Only after the diamonds dialog does the splash request both storage permissions; the
            // grant result is then delivered by hand with request code 1.
            assertArrayEquals(STORAGE, shadowOf(phone.splash.get()).getLastRequestedPermission().requestedPermissions);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            phone.splash.get().onRequestPermissionsResult(1, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            phone.enterGame();
            phone.settle();
            assertEquals(15, ((DiamondsActor) get(phone.screen(), "diamondsActor")).getDiamonds());
            phone.close();
        } finally {
            GdprHelper.eeaTerritory = false;
        }
    }

    @Test
    public void storageDeniedClosesTheSplashAndBackOrHomeDuringTheWaitCancelsTheRun() {
        PhoneDriver phone = splash();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        // OK with storage denied: the denied result yields the toast and finishes the splash, and
        // even 3 s later no game activity is started.
        phone.splash.get().findViewById(R.id.button).performClick();
        pass(0);
        phone.splash.get().onRequestPermissionsResult(1, STORAGE,
            new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.splash.get().isFinishing());
        pass(3000);
        assertNull(started(phone));

        phone = splash();
        pass(1000);
        long now = SystemClock.uptimeMillis();
        // Back pressed 1 s into the wait finishes the splash, and nothing starts when the wait
        // would have ended.
        phone.splash.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        phone.splash.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        pass(3000);
        assertTrue(phone.splash.get().isFinishing());
        assertNull(started(phone));

        // Home: nothing runs while away; back in the app, the 2 s wait starts again.
        phone = splash();
        pass(1000);
        RuntimeEnvironment.getApplication().sendBroadcast(
            new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        phone.splash.pause().stop();
        pass(3000);
        assertNull(started(phone));
        phone.splash.restart().start().resume();
        // 1900 ms after returning nothing has started, even though 1 s had already passed before
        // Home, and it starts at 2000 ms; the wait runs again in full rather than resuming.
        pass(1900);
        assertNull(started(phone));
        pass(100);
        assertEquals(AndroidLauncher.class.getName(), started(phone).getComponent().getClassName());
    }

    @Test
    public void startLoadingMakesTheFoldersCopiesTheTilesetsLoadsTheAssetsAndLaterChangesGoThroughLoading() {
        freshPrefs();
        PhoneDriver phone = PhoneDriver.start(null);
        // A first start goes through StartLoadingScreen to ChooseMap.
        assertEquals(List.of(StartLoadingScreen.class, ChooseMap.class), screens(phone));
        for (String folder : new String[] {Paths.RootDirectory + "download/", Paths.RootDirectory + "share/",
                Paths.ThumbnailsExternal, Paths.TempPath, Paths.galleryFile})
            assertTrue(folder, Gdx.files.external(folder).isDirectory());
        // Each tileset is copied byte for byte from the bundled paintings folder to the download
        // folder.
        for (String tileset : new String[] {"litery_48.png", "litery_48_new.png", "mistake.png"})
            assertArrayEquals(Gdx.files.internal("paintings/" + tileset).readBytes(),
                Gdx.files.external(Paths.RootDirectory + "download/" + tileset).readBytes());
        assertTrue(Assets.robotoRegular26 != null && Assets.montserratBlack30 != null && Assets.dialogSkin != null);
        assertTrue(Assets.particleContainerStarsWhite != null && Assets.particleContainerStarsConfetti != null);

        if (((Actor) get(phone.screen(), "subscriptionView")).getStage() != null) phone.back();
        // Opening a picture and going back passes through LoadingScreen, not StartLoadingScreen,
        // so only the first start does the full load.
        open(phone, (Table) get(phone.screen(), "newTable"), "heart");
        phone.back();
        assertEquals(List.of(LoadingScreen.class, ChooseMap.class), screens(phone));
        phone.close();
    }

    @Test
    public void tooLittleFreeSpaceOrAFolderThatCannotBeMadeShowsItsToastAndExits() {
        // A plain file where the download folder belongs.
        freshPrefs();
        File download = external("download").file();
        download.getParentFile().mkdirs();
        // An empty plain file at the download path makes creating that folder fail, so the start
        // ends with the toast and the activity finishing.
        external("download").writeString("", false);
        PhoneDriver phone = PhoneDriver.start(null);
        assertTrue(phone.until(phone::finished, 600));
        assertEquals("Error. Cannot create directory on this device", ShadowToast.getTextOfLatestToast());
        phone.close();

        // The external storage gone when the game measures it: its free space reads 0.
        phone = splash();
        phone.splash.get().findViewById(R.id.button).performClick();
        pass(0);
        // The launcher is built by hand from the splash's intent so the external files folder can
        // be deleted before the GL surface is created, which is when the game starts and measures
        // the storage.
        phone.launcher = Robolectric.buildActivity(AndroidLauncher.class, started(phone)).setup();
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        delete(root);
        phone.graphics = (AndroidGraphics) phone.launcher.get().getGraphics();
        GL10 gl = FakeEgl.gl10();
        phone.graphics.onSurfaceCreated(gl, null);
        phone.graphics.onSurfaceChanged(gl, PhoneDriver.WIDTH, PhoneDriver.HEIGHT);
        assertTrue(phone.until(phone::finished, 600));
        assertEquals("Too low space on external memory", ShadowToast.getTextOfLatestToast());
        phone.close();
    }

    private static void delete(File f) {
        // Children are removed first because File.delete removes only empty folders; listFiles
        // returns null for a plain file or a missing path, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    @Test
    public void remoteSettingsGoIntoPrefsAndTheOnlineCatalogueIsListed() {
        PhoneDriver phone = list(null);
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        for (String key : new String[] {"inapp_reward", "inapp_01", "inapp_04", "cross_promo_reward", "reward_value_advanced",
                "reward_value_daily", "unlock_value_easy", "unlock_value_daily", "chain_reward", "sub_promo_30_days",
                "pcp_daily_free", "bucket_fill_max_time", "continue_reminder_time"})
            assertEquals(key, remote.getLong(key), prefs().getInt(key, -1));
        for (String key : new String[] {"chain_text_dialog", "crosspromo_reward_text", "tips_config", "search_default_word"})
            assertEquals(key, remote.getString(key), prefs().getString(key, null));
        for (String key : new String[] {"sub_screen_after_splash", "ad_after_splash", "chain_enabled"})
            assertEquals(key, remote.getBoolean(key), prefs().getBoolean(key, !remote.getBoolean(key)));

        // The online catalogue is stored as JSON in json_list_preference and a check time is
        // recorded, and its rainbow entry appears in the easy table.
        assertTrue(prefs().getString("json_list_preference", "").contains("\"k_rainbow\""));
        assertTrue(prefs().getLong("last_content_check", 0) > 0);
        assertTrue(maps((Table) get(phone.screen(), "easyTable")).contains("rainbow"));
        // Its thumbnail comes from the content server when the cell is first drawn, and is kept.
        CustomTemplateButton rainbow = thumb((Table) get(phone.screen(), "newTable"), "rainbow");
        // Waits both for the thumbnail to show and for its file to be written under download.
        assertTrue(phone.until(() -> rainbow.getThumb() != null && external("download/rainbow_ico.png").exists(), 600));
        phone.close();
    }

    @Test
    public void withNoStoredOrABrokenCatalogueTheBundledListIsUsed() {
        PhoneDriver phone = list(null);
        TreeSet<String> bundled = new TreeSet<>();
        // The bundled catalogue's keys, read straight from json/list.json, are the expected result
        // for both cases below.
        for (JsonElement e : JsonParser.parseString(Gdx.files.internal("json/list.json").readString()).getAsJsonArray())
            bundled.add(e.getAsJsonObject().get("key").getAsString());

        prefs().edit().remove("json_list_preference").commit();
        assertEquals(bundled, keys(Assets.getTemplateList()));

        // Unparsable stored JSON falls back to the same bundled keys as having none stored.
        prefs().edit().putString("json_list_preference", "{\"k_rainbow\": [broken").commit();
        assertEquals(bundled, keys(Assets.getTemplateList()));
        open(phone, (Table) get(phone.screen(), "newTable"), "heart");
        ChooseMap list = leave(phone);
        // After a picture is opened and left, the easy tab lists only house, without the online
        // rainbow.
        assertEquals(List.of("house"), maps((Table) get(list, "easyTable")));
        phone.close();
    }

    private static TreeSet<String> keys(List<DownloadableContentData> list) {
        // A sorted set, so the comparison ignores order and duplicate keys.
        TreeSet<String> keys = new TreeSet<>();
        for (DownloadableContentData d : list) keys.add(d.getKey());
        return keys;
    }
}
