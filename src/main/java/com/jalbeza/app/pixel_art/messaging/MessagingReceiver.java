/*
 * Handles broadcasts with action "cm_messaging_action" that carry a string map of remote message
 * data. Each recognised key combination becomes stored preferences, a status-bar notification and,
 * for the two reward kinds, an EventShowRewardDialog posted on the default EventBus. The branches
 * are separate checks on the same map, so one message can run several of them, top to bottom. An
 * exception anywhere in the map handling is logged and ends processing, so the branches after it
 * do not run.
 */
package com.jalbeza.app.pixel_art.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.camocode.android.common.tools.CMLog;
import com.camocode.android.messaging.Const;
import com.camocode.android.sb.cross_promo.CrossPromoUtils;
import com.jalbeza.app.pixel_art.R;
import com.jalbeza.app.pixel_art.activities.SplashActivity;
import com.jalbeza.app.pixel_art.events.EventShowRewardDialog;
import com.jalbeza.app.pixel_art.helpers.Analytics;
import com.jalbeza.app.pixel_art.helpers.Preferences;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class MessagingReceiver extends BroadcastReceiver implements Const {

    /**
     * Posts a notification that opens SplashActivity with the extra "notification". Every call
     * uses notification id 1 and PendingIntent request code 1, so a later call replaces the
     * earlier notification instead of adding a second one.
     */
    private void showNotification(Context context, String message) {

        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("notification", "showNotification");
        PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent, 0);

        // From Lollipop on, ic_notification is the small icon; older versions use the launcher
        // icon.
        boolean isLollipopOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(isLollipopOrHigher ? R.drawable.ic_notification : R.drawable.ic_launcher);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(message);
        builder.setContentIntent(pIntent);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and later require a channel. Creating channel "group" again on every call is
        // allowed, and it does not reset an existing channel's importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {

            NotificationChannel mChannel = new NotificationChannel("group", "NC", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId(mChannel.getId());
        }

        if (notificationManager != null) {
            notificationManager.notify(1, builder.build());
        }

        // Logged after the notify step, and also when the notification manager was null.
        Analytics.logNotification("notif_received", context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        CMLog.d("CMMessaging", "intent action: " + intent.getAction());

        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("cm_messaging_action")) {

            try {

                // The unchecked cast assumes the extra is a HashMap of strings. If the extra is
                // missing, data is null, and the NullPointerException on the next line lands in
                // the catch below.
                HashMap<String, String> data = (HashMap<String, String>) intent.getSerializableExtra("remote_message_data");
                // Stores the sent count, replacing any earlier value rather than adding to it, and
                // then notifies. For example, "15" stores 15. A non-numeric count throws
                // NumberFormatException, which skips this notification and every later branch.
                if (data.containsKey(Preferences.Keys.FREE_DIAMONDS) && data.containsKey(Preferences.Keys.MESSAGE)) {
                    String freeDiamonds = data.get(Preferences.Keys.FREE_DIAMONDS);
                    if (freeDiamonds != null)
                        Preferences.putInteger(context, Preferences.Keys.FREE_DIAMONDS, Integer.valueOf(freeDiamonds));
                    showNotification(context, data.get(Preferences.Keys.MESSAGE));
                }
                // Stores the update string as given. If the diamonds branch also ran, this
                // notification replaces that one, because both use id 1.
                if (data.containsKey(Preferences.Keys.LAST_UPDATE) && data.containsKey(Preferences.Keys.MESSAGE)) {
                    Preferences.putString(context, Preferences.Keys.LAST_UPDATE, data.get(Preferences.Keys.LAST_UPDATE));
                    showNotification(context, data.get(Preferences.Keys.MESSAGE));
                }
                // Boolean.valueOf is true only for "true", in any case, and false for null or any
                // other text. When true, it clears discount30, sets discount50 and
                // show_subscription, and notifies unless "is-sub-active" is set. When false, both
                // flags become false and no notification is shown.
                if (data.containsKey(Preferences.Keys.SUB_PROMO_50) && data.containsKey(Preferences.Keys.MESSAGE)) {
                    if (Boolean.valueOf(data.get(Preferences.Keys.SUB_PROMO_50)))
                        Preferences.putBoolean(context, "prefs_discount30", false);
                    Preferences.putBoolean(context, "prefs_discount50", Boolean.valueOf(data.get(Preferences.Keys.SUB_PROMO_50)));
                    Preferences.putBoolean(context, "show_subscription", Boolean.valueOf(data.get(Preferences.Keys.SUB_PROMO_50)));
                    if (Boolean.valueOf(data.get(Preferences.Keys.SUB_PROMO_50)) && !Preferences.getBoolean(context, "is-sub-active", false))
                        showNotification(context, data.get(Preferences.Keys.MESSAGE));
                }
                // Chain rewards need no MESSAGE key. The text comes from the "chain_reward_text"
                // preference, or from the built-in default.
                if (data.containsKey(Preferences.Keys.CHAIN_REWARD) && data.containsKey(Preferences.Keys.ANDROID_ID)) {
                    String androidID = data.get(Preferences.Keys.ANDROID_ID);
                    // ANDROID_ID_LIST is one string of IDs, each ending in ';'. An ID already
                    // found in it is skipped, so a repeated message gives no second reward. For
                    // example, list "a1;" with ID "b2" becomes "a1;b2;".
                    if (!Preferences.getString(context, Preferences.Keys.ANDROID_ID_LIST, "").contains(androidID)) {
                        Preferences.putString(context, Preferences.Keys.ANDROID_ID_LIST, Preferences.getString(context, Preferences.Keys.ANDROID_ID_LIST, "") + androidID + ";");
                        Analytics.logChainReward(context, "received");
                        // Sets FREE_DIAMONDS to the stored "chain_reward" amount, 20 if unset,
                        // replacing any count already there.
                        Preferences.putInteger(context, Preferences.Keys.FREE_DIAMONDS, Preferences.getInteger(context, "chain_reward", 20));
                        showNotification(context, Preferences.getString(context, "chain_reward_text", "Your friend has just installed our app. 20 diamonds for you!"));
                        EventShowRewardDialog event = new EventShowRewardDialog(Preferences.getString(context, "chain_reward_text", "Your friend has just installed our app. 20 diamonds for you!"));
                        // Besides the notification, the same text goes out on the default EventBus
                        // for any registered subscriber.
                        EventBus.getDefault().post(event);
                    }
                }

                // Needs only its own key. The key's value is checked with CrossPromoUtils and
                // marked before the diamonds are granted.
                if (data.containsKey(Preferences.Keys.CROSSPROMO_REWARD)) {
                    if (!CrossPromoUtils.isAppRewarded(context, data.get(Preferences.Keys.CROSSPROMO_REWARD))) {
                        CrossPromoUtils.setAppRewarded(context, data.get(Preferences.Keys.CROSSPROMO_REWARD));
                        // Uses the "cross_promo_reward" amount, 20 if unset, and also replaces any
                        // pending FREE_DIAMONDS count.
                        Preferences.putInteger(context, Preferences.Keys.FREE_DIAMONDS, Preferences.getInteger(context, "cross_promo_reward", 20));
                        showNotification(context, Preferences.getString(context, "crosspromo_reward_text", "Collect your reward!"));
                        EventShowRewardDialog event = new EventShowRewardDialog(Preferences.getString(context, "crosspromo_reward_text", "Collect your reward!"));
                        EventBus.getDefault().post(event);
                    }
                }
            } catch (Exception e) {
                // Failures are only logged under tag "FCM"; nothing is rethrown, so onReceive
                // returns normally.
                Log.d("FCM", "error", e);
            }
        }

    }
}
