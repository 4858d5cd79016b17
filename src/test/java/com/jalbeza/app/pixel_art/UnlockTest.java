/*
 * Tests unlocking locked pictures from the picture list in three ways. With enough diamonds, a
 * confirmation comes first and yes pays, unlocks for good and opens the picture. With too few
 * diamonds the shop opens, and a picture from a subscription category offers the subscription
 * instead. A free daily lock opens at once. Diamonds are seeded in the app's shared preferences
 * before the list opens. The list is opened and its thumbnails are found and tapped through the
 * helpers imported from OpenPictureTest.
 */
package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static com.jalbeza.app.pixel_art.OpenPictureTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.jalbeza.app.pixel_art.actors.ChooseDialog;
import com.jalbeza.app.pixel_art.actors.PagedScrollPane;
import com.jalbeza.app.pixel_art.data.CustomTemplateButton;
import com.jalbeza.app.pixel_art.data.GsonData;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import com.jalbeza.app.pixel_art.screens.ChooseMap;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import com.jalbeza.app.pixel_art.screens.PurchaseScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    /**
     * commit writes synchronously, so the count is in the preferences before openList starts the
     * app. The test later reads the same value back through Const.prefs.
     */
    private static void diamonds(int n) {
        RuntimeEnvironment.getApplication().getSharedPreferences("pixelcoloring-prefs", 0).edit().putInt("diamonds", n).commit();
    }

    /** Taps the thumbnail and returns the dialog it opened. */
    private static ChooseDialog ask(PhoneDriver phone, ChooseMap list, CustomTemplateButton thumb) {
        tapThumb(phone, thumb);
        // A few paced frames let the dialog appear before its stage is checked.
        paced(phone, 20);
        ChooseDialog dialog = (ChooseDialog) get(list, "chooseDialog");
        assertNotNull(dialog.getStage());
        return dialog;
    }

    /**
     * Index 0 of buttonsTable is Yes and index 1 is No, as the calls below use them.
     */
    private static Actor button(ChooseDialog dialog, int i) {
        return ((Table) get(dialog, "buttonsTable")).getChildren().get(i);
    }

    @Test
    public void enoughDiamondsAskFirstThenUnlockForGoodAndOpen() {
        diamonds(10);
        PhoneDriver phone = openList();
        ChooseMap list = (ChooseMap) phone.screen();
        CustomTemplateButton house = thumb(list, "newTable", "house");
        assertTrue(house.getIsLocked());

        ChooseDialog dialog = ask(phone, list, house);
        // The house costs 6 diamonds, so the 10 seeded here leave 4, as checked after the
        // purchase.
        assertEquals("Use 6 diamonds?", get(dialog, "text"));
        tap(phone, button(dialog, 1)); // No
        paced(phone, 20);
        assertNull(dialog.getStage());
        dialog = ask(phone, list, house);
        // A tap one dialog height below the dialog's centre falls outside it. That must close the
        // dialog without paying, unlocking or leaving the list.
        Vector2 beside = centre(dialog);
        phone.tap(beside.x, beside.y - dialog.getHeight());
        paced(phone, 20);
        assertNull(dialog.getStage());
        assertTrue(house.getIsLocked());
        assertEquals(10, Const.prefs.getInteger("diamonds"));
        assertSame(list, phone.screen());

        dialog = ask(phone, list, house);
        tap(phone, button(dialog, 0)); // Yes: the dialog closes as the house unlocks
        // The unlock is polled because the dialog closes only as the house unlocks. One more frame
        // then lets the dialog leave the stage.
        assertTrue(phone.until(() -> !house.getIsLocked(), 600));
        phone.frames(1);
        assertNull(dialog.getStage());
        assertTrue(phone.until(() -> phone.screen() instanceof PlayScreen, 3000));
        assertEquals("house", ((PlayScreen) phone.screen()).getPaintingsData());
        assertTrue("the solid-background template", file("download/house.tmx").readString().contains("isBackground"));
        assertEquals(4, Const.prefs.getInteger("diamonds"));
        assertEquals(4, GsonData.getInstance().getDiamonds());
        assertTrue(Const.prefs.getBoolean("house"));
        phone.close();

        // A fresh start still shows the house unlocked, so the unlock was written to lasting
        // storage and not only held on the button.
        PhoneDriver again = openList();
        assertFalse(thumb((ChooseMap) again.screen(), "newTable", "house").getIsLocked());
        again.close();
    }

    @Test
    public void tooFewDiamondsOpenTheShopAndAVipCategoryOffersTheSubscription() {
        // No diamonds are seeded, so the count stays 0 and the tap on a paid picture goes to the
        // shop instead of asking.
        PhoneDriver phone = openList();
        tapThumb(phone, thumb((ChooseMap) phone.screen(), "newTable", "house"));
        assertTrue(phone.until(() -> phone.screen() instanceof PurchaseScreen, 600));
        assertEquals(0, Const.prefs.getInteger("diamonds"));
        phone.back();
        assertTrue(phone.until(() -> phone.screen() instanceof ChooseMap, 3000));

        ChooseMap list = (ChooseMap) phone.screen();
        Actor cats = (Actor) get(list, "catsButton");
        // The category strip is dragged 500 pixels left, at most five times, until the cats
        // button's centre is at x 620 or less, so the tap lands on the button.
        for (int i = 0; i < 5 && centre(cats).x > 620; i++) {
            Vector2 v = centre(cats);
            phone.drag(600, v.y, 100, v.y);
            paced(phone, 30);
        }
        tap(phone, cats);
        PagedScrollPane pager = (PagedScrollPane) get(list, "paintingsPagedScrollPane");
        // The wait lasts until the pager is on page 14 and its visual scroll has reached the
        // target, so the thumbnails are in place before one is tapped.
        assertTrue(phone.until(() -> pager.getActivePageId() == 14 && pager.getVisualScrollX() == pager.getScrollX(), 600));
        CustomTemplateButton cat = thumb(list, "catsTable", "cat");
        tapThumb(phone, cat);
        phone.frames(30);
        assertNotNull(((Actor) get(list, "subscriptionView")).getStage());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
            .anyMatch(l -> l.msg.startsWith("logEvent subs_click") && l.msg.contains("SubClickPremiumPicture")));
        assertSame(list, phone.screen());
        assertTrue(cat.getIsLocked());
        phone.close();
    }

    @Test
    public void aFreeDailyLockOpensAtOnce() {
        // The extras start the app straight into search results for the keyword "star".
        PhoneDriver phone = openList(new Intent(Intent.ACTION_MAIN).putExtra("screen", "search").putExtra("keyword", "star"));
        ChooseMap list = (ChooseMap) phone.screen();
        CustomTemplateButton daily = null;
        // Among the results, the last thumbnail showing the daily lock is kept.
        for (Actor a : ((Table) get(list, "searchContainer")).getChildren()) {
            CustomTemplateButton b = (CustomTemplateButton) get(a, "imageButton");
            if (b.isShowDailyLock()) daily = b;
        }
        // The key and map name are read before the tap, since the unlock is then checked under
        // both.
        String key = ((com.jalbeza.app.pixel_art.data.DownloadableContentData) get(daily, "item")).getKey();
        String map = (String) get(daily, "mapName");
        tapThumb(phone, daily);
        paced(phone, 60);
        // A free daily unlock is recorded three ways: the daily_ key flag, the map-name flag, and
        // GsonData's unlocked list. The screen stays on the list.
        assertFalse(daily.isShowDailyLock());
        assertTrue(Const.prefs.getBoolean("daily_" + key));
        assertTrue(Const.prefs.getBoolean(map));
        assertTrue(GsonData.getInstance().getUnlockedPicturesList().contains(map));
        assertSame(list, phone.screen());
        // Only this second tap on the now unlocked thumbnail opens the picture.
        tap(phone, daily);
        assertTrue(phone.until(() -> phone.screen() instanceof PlayScreen, 3000));
        assertEquals(map, ((PlayScreen) phone.screen()).getPaintingsData());
        phone.close();
    }
}
