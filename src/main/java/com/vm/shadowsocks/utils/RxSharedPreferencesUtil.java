/*
 * Keeps one shared instance that reads and writes the private preferences file "stproxy" through
 * the application context. Getters default to false, 0 or null when a key is absent. Writes use
 * apply(), so the in-memory values change at once and the disk write happens in the background.
 */
package com.vm.shadowsocks.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vm.shadowsocks.ui.STProxyApplication;

public class RxSharedPreferencesUtil {

    private static final RxSharedPreferencesUtil instance = new RxSharedPreferencesUtil();

    public static RxSharedPreferencesUtil getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        // The file is looked up on each call; Android caches SharedPreferences by name, so each
        // call gets the same object. This depends on STProxyApplication.getContext() being
        // available.
        return STProxyApplication.getContext().getSharedPreferences("stproxy", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * A key stored under another type makes SharedPreferences' getters throw ClassCastException
     * instead of returning the default.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void putFloat(String key, float value) {
        sp().edit().putFloat(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        // A null value removes the key, as with Editor.putString, so getString then returns its
        // default.
        sp().edit().putString(key, value).apply();
    }
}
