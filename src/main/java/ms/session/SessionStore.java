package ms.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSession;

/**
 * Session bytes kept per host and port of the session, for the SSL session caches.
 */
public class SessionStore {
    private static final Map<String, byte[]> sessions = new ConcurrentHashMap<>();

    public static byte[] getSessionData(String host, int port) {
        // The key is "host:port", the same form putSessionData writes; a null host finds nothing.
        return host == null ? null : sessions.get(host + ":" + port);
    }

    public static void putSessionData(SSLSession session, byte[] data) {
        // Sessions without a peer host, and null data, are not stored.
        if (session == null || session.getPeerHost() == null || data == null) {
            return;
        }
        sessions.put(session.getPeerHost() + ":" + session.getPeerPort(), data);
    }
}
