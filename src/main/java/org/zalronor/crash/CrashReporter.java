/*
 * Implements CrashConfig for the crash SDK, answering app label, versions, channel, client id,
 * timestamp and the report upload URL. The constructor fixes a base collector list (listener,
 * package info, process info) and a default feature set. getCollectors builds a new unmodifiable
 * list on each call from that base list, an AppInfoCollector and one collector per enabled
 * feature. The server host is resolved once through the overridable resolveServerHost and then
 * cached, and crash listeners registered here are forwarded to the internal
 * CrashListenerCollector.
 */
package org.zalronor.crash;

import android.app.Application;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ms.app.AppHelper;
import ms.appinfo.AppInfoUtils;
import ms.collector.AnrCollector;
import ms.collector.AppInfoCollector;
import ms.collector.BuildPropCollector;
import ms.collector.ConfigurationCollector;
import ms.collector.CrashListenerCollector;
import ms.collector.DiskCollector;
import ms.collector.DisplayCollector;
import ms.collector.LogcatCollector;
import ms.collector.MemoryCollector;
import ms.collector.PackageInfoCollector;
import ms.collector.ProcessInfoCollector;
import ms.crashconfig.CrashConfig;
import ms.util.DeviceIds;

@Deprecated
public class CrashReporter implements CrashConfig {

    /**
     * appCodeName is set to the package name in the constructor.
     */
    public final String appLabel;
    public final String appVersionName;
    public final String appCodeName;
    public final boolean confirmUploadByAskUser;
    public boolean mXAlexDebugEventEnable = false;
    /**
     * A value of -1 means unknown, and getVersionCode then looks the code up from the application.
     */
    private int versionCode;
    private Application application;
    private CrashListenerCollector listener;
    private String serverHost;
    private List<CrashCollector> collectors;
    private List<Feature> features;

    public CrashReporter() {
        this(AppHelper.getApplication(), AppHelper.getAppLabel(), AppHelper.getVersionName(), AppHelper.getVersionCode(), true);
    }

    protected CrashReporter(Application app, String label, String version, int code, boolean confirmUpload) {
        String packageName = app.getPackageName();
        appLabel = label;
        appVersionName = version;
        appCodeName = packageName;
        confirmUploadByAskUser = confirmUpload;
        versionCode = code;
        setupCollectors();
        this.application = app;
        // The same listener collector is put first in the base list, so registered CrashListeners
        // are reached through normal collection.
        this.listener = new CrashListenerCollector();
        collectors = new ArrayList<>();
        collectors.add(listener);
        collectors.add(new PackageInfoCollector(application));
        collectors.add(new ProcessInfoCollector(this.application));
        // MEMORY and SCREENSHOT are off by default and can be switched on through
        // setFeatureEnable.
        features = new ArrayList<>(Arrays.asList(Feature.LOGCAT, Feature.BUILD_PROP, Feature.CONFIGURATION,
                Feature.DISPLAY, Feature.DISK,Feature.ANR));
    }

    /**
     * Builds a new collector for each call; SCREENSHOT throws, and getCollectors catches that and
     * skips it.
     */
    private CrashCollector createCollector(Feature f) {
        switch (f) {
            case LOGCAT:
                return new LogcatCollector();
            case BUILD_PROP:
                return new BuildPropCollector();
            case CONFIGURATION:
                return new ConfigurationCollector(application);
            case DISPLAY:
                return new DisplayCollector(application);
            case MEMORY:
                return new MemoryCollector();
            case SCREENSHOT:
                throw new IllegalArgumentException("Not Implement");
            case DISK:
                return new DiskCollector();
            case ANR:
                return new AnrCollector(application);
            default:
                return null;
        }
    }

    private void setupCollectors() {
    }

    /**
     * Caches only a non-empty host, so a null or empty result is resolved again on the next call.
     */
    private String getServerHost() {
        if (!TextUtils.isEmpty(serverHost)) {
            return serverHost;
        }
        return serverHost = resolveServerHost();
    }

