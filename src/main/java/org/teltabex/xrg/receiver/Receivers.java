/*
 * Registers a new ActivateReceiver at runtime on the given context, filtered to the
 * ACTION_ACTIVATED broadcast.
 */
package org.teltabex.xrg.receiver;

import android.content.Context;
import android.content.IntentFilter;

public class Receivers {
    public static void register(Context context) {
        context.registerReceiver(new ActivateReceiver(), new IntentFilter(ActivateReceiver.ACTION_ACTIVATED));
    }
}
