/*
 * Stand-in for PictureSelector's LocalMedia (not served by any registry): one picked image, as the
 * picker's URI and a copy in the app's cache that the app can read as a file. The stand-in doesn't crop.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final String androidQToPath;

    public LocalMedia(String path, String androidQToPath) {
        this.path = path;
        this.androidQToPath = androidQToPath;
    }

    public String getPath() {
        return path;
    }

    public String getAndroidQToPath() {
        return androidQToPath;
    }

    public boolean isCut() {
        return false;
    }

    public String getCutPath() {
        return null;
    }
}
