/*
 * Posts a reminder notification for a picture when started with an intent that may carry
 * "requestCode" and "picture" extras. IntentService runs onHandleIntent on a worker thread. It
 * reads the extras and the stored reminder text, logs an analytics event, then calls
 * showNotification. showNotification loads the picture's saved bitmap as the large icon and links
 * the notification back to SplashActivity on the continue screen.
 */
package com.jalbeza.app.pixel_art.notifications;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jalbeza.app.pixel_art.ConstAndroid;
import com.jalbeza.app.pixel_art.R;
import com.jalbeza.app.pixel_art.activities.SplashActivity;
import com.jalbeza.app.pixel_art.helpers.Analytics;
import com.jalbeza.app.pixel_art.helpers.Preferences;

import java.io.File;
import java.io.FileNotFoundException;

public class NotificationIntentService extends IntentService {

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    /**
     * Uses ic_notification from Lollipop on, and the launcher icon on older versions.
     */
    private int getNotificationIcon() {
        boolean isLollipopOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return isLollipopOrHigher ? R.drawable.ic_notification : R.drawable.ic_launcher;
    }

    /**
     * id is both the PendingIntent request code and the notification id. Reminders with different
     * ids therefore coexist, while one with the same id replaces the earlier one and, through
     * FLAG_UPDATE_CURRENT, its extras.
     */
    private void showNotification(String message, String picture, int id) {

        Intent notificationIntent = new Intent(getBaseContext(), SplashActivity.class);
        // NEW_TASK with CLEAR_TASK starts SplashActivity in a fresh task and clears the activities
        // that task held.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("screen", "continue");
        notificationIntent.putExtra("picture", picture);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bitmap;

        try {
            // The path is contentDirectory + picture + ".bmp". For example, picture "cat" gives
            // contentDirectory + "cat.bmp".
            File imgFile = new File(ConstAndroid.contentDirectory + picture + ".bmp");
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
            // decodeFile gives null rather than throwing for a missing or unreadable file.
            if (bitmap == null) throw new FileNotFoundException(imgFile.getPath());
        } catch (Exception e) {
            // Any decode failure falls back to the launcher drawable, so the notification still
            // carries a large image.
            bitmap = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.ic_launcher);

        }

        // NotificationJobService uses the same channel ID. Android keeps the importance set by
        // whichever service creates the channel first, so IMPORTANCE_HIGH below may not take
        // effect.
        String CHANNEL_ID = "my_channel_id_01";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), CHANNEL_ID);
        builder.setSmallIcon(getNotificationIcon());
        builder.setLargeIcon(bitmap);

        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(message);
        builder.setContentIntent(pIntent);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {

            CharSequence name = "group_one_name";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        if (notificationManager != null) {
            notificationManager.notify(id, builder.build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        final Bundle bundle = intent.getExtras();

        // Reminder text comes from preferences, and is an empty string if never stored.
        String notificationText = Preferences.getString(getApplicationContext(), "continue_reminder_text", "");

        // Without extras, the request code stays 0 and the picture stays empty, so the file lookup
        // uses just ".bmp" after the directory.
        int requestCode = 0;
        String picture = "";
        if (bundle != null) {
            if (bundle.containsKey("requestCode"))
                requestCode = bundle.getInt("requestCode");
            if (bundle.containsKey("picture"))
                picture = bundle.getString("picture");
        }
        Log.d("NotificationService", "NotificationIntentService");

        // Logged before showing, so it is counted even when the notification manager is null.
        Analytics.contNotifLog(getApplicationContext(), "notification_continue_show");

        showNotification(notificationText, picture, requestCode);
    }
}
