package org;

import com.android.org.conscrypt.SSLClientSessionCache;

import javax.net.ssl.SSLSession;

import ms.session.SessionStore;

/**
 * Same delegation as HarmonySessionCache, but for the Conscrypt session cache interface.
 */
public class ConscryptSessionCache implements SSLClientSessionCache {

    @Override
    public byte[] getSessionData(String host, int port) {
        // Shares SessionStore with HarmonySessionCache, so data put through either cache reads
        // back through both.
        return SessionStore.getSessionData(host, port);
    }

    @Override
    public void putSessionData(SSLSession sslSession, byte[] data) {
        SessionStore.putSessionData(sslSession, data);
    }
}
