package com.jalbeza.app.pixel_art;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.jalbeza.app.pixel_art.actors.ChooseDialog;
import com.jalbeza.app.pixel_art.assets.Paths;
import com.jalbeza.app.pixel_art.helpers.Analytics;
import com.jalbeza.app.pixel_art.rate.RateDialog;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Test
    public void theFinishedPictureIsSavedToTheGalleryAndShared() {
        PlayRun p = PlayRun.start(null).open("heart").paintAll().waitReward();
        p.tap(p.textButton(p.rewardWindow(), "+2"));
        assertTrue(p.phone.until(() -> p.dialog(RateDialog.class) != null, 400));
        p.tap(p.textButton(p.dialog(RateDialog.class), "Later"));
        assertNull("no chain invite while the share chain is off", p.panel().shareChainButton.getStage());

        p.tap(p.panel().downloadButton);
        FileHandle png = Gdx.files.external(Paths.galleryFile + "heart.png");
        Pixmap saved = new Pixmap(png);
        // 9x9 pixels a cell, rows as in the picture: white on top, the heart's red from the third row
        assertEquals(16 * 9, saved.getHeight());
        assertEquals(0xffffffff, saved.getPixel(4, 4));
        assertEquals(0xe53935ff, saved.getPixel(3 * 9 + 4, 2 * 9 + 4));
        assertEquals(0xffffffff, saved.getPixel(4, 15 * 9 + 4));
        saved.dispose();
        assertEquals("Picture saved to gallery", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(png.file().getAbsolutePath()));

        p.tap(p.panel().shareButton);
        assertTrue(Gdx.files.external(Paths.shareFile).exists());
        Intent send = sent(p);
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        p.phone.close();
    }

    @Test
    public void theChainInviteSharesALinkThatOpensThePicture() {
        // the follow-up offer, whichever the code picks, is put aside with a tap beside it
        PlayRun p = PlayRun.chainOfferAfterReward();
        p.phone.tap(360, 1250);
        p.phone.frames(2);
        assertNull(p.dialog(ChooseDialog.class));

        p.tap(p.panel().shareChainButton);
        ChooseDialog invite = p.dialog(ChooseDialog.class);
        p.tap(PlayRun.imageButton(invite, "new_ui/yes_button.png"));
        // the picture is drawn half a second later, the link made half a second after that (libGDX's Timer)
        Intent send = sent(p);
        String link = Const.prefs.getString("dynamic_link_heart");
        assertEquals(Analytics.ShareText + link, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", send.getType());
        assertTrue(Gdx.files.external(Paths.SharePictureThumbnail).exists());

        // the dialog stays; a second invite shares the same link, without the picture
        p.tap(PlayRun.imageButton(invite, "new_ui/yes_button.png"));
        send = sent(p);
        assertEquals(Analytics.ShareText + link, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());
        p.phone.close();

        // SplashActivity reads the picture back from the link and opens it
        PlayRun friend = PlayRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertTrue(friend.phone.until(() -> friend.phone.screen() instanceof PlayScreen, 600));
        assertEquals("heart", ScreenManager.getInstance().getPaintingsData());
        friend.phone.close();
    }

    /** The intent the next share chooser offers (the chain invite's comes after libGDX Timer delays, in real time). */
    private static Intent sent(PlayRun p) {
        Intent[] chooser = {null};
        assertTrue("share chooser", p.phone.until(() -> chooser[0] != null || (chooser[0] = p.started(Intent.ACTION_CHOOSER)) != null, 300));
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }
}
