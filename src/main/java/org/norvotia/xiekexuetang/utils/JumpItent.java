/*
 * Starts the given activity class for a result; the answer comes back to the caller's
 * onActivityResult with requestCode.
 */
package org.norvotia.xiekexuetang.utils;

import android.app.Activity;
import android.content.Intent;

public class JumpItent {

    public static void jump(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }
}
