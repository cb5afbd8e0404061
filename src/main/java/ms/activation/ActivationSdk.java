/*
 * Holds a process-wide activation key set by init and a ClientConfig that can be replaced at any
 * time. getInstance returns null before init, and each init replaces the instance, dropping any
 * config set on the old one.
 */
package ms.activation;

import ms.config.ClientConfig;

/** Holds the activation module's key and the app's config for its reports. */
public class ActivationSdk {
    private static ActivationSdk instance;
    private final String key;
    private volatile ClientConfig config;

    private ActivationSdk(String key) {
        this.key = key;
    }

    public static void init(String key) {
        instance = new ActivationSdk(key);
    }

    public static ActivationSdk getInstance() {
        return instance;
    }

    public String getKey() {
        return key;
    }

    public ClientConfig getConfig() {
        return config;
    }

    public void setConfig(ClientConfig config) {
        this.config = config;
    }
}
