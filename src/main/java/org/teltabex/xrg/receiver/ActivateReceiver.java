/*
 * Hands activation broadcasts to a single process-wide listener kept in a volatile static field,
 * which setListener can replace or clear at any time.
 */
package org.teltabex.xrg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.teltabex.xrg.ActivateListener;

/** Tells the ActivateListener when the activation server has activated the app. */
public class ActivateReceiver extends BroadcastReceiver {
    public static final String ACTION_ACTIVATED = "org.teltabex.xrg.ACTIVATED";
    private static volatile ActivateListener listener;

    public static void setListener(ActivateListener activateListener) {
        listener = activateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reading the field once into a local means a concurrent setListener(null) between the
        // check and the call cannot cause a NullPointerException.
        ActivateListener current = listener;
        if (current != null && intent != null && ACTION_ACTIVATED.equals(intent.getAction())) {
            // An intent without the "sync" extra reports false.
            current.onActivateSuccess(intent.getBooleanExtra("sync", false));
        }
    }
}
