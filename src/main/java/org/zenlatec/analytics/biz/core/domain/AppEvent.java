/*
 * Mutable record of one analytics event, with one field per stored column and a plain getter and
 * setter for each; nothing is validated or computed. The store fills these objects when reading
 * rows and reads them when inserting, so a field that is never set keeps its Java default, 0 or
 * null.
 */
package org.zenlatec.analytics.biz.core.domain;

/** An analytics event as table "t_e" holds it. */
public class AppEvent {
    /**
     * Row id; an event built in code keeps 0 until it has been loaded from the store.
     */
    private long id;
    private int eventName;
    /**
     * The tests save JSON text here, but an event loaded from the store holds it Base64-encoded
     * over a ByteCodec encoding, so it must be decoded in that order before it can be read as
     * text.
     */
    private String eventValue;
    private String location;
    /**
     * Epoch milliseconds; an event older than AnalyticsConfig's overdue span is hidden from loads
     * and later cleared.
     */
    private long time;
    private String moduleName;
    private int networkType;
    /**
     * Holds an Analytics.UploadType ordinal: 0 for AUTO, 1 for MANUAL.
     */
    private int uploadType;
    private int fromId;
    /**
     * Kept as an int, and hasUsed returns it unchanged rather than as a boolean.
     */
    private int used;
    private String sessionID;
    private int versionCode;
    private String versionName;
    private String channel;
    private String strategyId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getEventName() {
        return eventName;
    }

    public void setEventName(int eventName) {
        this.eventName = eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int hasUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }
}
