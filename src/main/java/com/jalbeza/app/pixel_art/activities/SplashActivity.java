/*
 * Runs the app's splash screen: it decides where a launch goes and hands off to AndroidLauncher,
 * optionally with a screen and picture to continue. onCreate reads a dynamic link and notification
 * extras into the shared fields screen, pictureName and isContinue, and starts the remote config
 * fetch and the online content check. onResume schedules a two second delay that updates consent
 * and then either opens GdprActivity or calls checkConditions, which shows the free diamonds
 * dialog, an interstitial, or goes straight on. Every route to the launcher passes a storage
 * permission check whose answer arrives in onRequestPermissionsResult, and the handler field both
 * holds the pending delayed start and, while non-null, keeps onResume from scheduling another.
 */
package com.jalbeza.app.pixel_art.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.AdsManager;
import com.camocode.android.ads.gdpr.GdprActivity;
import com.camocode.android.ads.gdpr.GdprHelper;
import com.camocode.android.ads.homewatcher.HomeWatcher;
import com.camocode.android.ads.homewatcher.OnHomePressedListener;
import com.camocode.android.common.tools.CMLog;
import com.camocode.android.common.tools.CMTools;
import com.camocode.android.event_grabber.EventGrabber;
import com.camocode.android.sb.cross_promo.CrossPromoUtils;
import com.jalbeza.app.pixel_art.AndroidLauncher;
import com.jalbeza.app.pixel_art.ConstAndroid;
import com.jalbeza.app.pixel_art.R;
import com.jalbeza.app.pixel_art.helpers.Analytics;
import com.jalbeza.app.pixel_art.helpers.Preferences;
import com.jalbeza.app.pixel_art.helpers.Tools;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnHomePressedListener so the HomeWatcher started in onCreate can cancel the pending
 * delayed start when the user leaves with the home key.
 */
public class SplashActivity extends AppCompatActivity implements ConstAndroid, OnHomePressedListener {

    /**
     * ButterKnife fills these five views during ButterKnife.bind in onCreate; they are null before
     * that call.
     */
    @BindView(R.id.icon)
    AppCompatImageView icon;
    @BindView(R.id.text)
    AppCompatTextView text;
    @BindView(R.id.button)
    AppCompatButton button;
    @BindView(R.id.privacyPolicyLayout)
    LinearLayout privacyPolicyLayout;
    @BindView(R.id.imageViewCMLogo)
    ImageView imageViewCMLogo;

    /**
     * Holds the delayed start posted by startFirstInterstitial. While it is non-null no new start
     * is scheduled; removeHandler nulls it so the next onResume schedules a fresh two second
     * delay, whereas intentWithExtras and onBackPressed only clear its callbacks and leave it set.
     */
    private Handler handler;

    /**
     * Continue target, filled from the dynamic link or the notification extras in onCreate and
     * read by okButton and onRequestPermissionsResult; both this and pictureName must be non-null
     * before the launcher gets extras.
     */
    private String screen = null;
    private String pictureName = null;
    private AdsManager adsManager;
    private HomeWatcher homeWatcher;
    /**
     * Created when the activity object is built, so both callables in this class go through this
     * one instance.
     */
    private FirebaseFunctions mFunctions = FirebaseFunctions.getInstance();
    /**
     * Read only by onRequestPermissionsResult, which needs it together with both target fields
     * before it passes extras to the launcher.
     */
    private boolean isContinue = false;

