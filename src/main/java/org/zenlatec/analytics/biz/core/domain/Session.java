/*
 * Mutable record of one upload session, with a getter and setter per column and no logic. The
 * store creates a session when a batch is saved, and while the session exists its rows are hidden
 * from loads of unused data; deleting the session releases them again.
 */
package org.zenlatec.analytics.biz.core.domain;

/** An upload session: the ids of the rows it uploads and its retries. */
public class Session {
    private long id;
    private String trackingId;
    /**
     * The ids of the session's rows joined into one string, which queryEventsByIds and
     * loadLogDatasByIds accept, as in "1,2".
     */
    private String eventIds;
    /**
     * Starts at 0 and grows by one with each increaseSessionRetry or increaseLogDataRetry call, so
     * two retries read back as 2.
     */
    private int retryCount;
    private long addTime;
    private int uploadType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getEventIds() {
        return eventIds;
    }

    public void setEventIds(String eventIds) {
        this.eventIds = eventIds;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }
}
