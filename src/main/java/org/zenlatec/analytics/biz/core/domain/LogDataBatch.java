/*
 * Container the store fills when loading a module's log entries. In the tests count matches the
 * list size, and a batch loaded for ids that match nothing reports 0.
 */
package org.zenlatec.analytics.biz.core.domain;

import java.util.List;

/** Unused log entries of one module. */
public class LogDataBatch {
    private List<LogData> logDatas;
    private int count;
    private String moduleName;

    public List<LogData> getLogDatas() {
        return logDatas;
    }

    public void setLogDatas(List<LogData> logDatas) {
        this.logDatas = logDatas;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
