package org.dorravio.library;

import android.content.Context;
import android.content.Intent;

import org.zeus.Response;

/**
 * Makes the outcome of an update check known to the app: a broadcast with the result code and, when
 * there is one, the newer version.
 */
public class UpdateNotifier {
    public static final String ACTION_UPDATE_RESULT = "org.dorravio.library.UPDATE_RESULT";

    public static void publish(Context context, Response<Integer> result) {
        // Only this app's receivers get the result.
        Intent intent = new Intent(ACTION_UPDATE_RESULT).setPackage(context.getPackageName());
        intent.putExtra("code", result.code);
        // "version" is absent when there is no data, so readers must check hasExtra before
        // trusting the default.
        if (result.data != null) {
            intent.putExtra("version", result.data.intValue());
        }
        context.sendBroadcast(intent);
    }
}
