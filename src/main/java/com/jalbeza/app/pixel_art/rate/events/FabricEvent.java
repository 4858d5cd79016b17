/*
 * Holds a custom event name and one key/value string pair, all three changeable through setters.
 * The nested Groups class collects name strings as static fields, so callers share one spelling
 * for each.
 */
package com.jalbeza.app.pixel_art.rate.events;

public class FabricEvent
{
    /**
     * None of the three strings is checked, so null or empty values pass through unchanged.
     */
    private String customEvent;
    private String key;
    private String value;

    public FabricEvent (String customEvent, String key, String value)
    {
        this.customEvent = customEvent;
        this.key = key;
        this.value = value;
    }

    public String getCustomEvent ()
    {
        return customEvent;
    }

    public String getKey ()
    {
        return key;
    }

    public String getValue ()
    {
        return value;
    }

    public void setCustomEvent (String customEvent)
    {
        this.customEvent = customEvent;
    }

    public void setKey (String key)
    {
        this.key = key;
    }

    public void setValue (String value)
    {
        this.value = value;
    }

    /**
     * These fields are static but not final, so any code can reassign them and later readers see
     * the new text. The strings mix case, spaces, underscores and colons, so a value typed by hand
     * must keep its exact spelling.
     */
    public static class Groups
    {
        public static String IAB_CLICK = "IAB click";
        public static String UI_ICONS = "UI_Icons";
        public static String LOOT = "Loot";
        public static String TUTORIAL = "TutorialNew";
        public static String FINISH_GAME = "Finish_game";
        public static String SETTINGS = "Settings";
        public static String EXIT_DIALOG = "Exit_dialog";
        public static String DAILY_REWARD = "Daily_reward";

        /**
         * The Build and Max entries come in pairs, one labelled for the 1-10 range and one for the
         * 11-20 range.
         */
        public static String BUILD_1_10 = "Build: 1-10";
        public static String BUILD_11_20 = "Build: 11-20";
        public static String MAX_BAKERY_1_10 = "Max_bakery: 1-10";
        public static String MAX_BAKERY_11_20 = "Max_bakery: 11-20";
        public static String MAX_STOREHOUSE_1_10 = "Max_storehouse: 1-10";
        public static String MAX_STOREHOUSE_11_20 = "Max_storehouse: 11-20";
        public static String MAX_STOREKEEPER_1_10 = "Max_storekeeper: 1-10";
        public static String MAX_STOREKEEPER_11_20 = "Max_storekeeper: 11-20";
        public static String DROPPED_BREAD = "Dropped_bread";
        public static String OFFLINE_CASH_DIALOG = "Offline_cash_dialog";
        public static String VIPCASH_USE = "VipCash_use";
    }
}
