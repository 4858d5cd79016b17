/*
 * Hosts the libGDX game on Android and connects it to platform services. The game calls in through
 * the GameEventListener methods and by posting EventBus events. The @Subscribe methods here turn
 * those events into billing flows, ads, share intents, job-scheduled notifications, achievements,
 * cloud saves and analytics. Answers go back as new events, or as callbacks posted to the game
 * thread with Gdx.app.postRunnable. BillingManager caches prices in preferences once setup
 * finishes, credits consumed packs as diamonds, and turns premium on or off for subscriptions. The
 * cloud save read in onCreate is held until the first EventCancelAlarm and offered only if it
 * differs from the device's save.
 */
package com.jalbeza.app.pixel_art;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.AdsManager;
import com.camocode.android.ads.RewardedAdListener;
import com.camocode.android.ads.gdpr.GdprActivity;
import com.camocode.android.common.tools.CMTools;
import com.google.android.gms.games.Games;
import com.google.gson.Gson;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.assets.Paths;
import com.jalbeza.app.pixel_art.data.GsonData;
import com.jalbeza.app.pixel_art.events.EventAchievement;
import com.jalbeza.app.pixel_art.events.EventAction;
import com.jalbeza.app.pixel_art.events.EventBucket;
import com.jalbeza.app.pixel_art.events.EventCancelAlarm;
import com.jalbeza.app.pixel_art.events.EventCheckFreeSpace;
import com.jalbeza.app.pixel_art.events.EventChooseSaveGame;
import com.jalbeza.app.pixel_art.events.EventCompleteMonth;
import com.jalbeza.app.pixel_art.events.EventCompleteWeek;
import com.jalbeza.app.pixel_art.events.EventConsumePayment;
import com.jalbeza.app.pixel_art.events.EventCreateDirectory;
import com.jalbeza.app.pixel_art.events.EventGameSaveLoaded;
import com.jalbeza.app.pixel_art.events.EventHintClick;
import com.jalbeza.app.pixel_art.events.EventListScreenClick;
import com.jalbeza.app.pixel_art.events.EventLoadSave;
import com.jalbeza.app.pixel_art.events.EventPayment;
import com.jalbeza.app.pixel_art.events.EventRemoveNotification;
import com.jalbeza.app.pixel_art.events.EventScreenName;
import com.jalbeza.app.pixel_art.events.EventSendFreeSpace;
import com.jalbeza.app.pixel_art.events.EventSetAlarm;
import com.jalbeza.app.pixel_art.events.EventShareDiamonds;
import com.jalbeza.app.pixel_art.events.EventSharePhoto;
import com.jalbeza.app.pixel_art.events.EventShowHideBanner;
import com.jalbeza.app.pixel_art.events.EventSubLogClick;
import com.jalbeza.app.pixel_art.events.EventSubscryption;
import com.jalbeza.app.pixel_art.events.EventUnlockDaily;
import com.jalbeza.app.pixel_art.helpers.Analytics;
import com.jalbeza.app.pixel_art.helpers.Preferences;
import com.jalbeza.app.pixel_art.helpers.ShareReceiver;
import com.jalbeza.app.pixel_art.helpers.Tools;
import com.jalbeza.app.pixel_art.iab.BillingManager;
import com.jalbeza.app.pixel_art.listeners.AdRewardsInterface;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;
import com.jalbeza.app.pixel_art.listeners.DownloadListener;
import com.jalbeza.app.pixel_art.notifications.NotificationJobService;
import com.jalbeza.app.pixel_art.rate.events.AppRaterFeedback;
import com.jalbeza.app.pixel_art.rate.events.AppRaterRate;
import com.jalbeza.app.pixel_art.rate.events.AppRaterShow;
import com.jalbeza.app.pixel_art.rate.events.EventRate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AndroidLauncher extends AndroidApplication implements GameEventListener, BillingManager.BillingUpdatesListener {

    // Product ids: the game's pack names, which also name the price prefs "SKU_<id>_price"; packs
    // 1..4 hold the diamonds of prefs "inapp_01".."inapp_04".
    private static final List<String> INAPP_SKUS = Arrays.asList("bag", "box", "boxes", "truck");
    /**
     * Fallback diamond counts, indexed like INAPP_SKUS. onConsumeFinished uses them only when pref
     * inapp_0N is unset, so a truck pays 400 when inapp_04 is missing.
     */
    private static final int[] INAPP_DIAMONDS = {50, 100, 200, 400};
    // In EventSubscryption.Type order (REGULAR, DISCOUNT_30, DISCOUNT_50); price prefs "SUB_<id>_price".
    private static final List<String> SUB_SKUS = Arrays.asList("month_reg", "month_30_discount", "month_50_discount");
    /**
     * Created on every EventCreateDirectory CREATE. download/ is where downloadedFile writes and
     * where onSetAlarmEvent looks for thumbnails.
     */
    private static final String[] DIRECTORIES = {Paths.RootDirectory + "download/", Paths.RootDirectory + "share/",
            Paths.ThumbnailsExternal, Paths.TempPath, Paths.galleryFile};

    private AdsManager adsManager;
    private BillingManager billingManager;
    /**
     * Created on the first show and then reused. It is only touched inside runOnUiThread, and it
     * is non-cancelable, so only showProgressBar(false, ...) closes it.
     */
    private ProgressDialog progressDialog;
    private Games.AchievementsClient achievementsClient;
    private Games.SnapshotsClient snapshotsClient;
    /**
     * Cloud save text read in onCreate. onCancelAlarmEvent compares it once and then clears it, so
     * later EventCancelAlarm posts only cancel jobs.
     */
    private String savedGame;

    /**
     * Both queries in onBillingClientSetupFinished share this listener. It stores each returned
     * product's SkuDetails for the purchase flow and caches its localized price in preferences.
     */
    private final SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            // 0 is the billing library's OK code. On any other code, or on a null list, nothing is
            // written and previously cached prices stay.
            if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    // initiatePurchaseFlow launches only the products found in this map.
                    billingManager.getSkuDetailsMap().put(skuDetails.getSku(), skuDetails);
                    // Any id outside INAPP_SKUS is treated as a subscription: "box" is saved as
                    // SKU_box_price, and "month_reg" as SUB_month_reg_price.
                    String prefix = INAPP_SKUS.contains(skuDetails.getSku()) ? "SKU_" : "SUB_";
                    Preferences.putString(AndroidLauncher.this, prefix + skuDetails.getSku() + "_price", skuDetails.getPrice());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both stay null when the launch intent has no extras. Game.create acts only on a Screen
        // value of "continue" together with a non-null picture.
        String screen = null;
        String picture = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            screen = extras.getString("Screen");
            picture = extras.getString("picture");
        }

        adsManager = new AdsManager(this);
        // The ads manager gets the stored subscription flag before billing has answered.
        // onQueryInventoryCompleted later confirms or changes it.
        adsManager.savePremium(this, Tools.isSubscriptionActive(this));
        billingManager = new BillingManager(this, Tools.getA() + Tools.getB(), this);
        achievementsClient = Games.getAchievementsClient(this);
        snapshotsClient = Games.getSnapshotsClient(this);
        // Read once here, then held in savedGame until onCancelAlarmEvent compares it with the
        // device's save.
        savedGame = snapshotsClient.load();

        // StartLoadingScreen posts its first events while the game is created.
        EventBus.getDefault().register(this);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Game receives this activity as its GameEventListener, plus the launch extras that choose
        // its first screen.
        initialize(new Game(this, screen, picture), config);
    }

    @Override
    protected void onPause() {
        super.onPause();
        adsManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no event is delivered while the ads and billing managers are
        // being released.
        EventBus.getDefault().unregister(this);
        adsManager.onDestroy(this);
        billingManager.destroy();
        super.onDestroy();
    }

    /**
     * Ad outcomes arrive on the Android side, so the result is posted to the libGDX render thread,
     * where game listeners may touch game state.
     */
    private void rewardResult(final AdRewardsInterface adRewardsInterface, final boolean success) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    adRewardsInterface.startActionSuccess();
                } else {
                    adRewardsInterface.startActionFailed();
                }
            }
        });
    }

    /**
     * The same move to the render thread, for download outcomes. It is used from the worker thread
     * in downloadFile and from the caller's thread in saveDownloadedFile.
     */
    private void downloadResult(final DownloadListener downloadListener, final boolean success) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    downloadListener.downloadEndedSuccess();
                } else {
                    downloadListener.downloadEndedFalse();
                }
            }
        });
    }

    private FileHandle downloadedFile(String url) {
        return Gdx.files.external(Paths.RootDirectory + "download/" + url.substring(url.lastIndexOf("/") + 1));
    }

    /**
     * Turns an external-storage path into a content URI that other apps can read through the
     * package's FileProvider. getUriForFile throws IllegalArgumentException for a file outside the
     * provider's configured paths.
     */
    private Uri shareUri(String externalPath) {
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", Gdx.files.external(externalPath).file());
    }

    /**
     * Builds one "NAME: steps" line per AchievementType, in enum order, from the achievements
     * client, and shows them in a plain OK dialog.
     */
    private void showAchievements() {
        StringBuilder text = new StringBuilder();
        for (EventAchievement.AchievementType type : EventAchievement.AchievementType.values()) {
            text.append(type.name()).append(": ").append(achievementsClient.getSteps(type.name())).append("\n");
        }
        new AlertDialog.Builder(this).setTitle("Achievements").setMessage(text).setPositiveButton("OK", null).show();
    }

    /**
     * saveID is stamped on every save, so only the diamonds and the unlocked pictures tell two
     * saves apart.
     */
    private boolean isOtherSave(String saved, String device) {
        // A null device string parses to null and counts as different, so a cloud save is always
        // offered to a device that has no save of its own.
        Gson gson = new Gson();
        GsonData savedData = gson.fromJson(saved, GsonData.class);
        GsonData deviceData = gson.fromJson(device, GsonData.class);
        // Example: cloud 120 diamonds against device 120, with equal unlocked lists, gives false
        // and no offer; 120 against 90 gives true.
        return deviceData == null || savedData.getDiamonds() != deviceData.getDiamonds()
                || !savedData.getUnlockedPicturesList().equals(deviceData.getUnlockedPicturesList());
    }

    /*
        ---------------- GAME EVENT LISTENER ----------------
    */

    @Override
    public void showProgressBar(final boolean show, final String text) {
        // Dialogs must be touched on the UI thread, so both show and hide are posted there. Calls
        // keep their order because they share that queue.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(AndroidLauncher.this);
                        progressDialog.setCancelable(false);
                    }
                    progressDialog.setMessage(text);
                    progressDialog.show();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showToastText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AndroidLauncher.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showIterstitialWithAction(boolean showAd, final ClickInterface clickInterface) {
        // The callback switches screens, so it always runs on the game thread, ad or no ad.
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                clickInterface.startAction();
            }
        };
        // A subscriber, or a showAd of false, skips the ad and runs the action on the next frame.
        // Otherwise the interstitial is shown on the UI thread, and the action is posted when the
        // ads manager calls its listener.
        if (showAd && !Tools.isSubscriptionActive(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adsManager.showInterstitial(AndroidLauncher.this, new ActionAdListener() {
                        @Override
                        public void startAction() {
                            Gdx.app.postRunnable(action);
                        }
                    });
                }
            });
        } else {
            Gdx.app.postRunnable(action);
        }
    }

    @Override
    public void checkAdRewards(AdRewardsInterface adRewardsInterface) {
        // Availability is read at once, but the answer still reaches the listener through the
        // render thread, never inside this call.
        rewardResult(adRewardsInterface, adsManager.isRewardedAdAvailable());
    }

    @Override
    public void showAdRewardWithAction(final AdRewardsInterface adRewardsInterface) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A close without an earned reward reaches the game as startActionFailed, and an
                // earned one as startActionSuccess.
                adsManager.showRewardedAd(AndroidLauncher.this, new RewardedAdListener() {
                    @Override
                    public void onRewardedAdClosed(boolean rewardEarned) {
                        rewardResult(adRewardsInterface, rewardEarned);
                    }
                });
            }
        });
    }

    @Override
    public void downloadFile(final String url, final DownloadListener downloadListener) {
        // Android forbids network reads on the main thread, so each download runs on its own new
        // thread. The target file comes from downloadedFile, and the outcome is posted back via
        // downloadResult.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileHandle file = downloadedFile(url);
                boolean success = false;
                try {
                    // write(InputStream, boolean) closes the stream.
                    file.write(new URL(url).openConnection().getInputStream(), false);
                    success = true;
                } catch (Exception e) {
                    Log.e("pixel-coloring", "download failed: " + url, e);
                    // A part of a picture would pass for a downloaded one.
                    file.delete();
                }
                downloadResult(downloadListener, success);
            }
        }).start();
    }

    @Override
    public void saveDownloadedFile(byte[] data, String url, DownloadListener downloadListener) {
        // Writes bytes the game already holds to the same file downloadFile would use. The write
        // happens synchronously on the caller's thread; only the listener call is deferred to the
        // render thread.
        boolean success = false;
        try {
            downloadedFile(url).writeBytes(data, false);
            success = true;
        } catch (Exception e) {
            Log.e("pixel-coloring", "save failed: " + url, e);
        }
        downloadResult(downloadListener, success);
    }

    @Override
    public boolean isTester() {
        return CMTools.isCMTestDevice(this);
    }

    @Override
    public String getDeviceLocale() {
        // Only the lowercase language code, such as "en", with no country part.
        return Locale.getDefault().getLanguage();
    }

    @Override
    public void setCurrentScreenName(final String screenName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Analytics.setScreenName(AndroidLauncher.this, screenName);
            }
        });
    }

    @Override
    public void sendErrorEvent(Exception e) {
        // helpers.Analytics has no crash report; the error goes to the log.
        Log.e("pixel-coloring", "sendErrorEvent", e);
    }

    @Override
    public void sendSearchEvent(String stage) {
        Analytics.logSearchUsageClick(this, stage);
    }

    @Override
    public void logProgressStarted(String mapName, int progress) {
        Analytics.logProgress(this, Analytics.ProgressStarted);
        Analytics.logTopStarted(this, mapName);
    }

    @Override
    public void logProgressFinished(String mapName, float time) {
        Analytics.logProgress(this, Analytics.ProgressFinished);
        Analytics.logTopFinished(this, mapName);
    }

    @Override
    public void logContinueScreenEvent(String action) {
        Analytics.logContinueScreen(this, action);
    }

    @Override
    public void finishScreen(String path) {
        // Asks the media scanner to index the saved file so gallery apps list it. The toast is
        // shown whether or not the scan succeeds.
        MediaScannerConnection.scanFile(this, new String[]{Gdx.files.external(path).file().getAbsolutePath()}, null, null);
        showToastText("Picture saved to gallery");
    }

    @Override
    public boolean checkPictureUrl(String mapName) {
        // True once createDynamicLink has cached a link for this map under dynamic_link_<mapName>.
        return Preferences.exist(this, "dynamic_link_" + mapName);
    }

    /**
     * The link's last path segment is the URL-encoded "picture||userToken" that SplashActivity
     * decodes; a friend who opens it sends this device's token its reward.
     */
    @Override
    public void createDynamicLink(String mapName, String imagePath) {
        // A link is built once per map and cached. The user token is created once, kept in the
        // default shared preferences and reused by every map's link, so all shares point back to
        // the same token.
        String link = Preferences.getString(this, "dynamic_link_" + mapName, null);
        if (link == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String userToken = sharedPreferences.getString("userToken", null);
            if (userToken == null) {
                userToken = UUID.randomUUID().toString();
                sharedPreferences.edit().putString("userToken", userToken).apply();
            }
            try {
                // Example: map "cat" and token "abc" encode to "cat%7C%7Cabc", which is appended
                // after ShareLink and "/". On UnsupportedEncodingException nothing is cached or
                // shared.
                link = Analytics.ShareLink + "/" + URLEncoder.encode(mapName + "||" + userToken, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
            Preferences.putString(this, "dynamic_link_" + mapName, link);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, Analytics.ShareText + link);
        // An empty imagePath shares only the text. Otherwise the PNG is attached through shareUri,
        // and the receiving app gets read permission on that URI.
        if (imagePath.isEmpty()) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, shareUri(imagePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(intent, "Share"));
        // Hides any progress dialog once the chooser has been launched; the text argument is
        // ignored when hiding.
        showProgressBar(false, "Sharing...");
        Analytics.logShareEvent(this, Analytics.ShareDynamicLink);
    }

    /*
        ---------------- BILLING ----------------
    */

    @Override
    public void onBillingClientSetupFinished() {
        // Both product lists are queried as soon as the client is ready. Their details and prices
        // arrive in skuDetailsResponseListener.
        billingManager.querySkuDetailsAsync("inapp", INAPP_SKUS, skuDetailsResponseListener);
        billingManager.querySkuDetailsAsync("subs", SUB_SKUS, skuDetailsResponseListener);
    }

    /**
     * Diamonds are credited once the pack is consumed, so a pack pays out once.
     */
    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
        // Example: "box" has index 1, so the diamonds come from pref inapp_02, which defaults to
        // 100, and a balance of 30 becomes 130. The new balance is written before
        // EventConsumePayment tells the game.
        int pack = INAPP_SKUS.indexOf(purchase.getSku());
        int diamonds = Preferences.getInteger(this, "inapp_0" + (pack + 1), INAPP_DIAMONDS[pack]);
        Preferences.putInteger(this, "diamonds", Preferences.getInteger(this, "diamonds", 0) + diamonds);
        Analytics.logIABPurchase(this, purchase.getSku());
        EventBus.getDefault().post(new EventConsumePayment(purchase.getSku()));
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases, int result) {
        // Only result 0 is handled. A subscription is acknowledged and turns premium on at once; a
        // pack is consumed, and its diamonds follow in onConsumeFinished.
        if (result == 0) {
            for (Purchase purchase : purchases) {
                // checkPurchase holds only purchases whose signature was verified.
                if (!billingManager.checkPurchase(purchase.getSku())) {
                    continue;
                }
                if (SUB_SKUS.contains(purchase.getSku())) {
                    Tools.setSubscription(this, true);
                    // Stamps the check time that the seven-day rule in onQueryInventoryCompleted
                    // reads.
                    Tools.setSubChecked(this);
                    adsManager.savePremium(this, true);
                    billingManager.acknowledgePurchase(purchase);
                    Analytics.logIABSubPurchase(this, purchase.getSku());
                } else {
                    billingManager.consumeAsync(purchase);
                }
            }
        }
    }

    /**
     * Packs left unconsumed are consumed now. A subscription not seen for seven days ends.
     */
    @Override
    public void onQueryInventoryCompleted(int responseCode, List<Purchase> purchases) {
        // Packs found here are consumed, which credits them through onConsumeFinished. A verified
        // subscription refreshes the check time and sets premium on. With none found, premium is
        // switched off only when the last check is over seven days old; within that window the
        // stored state is left unchanged.
        boolean subscribed = false;
        for (Purchase purchase : purchases) {
            if (billingManager.checkPurchase(purchase.getSku())) {
                if (SUB_SKUS.contains(purchase.getSku())) {
                    subscribed = true;
                } else {
                    billingManager.consumeAsync(purchase);
                }
            }
        }
        if (subscribed) {
            Tools.setSubChecked(this);
        }
        // Example: the subscription was last seen three days ago and is absent now, so nothing
        // changes. Last seen eight days ago, premium goes off in both preferences and the ads
        // manager.
        if (subscribed || !Tools.wasSubCheckedInLastSevenDays(this)) {
            Tools.setSubscription(this, subscribed);
            adsManager.savePremium(this, subscribed);
        }
    }

    /*
        ---------------- EVENTBUS ----------------
    */

    @Subscribe
    public void onCheckFreeSpaceEvent(EventCheckFreeSpace event) {
        // getUsableSpace returns bytes, and dividing by 1024*1024 in float gives megabytes: for
        // example, 2147483648 bytes becomes 2048.0.
        float megabytes = new File(Gdx.files.getExternalStoragePath()).getUsableSpace() / (1024f * 1024f);
        EventBus.getDefault().post(new EventSendFreeSpace(megabytes));
    }

    @Subscribe
    public void onCreateDirectoryEvent(EventCreateDirectory event) {
        // The game's own RESULT comes back here too.
        if (event.getAction() == EventCreateDirectory.Action.CREATE) {
            // result ends true only if every entry of DIRECTORIES is a directory after mkdirs,
            // including ones that already existed. One failure makes it false, but mkdirs still
            // runs for the remaining entries.
            boolean result = true;
            for (String directory : DIRECTORIES) {
                FileHandle fileHandle = Gdx.files.external(directory);
                fileHandle.mkdirs();
                result = result && fileHandle.isDirectory();
            }
            // EventBus delivers this synchronously on the posting thread to every subscriber, this
            // class included, where the CREATE check stops it from being handled again.
            EventBus.getDefault().post(new EventCreateDirectory(EventCreateDirectory.Action.RESULT, result));
        }
    }

    @Subscribe
    public void onSetAlarmEvent(EventSetAlarm event) {
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("requestCode", event.getNotificationID());
        extras.putString("picture", event.getPicture());
        // The notification id doubles as the job id, so scheduling the same id again replaces the
        // pending job, and onCancelAlarmEvent can cancel it by that id. NotificationJobService
        // runs no sooner than getTime() milliseconds from now.
        JobInfo jobInfo = new JobInfo.Builder(event.getNotificationID(), new ComponentName(this, NotificationJobService.class))
                .setMinimumLatency(event.getTime())
                .setExtras(extras)
                .build();
        ((JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(jobInfo);

        // The notification's large icon is the picture's thumbnail; without it the notification
        // shows none.
        FileHandle thumbnail = Gdx.files.external(Paths.RootDirectory + "download/" + event.getPicture() + "_ico.png");
        // Example: picture "cat" tries download/cat_ico.png, then download/cat_ico.jpg, and copies
        // the one found to contentDirectory + "cat.bmp". If neither exists, the copy throws and is
        // only logged; the job stays scheduled.
        if (!thumbnail.exists()) {
            thumbnail = Gdx.files.external(Paths.RootDirectory + "download/" + event.getPicture() + "_ico.jpg");
        }
        try {
            thumbnail.copyTo(Gdx.files.absolute(ConstAndroid.contentDirectory + event.getPicture() + ".bmp"));
        } catch (Exception e) {
            Log.e("pixel-coloring", "no notification icon", e);
        }
    }

    /**
     * ChooseMap posts this right after it registers, so that is when a saved game that differs
     * from the device's is offered.
     */
    @Subscribe
    public void onCancelAlarmEvent(EventCancelAlarm event) {
        ((JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(event.getNotificationID());

        // The device side is the pref_main_json string. When isOtherSave reports a difference, the
        // cloud save and its timestamp go to the game to offer.
        if (savedGame != null && isOtherSave(savedGame, Preferences.getString(this, "pref_main_json", null))) {
            EventBus.getDefault().post(new EventGameSaveLoaded(savedGame, snapshotsClient.getLastModifiedTimestamp()));
        }
        // Cleared even when nothing was offered, so the comparison happens at most once per
        // activity.
        savedGame = null;
    }

    @Subscribe
    public void onRemoveNotificationEvent(EventRemoveNotification event) {
        // MessagingReceiver notifies under id 1.
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSharePhotoEvent(EventSharePhoto event) {
        // Hides the progress dialog before the chooser opens. The shared file is always
        // Paths.shareFile.
        showProgressBar(false, "Share...");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, shareUri(Paths.shareFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // createChooser with an IntentSender exists from API 22. Older devices share without
        // reporting the chosen app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // ShareReceiver hears which app the picture was shared to.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, ShareReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            startActivity(Intent.createChooser(intent, "Share", pendingIntent.getIntentSender()));
        } else {
            startActivity(Intent.createChooser(intent, "Share"));
        }
        Analytics.logShareEvent(this, Analytics.SharePhoto);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareDiamondsEvent(EventShareDiamonds event) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, Analytics.ShareText + Analytics.ShareLink);
        startActivity(Intent.createChooser(intent, "Share"));
        Analytics.logShareEvent(this, Analytics.HamburgerShare);
    }

    @Subscribe
    public void onUnlockDailyEvent(EventUnlockDaily event) {
        // Stores daily_<key> as true; a repeated event just writes true again.
        Preferences.putBoolean(this, "daily_" + event.getKey(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionEvent(EventAction event) {
        // Any action without a case here does nothing.
        switch (event.getAction()) {
            case MANAGE_SUBSCRIPTION:
                // Opens the store's subscription page for this app's package.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=" + getPackageName())));
                break;
            case RATE:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Analytics.RateLink)));
                break;
            case CONTACT:
                // No support address is known, so the user fills it in.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                startActivity(Intent.createChooser(intent, Analytics.HamburgerContact));
                break;
            case PRIVACY:
                Analytics.logEnterGDPRView(this);
                startActivity(new Intent(this, GdprActivity.class));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentEvent(EventPayment event) {
        Analytics.logIABClick(this, event.getSKU());
        // An SKU outside INAPP_SKUS never had its details queried, so it is not in the map
        // initiatePurchaseFlow reads.
        billingManager.initiatePurchaseFlow(event.getSKU(), "inapp");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscryptionEvent(EventSubscryption event) {
        // The Type's ordinal indexes SUB_SKUS: DISCOUNT_50, ordinal 2, buys month_50_discount. A
        // new Type needs its SKU at the same position, or get throws IndexOutOfBoundsException.
        billingManager.initiatePurchaseFlow(SUB_SKUS.get(event.getTyp().ordinal()), "subs");
    }

    @Subscribe
    public void onSubLogClickEvent(EventSubLogClick event) {
        Analytics.logIABSubPurchaseClick(this, event.getLogType().name());
    }

    @Subscribe
    public void onAchievementEvent(EventAchievement event) {
        for (EventAchievement.AchievementType type : event.getType()) {
            // The fields' steps are the cells tapped since the last save: a save with none adds none.
            if (event.getCount() == 0 && type.name().startsWith("FIELD_")) continue;
            // Example: a count of 25 adds 25 steps to every listed type, while a count of 0 adds 1
            // to each type except the FIELD_ ones. A negative count adds 1 to every type, FIELD_
            // types included.
            achievementsClient.increment(type.name(), event.getCount() > 0 ? event.getCount() : 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHintClickEvent(EventHintClick event) {
        Analytics.hintClickLog(this, event.getPage());
        // Every page is logged, but only the "achievements" page opens the local step-count
        // dialog.
        if ("achievements".equals(event.getPage())) {
            showAchievements();
        }
    }

    @Subscribe
    public void onChooseSaveGameEvent(EventChooseSaveGame event) {
        // The payload is the cloud data for DEVICE and CLOUD and the device data for SAVE.
        switch (event.getMode()) {
            case SAVE:
                // Uploads the device's game as JSON through the snapshots client; nothing local
                // changes.
                snapshotsClient.save(new Gson().toJson(event.getData()));
                break;
            case CLOUD:
                // The cloud save wins: the JSON and the separate diamonds pref are both
                // overwritten. The game then reloads its state from preferences on the render
                // thread and is told with EventLoadSave.
                Preferences.putString(this, "pref_main_json", new Gson().toJson(event.getData()));
                Preferences.putInteger(this, "diamonds", event.getData().getDiamonds());
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Assets.loadStateFromPreferences();
                        EventBus.getDefault().post(new EventLoadSave());
                    }
                });
                break;
            default:
                // DEVICE and NONE keep the device's game.
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowHideBannerEvent(EventShowHideBanner event) {
        // A subscriber never sees the banner, because show requests become hide.
        adsManager.showBanner(this, event.isShow() && !Tools.isSubscriptionActive(this));
    }

    @Subscribe
    public void onScreenNameEvent(EventScreenName event) {
        Analytics.logEnterScreen(event.getScreenName().getName(), this);
    }

    @Subscribe
    public void onListScreenClickEvent(EventListScreenClick event) {
        Analytics.logListScreenButtonsClick(this, event.getClick());
    }

    @Subscribe
    public void onBucketEvent(EventBucket event) {
        Analytics.bucketClickLog(this, event.getContent());
    }

    @Subscribe
    public void onCompleteWeekEvent(EventCompleteWeek event) {
        Analytics.weekCompleted(this);
    }

    @Subscribe
    public void onCompleteMonthEvent(EventCompleteMonth event) {
        Analytics.monthCompleted(this);
    }

    @Subscribe
    public void onAppRaterShowEvent(AppRaterShow event) {
        Analytics.logCompleteDialog(this, "rate_show");
    }

    @Subscribe
    public void onRateEvent(EventRate event) {
        Analytics.logCompleteDialog(this, "rate_send");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppRaterRateEvent(AppRaterRate event) {
        // Example: 4 stars logs "rate_4", then the rating link opens.
        Analytics.logCompleteDialog(this, "rate_" + event.getStars());
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Analytics.RateLink)));
    }

    @Subscribe
    public void onAppRaterFeedbackEvent(AppRaterFeedback event) {
        // Logs the stars and the message joined by ": ", such as "rate_2: <message>".
        Analytics.logCompleteDialog(this, "rate_" + event.getStars() + ": " + event.getMessage());
    }
}
