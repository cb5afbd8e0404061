package ms.util;

import android.content.Context;

import ms.property.PushProperties;

/** The client id the app registered with the message center. */
public class ClientIds {
    public static String getId(Context context, String def) {
        String id = PushProperties.get(context, "_client_id");
        // A stored empty id is returned as is; only a missing id gives def.
        return id == null ? def : id;
    }
}
