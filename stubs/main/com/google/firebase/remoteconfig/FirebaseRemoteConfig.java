// Stand-in for Firebase Remote Config (not served by any registry): no server; values are the game's own fallbacks.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * No values are fetched, unlike the library; getters read a fixed map, and absent keys give false,
 * 0 or "", like the library's static defaults.
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    // The fallback each key has where the game reads it; keys whose fallback is false, 0 or "" are left out.
    private final Map<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig() {
        values.put("sub_screen_after_splash", "true");
        values.put("chain_text_dialog", "Share this picture and get 20 free diamonds for app install!");
        values.put("chain_reward_text", "Your friend has just installed our app. 20 diamonds for you!");
        values.put("crosspromo_reward_text", "Collect your reward!");
        values.put("inapp_reward", "5");
        values.put("inapp_01", "50");
        values.put("inapp_02", "100");
        values.put("inapp_03", "200");
        values.put("inapp_04", "400");
        values.put("cross_promo_reward", "20");
        values.put("reward_value_advanced", "6");
        values.put("reward_value_easy", "4");
        values.put("reward_value_free", "2");
        values.put("reward_value_daily", "1");
        values.put("unlock_value_advanced", "9");
        values.put("unlock_value_easy", "6");
        values.put("chain_reward", "20");
        values.put("sub_promo_30_days", "2");
        values.put("pcp_daily_free", "7");
        values.put("bucket_fill_show_time", "10");
        values.put("bucket_fill_min_time", "30");
        values.put("bucket_fill_max_time", "60");
        values.put("continue_reminder_time", "60");
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Always false, as nothing is fetched or activated.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public boolean getBoolean(String key) {
        return "true".equals(values.get(key));
    }

    public long getLong(String key) {
        return values.containsKey(key) ? Long.parseLong(values.get(key)) : 0L;
    }

    public String getString(String key) {
        return values.containsKey(key) ? values.get(key) : "";
    }
}
