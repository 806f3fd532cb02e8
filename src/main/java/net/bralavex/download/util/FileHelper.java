package net.bralavex.download.util;

import java.io.File;

public class FileHelper {

    /**
     * Deletes the file at path if it is there.
     */
    public static void clearFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
