package com.peltadex.android.horizoncalllibrary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the "UserSettings" preferences file, opened private to the app. Keys are
 * SettingKey names or raw strings.
 */
public class PreferenceStore {

    private static Context context;

    /**
     * Falls back to Session.getContext() whenever no context is held here.
     */
    public static Context getContext() {
        if (context == null)
            return Session.getContext();

        return context;
    }

    /**
     * Save a float to preferences
     *
     * @param key
     *            the key of the setting
     * @param value
     *            the value
     */
    public static void setFloat(SettingKey key, float value) {
        // commit() writes synchronously. The value is stored when this returns, but the calling
        // thread waits for the write.
        getPrefs().edit().putFloat(key.toString(), value).commit();
    }

    /**
     * Save an int to preferences
     *
     * @param key
     *            the key of the setting
     * @param value
     *            the value
     */
    public static void setInt(SettingKey key, int value) {
        getPrefs().edit().putInt(key.toString(), value).commit();
    }

    /**
     * Save a long to preferences
     *
     * @param key
     *            the key of the setting
     * @param value
     *            the value
     */
    public static void setLong(SettingKey key, long value) {
        getPrefs().edit().putLong(key.toString(), value).commit();
    }

    /**
     * Save a string to preferences
     *
     * @param key
     *            the key of the setting
     * @param value
     *            the value
     */
    public static void setString(SettingKey key, String value) {
        getPrefs().edit().putString(key.toString(), value).commit();
    }

    /**
     * Save a bool to preferences
     *
     * @param key
     *            the key of the setting
     * @param value
     *            the value
     */
    public static void setBoolean(SettingKey key, boolean value) {
        getPrefs().edit().putBoolean(key.toString(), value).commit();
    }

    /**
     * The raw string key is not checked against SettingKey. Read it back with getBooleanOrTrue.
     */
    public static void setBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    /**
     * Get a bool from preferences
     *
     * @param key
     *            the key of the setting
     * @return the value of the preference if set, otherwise false
     */
    public static boolean getBoolean(SettingKey key) {
        return getPrefs().getBoolean(key.toString(), false);
    }

    /**
     * Returns true when the key is absent, unlike getBoolean.
     */
    public static boolean getBooleanOrTrue(String key) {
        return getPrefs().getBoolean(key, true);
    }

    /**
     * Get a string from preferences
     *
     * @param key
     *            the key of the setting
     * @return the value of the preference if set, otherwise an empty string
     */
    public static String getString(SettingKey key) {
        return getPrefs().getString(key.toString(), "");
    }

    /**
     * Removes every entry in the file, including those under raw string keys.
     */
    public static void clear() {
        getPrefs().edit().clear().commit();
    }

    /**
     * Get an int from preferences
     *
     * @param key
     *            the key of the setting
     * @return the value of the preference if set, otherwise 0
     */
    public static int getInt(SettingKey key) {
        // An unset key and a stored 0 both return 0; use contains to tell them apart.
        return getPrefs().getInt(key.toString(), 0);
    }

    /**
     * Resolved again on every call, so each getter and setter looks up the file anew.
     */
    private static SharedPreferences getPrefs() {
        return getContext().getSharedPreferences("UserSettings", Context.MODE_PRIVATE);
    }

    /**
     * Get a long from preferences
     *
     * @param key
     *            the key of the setting
     * @return the value of the preference if set, otherwise 0
     */
    public static long getLong(SettingKey key) {
        return getPrefs().getLong(key.toString(), 0);
    }

    /**
     * Get a float from preferences
     *
     * @param key
     *            the key of the setting
     * @return the value of the preference if set, otherwise 0
     */
    public static float getFloat(SettingKey key) {
        return getPrefs().getFloat(key.toString(), 0f);
    }

    /**
     * Does the setting exist?
     *
     * @param key
     *            the key of the setting
     * @return true if the setting exists, false if not
     */
    public static boolean contains(SettingKey key) {
        return getPrefs().contains(key.toString());
    }

}
