/*
 * Event payload pairing a count with one or more achievement types passed as varargs, e.g. new
 * EventAchievement(1, FINISH_1, FINISH_10).
 */
package com.jalbeza.app.pixel_art.events;

public class EventAchievement {
    private int count;
    public enum AchievementType {
        FINISH_1, FINISH_10, FINISH_50, FINISH_100, FINISH_200, FINISH_5_EASY, FINISH_10_EASY, FINISH_20_EASY,
        ENTER_APP_3, ENTER_APP_7, FINISH_5_DAILY, FINISH_10_DAILY, FINISH_30_DAILY, FINISH_180_DAILY,
        FINISH_5_ADVANCED, FINISH_10_ADVANCED, FINISH_50_ADVANCED, FINISH_100_ADVANCED,
        USE_HINT_3, USE_HINT_20, USE_HINT_100, CHARGE_HINT_3, USE_SEARCH_10, SHARE_1, SHARE_5,
        FIELD_1K, FIELD_2K, FIELD_10K
    }
    private AchievementType[] type;

    /**
     * The varargs array is stored as passed, so an explicitly supplied array stays shared with the
     * caller; passing no types gives an empty array, not null.
     */
    public EventAchievement(int count, AchievementType... type) {
        this.count = count;
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public AchievementType[] getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setType(AchievementType... type) {
        this.type = type;
    }
}
