/*
 * Static helpers read and write typed values in one SharedPreferences file, opened on each call
 * with MODE_MULTI_PROCESS. Getters return the stored value, or the caller's default when the key
 * is absent. Setters write through apply(), so the in-memory copy changes at once and the disk
 * write follows in the background. Keys gathers the key strings used across the app, and exist
 * checks whether a key is present regardless of its type.
 */
package com.jalbeza.app.pixel_art.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    /**
     * Every method opens this file name, so changing it leaves all previously saved values
     * unreachable.
     */
    private static final String PREFS_FILENAME = "pixelcoloring-prefs";
    private Preferences() {
        // this class is not publicly instantiable
    }

    /**
     * True whenever the key is present, whatever type was stored under it, even if the stored
     * value equals a default a getter would return.
     */
    public static boolean exist(Context ctx, String name) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME,Context.MODE_MULTI_PROCESS );
        return prefs.contains(name);
    }

    /**
     * The Boolean default is unboxed for the platform call, so passing null throws
     * NullPointerException even when the key exists. As with every getter here, reading a key that
     * was stored as another type throws ClassCastException.
     */
    public static Boolean getBoolean(Context ctx, String name, Boolean defaultValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_MULTI_PROCESS);
        return (prefs.getBoolean(name, defaultValue));
    }

    /**
     * Returns a boxed Float, but because the default is a primitive, the result is never null.
     */
    public static Float getFloat(Context ctx, String name, float defaultValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_MULTI_PROCESS);
        return (prefs.getFloat(name, defaultValue));
    }

    public static int getInteger(Context ctx, String name, int defaultValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_MULTI_PROCESS);
        return (prefs.getInt(name, defaultValue));
    }

    public static Long getLong(Context ctx, String name, long defaultValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_MULTI_PROCESS);
        return (prefs.getLong(name, defaultValue));
    }

    /**
     * Unlike the numeric getters, a null default passes straight through, so an absent key yields
     * null.
     */
    public static String getString(Context ctx, String name, String defaultValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_MULTI_PROCESS);
        return (prefs.getString(name, defaultValue));
    }

    /**
     * The Boolean value is unboxed, so null throws. apply() returns before the disk write
     * finishes, yet a later get in this process already sees the new value.
     */
    public static void putBoolean(Context ctx, String name, Boolean value) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_MULTI_PROCESS);
        prefs.edit().putBoolean(name, value).apply();
    }

    public static void putFloat(Context ctx, String name, float value) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_MULTI_PROCESS);
        prefs.edit().putFloat(name, value).apply();
    }

    public static void putInteger(Context ctx, String name, int value) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_MULTI_PROCESS);
        prefs.edit().putInt(name, value).apply();
    }

    public static void putLong(Context ctx, String name, long value) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_MULTI_PROCESS);
        prefs.edit().putLong(name, value).apply();
    }

    /**
     * Under the SharedPreferences editor contract, putting null removes the key, so exist then
     * returns false.
     */
    public static void putString(Context ctx, String name, String value) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_MULTI_PROCESS);
        prefs.edit().putString(name, value).apply();
    }


    /**
     * Each string here is the actual key written to disk, so changing a value orphans any data
     * saved under the old one.
     */
    public static class Keys {
        public static final String IS_DISCOUNT30_ACTIVE = "prefs_discount30";
        public static final String GameServicesSaveSnapshot = "gms-save-snapshot";
        public static final String Subscription = "is-sub-active";
        /**
         * Built by concatenation, this stored key is "sub-SUB_month_price-price", unlike
         * SUB_month_reg_price, which uses its bare name.
         */
        public static final String SUB_month_price = "sub-" + "SUB_month_price" + "-price";
        public static final String SUB_month_reg_price = "SUB_month_reg_price";
        public static final String SUB_month_30_discount_price = "SUB_month_30_discount_price";
        public static final String SUB_month_50_discount_price = "SUB_month_50_discount_price";
        public static final String IS_DISCOUNT50_ACTIVE = "prefs_discount50";
        public static final String SUB_last_time_check = "sub-last-time-check";
        public static final String Diamonds = "diamonds";
        public static final String privacyPolicy = "privacyPolicy";
        public static final String DONT_SHOW_TEMPORARY = "dont_show_temporary";
        public static final String GameServicesAutoLogin = "gms-auto-login";
        public static final String POD = "pod";
        public static final String POD_DAY = "pod_day";
        public static final String POD_UNLOCK_PICTURE = "pod_unlock_picture";
        public static String FREE_DIAMONDS = "free_diamonds";
        public static String ANDROID_ID_LIST = "android_id_list";
        public static String LAST_UPDATE = "lastUpdate";
        public static String JSON_LIST_PREFERENCE = "json_list_preference";
        public static String ANDROID_ID = "android_id";
        public static String MESSAGE = "message";
        public static String IS_CLOSED = "is_closed";
        public static String CROSSPROMO_REWARD = "crosspromo_reward";
        public static String REWARD_SENDED = "reward_sended";
        public static String SUB_PROMO_50 = "sub_promo_50";
        public static String CHAIN_REWARD = "chain_reward";
        public static String SKU_bag_price = "SKU_bag_price";
        public static String SKU_box_price = "SKU_box_price";
        public static String SKU_boxes_price = "SKU_boxes_price";
        public static String SKU_truck_price = "SKU_truck_price";
    }
}
