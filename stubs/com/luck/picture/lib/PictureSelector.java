/*
 * Stand-in for PictureSelector (not served by any registry): picks images through the system's picker.
 */
package com.luck.picture.lib;

import android.app.Activity;

public class PictureSelector {
    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(this);
    }
}
