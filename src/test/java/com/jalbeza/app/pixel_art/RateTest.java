/*
 * Tests that the rating dialog shown after a finished picture's reward, or after an offer's No,
 * logs the chosen stars, opens the store page only for a high rating and is asked only once. Each
 * test drives the app through PlayRun, taps the dialog's stars and Send, and then checks the
 * FirebaseAnalytics log, the started intent and the stored prefs. The five-star case ends on the
 * store page. The two-star case sends typed feedback and must not reopen the dialog later.
 */
package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.jalbeza.app.pixel_art.actors.ChooseDialog;
import com.jalbeza.app.pixel_art.helpers.Analytics;
import com.jalbeza.app.pixel_art.rate.RateDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateTest {
    @Test
    public void aHighRatingAfterTheRewardOpensTheStorePage() {
        PlayRun p = PlayRun.start(null).open("heart").paintAll().waitReward();
        // Taking the reward window's "+2" is what brings the rating dialog up, so the wait below
        // polls until it appears.
        p.tap(p.textButton(p.rewardWindow(), "+2"));
        assertTrue(p.phone.until(() -> p.dialog(RateDialog.class) != null, 400));
        RateDialog rate = p.dialog(RateDialog.class);

        // Send with no star chosen must do nothing: the dialog keeps its stage and no rate_send is
        // logged.
        p.tap(p.textButton(rate, "Send"));
        assertNotNull("no stars chosen: the dialog stays", rate.getStage());
        assertFalse(PlayRun.logged("rate_send"));

        Button[] stars = get(rate, "starButtons");
        // stars[4] is the fifth star, so the logged rating becomes rate_5, which counts as high
        // and leads to the store intent.
        p.tap(stars[4]).tap(p.textButton(rate, "Send"));
        assertTrue(PlayRun.logged("content_type=rate_send"));
        assertTrue(PlayRun.logged("content_type=rate_5"));
        assertStorePage(p.started(Intent.ACTION_VIEW));
        // This stored flag is what stops the dialog from being offered again.
        assertTrue(Const.prefs.getBoolean("rate_dialog_sent"));
        p.phone.close();
    }

    @Test
    public void aLowRatingAfterTheOffersNoSendsFeedbackOnce() {
        // the share offer or the buy offer follows, as the code picks; either one's No asks for a rating
        PlayRun p = PlayRun.chainOfferAfterReward();
        String offer = get(p.dialog(ChooseDialog.class), "text");
        assertTrue(offer, offer.startsWith("Share this picture") || offer.startsWith("Not enough diamonds?"));
        p.tap(PlayRun.imageButton(p.dialog(ChooseDialog.class), "new_ui/no_button.png"));
        RateDialog rate = p.dialog(RateDialog.class);
        assertNotNull(rate);

        Button[] stars = get(rate, "starButtons");
        // stars[1] is the second star, which gives rate_2, a low rating that asks for feedback
        // instead of the store.
        p.tap(stars[1]);
        TextField feedback = get(rate, "feedbackField");
        p.tap(feedback);
        // This KeyEvent constructor builds one event that carries the whole string "Too slow", as
        // a keyboard commit does, and the two frames let the focused field take it.
        p.phone.activity().dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "Too slow", KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        p.phone.frames(2);
        p.tap(p.textButton(rate, "Send"));
        // The feedback text follows the rating in the same logged message, after a colon.
        assertTrue(PlayRun.logged("content_type=rate_2: Too slow"));
        assertNull("no store page for a low rating", p.started(Intent.ACTION_VIEW));

        // once sent, the rating is not asked again: the chain button's share offer, No
        p.phone.frames(60);
        p.tap(p.panel().shareChainButton);
        p.tap(PlayRun.imageButton(p.dialog(ChooseDialog.class), "new_ui/no_button.png"));
        p.phone.frames(10);
        // The rate_dialog_sent flag stored by the first Send keeps the No of this second offer
        // from showing the dialog.
        assertNull(p.dialog(RateDialog.class));
        p.phone.close();
    }

    /**
     * Checks that the started intent is a VIEW of Analytics.RateLink, which is the same link the
     * settings' "Rate us" row opens.
     */
    private static void assertStorePage(Intent intent) {
        assertNotNull("store page", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Analytics.RateLink, intent.getDataString());
    }
}
