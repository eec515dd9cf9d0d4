/*
 * Keeps the Application passed to init for static helpers, and checks whether a package is
 * installed.
 */
package org.norvotia.xiekexuetang.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * Null until init runs, and getContext returns null before then.
     */
    private static Application context;

    public static void init(Application application) {
        context = application;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 判断应用是否已安装
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            // A package that the manager cannot find is reported as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
