/*
 * Any received broadcast becomes an EventAchievement built from 0, SHARE_1 and SHARE_5, posted on
 * the default EventBus.
 */
package com.jalbeza.app.pixel_art.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalbeza.app.pixel_art.events.EventAchievement;

import org.greenrobot.eventbus.EventBus;

public class ShareReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
       EventAchievement event = new EventAchievement(0, EventAchievement.AchievementType.SHARE_1, EventAchievement.AchievementType.SHARE_5);
        EventBus.getDefault().post(event);
    }
}
