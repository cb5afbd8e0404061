/*
 * Waits for a device id from DeviceIds.getShumengId. Once the id is present, it sets the
 * "nrf_act_has_shumeng_id" pref and broadcasts "shumeng_poll_bn" so ReferrerReceiver schedules a
 * report. startPolling runs one background poll at a time. If the poll gives up, the watcher
 * listens to the package-named SharedPreferences and restarts polling whenever "device_id"
 * changes, and it stops listening once the flag is set.
 */
package ms.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ms.app.AppHelper;
import ms.device.DeviceIds;
import ms.prefs.Prefs;

public class PrefsWatcher implements SharedPreferences.OnSharedPreferenceChangeListener {
  private boolean registered = false;
  private boolean polling = false;

  PrefsWatcher() {
  }

  private void pollShumengId() {
    boolean done = false;
    // Up to 6 attempts (count runs 5 down to 0), with a 1-second sleep after each empty id, so
    // about 6 seconds pass before the poll gives up.
    int count = 6;
    while (count-- > 0) {
      // A flag that is already set ends the poll as done without broadcasting again.
      if (Prefs.isSet("nrf_act_has_shumeng_id")) {
        done = true;
        break;
      }

      Context context = AppHelper.getContext();
      String id = DeviceIds.getShumengId(context);
      if (TextUtils.isEmpty(id)) {
        // An interruption is swallowed and the loop simply moves on to the next attempt.
        try { Thread.sleep(1000); } catch (InterruptedException ignored) {}
        continue;
      }

      done = true;
      Prefs.putLong("nrf_act_has_shumeng_id", 1);
      ActionManager.broadcastAction("shumeng_poll_bn", "");

      break;
    }

    if (done) {
      unregisterListener();
    } else {
      registerListener();
    }
  }

  private void registerListener() {
    // The registered flag under the lock makes repeat calls no-ops; the actual registration
    // happens outside the lock.
    synchronized (this) {
      if (registered) {
        return;
      }
      registered = true;
    }
    Context context = AppHelper.getContext();
    // Must name the same preferences file as unregisterListener, or the unregister would not
    // remove this listener.
    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "", Context.MODE_PRIVATE);
    prefs.registerOnSharedPreferenceChangeListener(this);
  }

  private void unregisterListener() {
    synchronized (this) {
      if (!registered) {
        return;
      }
      registered = false;
    }
    Context context = AppHelper.getContext();
    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "", Context.MODE_PRIVATE);
    prefs.unregisterOnSharedPreferenceChangeListener(this);
  }

  void startPolling() {
    synchronized (this) {
      if (polling) {
        return;
      }
      polling = true;
    }
    // The flag is already set, so there is nothing to wait for: the listener is dropped and
    // polling is cleared at once.
    if (Prefs.isSet("nrf_act_has_shumeng_id")) {
      unregisterListener();

      synchronized (this) {
        polling = false;
      }
      return;
    }

    new Thread(new Runnable() {
      @Override
      public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        pollShumengId();

        // Cleared after the poll so that a later "device_id" change can start a new one.
        synchronized (PrefsWatcher.this) {
          polling = false;
        }
      }
    }).start();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    if (key != null) {
      if (key.equals("device_id")) {
        startPolling();
      }
    }
  }
}
