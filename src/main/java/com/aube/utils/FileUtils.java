/*
 * Tells whether a path names an existing file or directory; a null path counts as absent.
 */
package com.aube.utils;

import java.io.File;

public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
