/*
 * Tests that synced cloud values for the g_trade_game_app_v1 and game_promote modules become keys
 * in the "promote" shared preferences, each a package name plus a suffix chosen by the module key.
 * Changes arrive through sync passes or direct AppHelper notifications. GameCenterCloudHelper
 * reads the game_promote values, and a package install drops that package's keys.
 */
package org.cylato.recommend.cloudv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sync.CloudManager;
import app.sync.CloudTest;
import app.sync.TickSource;
import ms.da.AppHelper;
import stubs.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest extends ServerTestBase {
    Application app;

    @BeforeClass
    public static void setValues() {
        // These are set once for the class, so each test's sync sees these game_promote values.
        server.set("config.game_promote.on", "1");
        server.set("config.game_promote.two", "2");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CloudTest.idleSync();
    }

    private Set<String> promoted() {
        return app.getSharedPreferences("promote", 0).getAll().keySet();
    }

    private void sync(String key, String value) {
        // The value is set on the server, then a forced manual sync pushes it through the
        // listeners before the caller asserts.
        server.set(key, value);
        CloudManager.sendEvent(TickSource.MANUAL_SYNC);
        CloudTest.idleSync();
    }

    @Test
    public void syncedChangesRefreshThePromoteKeys() {
        // "a.one;a.two" is split at ';' and each package gets _SqCard. The next sync, under a
        // game_promote key, leaves only a.splash_Splash, so the earlier keys are dropped.
        sync("config.g_trade_game_app_v1.AHBJfm7", "a.one;a.two");
        assertEquals(Set.of("a.one_SqCard", "a.two_SqCard"), promoted());
        sync("config.game_promote.MaUZDJ0", "a.splash");
        assertEquals(Set.of("a.splash_Splash"), promoted());
    }

    @Test
    public void cloudValuesAreReadAsSynced() {
        assertEquals(1, GameCenterCloudHelper.INSTANCE.getInt("on", 0));
        assertTrue(GameCenterCloudHelper.INSTANCE.getBoolean("on"));
        // getBoolean is false for "2" while it is true for "1". A missing key gives false and "".
        assertFalse(GameCenterCloudHelper.INSTANCE.getBoolean("two"));
        assertEquals("2", GameCenterCloudHelper.INSTANCE.getString("two"));
        assertFalse(GameCenterCloudHelper.INSTANCE.getBoolean("gc_absent"));
        assertEquals("", GameCenterCloudHelper.INSTANCE.getString("gc_absent"));
    }

    @Test
    public void emptyValueOtherModuleAndMissingKey() {
        sync("config.g_trade_game_app_v1.AHBJfm7", "");
        // An empty value still yields one key, a bare "_SqCard".
        assertEquals(Set.of("_SqCard"), promoted());
        // A notification for this module whose map lacks AHBJfm7 clears every promote key.
        AppHelper.notifyListeners("g_trade_game_app_v1", Collections.singletonMap("other", "x"));
        assertTrue(promoted().isEmpty());
        sync("config.g_trade_game_app_v1.AHBJfm7", "a.one");
        AppHelper.addListener((addon, params) -> { }, "other_module");
        // A notification for another module leaves the promote keys untouched, even when it
        // carries AHBJfm7.
        AppHelper.notifyListeners("other_module", Collections.singletonMap("AHBJfm7", "x"));
        assertEquals(Set.of("a.one_SqCard"), promoted());
    }

    @Test
    public void installOfAPromotedPackageDropsItsKeys() {
        GameCenterCloudHelper.INSTANCE.getEditor().putBoolean("b.game_SqCard", true).putBoolean("c.game_Splash", true).commit();
        // Only keys starting with the installed package's name are removed; the c.game key stays.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:b.game")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(promoted().contains("b.game_SqCard"));
        assertTrue(promoted().contains("c.game_Splash"));
    }
}
