/*
 * Stand-in for the JPush push service (not served by any registry; its servers can't be had here):
 * it holds this device's alias in the app's shared preferences "jpush", under "alias".
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

    public static void init(Context context) {
        // nothing to connect to: the alias is held on the device
    }

    public static void setAlias(Context context, int sequence, String alias) {
        store(context).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        store(context).edit().remove("alias").apply();
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