    /**
     * Request code for the storage permission request, matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_ALL = 1;
    /**
     * Both storage permissions are checked by hasPermissions, but the result handler looks only at
     * the first grant result, which belongs to the write permission.
     */
    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Chooses the step after consent: pending free diamonds win and show the dialog, which itself
     * continues to the ad or the menu; otherwise the ad_after_splash flag, read straight from the
     * live remote config values, decides whether an interstitial plays first, with launchMenu then
     * running from the listener's startAction.
     */
    private void checkConditions() {
        int freeDiamonds = Preferences.getInteger(this, "free_diamonds", 0);
        if (freeDiamonds > 0) {
            showFreeDiamondsDialog();
        } else if (FirebaseRemoteConfig.getInstance().getBoolean("ad_after_splash")) {
            adsManager.showInterstitial(this, new ActionAdListener() {
                @Override
                public void startAction() {
                    launchMenu();
                }
            });
        } else {
            launchMenu();
        }
    }

    /**
     * Calls the content callable and hands its result on as a Map. Devices for which
     * CMTools.isCMTestDevice holds call the tester variant instead. If the call fails, getResult
     * throws inside the continuation, so the returned task fails and checkOnlineContent takes its
     * error branch.
     */
    private Task<Map> checkContent() {
        Map<String, Object> data = new HashMap<>();
        // Dots become underscores, e.g. "com.jalbeza.app.pixel_art" turns into
        // "com_jalbeza_app_pixel_art". sendRewardNotification sends the package name
        // unchanged.
        data.put("packageName", getApplicationContext().getPackageName().replaceAll("\\.", "_"));
        data.put("version", 10463);

        CMLog.d("CloudFunctions", "Trying to run..");

        return mFunctions
                .getHttpsCallable(CMTools.isCMTestDevice(getApplicationContext()) ? "checkContentCallTester" : "checkContentCall")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map>() {
                    @Override
                    public Map then(Task<HttpsCallableResult> task) throws Exception {
                        // The cast expects the callable to return an object; any other result type
                        // throws here and fails the returned task.
                        HashMap result = (HashMap) task.getResult().getData();
                        CMLog.d("mFunctions", "Result: " + result);

                        return result;
                    }
                });
    }

    /**
     * Returns false at the first listed permission that is not granted, e.g. write granted and
     * read denied gives false. Below Android 6.0, or with a null context or permission list, the
     * loop is skipped and it returns true, as runtime grants only exist from that version on.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts AndroidLauncher on a given screen and picture once storage permissions are held.
     * Pending delayed work is cancelled first so the two second start cannot launch as well; the
     * handler stays non-null, so later onResume calls schedule nothing. Without permissions it
     * only asks, and onRequestPermissionsResult rebuilds the intent from the fields rather than
     * these parameters, which is why both callers pass the fields themselves.
     */
    private void intentWithExtras(String screen, String pictureName) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (!hasPermissions(this, PERMISSIONS)) {
            androidx.core.app.ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        } else {
            Intent intent = new Intent(this, AndroidLauncher.class);
            intent.putExtra("Screen", screen);
            intent.putExtra("picture", pictureName);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens the consent screen with request code 1; onActivityResult continues with
     * checkConditions only when it comes back with RESULT_OK.
     */
    private void launchGdpr() {
        Intent intent = new Intent(this, GdprActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the launcher without extras, or first requests storage permissions; after a grant
     * onRequestPermissionsResult may still add the continue extras if isContinue and both target
     * fields are set.
     */
    private void launchMenu() {
        if (!hasPermissions(this, PERMISSIONS)) {
            androidx.core.app.ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        } else {
            Intent intent = new Intent(this, AndroidLauncher.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Cancels the pending delayed start and forgets the handler, so the next
     * startFirstInterstitial posts a new one.
     */
    private void removeHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * Reports a reward for the link's sender to the server, logging the analytics event before the
     * call is made. onCreate ignores the returned task and marks the reward as sent right away,
     * whatever the server answers.
     */
    private Task<Boolean> sendRewardNotification(String tokenValue, String android_id) {
        Map<String, Object> data = new HashMap<>();
        data.put("packageName", getApplicationContext().getPackageName());
        data.put("fcm_token", tokenValue);
        data.put("android_id", android_id);

        CMLog.d("CloudFunctions", "sendRewardNotification");

        Analytics.logChainReward(this, "send");

        return mFunctions
                .getHttpsCallable("sendRewardNotification")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Boolean>() {
                    @Override
                    public Boolean then(Task<HttpsCallableResult> task) throws Exception {
                        // Unboxing expects a Boolean result; a null or any other type throws here
                        // and fails the task.
                        boolean result = (boolean) task.getResult().getData();
                        CMLog.d("sendRewardNotification", "Result: " + result);

                        return result;
                    }
                });
    }

    /**
     * Shows a dialog without a cancel path that moves the pending free diamonds into the diamond
     * balance, then continues exactly as checkConditions does, to the interstitial or straight to
     * launchMenu.
     */
    private void showFreeDiamondsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The amount is read once and captured for the click handler, so the title and the
        // credited amount always match.
        final int freeDiamonds = Preferences.getInteger(this, Preferences.Keys.FREE_DIAMONDS, 0);
        alertDialog.setTitle("You just earned " + freeDiamonds + " free diamonds!");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A balance never stored counts as 10. For example, 5 free diamonds with a stored
                // balance of 25 give 30; with no balance stored they give 15.
                int currentDiamonds = Preferences.getInteger(SplashActivity.this, "diamonds", 10);
                Preferences.putInteger(SplashActivity.this, "diamonds", currentDiamonds + freeDiamonds);
                // Zeroing the pending amount keeps this dialog from coming back on the next
                // launch.
                Preferences.putInteger(SplashActivity.this, Preferences.Keys.FREE_DIAMONDS, 0);
                if (FirebaseRemoteConfig.getInstance().getBoolean("ad_after_splash")) {
                    adsManager.showInterstitial(SplashActivity.this, new ActionAdListener() {
                        @Override
                        public void startAction() {
                            launchMenu();
                        }
                    });
                } else {
                    launchMenu();
                }
            }
        });

        // Not cancelable, so back or a tap outside cannot dismiss the dialog without the credit
        // and the menu launch.
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

    /**
     * Posts the consent update two seconds after resume. The null check keeps repeated resumes
     * from stacking runs; a user for whom GdprHelper.isEEATeritory holds and whose consent is
     * UNKNOWN goes to GdprActivity, while everyone else goes to checkConditions.
     */
    private void startFirstInterstitial() {
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GdprHelper.updateConsentStatus(SplashActivity.this, new GdprHelper.OnRequestConsentCallback() {

                        @Override
                        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                            if (GdprHelper.isEEATeritory(SplashActivity.this) && ConsentStatus.UNKNOWN.equals(consentStatus)) {
                                launchGdpr();
                            } else {
                                checkConditions();
                            }
                        }

                        @Override
                        public void onFailedToUpdateConsentInfo(String errorDescription) {
                            // A consent lookup error does not block the start; the app goes on as
                            // if no consent form were needed.
                            checkConditions();
                        }
                    });
                }
            }, 2000);
        }
    }

    /**
     * Refreshes the stored content list from the server. It skips the call only when the remote
     * interval has not passed, the device is not a test device and no LAST_UPDATE value is stored;
     * any one of these being otherwise forces a check. On success the result is saved as JSON, the
     * check time is stored and LAST_UPDATE is cleared, so the next launch waits for the interval
     * again; on failure nothing is stored and the check time stays old, so a later launch tries
     * again.
     */
    public void checkOnlineContent() {
        boolean isIntervalPassed = Tools.checkTimeInterval(FirebaseRemoteConfig.getInstance().getLong("content_interval_hours"), getApplicationContext());
        boolean isTestDevice = CMTools.isCMTestDevice(this);

        if (!isIntervalPassed && !isTestDevice && Preferences.getString(this, Preferences.Keys.LAST_UPDATE, null) == null) {
            CMLog.d("mFunctions", "No need to check online content..");
            return;
        }

        CMLog.d("mFunctions", "checking online content..");

        checkContent()
                .addOnCompleteListener(new OnCompleteListener<Map>() {
                    @Override
                    public void onComplete(Task<Map> task) {
                        // Errors are only logged; the stored JSON list keeps its previous value.
                        if (!task.isSuccessful()) {
                            Exception e = task.getException();
                            // Callable errors carry a code and optional details from the server,
                            // which are logged together with the exception.
                            if (e instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                                FirebaseFunctionsException.Code code = ffe.getCode();
                                Object details = ffe.getDetails();
                                CMLog.e("mFunctions", "mFunctions error: " + code + "; " + details, e);
                            } else {
                                CMLog.e("mFunctions", "mFunctions error: ", e);
                            }
                        } else {
                            // Pretty printing only adds whitespace; the stored text is the
                            // callable's map as Gson serializes it.
                            Gson gson = new GsonBuilder().setPrettyPrinting().create();
                            String json = gson.toJson(task.getResult());

                            Preferences.putString(SplashActivity.this, Preferences.Keys.JSON_LIST_PREFERENCE, json);
                            Tools.storeCheckTime(getApplicationContext());
                            Preferences.putString(SplashActivity.this, Preferences.Keys.LAST_UPDATE, null);
                        }
                    }
                });
    }

    /**
     * Fetches and activates remote config, then mirrors each listed value into Preferences under
     * the same key, so other code can read them without the config object. The listener is tied to
     * this activity and is dropped if the activity stops before the fetch ends. On failure the
     * values stored by an earlier launch stay as they are.
     */
    protected void fetchRemoteConfig() {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // True when newly fetched values were activated, false when the active
                            // ones were already current; it is only logged.
                            boolean updated = task.getResult();
                            boolean chain_enabled = firebaseRemoteConfig.getBoolean("chain_enabled");
                            String chain_text_dialog = firebaseRemoteConfig.getString("chain_text_dialog");
                            String chain_reward_text = firebaseRemoteConfig.getString("chain_reward_text");
                            String chain_text_short = firebaseRemoteConfig.getString("chain_text_short");
                            String crosspromo_reward_text = firebaseRemoteConfig.getString("crosspromo_reward_text");
                            boolean sub_screen_after_splash = firebaseRemoteConfig.getBoolean("sub_screen_after_splash");
                            boolean inapp_reward_available = firebaseRemoteConfig.getBoolean("inapp_reward_available");
                            boolean ad_on_exit_progress = firebaseRemoteConfig.getBoolean("ad_on_exit_progress");
                            boolean ad_on_start_progress = firebaseRemoteConfig.getBoolean("ad_on_start_progress");
                            boolean ad_after_splash = firebaseRemoteConfig.getBoolean("ad_after_splash");

                            // Long values are narrowed by a plain cast, so anything outside int
                            // range wraps, e.g. 3000000000 becomes -1294967296.
                            int inapp_reward = (int) firebaseRemoteConfig.getLong("inapp_reward");
                            int inapp_01 = (int) firebaseRemoteConfig.getLong("inapp_01");
                            int inapp_02 = (int) firebaseRemoteConfig.getLong("inapp_02");
                            int inapp_03 = (int) firebaseRemoteConfig.getLong("inapp_03");
                            int inapp_04 = (int) firebaseRemoteConfig.getLong("inapp_04");
                            int cross_promo_reward = (int) firebaseRemoteConfig.getLong("cross_promo_reward");
                            int reward_value_advanced = (int) firebaseRemoteConfig.getLong("reward_value_advanced");
                            int reward_value_easy = (int) firebaseRemoteConfig.getLong("reward_value_easy");
                            int reward_value_free = (int) firebaseRemoteConfig.getLong("reward_value_free");
                            int reward_value_daily = (int) firebaseRemoteConfig.getLong("reward_value_daily");
                            int unlock_value_advanced = (int) firebaseRemoteConfig.getLong("unlock_value_advanced");
                            int unlock_value_easy = (int) firebaseRemoteConfig.getLong("unlock_value_easy");
                            int unlock_value_free = (int) firebaseRemoteConfig.getLong("unlock_value_free");
                            int unlock_value_daily = (int) firebaseRemoteConfig.getLong("unlock_value_daily");
                            int chain_reward = (int) firebaseRemoteConfig.getLong("chain_reward");
                            int sub_promo_30_days= (int) firebaseRemoteConfig.getLong("sub_promo_30_days");
                            int pcp_daily_free= (int) firebaseRemoteConfig.getLong("pcp_daily_free");
                            int bucket_fill_show_time = (int) firebaseRemoteConfig.getLong("bucket_fill_show_time");
                            int bucket_fill_min_time = (int) firebaseRemoteConfig.getLong("bucket_fill_min_time");
                            int bucket_fill_max_time = (int) firebaseRemoteConfig.getLong("bucket_fill_max_time");
                            String tips_config= firebaseRemoteConfig.getString("tips_config");
                            String search_default_word= firebaseRemoteConfig.getString("search_default_word");
                            int continue_reminder_time= (int) firebaseRemoteConfig.getLong("continue_reminder_time");
                            String continue_reminder_text= firebaseRemoteConfig.getString("continue_reminder_text");

                            CMLog.d("RC", "Config params updated: " + updated);

                            Preferences.putBoolean(SplashActivity.this, "chain_enabled", chain_enabled);
                            Preferences.putString(SplashActivity.this, "chain_text_dialog", chain_text_dialog);
                            Preferences.putString(SplashActivity.this, "chain_reward_text", chain_reward_text);
                            Preferences.putString(SplashActivity.this, "chain_text_short", chain_text_short);
                            Preferences.putString(SplashActivity.this, "crosspromo_reward_text", crosspromo_reward_text);
                            Preferences.putBoolean(SplashActivity.this, "sub_screen_after_splash", sub_screen_after_splash);
                            Preferences.putBoolean(SplashActivity.this, "inapp_reward_available", inapp_reward_available);
                            Preferences.putBoolean(SplashActivity.this, "ad_on_exit_progress", ad_on_exit_progress);
                            Preferences.putBoolean(SplashActivity.this, "ad_on_start_progress", ad_on_start_progress);
                            Preferences.putBoolean(SplashActivity.this, "ad_after_splash", ad_after_splash);

                            Preferences.putInteger(SplashActivity.this, "inapp_reward", inapp_reward);
                            Preferences.putInteger(SplashActivity.this, "inapp_01", inapp_01);
                            Preferences.putInteger(SplashActivity.this, "inapp_02", inapp_02);
                            Preferences.putInteger(SplashActivity.this, "inapp_03", inapp_03);
                            Preferences.putInteger(SplashActivity.this, "inapp_04", inapp_04);
                            Preferences.putInteger(SplashActivity.this, "cross_promo_reward", cross_promo_reward);
                            Preferences.putInteger(SplashActivity.this, "reward_value_advanced", reward_value_advanced);
                            Preferences.putInteger(SplashActivity.this, "reward_value_easy", reward_value_easy);
                            Preferences.putInteger(SplashActivity.this, "reward_value_free", reward_value_free);
                            Preferences.putInteger(SplashActivity.this, "reward_value_daily", reward_value_daily);
                            Preferences.putInteger(SplashActivity.this, "unlock_value_advanced", unlock_value_advanced);
                            Preferences.putInteger(SplashActivity.this, "unlock_value_easy", unlock_value_easy);
                            Preferences.putInteger(SplashActivity.this, "unlock_value_free", unlock_value_free);
                            Preferences.putInteger(SplashActivity.this, "unlock_value_daily", unlock_value_daily);
                            Preferences.putInteger(SplashActivity.this, "chain_reward", chain_reward);
                            Preferences.putInteger(SplashActivity.this, "sub_promo_30_days", sub_promo_30_days);
                            Preferences.putInteger(SplashActivity.this, "pcp_daily_free", pcp_daily_free);
                            Preferences.putInteger(SplashActivity.this, "bucket_fill_show_time", bucket_fill_show_time);
                            Preferences.putInteger(SplashActivity.this, "bucket_fill_min_time", bucket_fill_min_time);
                            Preferences.putInteger(SplashActivity.this, "bucket_fill_max_time", bucket_fill_max_time);
                            Preferences.putString(SplashActivity.this, "tips_config", tips_config);
                            Preferences.putString(SplashActivity.this, "search_default_word", search_default_word);
                            Preferences.putInteger(SplashActivity.this, "continue_reminder_time", continue_reminder_time);
                            Preferences.putString(SplashActivity.this, "continue_reminder_text", continue_reminder_text);
                        } else {
                            CMLog.d("RC", "RC fetch failed.");
                        }
                    }
                });
    }

    /**
     * Handles the button: records privacyPolicy as true, which from then on lets a dynamic link
     * continue at once and blocks link rewards, then continues to the picture when both target
     * fields are set, or to the menu otherwise. intentWithExtras cancels the delayed start itself;
     * on the launchMenu path it is cleared by onDestroy after finish.
     */
    @OnClick(R.id.button)
    public void okButton() {
        Preferences.putBoolean(this, "privacyPolicy", Boolean.TRUE);
        if (screen != null && pictureName != null) {
            intentWithExtras(screen, pictureName);
        } else {
            launchMenu();
        }
    }

    /**
     * Only the consent screen uses request code 1; any other result, including a cancelled consent
     * screen, leaves the splash where it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                checkConditions();
            }
        }
    }

    /**
     * Cancels the pending start so leaving with back does not launch the game afterwards; unlike
     * removeHandler it keeps the handler set.
     */
    @Override
    public void onBackPressed() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onBackPressed();
    }

    /**
     * Sets up the screen, then, only with OpenGL ES 2.0 available, gathers any continue target
     * from a dynamic link and from notification extras, stores daily and subscription flags,
     * refreshes remote config and content, and records premium state. The dynamic link answer
     * arrives asynchronously, so its continue may run after the extras below were already handled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        ButterKnife.bind(this);

        // One calendar snapshot serves both the pod day stored from the extras and the day
        // comparison further down, so both use the same day of year.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        Bundle extras = getIntent().getExtras();

        // Home key presses go to onHomePressed and onHomeLongPressed, which cancel the delayed
        // start; stopWatch in onDestroy ends the watching.
        homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(this);
        homeWatcher.startWatch();

        adsManager = new AdsManager(this);
        CMLog.setLoggerEnabled(false);

        // Without OpenGL ES 2.0 only the setup below is skipped; onResume still schedules the
        // delayed start.
        if (!CMTools.isGL20Available(this)) {
            return;
        } else {

            CMTools.init(this);
            // Reset on every launch that gets past the OpenGL check.
            Preferences.putBoolean(this, "dont_show_temporary", Boolean.FALSE);

            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            Log.d("pixel-coloring", "getDynamicLink: ");
                            // Get deep link from result (may be null if no link is found)
                            if (pendingDynamicLinkData != null) {
                                Uri deepLink = pendingDynamicLinkData.getLink();
                                // Keeps only the text after the last slash of the link.
                                String longLink = deepLink.toString().substring(deepLink.toString().lastIndexOf("/") + 1);
                                Log.d("pixel-coloring", "getDynamicLink: " + longLink);
                                if (longLink.contains("_crosspromo")) {
                                    // Every occurrence of the marker is removed, so a segment
                                    // cat_crosspromo becomes cat, which is passed as the picture
                                    // to the cross-promo reward call; this branch sets no continue
                                    // target.
                                    final String pictureString = longLink.replaceAll("_crosspromo","");
                                    CrossPromoUtils.sendRewardNotification(SplashActivity.this, getPackageName(), pictureString);
                                    Log.d("pixel-coloring", "getDynamicLink: send");
                                } else {

                                    String tokenValue = null;
                                    String pictureString = null;
                                    try {
                                        // Any other segment must URL-decode to picture||token,
                                        // e.g. cat%7C%7Cab12 decodes to cat||ab12, giving picture
                                        // cat and token ab12. A segment without || leaves one
                                        // part, so reading the second throws
                                        // ArrayIndexOutOfBoundsException, caught below, and no
                                        // continue target is set; a malformed percent escape ends
                                        // the same way through IllegalArgumentException.
                                        tokenValue = URLDecoder.decode(longLink, "UTF-8");

                                        String[] parts = tokenValue.split("\\|\\|");
                                        pictureString = parts[0];
                                        tokenValue = parts[1];

                                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                                        // The userToken kept in the default shared preferences is
                                        // compared with the link token, so a link carrying this
                                        // device's own stored token sends no reward.
                                        String userTokenPref = sharedPreferences.getString("userToken", null);

                                        Log.d("pixel-coloring", "userToken: " + userTokenPref);

                                        // REWARD_SENDED is set right after the call without
                                        // waiting for its result, so at most one reward call is
                                        // made while it stays set, and only before the privacy
                                        // button has ever been pressed.
                                        if (!tokenValue.equals(userTokenPref) && !Preferences.getBoolean(SplashActivity.this, Preferences.Keys.REWARD_SENDED, Boolean.FALSE) &&
                                                !Preferences.getBoolean(SplashActivity.this, "privacyPolicy", Boolean.FALSE)) {
                                            String android_id = Settings.Secure.getString(SplashActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);

                                            sendRewardNotification(tokenValue, android_id);
                                            Preferences.putBoolean(SplashActivity.this, Preferences.Keys.REWARD_SENDED, Boolean.TRUE);
                                        }
                                        Log.d("pixel-coloring", "link: " + deepLink + " picture: " + pictureString);
                                        // The target is stored even while the policy is not yet
                                        // accepted, so okButton can pick it up later.
                                        screen = "continue";
                                        pictureName = pictureString;
                                        isContinue = true;
                                        // With the policy already accepted the link jumps straight
                                        // to the picture, cancelling the delayed start.
                                        if (Preferences.getBoolean(SplashActivity.this, "privacyPolicy", Boolean.FALSE)) {
                                            intentWithExtras(screen, pictureName);
                                        }

                                    } catch (UnsupportedEncodingException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w("pixel-coloring", "getDynamicLink:onFailure", e);
                        }
                    });

            // Stays null unless the notification carried sent_id, so the open event is only
            // reported for such notifications.
            Long notificationId = null;

            // Extras are absent when the app is opened normally; then only a dynamic link can set
            // a continue target.
            if (extras != null) {
                if (extras.containsKey("screen")) {
                    screen = extras.getString("screen");

                    if (screen != null) {
                        // daily, my and search pick bottom tabs 1, 2 and 3, search with an
                        // optional keyword, and sub flags the subscription screen; any other value
                        // only sets the field.
                        switch (screen) {
                            case "daily":
                                ScreenManager.getInstance().setCurrentBottomTab(1);
                                break;
                            case "my":
                                ScreenManager.getInstance().setCurrentBottomTab(2);
                                break;
                            case "search":
                                ScreenManager.getInstance().setCurrentBottomTab(3);
                                if (extras.containsKey("keyword"))
                                    ScreenManager.getInstance().setSearchWord(extras.getString("keyword"));
                                break;
                            case "sub":
                                Preferences.putBoolean(this, "show_subscription", Boolean.TRUE);
                                break;
                        }
                    }
                }
                if (extras.containsKey("picture")) {
                    pictureName = extras.getString("picture");
                }

                if (extras.containsKey("sent_id")) {
                    // Read with getLong, which gives 0 if the key holds another type.
                    notificationId = extras.getLong("sent_id");
                }

                // Only the key's presence matters: pod is turned on, its picture unlock reset and
                // today's day of year stored, so the check below keeps the flag for the rest of
                // this day.
                if (extras.containsKey("pod")) {
                    Preferences.putBoolean(this, "pod", Boolean.TRUE);
                    Preferences.putBoolean(this, "pod_unlock_picture", Boolean.FALSE);
                    Preferences.putInteger(this, "pod_day", gregorianCalendar.get(GregorianCalendar.DAY_OF_YEAR));
                }

                // A notification with both a screen and a picture continues at once and is counted
                // in analytics; with only one of them the launch goes through the delayed start
                // instead.
                if (screen != null && pictureName != null) {
                    Analytics.contNotifLog(getApplicationContext(), "notification_continue_click");
                    isContinue = true;
                    intentWithExtras(screen, pictureName);
                }
            }

            TextView textView = findViewById(R.id.text);
            // The policy string is HTML, and the movement method makes its links tappable.
            textView.setText(Html.fromHtml(getResources().getString(R.string.policy)));
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            // Clears pod when the stored day is not today, e.g. stored 45 and today 46; with no
            // stored day the default 1 matches only on the first day of the year.
            if (Preferences.getInteger(this, "pod_day", 1) != gregorianCalendar.get(GregorianCalendar.DAY_OF_YEAR)) {
                Preferences.putBoolean(this, "pod", Boolean.FALSE);
            }

            fetchRemoteConfig();

            // Premium state is computed once and given to both the ad manager and the event
            // tracker, so both see the same value for this launch.
            boolean isPremium = Tools.isSubscriptionActive(this);
            adsManager.savePremium(this, isPremium);

            EventGrabber.getInstance().init(this, "1.0.2.263", CMTools.isCMTestDevice(this));
            EventGrabber.getInstance().setPremiumUser(isPremium);
            if (notificationId != null) {
                EventGrabber.getInstance().sendAppEvent("notification_open", notificationId);
            }
            checkOnlineContent();
        }
    }

    @Override
    public void onDestroy() {
        // A run still pending after OK would start the game a second time.
        removeHandler();
        if (adsManager != null) adsManager.onDestroy(this);
        if (homeWatcher != null) {
            homeWatcher.stopWatch();
        }
        super.onDestroy();
    }

    /**
     * Pressing home drops the pending start so it cannot fire in the background; coming back runs
     * onResume, which schedules a fresh two second delay.
     */
    @Override
    public void onHomeLongPressed() {
        removeHandler();
    }

    /**
     * Same as the long press: the pending start is dropped and rescheduled on the next resume.
     */
    @Override
    public void onHomePressed() {
        removeHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adsManager.onPause(this);
    }

    /**
     * Launches AndroidLauncher once storage access is granted, deciding by the first grant result
     * only. With isContinue and both target fields set the launcher gets the Screen and picture
     * extras, otherwise none; a denial shows a toast and closes the splash.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ALL: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // isContinue is set by the deep link and by notification extras with a picture.
                    if (isContinue && screen != null && pictureName != null) {
                        Intent intent = new Intent(this, AndroidLauncher.class);
                        intent.putExtra("Screen", screen);
                        intent.putExtra("picture", pictureName);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(this, AndroidLauncher.class);
                        startActivity(intent);
                        finish();
                    }
                } else if (grantResults.length > 0) {
                    // Empty results are a cancelled request (one asked while another was open),
                    // not a denial; the open request still answers.
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Ads resume with the activity, the event tracker resumes and the screen is named for
     * analytics before the delayed start is scheduled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(this);
        Analytics.setScreenName(this, "SplashScreen");
        EventGrabber.getInstance().resume(this);
        startFirstInterstitial();
    }
}
