/*
 * Adapts the Harmony JSSE client session cache interface to SessionStore, passing each lookup by
 * host and port, and each store, straight through.
 */
package org;

import javax.net.ssl.SSLSession;

import ms.session.SessionStore;

import org.apache.harmony.xnet.provider.jsse.SSLClientSessionCache;

public class HarmonySessionCache implements SSLClientSessionCache {
    public byte[] getSessionData(String host, int port) {

        return SessionStore.getSessionData(host, port);
    }


    public void putSessionData(SSLSession sslSession, byte[] data) {

        SessionStore.putSessionData(sslSession, data);
    }
}
