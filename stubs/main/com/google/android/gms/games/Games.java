// Stand-in for Google Play Games Services, achievements and saved games (not served by any registry): no account and
// no network; the achievements' steps and one saved game (its data and last-modified time) stay on the device in
// SharedPreferences.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

public class Games {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("play_games", Context.MODE_PRIVATE);
    }

    public static AchievementsClient getAchievementsClient(Context context) {
        return new AchievementsClient(prefs(context));
    }

    public static SnapshotsClient getSnapshotsClient(Context context) {
        return new SnapshotsClient(prefs(context));
    }

    public static class AchievementsClient {
        private final SharedPreferences prefs;

        AchievementsClient(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public void increment(String id, int numSteps) {
            prefs.edit().putInt("achievement_" + id, getSteps(id) + numSteps).apply();
        }

        public int getSteps(String id) {
            return prefs.getInt("achievement_" + id, 0);
        }
    }

    public static class SnapshotsClient {
        private final SharedPreferences prefs;

        SnapshotsClient(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        // null when nothing was saved
        public String load() {
            return prefs.getString("snapshot_data", null);
        }

        public long getLastModifiedTimestamp() {
            return prefs.getLong("snapshot_modified", 0);
        }

        public void save(String data) {
            prefs.edit().putString("snapshot_data", data).putLong("snapshot_modified", System.currentTimeMillis()).apply();
        }
    }
}
