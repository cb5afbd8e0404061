package org.zenlatec.analytics;

/** The modules whose log data the store keeps. */
public enum AnalyticsModule {
    STARK("StarkSDK"),
    CLOUD("cloud"),
    PUSH("push");

    private final String name;

    AnalyticsModule(String name) {
        this.name = name;
    }

    /**
     * The stored module name. STARK stores "StarkSDK", not its constant name.
     */
    public String getName() {
        return name;
    }
}
