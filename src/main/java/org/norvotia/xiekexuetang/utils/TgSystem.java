/*
 * Brings the activity's task to the front with the home screen behind it, so leaving the task
 * returns to home; this needs the REORDER_TASKS permission.
 */
package org.norvotia.xiekexuetang.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class TgSystem {

    /**
     * 将本应用切换到前台
     */
    public static void setTopApp(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        manager.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
    }
}
