/*
 * Base for crash collectors: subclasses fill a CrashReport in collect, while init and onCrash are
 * optional hooks, with onCrash defaulting to CONTINUE.
 */
package org.zalronor.crash;

public abstract class CrashCollector {

    public abstract void collect(CrashReport report, Thread thread, Throwable throwable);

    public void init(){
    }

    public CrashAction onCrash(Thread thread, Throwable throwable){
        return CrashAction.CONTINUE;
    }

    /**
     * action returned from onCrash
     */
    public enum CrashAction {
        EXIT,
        SKIP,
        CONTINUE
    }
}
