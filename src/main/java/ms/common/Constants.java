/*
 * Loads the manifest's application meta-data into a static Bundle and answers string lookups from
 * it; get loads through the app context on first use if load was never called.
 */
package ms.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import ms.app.AppHelper;

/**
 * The app's settings from the manifest's meta-data: app id, channel and the server address.
 */
public class Constants {
    private static volatile Bundle values;
    private final Context context;

    public Constants(Context context) {
        this.context = context;
    }

    public void load() {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // A manifest with no meta-data, or a failed lookup below, gives an empty Bundle, so
            // get never meets null after a load.
            values = data == null ? new Bundle() : data;
        } catch (Exception e) {
            values = new Bundle();
        }
    }

    public static String get(String key) {
        if (values == null) {
            new Constants(AppHelper.getContext()).load();
        }
        // A missing key reads as "", never null.
        return values.getString(key, "");
    }
}
