package com.obbenix.base.tool;

import java.io.File;
import java.io.IOException;

public class ZipUtils {
    /**
     * Makes the file, and its folders, when it is not there yet.
     */
    public static void createFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
