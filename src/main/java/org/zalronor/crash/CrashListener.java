package org.zalronor.crash;

/**
 * a listener recv crash event
 */
public interface CrashListener {

    /**
     * Called before crash handling starts.
     */
    void onPreCrash();

    /**
     * @param thread crash thread
     * @param throwable exception thrown by thread
     */
    boolean onCrashCaught(Thread thread, Throwable throwable);
}
