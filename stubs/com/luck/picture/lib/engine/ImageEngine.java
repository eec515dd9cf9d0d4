/*
 * Stand-in for PictureSelector's ImageEngine (not served by any registry): the loader of thumbnails
 * that the library's own gallery would show. The stand-in uses the system's picker, which shows its own.
 */
package com.luck.picture.lib.engine;

public interface ImageEngine {
}
