/*
 * Stand-in for PictureSelector's picking screen (not served by any registry): asks the system's picker
 * for one image, copies it into the app's cache and hands it to the listener as LocalMedia; a cancel
 * calls onCancel().
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class PictureSelectorActivity extends Activity {
    static OnResultCallbackListener<LocalMedia> listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The system picker replaces the library's own gallery here, so the selection mode,
            // crop and image engine set on the model have no effect.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnResultCallbackListener<LocalMedia> callback = listener;
        listener = null;
        finish();
        if (callback == null) {
            return;
        }
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        File copy = uri == null ? null : copy(uri);
        if (copy == null) {
            callback.onCancel();
        } else {
            callback.onResult(Collections.singletonList(new LocalMedia(uri.toString(), copy.getPath())));
        }
    }

    private File copy(Uri uri) {
        File file = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }
}
