/*
 * Tests CrashReporter's list of collectors and the data those collectors write into a report.
 * Report is a stub that keeps each value by name in a sorted map, so assertions can look up any
 * key a collector wrote. The tests cover turning features on and off, the listener collector's
 * calls, custom collectors, and the lazily resolved server URL and version code.
 */
package org.zalronor.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ms.collector.CrashListenerCollector;
import ms.collector.MemoryCollector;
import ms.property.PushProperties;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    /** A report as a crash engine would hand it: what the collectors put, by name. */
    static class Report implements CrashReport, CrashReport.ReportSender {
        /**
         * The keys are sorted, and a later put under the same name replaces the earlier value.
         */
        final Map<String, String> values = new TreeMap<>();

        public void save(String stackTrace, ReportType type) {
        }

        public ReportSender getReportSender() {
            return this;
        }

        public FileStore getFileStore() {
            return null;
        }

        public void putFileContent(String str, File f) {
        }

        public void putStream(String str, InputStream is) {
            try {
                // The whole stream is read as UTF-8 text. An IOException is rethrown unchecked so
                // the test fails.
                values.put(str, new String(is.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        public void putString(String str, String var) {
            values.put(str, var);
        }

        public void appendString(String str, String tail) {
            // It concatenates the tail onto the existing value, or stores it as-is when the name
            // is new.
            values.merge(str, tail, String::concat);
        }

        public byte[] getBytes(String str) {
            return values.get(str).getBytes(StandardCharsets.UTF_8);
        }
    }

    private static List<String> names(List<CrashCollector> collectors) {
        List<String> names = new ArrayList<>();
        for (CrashCollector collector : collectors) {
            names.add(collector.getClass().getSimpleName());
        }
        return names;
    }

    @Test
    public void collectorsPerEnabledFeatureWriteTheirDataIntoTheReport() {
        CrashReporter reporter = new CrashReporter();
        assertEquals(List.of("CrashListenerCollector", "PackageInfoCollector", "ProcessInfoCollector", "AppInfoCollector",
                "LogcatCollector", "BuildPropCollector", "ConfigurationCollector", "DisplayCollector", "DiskCollector",
                "AnrCollector"), names(reporter.getCollectors()));
        reporter.setFeatureEnable(CrashReporter.Feature.MEMORY, true);
        reporter.setFeatureEnable(CrashReporter.Feature.MEMORY, true);
        reporter.setFeatureEnable(CrashReporter.Feature.SCREENSHOT, true);
        reporter.setFeatureEnable(CrashReporter.Feature.LOGCAT, false);
        List<String> names = names(reporter.getCollectors());
        assertEquals(1, names.stream().filter("MemoryCollector"::equals).count());
        assertFalse(names.contains("LogcatCollector"));
        assertEquals(10, names.size());

        reporter.setFeatureEnable(CrashReporter.Feature.LOGCAT, true);
        // The collectors then write the package, version, client id, channel and process, plus one
        // entry for each enabled data source.
        PushProperties.set(RuntimeEnvironment.getApplication(), "_client_id", "cid");
        Report report = new Report();
        for (CrashCollector collector : reporter.getCollectors()) {
            collector.collect(report, Thread.currentThread(), new IllegalStateException());
        }
        assertEquals("ms.app", report.values.get("package"));
        assertEquals("1.0", report.values.get("version_name"));
        assertEquals("cid", report.values.get("client_id"));
        assertEquals("default", report.values.get("channel_id"));
        assertEquals(reporter.getCurrentProcessName(), report.values.get("process"));
        for (String key : new String[]{"logcat", "build_prop", "configuration", "display", "disk", "anr", "memory", "thread"}) {
            assertTrue(key, report.values.containsKey(key));
        }
    }

    @Test
    public void registeredListenerIsHandedBackAndCalledOnACrash() {
        CrashReporter reporter = new CrashReporter();
        List<String> calls = new ArrayList<>();
        CrashListener listener = new CrashListener() {
            public void onPreCrash() {
                calls.add("pre");
            }

            public boolean onCrashCaught(Thread thread, Throwable throwable) {
                calls.add(throwable.getMessage());
                return true;
            }
        };
        reporter.registerHeraCrashListener(listener);
        // The first collector is CrashListenerCollector. onCrash returns CONTINUE, and the calls
        // come in this order: onPreCrash, then onCrashCaught with the throwable's message. The
        // listener's true return is stored as the string "true".
        assertSame(listener, reporter.getHeraCrashListener());
        Report report = new Report();
        CrashCollector collector = reporter.getCollectors().get(0);
        assertEquals(CrashCollector.CrashAction.CONTINUE, collector.onCrash(Thread.currentThread(), new Error("boom")));
        collector.collect(report, Thread.currentThread(), new Error("boom"));
        assertEquals(List.of("pre", "boom"), calls);
        assertEquals("true", report.values.get("listener_caught"));
    }

    @Test
    public void customCollectorsGoButTheLibrarysOwnStay() {
        CrashReporter reporter = new CrashReporter();
        CrashCollector custom = new MemoryCollector() {
        };
        // Adding a custom collector makes 11 and removing it gives 10 again. removeCustomCollector
        // leaves the built-in CrashListenerCollector in place.
        reporter.addCustomCollector(custom);
        assertEquals(11, reporter.getCollectors().size());
        reporter.removeCustomCollector(custom);
        CrashCollector own = reporter.getCollectors().get(0);
        reporter.removeCustomCollector(own);
        assertEquals(10, reporter.getCollectors().size());
        assertTrue(own instanceof CrashListenerCollector);
    }

    @Test
    public void serverUrlAndVersionCodeAnswerAsTheCodeSays() {
        int[] resolved = {0};
        CrashReporter reporter = new CrashReporter(RuntimeEnvironment.getApplication(), "App", "1.0", -1, false) {
            protected String resolveServerHost() {
                resolved[0]++;
                return "crash.test";
            }
        };
        assertEquals("https://crash.test/report_v2.php", reporter.getServerUrl());
        reporter.getServerUrl();
        assertEquals(1, resolved[0]);
        // A version code of -1 falls back to another source, 1 here, while a given 7 is kept.
        assertEquals(1, reporter.getVersionCode());
        assertEquals(7, new CrashReporter(RuntimeEnvironment.getApplication(), "App", "1.0", 7, false).getVersionCode());
    }
}
