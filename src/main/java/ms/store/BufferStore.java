package ms.store;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** Flat buffers kept as files in the app's files folder, by key. */
public class BufferStore {
    public static ByteBuffer load(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), key))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return ByteBuffer.wrap(bytes.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }
}
