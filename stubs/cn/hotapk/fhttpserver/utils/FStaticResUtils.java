/*
 * Stand-in for the fhttpserver library's FStaticResUtils (not served by any registry):
 * finds the files of a resource folder whose names match a pattern.
 */
package cn.hotapk.fhttpserver.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FStaticResUtils {

    /**
     * @return the matching files of dir and its subfolders: name (relative to dir) to absolute path
     */
    public static Map<String, String> getFiles(String dir, String regex) {
        Map<String, String> files = new HashMap<>();
        collect(new File(dir), "", regex, files);
        return files;
    }

    private static void collect(File dir, String prefix, String regex, Map<String, String> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, prefix + child.getName() + "/", regex, files);
            } else if (child.getName().matches(regex)) {
                files.put(prefix + child.getName(), child.getAbsolutePath());
            }
        }
    }
}
