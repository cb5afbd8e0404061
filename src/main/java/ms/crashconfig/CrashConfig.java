package ms.crashconfig;

import ms.collector.AppInfoCollector;

/** What the crash engine reads of the app it reports for. */
public interface CrashConfig extends AppInfoCollector.InfoSource {
    /**
     * Through InfoSource, an implementation also serves the app-info collector.
     */
    String getAppLabel();

    String getAppPackageName();

    String getAppVersionName();

    String getServerUrl();

    String getTimestamp();

    int getVersionCode();

    boolean isConfirmUploadByAskUser();

    boolean isDebugEventEnable();
}
