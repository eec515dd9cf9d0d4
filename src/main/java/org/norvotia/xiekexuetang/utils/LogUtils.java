/*
 * Writes debug log lines under the app's single shared log tag.
 */
package org.norvotia.xiekexuetang.utils;

import android.util.Log;

import org.norvotia.xiekexuetang.base.Constants;

public class LogUtils {

    public static void d(String msg) {
        Log.d(Constants.AppTag, msg);
    }
}
