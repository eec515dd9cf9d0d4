/*
 * Reads and writes string values in one private SharedPreferences file named after the app,
 * reached through the App instance.
 */
package org.norvotia.xiekexuetang.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.norvotia.xiekexuetang.base.App;

/**
 * 本地存储，保存在应用的SharedPreferences中
 */
public class SharePreUtil {

    private static final String NAME = "xiekexuetang";
    private static SharePreUtil instance;

    public static SharePreUtil getInstance() {
        if (instance == null) {
            instance = new SharePreUtil();
        }
        return instance;
    }

    /**
     * The preferences are looked up on every call instead of being held, so the App instance must
     * exist before first use.
     */
    private SharedPreferences preferences() {
        return App.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as an empty string, not null.
        return preferences().getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but reads see the new value at once.
        preferences().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
