/*
 * Static helpers that mostly build a Bundle of parameters and pass it with an event name to
 * Firebase Analytics through the shared instance for the given context. Most methods first call
 * CMTools.isCMTestDevice and return without logging when it reports true; logContinueScreen,
 * bucketClickLog, logShareEvent, logProgress, hintClickLog and setScreenName log without that
 * check. logIABPurchase, logIABSubPurchase and logListScreenButtonsClick also send an app event
 * through EventGrabber's shared instance. Apart from string constants the class keeps no state, so
 * its methods can be called in any order.
 */
package com.jalbeza.app.pixel_art.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.camocode.android.common.tools.CMTools;
import com.camocode.android.event_grabber.EventGrabber;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

// Firebase Analytics event constant names and logging
public class Analytics {
    /**
     * The stored value, not the field name, is what reaches analytics, e.g. Sub_show_offer holds
     * "sub_show".
     */
    public static final String Sub_click = "sub_click";
    public static final String Sub_paid = "sub_paid";
    public static final String Sub_show_offer = "sub_show";
    public static final String Inapp_click = "inapp_click";
    public static final String Inapp_paid = "inapp_paid";
    public static final String Inapp_show_offer = "inapp_show";
    public static final String Purchase_Click_Launcher = "Purchase_click_launcher";
    public static final String Purchase_Click_Game = "Purchase_click_game";
    public static final String Purchase_Completed = "Purchase_completed";
    //HAMBURGER
    public static final String HamburgerRate = "Rate";
    public static final String HamburgerNoAds = "Buy no ads";
    public static final String HamburgerFullAccess = "Buy full access";
    public static final String HamburgerContact = "Contact Support";
    public static final String HamburgerPrivacy = "Privacy Policy";
    public static final String HamburgerShare = "Share";
    public static final String RateLink = "https://play.google.com/store/apps/details?id=com.example.app.coloring.pages.pixel";
    /**
     * Ends with a space and a line break, so anything concatenated after it starts on a new line.
     */
    public static final String ShareText = "Great app, I highly recommend you. \n";
    public static final String ShareLink = "https://link.example/share";
    public static final String ShareDynamicLink = "Dynamic link share";
    public static final String SharePhoto = "Photo share";
    /**
     * These values are valid event names, which logProgress needs since it logs its argument as
     * the event name.
     */
    public static final String ProgressStarted = "progress_started";
    public static final String ProgressFinished = "progress_finished";


