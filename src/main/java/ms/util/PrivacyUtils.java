package ms.util;

import android.content.Context;

/** The user's privacy choice; tracking is allowed until the user turns it off. */
public class PrivacyUtils {
    public static boolean isTrackingAllowed(Context context) {
        // An absent key reads as true, so tracking is allowed until the flag is stored false.
        return context.getSharedPreferences("privacy", Context.MODE_PRIVATE).getBoolean("tracking_allowed", true);
    }
}
