/*
 * Tests the reminder for a picture left unfinished. Leaving it schedules a single JobScheduler job
 * for NotificationJobService with the picture name and request code 1 in its extras. When the job
 * runs it posts one notification, and its tap reopens the picture with its painted cells. The
 * notification's content intent targets SplashActivity with screen=continue and the picture name,
 * and the second test feeds such an intent for a picture that doesn't exist and expects the list.
 */
package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.get;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import com.jalbeza.app.pixel_art.activities.SplashActivity;
import com.jalbeza.app.pixel_art.notifications.NotificationJobService;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.screens.ChooseMap;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    @Test
    public void anUnfinishedPictureLeftOnTheListIsRemindedAndReopened() {
        PlayRun p = PlayRun.start(null).open("heart");
        p.paint(3);
        p.tap(p.panel().backButton).settle();
        p.phone.home();

        Context app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(NotificationJobService.class.getName(), job.getService().getClassName());
        // 60 * 60 * 1000 = 3,600,000 ms, so the job may run no sooner than one hour after the app
        // goes home.
        assertEquals(60 * 60 * 1000, job.getMinLatencyMillis());
        assertEquals("heart", job.getExtras().getString("picture"));
        assertEquals(1, job.getExtras().getInt("requestCode"));

        // an hour later the job service shows the reminder, once
        p.phone.later(59);
        // The job must still be pending after later(59) and gone after one more step, which pins
        // its run to the full hour.
        assertEquals(1, scheduler.getAllPendingJobs().size());
        p.phone.later(1);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        // Robolectric's shadow NotificationManager lists the posted notifications, and exactly one
        // is expected for the single pending picture.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // The shadow PendingIntent hands back the Intent it wraps, so its target and extras can be
        // checked directly.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("continue", tap.getStringExtra("screen"));
        assertEquals("heart", tap.getStringExtra("picture"));

        // its tap opens the picture where it was left
        p.phone.tapNotification();
        assertTrue(p.phone.until(() -> p.phone.screen() instanceof PlayScreen, 600));
        p.settle();
        assertEquals("heart", ScreenManager.getInstance().getPaintingsData());
        // Three done cells match the paint(3) made before leaving, so the picture reopens where it
        // was left.
        assertEquals(3, ((List<?>) get(p.play(), "doneCells")).size());
        assertTrue(PlayRun.logged("notification_continue_click"));
        p.phone.close();
    }

    @Test
    public void anUnknownPictureGoesBackToTheList() {
        // The intent carries only the extras that the notification's intent has, naming a picture
        // that isn't in the app.
        Intent tap = new Intent().putExtra("screen", "continue").putExtra("picture", "nosuch");
        PlayRun p = PlayRun.start(tap);
        // The name is still recorded as the picture to continue, yet the start lands on the list
        // instead of a play screen.
        assertEquals("nosuch", ScreenManager.getInstance().getContinuePaintName());
        assertTrue(p.phone.screen() instanceof ChooseMap);
        p.phone.close();
    }
}
