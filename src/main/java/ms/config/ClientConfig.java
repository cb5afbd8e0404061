package ms.config;

import java.util.Map;

/** What the app tells the activation and keyword modules about itself. */
public interface ClientConfig {
    String getAppId();

    boolean isPad();

    /**
     * Adds entries to the map it is given instead of returning one.
     */
    void getThirdIds(Map<String, String> map);

    String getFakeIp();
}
