/*
 * Watches for channel changes. register installs one receiver for the KeywordStore.APP_UUID action
 * and runs an immediate check. Each broadcast it receives reruns the check on a background
 * executor, which copies a non-empty "channel" keyword into Prefs when it differs from AppHelper's
 * channel.
 */
package ms.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import bolts.Task;

import ms.app.AppHelper;
import ms.prefs.Prefs;
import org.teltabex.xut.KeywordStore;

public class ChannelReceiver extends BroadcastReceiver implements Runnable {
  /**
   * -1 means not registered yet; register sets it to 0 so later calls do nothing, and run counts
   * the channel updates it writes.
   */
  private static int checkCount = -1;

  private ChannelReceiver() {
  }

  static void register() {
    if (checkCount == -1) {
      checkCount = 0;

      ChannelReceiver receiver = new ChannelReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction(KeywordStore.APP_UUID);
      AppHelper.getContext().registerReceiver(receiver, filter);
      receiver.run();
    }
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    if (intent == null) {
      return;
    }

    if (intent.getAction() == null) {
      return;
    }

    // Only the action's presence matters; the receiver itself is the Runnable, so the check
    // rereads KeywordStore rather than the intent.
    Task.BACKGROUND_EXECUTOR.execute(this);
  }

  @Override
  public void run() {
    String channel = KeywordStore.getKeyword("channel", "");
    String current = AppHelper.getChannel();

    if (!TextUtils.isEmpty(channel) && !channel.equals(current)) {
      checkCount++;
      Prefs.setChannel(channel);
    }
  }
}
