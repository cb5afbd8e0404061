/*
 * Serves as the Application entry point. It hands itself to AppHelper first, so that modules
 * started afterwards can read the context. It then starts the cloud config and the other modules
 * in a fixed order, sharing one DeviceInfoProvider between the two modules that take it.
 */
package ms.app;

import android.app.Application;

import org.cylato.recommend.cloudv5.GameCenterCloudHelper;
import org.syvorix.libbh.BranchSdk;
import org.teltabex.xrg.DeviceInfoProvider;
import org.teltabex.xrg.ShumengSdk;

import app.sync.CloudManager;
import ms.action.ActionManager;

/** The start: hands the Application to AppHelper and sets each module going. */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppHelper.init(this);

        GameCenterCloudHelper.INSTANCE.Init();
        CloudManager.start(this);

        ShumengSdk.init();
        DeviceInfoProvider provider = new DeviceInfoProvider();
        ShumengSdk.setConfig(provider);
        ActionManager.getInstance().init(provider);
        ActionManager.getInstance().start();

        BranchSdk.initSession(this, true);
        BranchSdk.init(this);
    }
}
