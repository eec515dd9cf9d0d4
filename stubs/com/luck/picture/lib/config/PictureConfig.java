/*
 * Stand-in for PictureSelector's PictureConfig (not served by any registry).
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
}
