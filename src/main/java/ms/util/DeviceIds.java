/*
 * Finds the current process's name, or null when it can't be read.
 */
package ms.util;

import android.app.Application;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

public class DeviceIds {
    /** The current process's name; before API 28 read from /proc/self/cmdline. */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"))) {
            // trim strips trailing NUL bytes, since they are below ' '; an empty file makes
            // readLine null, and the thrown exception yields null.
            return reader.readLine().trim();
        } catch (Exception e) {
            return null;
        }
    }
}
