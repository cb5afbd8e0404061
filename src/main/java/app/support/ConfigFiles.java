/*
 * Opens a named file from the app's private files folder. It returns null instead of throwing when
 * no regular file of that name exists, and a directory also counts as missing.
 */
package app.support;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Config files kept in the app's files folder. */
public class ConfigFiles {
    public static InputStream openStream(Context context, String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        return file.isFile() ? new FileInputStream(file) : null;
    }
}
