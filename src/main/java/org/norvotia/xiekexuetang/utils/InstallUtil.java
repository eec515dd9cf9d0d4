/*
 * Opens the system package installer on an APK file by sharing the file through a content URI.
 */
package org.norvotia.xiekexuetang.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class InstallUtil {

    /**
     * 通过本应用的FileProvider打开系统安装界面
     */
    public static void installNormal(Context context, String apkPath) {
        // The authority must match a FileProvider declared as the package name plus .provider, and
        // the file must lie under one of that provider's paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Read permission lets the installer open the content URI, and NEW_TASK allows the start
        // from a non-activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
