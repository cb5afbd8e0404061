/*
 * Boots the app, registers a fake root filesystem size with StatFs and triggers the keyword
 * schedule. It then spends eight rounds idling the main looper one second and sleeping one real
 * second before printing what the app did.
 */
package stubs;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.Map;

import app.sync.Config;
import ms.app.AppHelper;
import org.teltabex.xut.KeywordStore;

/**
 * The host's part only: Robolectric boots the app from its manifest (ms.app.App), this driver runs
 * the loopers for a while with the stand-in server up, and prints what the app did.
 * Run: mvn -q test -Dtest=HostDriver -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostDriver {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.startWithData();
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        KeywordStore.triggerExternalSchedule();
        for (int second = 0; second < 8; second++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(1000);
        }
        System.out.println("server requests:");
        for (String request : server.requests()) {
            System.out.println("  " + request);
        }
        System.out.println("cloud value AHBJfm7 = " + Config.getString("AHBJfm7", null));
        System.out.println("promote preferences = " + app.getSharedPreferences("promote", 0).getAll().keySet());
        System.out.println("keywords = " + KeywordStore.getAllKeywords());
        System.out.println("channel = " + AppHelper.getChannel() + ", activated = " + AppHelper.isActivated());
        for (JobRequest job : JobManager.instance().getAllJobRequests()) {
            System.out.println("job " + job.getTag() + " every " + job.getIntervalMs() + " ms");
        }
        for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast " + intent.getAction());
        }
    }
}
