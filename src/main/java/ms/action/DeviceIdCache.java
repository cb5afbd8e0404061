/*
 * Caches an id and a byte payload read from BufferStore as an IdEntry, reloading both together
 * when the cache is older than 15 seconds or empty. A missing id falls back to one of two defaults
 * chosen by AppHelper.isActive, and missing content becomes an empty byte array after Base64
 * decoding.
 */
package ms.action;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.ByteBuffer;

import ms.app.AppHelper;
import ms.common.StringCodec;
import ms.model.IdEntry;
import ms.store.BufferStore;

public class DeviceIdCache {
  private final static String storageKey = StringCodec.decode(new byte[] {});

  private final static String defaultActiveId = StringCodec.decode(new byte[] {});
  private final static String defaultId = StringCodec.decode(new byte[] {});

  /**
   * Starting at 0 makes the first call's age far above 15 seconds, so the first getId or getData
   * always loads.
   */
  private long loadedAt = 0L;
  private String cachedId = null;
  private byte[] cachedData = null;

  private void load() {
    ByteBuffer buf = BufferStore.load(AppHelper.getContext(), storageKey);
    IdEntry data = null;
    if (buf != null) {
      data = IdEntry.fromBuffer(buf);
    }

    String id = null;
    String content = null;
    if (data != null) {
      id = data.getId();
      content = data.getContent();
    }
    if (TextUtils.isEmpty(id)) {
      // The default is chosen at load time, so a change in the active state shows only after the
      // next reload.
      id = AppHelper.isActive() ? defaultActiveId : defaultId;
    }
    if (TextUtils.isEmpty(content)) {
      content = "";
    }
    cachedId = id;
    // Content is Base64 text without line wrapping; empty content decodes to zero bytes, never
    // null.
    cachedData = Base64.decode(content, Base64.NO_WRAP);
    loadedAt = System.currentTimeMillis();
  }

  public String getId() {
    long now = System.currentTimeMillis();
    long age = now - loadedAt;
    // cached values are reused for up to 15 seconds
    String id = (age >= 0 && age <= 15000) ? cachedId : "";
    if (TextUtils.isEmpty(id)) {
      load();
      id = cachedId;
    }
    return id;
  }

  public byte[] getData() {
    long now = System.currentTimeMillis();
    long age = now - loadedAt;
    // Uses the same window as getId; a reload here also refreshes the id, since load sets both
    // fields.
    byte[] data = (age >= 0 && age <= 15000) ? cachedData : null;
    if (data == null) {
      load();
      data = cachedData;
    }
    return data;
  }
}
