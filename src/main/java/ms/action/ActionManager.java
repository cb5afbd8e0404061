/*
 * Singleton that starts the action pipeline. init stores the DeviceInfoProvider, loads constants
 * and registers receivers on a background task, and queues a StartupTask. start registers a
 * ReferrerReceiver, and 3 seconds later registers ChannelReceiver, gives the executor and listener
 * to KeywordStore and starts the PrefsWatcher. Actions flow as broadcasts: broadcastAction posts a
 * local broadcast, ReferrerReceiver turns it into delayed handler messages, and those call
 * submitTask to run a ReportTask on the shared single-thread executor, so queued tasks run one at
 * a time in submission order.
 */
package ms.action;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ms.app.AppHelper;
import ms.task.ReportTask;
import ms.task.StartupTask;
import ms.track.ActionTracker;
import org.teltabex.xrg.DeviceInfoProvider;
import org.teltabex.xut.KeywordStore;

public class ActionManager {
  private final static ActionManager instance = new ActionManager();

  /**
   * Single worker thread: ReportTask and StartupTask instances, plus whatever KeywordStore submits
   * after start, run here one after another.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();

  private DeviceInfoProvider listener;

  /**
   * Read and set under synchronized(this) in init, so a second init call returns without replacing
   * listener or queuing work again.
   */
  private boolean started = false;

  private ReferrerReceiver receiver;

  private PrefsWatcher prefsWatcher;

  private ActionManager() {
  }

  public static ActionManager getInstance() { return instance; }

  /**
   * If start has not yet created a ReferrerReceiver, this waits a fixed 3 seconds before
   * notifying; a receiver still absent after that is not waited for.
   */
  public static void sendActionDelayed(final String action) {
    if (ActionManager.getInstance().receiver == null) {
      Task.delay(3000).continueWith(new Continuation<Void, Object>() {
        @Override
        public Object then(Task<Void> task) {
          notifyAction(action);
          return null;
        }
      });
    } else {
      notifyAction(action);
    }
  }

  public static void broadcastAction(String action, String data) {
    // Local broadcast with the action name and data extras; ReferrerReceiver's local registration
    // receives it and passes the name to scheduleAction.
    Intent intent = new Intent("");
    intent.setPackage(AppHelper.getContext().getPackageName());
    intent.putExtra("extra_action_name", action);
    intent.putExtra("extra_action_data", data);
    LocalBroadcastManager.getInstance(AppHelper.getContext()).sendBroadcast(intent);
  }

  /**
   * Records the action with ActionTracker, then sends a global broadcast limited to this package,
   * carrying only the action name.
   */
  private static void notifyAction(String action) {
    Context context = AppHelper.getContext();

    ActionTracker.track(context, action);

    Intent intent = new Intent("");
    intent.putExtra("extra_action_name", action);
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }

  private void registerReceivers() {
    // Skips registration when activated and the recorded stamp is non-zero and differs from the
    // current stamp; it goes ahead when not activated, when the stamp is 0, or when the two match.
    if (AppHelper.isActivated()) {
      long time = AppHelper.getRecordedStamp();
      if (!(time == 0 || AppHelper.getCurrentStamp() == time)) {
        return;
      }
    }

    Context context = AppHelper.getContext();
    receiver = new ReferrerReceiver();

    IntentFilter intentFilter = new IntentFilter("");
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);

    // Sent right after the local registration so the new receiver gets it and schedules the first
    // "start" report, unless already activated.
    broadcastAction("init_start_bn", "");

    // The same receiver is registered a second time with the context, for system connectivity
    // changes and another action.
    intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    intentFilter.addAction("");
    context.registerReceiver(receiver, intentFilter);
  }

  void submitTask(String action, boolean online) {
    executor.execute(new ReportTask(action, online));
  }

  public void init(DeviceInfoProvider listener) {
    synchronized (this) {
      if (started) return;

      this.listener = listener;

      started = true;
    }

    // Runs constants loading and receiver registration off the calling thread; the result is not
    // awaited, so init returns before they finish.
    Task.call(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        Context context = AppHelper.getContext();
        new ms.common.Constants(context).load();
        org.teltabex.xrg.receiver.Receivers.register(context);
        return true;
      }
    }, Task.BACKGROUND_EXECUTOR);

    if (AppHelper.shouldRunStartupTask()) {
      executor.execute(new StartupTask());
    }
  }

  public DeviceInfoProvider getListener() {
    return getInstance().listener;
  }

  /**
   * Has no started guard: each call registers a new ReferrerReceiver and replaces the field.
   */
  public void start() {
    registerReceivers();

    Task.delay(3000).continueWith(new Continuation<Void, Object>() {
      @Override
      public Object then(Task<Void> task) {
        ChannelReceiver.register();

        KeywordStore.setExecutor(executor);
        KeywordStore.registerListener(listener);

        startPrefsWatcher();

        return null;
      }
    }, Task.BACKGROUND_EXECUTOR);
  }

  /**
   * Double-checked creation so start's delayed task and TimerHandler message 6 share one watcher;
   * startPolling itself ignores calls while a poll is running.
   */
  void startPrefsWatcher() {
    if (prefsWatcher == null) {
      synchronized (this) {
        if (prefsWatcher == null) prefsWatcher = new PrefsWatcher();
      }
    }
    prefsWatcher.startPolling();
  }
}