    public static void logEnterGDPRView(Context context) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "enter_gdpr_screen");
        FirebaseAnalytics.getInstance(context).logEvent("enter_gdpr_screen", bundle);
    }
    /**
     * Prefixes "enter_", e.g. screen "Daily" logs enter_Daily; the screen string may add at most
     * 34 characters to stay within the 40-character event-name limit.
     */
    public static void logEnterScreen(String screen, Context context) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "0");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "enter");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
        FirebaseAnalytics.getInstance(context).logEvent("enter_" + screen, bundle);
    }


    /**
     * Every product shares the add_payment_info event; only the content_type value, the purchase
     * string, tells them apart.
     */
    public static void logIABClick(Context context, String purchase) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, purchase);
        FirebaseAnalytics.getInstance(context).logEvent( "add_payment_info", bundle);
    }

    /**
     * Sends package_purchase through EventGrabber first, then logs gems_buy with the purchase as
     * item_name while item_id "0" and the literal content_type "content_type" stay constant.
     */
    public static void logIABPurchase(Context context, String purchase) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
        EventGrabber.getInstance().sendAppEvent("package_purchase", purchase);
        String countryName = Locale.getDefault().getDisplayCountry();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "0");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, purchase);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "content_type");
        FirebaseAnalytics.getInstance(context).logEvent( "gems_buy", bundle);
    }
    /**
     * Same bundle layout as logIABPurchase but logs subs_click with item_id "1" and sends nothing
     * through EventGrabber.
     */
    public static void logIABSubPurchaseClick(Context context, String purchase) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, purchase);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "content_type");
        FirebaseAnalytics.getInstance(context).logEvent("subs_click", bundle);
    }

    /**
     * Mirrors logIABPurchase step for step; only the Firebase event name, subs_buy, differs.
     */
    public static void logIABSubPurchase(Context context, String purchase) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
        EventGrabber.getInstance().sendAppEvent("package_purchase", purchase);

        String countryName = Locale.getDefault().getDisplayCountry();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "0");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, purchase);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "content_type");
        FirebaseAnalytics.getInstance(context).logEvent( "subs_buy", bundle);
    }


    /**
     * Shares the select_content event name with logAdReward; the two are told apart by parameter
     * key, content_type here against AdRewards there.
     */
    public static void logCompleteDialog(Context context, String answer) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, answer);
        FirebaseAnalytics.getInstance(context).logEvent("select_content", bundle);
    }

    /**
     * The click string itself becomes the event name and is repeated under top_finished;
     * logTopStarted differs only in using the top_started key.
     */
    public static void logTopFinished(Context context, String click) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("top_finished", click);
        FirebaseAnalytics.getInstance(context).logEvent(click, bundle);
    }

    public static void logTopStarted(Context context, String click) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("top_started", click);
        FirebaseAnalytics.getInstance(context).logEvent(click, bundle);
    }

    /**
     * Logs continue_ plus the argument, with the same value under continue, e.g. "yes" gives
     * continue_yes.
     */
    public static void logContinueScreen(Context context, String continueScreen) {
        Bundle bundle = new Bundle();
        bundle.putString("continue", continueScreen);
        FirebaseAnalytics.getInstance(context).logEvent("continue_" + continueScreen, bundle);

        Bundle bundle2 = new Bundle();
        bundle2.putString("continue_screen", continueScreen);
    }
    /**
     * Event name is bucket_ plus content, e.g. "fill" gives bucket_fill.
     */
    public static void bucketClickLog(Context context, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        FirebaseAnalytics.getInstance(context).logEvent("bucket_" + content, bundle);
    }

    public static void logSearchUsageClick(Context context, String click) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
    }
    /**
     * Sends the raw click through EventGrabber as select_content, then logs click_ plus the click,
     * e.g. "menu" gives click_menu.
     */
    public static void logListScreenButtonsClick(Context context, String click) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
        EventGrabber.getInstance().sendAppEvent("select_content", click);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "select_content");
        FirebaseAnalytics.getInstance(context).logEvent("click_" + click, bundle);
    }
    public static void logAdReward(Context context, String click) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("AdRewards", click);
        FirebaseAnalytics.getInstance(context).logEvent("select_content", bundle);
    }
    public static void logCMadClick(Context context, String click) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
    }
    public static void logBannerLoaded() {
    }
    public static void logBannerErrorCode(int errorCode) {
    }

    /**
     * Only 0 to 3 get named labels, e.g. 2 gives "2: ERROR_CODE_NETWORK_ERROR" while 7 gives
     * "not_recognized: 7"; nothing is logged here.
     */
    public static String getErrorName(int errorCode) {
        switch (errorCode) {
            case 0:
                return "0: ERROR_CODE_INTERNAL_ERROR";
            case 1:
                return "1: ERROR_CODE_INVALID_REQUEST";
            case 2:
                return "2: ERROR_CODE_NETWORK_ERROR";
            case 3:
                return "3: ERROR_CODE_NO_FILL";
            default:
                return "not_recognized: " + errorCode;
        }
    }
    /**
     * Takes the string before the context, unlike most methods here; click becomes the event name
     * while item_id, item_name and content_type stay "0", "event" and "notification".
     */
    public static void logNotification(String click, Context context) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "0");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "event");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "notification");
        FirebaseAnalytics.getInstance(context).logEvent(click, bundle);
    }

    /**
     * Passing SharePhoto gives the share event with content_type "Photo share".
     */
    public static void logShareEvent(Context context, String type) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        FirebaseAnalytics.getInstance(context).logEvent("share", bundle);
    }
    /**
     * All offer screens share one present_offer event, distinguished by the IAB_screen parameter.
     */
    public static void logIABScreen(Context context, String screen) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("IAB_screen", screen);
        FirebaseAnalytics.getInstance(context).logEvent("present_offer", bundle);
    }
    public static void logChainReward(Context context, String type) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
    }

    public static void logChainShareEvent(Context context, String type) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
    }
    /**
     * name serves as event name, parameter key and value at once, e.g. ProgressStarted logs
     * progress_started with progress_started=progress_started.
     */
    public static void logProgress(Context context, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(name, name);
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
    }
    public static void weekCompleted(Context context) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("content", "week_completed");
        FirebaseAnalytics.getInstance(context).logEvent("week_completed", bundle);
    }
    public static void monthCompleted(Context context) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("content", "month_completed");
        FirebaseAnalytics.getInstance(context).logEvent("month_completed", bundle);
    }
    /**
     * type becomes the event name; content is always notification_continue.
     */
    public static void contNotifLog(Context context, String type) {
        if (CMTools.isCMTestDevice(context)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("content", "notification_continue");
        FirebaseAnalytics.getInstance(context).logEvent(type, bundle);
    }

    /**
     * hint_click_ takes 11 characters, so type may add at most 29, e.g. "free" gives
     * hint_click_free.
     */
    public static void hintClickLog(Context context, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("content", "click");
        FirebaseAnalytics.getInstance(context).logEvent("hint_click_" + type, bundle);
    }

    /**
     * Passes name both as screen name and as screen class override for the given activity.
     */
    public static void setScreenName(Activity context, String name) {
        FirebaseAnalytics.getInstance(context).setCurrentScreen(context, name, name);
    }

}
