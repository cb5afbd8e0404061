/*
 * Supplies ClientConfig values for the activation SDK: the app id from AppHelper, never a pad, an
 * empty fake IP, and a shumeng_id.
 */
package org.teltabex.xrg;

import java.util.Map;

import ms.app.AppHelper;
import ms.config.ClientConfig;
import ms.thirdid.ThirdIds;

public class DeviceInfoProvider implements ClientConfig {

    @Override
    public String getAppId() {
        return AppHelper.getAppId();
    }

    @Override
    public boolean isPad() {
        return false;
    }

    @Override
    public void getThirdIds(Map<String, String> map) {
        // Writes into the caller's map, replacing any existing shumeng_id entry.
        map.put("shumeng_id", ThirdIds.getId(AppHelper.getContext()));
    }

    @Override
    public String getFakeIp() {
        return "";
    }
}
