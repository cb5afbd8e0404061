package org.zenlatec.analytics;

public class Analytics {
    /** How an event is uploaded; its ordinal is stored in "u_t". */
    public enum UploadType {
        /**
         * AUTO is stored as 0 and MANUAL as 1. Reordering changes what stored rows mean.
         */
        AUTO,
        MANUAL
    }
}
