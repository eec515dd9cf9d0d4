/*
 * Reports device facts: the Android ID, release, brand and model, the external storage total and
 * available space, and the total and used RAM. Byte counts are turned into readable text with the
 * platform Formatter.
 */
package org.norvotia.xiekexuetang.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.Formatter;

public class SystemUtil {

    /**
     * 设备唯一标识，没有时为null
     */
    public static String getDeviceId() {
        // Reads through the context stored by Utils.init, so init must run first.
        return Settings.Secure.getString(Utils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSDTotalSize(Context context) {
        // StatFs works on the external storage root; its total is the block count multiplied by
        // the block size.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return Formatter.formatFileSize(context, stat.getTotalBytes());
    }

    public static String getSDAvailableSize(Context context) {
        // Available blocks are counted, not free blocks, so space that is reserved away from apps
        // is left out.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return Formatter.formatFileSize(context, stat.getAvailableBytes());
    }

    public static String getSysteTotalMemorySize(Context context) {
        return Formatter.formatFileSize(context, memoryInfo(context).totalMem);
    }

    public static String getSystemUsedMemorySize(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        // Used memory is total minus available. For example, 4 GB total with 1.5 GB available
        // reports the 2.5 GB difference.
        return Formatter.formatFileSize(context, info.totalMem - info.availMem);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        // Each call takes a fresh snapshot, so both values in one result come from the same
        // moment.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
