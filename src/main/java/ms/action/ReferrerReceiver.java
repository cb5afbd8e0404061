/*
 * Turns action names into delayed report submissions. Local broadcasts from
 * ActionManager.broadcastAction carry a name that scheduleAction maps to a TimerHandler message.
 * System connectivity and another action are turned into action names and rebroadcast at most once
 * per minute. TimerHandler runs on the main looper and passes each message's string to
 * ActionManager.submitTask, with online true when arg1 is 20; message 6 starts the PrefsWatcher.
 */
package ms.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import ms.app.AppHelper;
import ms.prefs.Prefs;
import ms.utils.DisplayUtils;

public class ReferrerReceiver extends BroadcastReceiver {
  /**
   * Shared by both paths: every local action updates it, so a local action also suppresses
   * rebroadcasts for the next minute.
   */
  private long lastEventTime = 0L;

  private TimerHandler handler = new TimerHandler();

  ReferrerReceiver() {
    // what 5 has no case in handleMessage.
    handler.sendEmptyMessageDelayed(5, 20000);
  }

  private void scheduleAction(String action) {
    // Each branch removes pending messages with its own what before posting, so repeats within the
    // delay collapse into one; most branches also drop a pending what 2 ("retry") so it is
    // superseded.
    if ("init_start_bn".equals(action)) {
      if (AppHelper.isActivated()) {
        // Resetting to 0 lets the next system event rebroadcast without waiting out the minute.
        lastEventTime = 0L;
        return;
      }
      handler.removeMessages(1);
      handler.removeMessages(2);
      Message message = handler.obtainMessage(1, 21, 0, "start");
      handler.sendMessageDelayed(message, 1000);

    } else if ("referrer_api_bn".equals(action) || "referrer_bn".equals(action)) {
      handler.removeMessages(2);
      handler.removeMessages(3);
      Message message = handler.obtainMessage(3, 20, 0, "referrer");
      handler.sendMessageDelayed(message, 1200);

    } else if ("shumeng_poll_bn".equals(action)) {
      handler.removeMessages(2);
      handler.removeMessages(4);
      Message message = handler.obtainMessage(4, 20, 0, "shumeng");
      handler.sendMessageDelayed(message, 1300);

    } else if ("net_connectivity_bn".equals(action) || "main_activity_start_bn".equals(action) || "reg_success".equals(action)) {
      // arg1 21 means offline and 20 online. Example: a stored Prefs value above 0 gives 20, so
      // "retry" is submitted with online true; activated with no stored value gives 0 and skips
      // the retry.
      int source = 21;
      if (Prefs.getLong("", 0L) > 0) {
        source = 20;
      } else if (AppHelper.isActivated()) {
        source = 0;
      }
      if (source != 0) {
        handler.removeMessages(2);

        Message message = handler.obtainMessage(2, source, 0, "retry");
        handler.sendMessageDelayed(message, 1400);
      }

      // Whatever the source, the PrefsWatcher start is scheduled 1.6 seconds later.
      handler.removeMessages(6);
      handler.sendEmptyMessageDelayed(6, 1600);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null) return;
    String action = intent.getAction();
    if (action == null) return;

    if (action.equals("")) {
      lastEventTime = System.currentTimeMillis();
      action = intent.getStringExtra("extra_action_name");
      scheduleAction(action);

    } else {
      String name = null;
      if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        // Only a connected state produces an action; disconnects are dropped.
        if (!DisplayUtils.isConnected(context)) {
          return;
        }
        name = "net_connectivity_bn";
      }

      if (action.equals("")) {
        name = "main_activity_start_bn";
        handler.foreground = true;
      }

      if (name != null) {
        long time = System.currentTimeMillis() - lastEventTime;
        // Example: an event 59 seconds after lastEventTime is suppressed, while one at 60 seconds
        // passes; a negative difference from a clock change is not suppressed.
        if (time >= 0 && time < TimeUnit.MINUTES.toMillis(1)) return;
        lastEventTime = System.currentTimeMillis();

        ActionManager.broadcastAction(name, "");
      }
    }
  }

  private static class TimerHandler extends Handler {
    private boolean foreground = false;

    private TimerHandler() {
      super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message message) {
      switch (message.what) {
        case 1:
        case 2:
        case 3:
        case 4:
          // Cases 1 to 4 share this path; the delay and removal policy set in scheduleAction is
          // what tells them apart.
          ActionManager.getInstance().submitTask((String) message.obj, 20 == message.arg1);
          return;

        case 6:
          ActionManager.getInstance().startPrefsWatcher();
          return;
      }
    }
  }
}
