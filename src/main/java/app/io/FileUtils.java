package app.io;

import java.io.File;

public class FileUtils {
    /** Deletes the file, or the folder with all it holds. */
    public static boolean delete(File file) {
        // Null for a plain file or an unreadable folder, so recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child's failure is ignored here; the folder's own delete then fails.
                delete(child);
            }
        }
        return file.delete();
    }
}
