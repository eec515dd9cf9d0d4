/*
 * Checks a set of runtime permissions. If any one is missing, it requests the whole set and keeps
 * the caller's callback until the activity forwards the answer. When every permission is already
 * granted, chekPermissions calls success at once. Otherwise the activity must pass its
 * onRequestPermissionsResult here, and success is reported only if every result is granted.
 */
package org.norvotia.xiekexuetang.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 运行时权限申请，结果由Activity的onRequestPermissionsResult交回
 */
public class PermissionsUtil {

    /**
     * This fixed code ties a request to its answer; answers that carry any other code are ignored.
     */
    private static final int REQUEST_CODE = 1024;
    private static PermissionsUtil instance;
    /**
     * Callback of the single pending request; a new request that has a missing permission replaces
     * it.
     */
    private IPermissionsResult permissionsResult;

    public interface IPermissionsResult {
        void success();

        void fail();
    }

    public static PermissionsUtil getInstance() {
        if (instance == null) {
            instance = new PermissionsUtil();
        }
        return instance;
    }

    public void chekPermissions(Activity activity, boolean showSystemSetting, String[] permissions, IPermissionsResult result) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsResult = result;
                // The whole array is requested again, including permissions that are already
                // granted.
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                return;
            }
        }
        result.success();
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || permissionsResult == null) {
            return;
        }
        IPermissionsResult result = permissionsResult;
        // The callback is cleared before it reports, so a repeated answer cannot call the same
        // callback twice.
        permissionsResult = null;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result.fail();
                return;
            }
        }
        // An empty result array, which Android delivers when a request is interrupted, counts as
        // failure.
        if (grantResults.length > 0) {
            result.success();
        } else {
            result.fail();
        }
    }
}
