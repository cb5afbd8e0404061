/*
 * The result of loading unused events, with one list per group and a total count. In the tests,
 * loading three events for "StarkSDK" gave one header event, two high events and a count of 3.
 */
package org.zenlatec.analytics.biz.core.domain;

import java.util.List;

/** Unused events split into header ("StarkSDK") and high events. */
public class EventBatch {
    /**
     * Set by the loader: in the tests a per-module loadEvents gives 1 and loadAllEvents gives 0,
     * and saveEvents refuses a batch of type 0 with -1.
     */
    private int type;
    private List<AppEvent> headerEvents;
    private List<AppEvent> highEvents;
    private int count;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<AppEvent> getHeaderEvents() {
        return headerEvents;
    }

    public void setHeaderEvents(List<AppEvent> headerEvents) {
        this.headerEvents = headerEvents;
    }

    public List<AppEvent> getHighEvents() {
        return highEvents;
    }

    public void setHighEvents(List<AppEvent> highEvents) {
        this.highEvents = highEvents;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
