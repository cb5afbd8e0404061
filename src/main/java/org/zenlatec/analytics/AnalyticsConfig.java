package org.zenlatec.analytics;

/** The analytics store's limits. */
public enum AnalyticsConfig {
    /** Events older than this many milliseconds (7 days) are overdue. */
    MAX_MILLISECOND_FOR_CLEARING_OVERDUE_EVENT(7L * 24 * 60 * 60 * 1000),
    /** At most this many rows are loaded for one upload. */
    MAX_EVENT_COUNT_FOR_UPLOAD(100);

    /**
     * The overdue limit is 7L * 24 * 60 * 60 * 1000 = 604,800,000 ms.
     */
    private final long value;

    AnalyticsConfig(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
