/*
 * Sums the bytes of a file, or of a whole directory tree, and formats the total with a unit chosen
 * by its size.
 */
package org.norvotia.xiekexuetang.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {

    /**
     * 文件或文件夹的大小，自动选择B、KB、MB、GB
     */
    public static String getAutoFolderOrFileSize(String path) {
        long size = size(new File(path));
        DecimalFormat format = new DecimalFormat("0.00");
        // The thresholds are powers of 1024. For example, 300000 bytes is at least 1024 but under
        // 1048576, so it prints as 300000 / 1024 = 292.97KB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / 1048576.0) + "MB";
        }
        return format.format(size / 1073741824.0) + "GB";
    }

    private static long size(File file) {
        // listFiles returns null for a plain file or an unreadable path, so such a path counts as
        // its own length; a missing path counts as 0.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += size(child);
        }
        return size;
    }
}
