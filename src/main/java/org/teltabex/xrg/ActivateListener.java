/*
 * Callback passed through ShumengSdk.setActivateListener to report a successful activation, with
 * an isSync flag.
 */
package org.teltabex.xrg;

public interface ActivateListener{
    void onActivateSuccess(boolean isSync);
}
