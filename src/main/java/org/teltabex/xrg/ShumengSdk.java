/*
 * Thin facade over ActivationSdk: init starts it with an empty argument, setConfig hands over the
 * device info provider, and setActivateListener sets the callback.
 */
package org.teltabex.xrg;

import ms.activation.ActivationSdk;

import org.teltabex.xrg.receiver.ActivateReceiver;

public class ShumengSdk {
    public static void init(){
        ActivationSdk.init("");
    }

    public static void setConfig(DeviceInfoProvider provider){
        ActivationSdk.getInstance().setConfig(provider);
    }

    public static void setActivateListener(ActivateListener listener){
        ActivateReceiver.setListener(listener);
    }
}
