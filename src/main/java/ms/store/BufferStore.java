package ms.store;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/** Flat buffers kept as files in the app's files folder, by key. */
public class BufferStore {
    public static ByteBuffer load(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            return ByteBuffer.wrap(Files.readAllBytes(new File(context.getFilesDir(), key).toPath()));
        } catch (Exception e) {
            return null;
        }
    }
}
