package ms.util;

import android.app.Application;

public class DeviceIds {
    public static String getProcessName() {
        return Application.getProcessName();
    }
}
