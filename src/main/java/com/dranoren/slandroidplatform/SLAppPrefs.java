/*
 * Lazily creates one instance whose load and save pairs all go to a single private preferences
 * file named SLAppPrefs; the int and float overloads share each name and are chosen by the type of
 * the default or value passed.
 */
package com.dranoren.slandroidplatform;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the application's SharedPreferences, looked up on each call so that it always
 * follows the Application that the start handed to SLAndroidPlatform.
 */
public class SLAppPrefs {

    private static SLAppPrefs instance = null;

    public static SLAppPrefs getInstance() {
        if (instance == null) {
            instance = new SLAppPrefs();
        }

        return instance;
    }

    private SharedPreferences prefs() {
        return SLAndroidPlatform.getApplication().getSharedPreferences("SLAppPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Passing 0 picks this overload and 0f picks the float one; reading a key that was stored with
     * the other type throws ClassCastException.
     */
    public int loadPreferenceNumber(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public float loadPreferenceNumber(String key, float defaultValue) {
        return prefs().getFloat(key, defaultValue);
    }

    public String loadPreferenceString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void savePreferenceNumber(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // load right after a save sees the new value.
        prefs().edit().putInt(key, value).apply();
    }

    public void savePreferenceNumber(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public void savePreferenceString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
