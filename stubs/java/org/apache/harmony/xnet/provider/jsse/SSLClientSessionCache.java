package org.apache.harmony.xnet.provider.jsse;

import javax.net.ssl.SSLSession;

/**
 * Stand-in for the old Android platform interface of the same name, which SDK 35 no longer has:
 * the two methods HarmonySessionCache implements.
 */
public interface SSLClientSessionCache {
    byte[] getSessionData(String host, int port);

    void putSessionData(SSLSession session, byte[] sessionData);
}
