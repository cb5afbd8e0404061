/*
 * Mutable holder for one log entry: the constructor sets the module name and data, and id stays 0
 * until a setter assigns it, as it is for entries built before saving.
 */
package org.zenlatec.analytics.biz.core.domain;

/** A module's log entry as table "t_s_e" holds it. */
public class LogData {
    private long id;
    private String moduleName;
    private String data;

    public LogData(String moduleName, String data) {
        this.moduleName = moduleName;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