    @Nullable
    public static String safeGetChannelId(AppInfoCollector.InfoSource getter) {
        String result = null;
        // Any Throwable from the source is printed and null is returned, so callers must handle
        // null.
        try {
            result = getter.getChannelId();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    @Nullable
    public static String safeGetClientId(AppInfoCollector.InfoSource getter) {
        String result = null;
        try {
            result = getter.getClientId();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 可重写此方法自定义 serverHost
     *
     * @return 服务器 host
     */
    @Deprecated
    @Nullable
    protected String resolveServerHost() {
        // Picks one of two fixed hosts stored as Base64 text, depending on
        // AppHelper.isPrimaryRegion; subclasses may override this choice.
        if (AppHelper.isPrimaryRegion()) {
            return new String(Base64.decode("Y3Jhc2gxLmFwaS5hcHVzYXBwcy5jb20=", Base64.DEFAULT), Charset.forName("UTF-8"));
        }
        return new String(Base64.decode("YzEuc3ViY2RuLmNvbQ==", Base64.DEFAULT), Charset.forName("UTF-8"));
    }

    /**
     * Custom collectors join the base list and so appear in every later getCollectors result.
     */
    public final void addCustomCollector(CrashCollector cc) {
        collectors.add(cc);
    }

    @Override
    public String getAppLabel() {
        return appLabel;
    }

    @Override
    public String getAppPackageName() {
        return getApplication().getPackageName();
    }

    @Override
    public final String getAppVersionName() {
        return appVersionName;
    }

    public Application getApplication() {
        return application;
    }

    @Override
    public String getChannelId() {
        return AppHelper.getChannelId();
    }

    @Override
    public String getClientId() {
        return AppHelper.getClientId();
    }

    public final List<CrashCollector> getCollectors() {
        // Works on a copy so the extra collectors never enter the stored list. Example: with the
        // defaults this gives 3 base + 1 AppInfoCollector + 6 feature collectors = 10.
        List<CrashCollector> result = new ArrayList<>(collectors);
        result.add(new AppInfoCollector(application, this));
        for (Feature f : features) {
            try {
                // A feature whose collector fails to build, such as SCREENSHOT, is left out rather
                // than breaking the list.
                result.add(createCollector(f));
            } catch (Throwable ignored) {

            }
        }
        return Collections.unmodifiableList(result);
    }

    public String getCurrentProcessName() {
        return DeviceIds.getProcessName();
    }

    public final CrashListener getHeraCrashListener() {
        return listener.getListener();
    }

    @Override
    public String getServerUrl() {
        // The cached host goes into a fixed https path, formatted with Locale.US so the result
        // does not depend on the device locale.
        return String.format(Locale.US, "https://%s/report_v2.php", getServerHost());
    }

    @Override
    public String getTimestamp() {
        // Seconds since the epoch, as a decimal string.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    @Override
    public int getVersionCode() {
        // A -1 code is looked up on each call until the lookup succeeds; while it stays -1 the
        // method returns 0.
        if (versionCode == -1) {
            versionCode = AppInfoUtils.getVersionCode(application);
        }
        if (versionCode == -1) {
            return 0;
        }
        return versionCode;
    }

    @Override
    public boolean isConfirmUploadByAskUser() {
        return confirmUploadByAskUser;
    }

    @Override
    public boolean isDebugEventEnable() {
        return mXAlexDebugEventEnable;
    }

    public final void registerHeraCrashListener(CrashListener cl) {
        listener.registerListener(cl);
    }

    public final void removeCustomCollector(CrashCollector cc) {
        // Collectors from the same package as AppInfoCollector are never removed by this method.
        if (cc.getClass().getPackage().equals(AppInfoCollector.class.getPackage())) {
            return;
        }
        // Only the base list is affected; feature collectors are controlled through
        // setFeatureEnable.
        collectors.remove(cc);
    }

    public final void setFeatureEnable(Feature f, boolean enable) {
        // Enabling is deduplicated, so each feature appears at most once, and the order of
        // enabling sets the order of the feature collectors.
        if (enable) {
            if (features.contains(f)) {
                return;
            }
            features.add(f);
        } else {
            features.remove(f);
        }
    }

    @Override
    public String toString() {
        return "";
    }

    public enum Feature {
        LOGCAT,
        BUILD_PROP,
        CONFIGURATION,
        DISPLAY,
        MEMORY,
        SCREENSHOT,
        DISK,
        ANR
    }
}
