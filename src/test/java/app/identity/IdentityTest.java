/*
 * Robolectric tests for identity helpers. The device id is generated once and persisted, a
 * hand-built binary table is read through Record with and without its name field, and two session
 * cache classes share stored bytes keyed by host and port.
 */
package app.identity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.net.ssl.SSLSession;

import org.HarmonySessionCache;
import org.ConscryptSessionCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ms.flat.Record;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest {
    @Test
    public void deviceIdIsMadeOnceAndKeptInThePackagePrefs() {
        Context context = RuntimeEnvironment.getApplication();
        String first = IdProvider.getDeviceId(context);
        assertFalse(first.isEmpty());
        assertEquals(first, IdProvider.getDeviceId(context));
        // The id is stored under "device_id" in preferences named after the package, which is why
        // the second call returns the same value.
        assertEquals(first, context.getSharedPreferences(context.getPackageName(), 0).getString("device_id", null));
    }

    /** A table whose vtable has the given size; slot 8 (the name) points at "hello" when present. */
    private static ByteBuffer record(short vtableSize) {
        ByteBuffer bb = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(0, 16);                 // root: table at 16
        // The vtable starts at byte 4 and holds its own size, the table size 8, and at vtable
        // offset 8 (byte 12) the name field's offset 4 within the table. A vtable size of 10
        // covers that slot, while a size of 8 ends before it, so the name reads as absent.
        bb.putShort(4, vtableSize).putShort(6, (short) 8).putShort(12, (short) 4);
        bb.putInt(16, 12);                // vtable at 16 - 12
        bb.putInt(20, 4);                 // name field: string at 24
        // The string is stored as a 4-byte length of 5 followed by its bytes at 28 to 32, inside
        // the 40-byte buffer.
        bb.putInt(24, 5).put(28, "hello".getBytes());
        return bb;
    }

    @Test
    public void recordReadsTheNameOfABufferAndNullWhenAbsent() {
        assertEquals("hello", Record.fromBuffer(record((short) 10)).getName());
        assertNull(Record.fromBuffer(record((short) 8)).getName());
    }

    /**
     * Builds an SSLSession through a dynamic proxy that answers only getPeerHost and getPeerPort;
     * every other method returns null.
     */
    private static SSLSession session(String host, int port) {
        return (SSLSession) Proxy.newProxyInstance(IdentityTest.class.getClassLoader(), new Class<?>[]{SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerHost") ? host
                        : method.getName().equals("getPeerPort") ? port : null);
    }

    @Test
    public void sessionCachesKeepBytesPerHostAndPort() {
        byte[] data = {1, 2, 3};
        // Bytes written through one cache class are read back through the other, which shows both
        // use the same storage keyed by host and port; a different host or port finds nothing.
        new HarmonySessionCache().putSessionData(session("a.test", 443), data);
        assertArrayEquals(data, new ConscryptSessionCache().getSessionData("a.test", 443));
        assertArrayEquals(data, new HarmonySessionCache().getSessionData("a.test", 443));
        assertNull(new HarmonySessionCache().getSessionData("b.test", 443));
        assertNull(new ConscryptSessionCache().getSessionData("a.test", 8443));
    }
}
