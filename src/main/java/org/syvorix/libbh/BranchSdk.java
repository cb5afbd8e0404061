/*
 * Starts the Branch attribution SDK in two phases gated by the static initState. initSession
 * decides whether this launch may start at all and creates the auto instance;
 * initSessionWithListener opens a session only once initState is 2. The version filter holds
 * start-up back when the installed version code differs from the one first saved, leaving
 * initState at 1. After a start, a screen-on receiver re-runs init on at most five screen-on
 * events in total, counted in prefs and spaced at least five minutes apart. The first successful
 * session callback logs a one-time custom_install event.
 */
package org.syvorix.libbh;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.PrefHelper;
import io.branch.referral.util.BranchEvent;

import java.lang.ref.WeakReference;

import ms.display.DisplayUtils;
import ms.util.ClientIds;
import ms.util.PackageUtils;
import ms.util.PrivacyUtils;

import org.homeplanet.sharedpref.DevicePref;
import org.json.JSONObject;

public class BranchSdk {

	/**
	 * Starts true and is cleared once a session opens with tracking enabled; while true,
	 * createBranch attaches the request metadata.
	 */
	private static boolean sessionTracked = true ;
	/**
	 * When true, createBranch applies the PrivacyUtils verdict to Branch tracking.
	 */
	private static boolean trackingAllowed = true ;
	
	/**
	 * Branch 初始化
	 * @param applicationContext
	 */
    public static void init(Context applicationContext) {
        // Forced mode with a null listener, so an InitCallback is used and nothing happens unless
        // initSession already reached state 2.
        initSessionWithListener(applicationContext, true, null);
    }

	/**
	 * 初始化Branch
	 * @param applicationContext
	 * @param applyVersionFilterSet 是否应用版本filter mode
	 */
    public static void initSession(Context applicationContext, boolean applyVersionFilterSet) {
		// Uses the application context so prefs and the screen-on receiver are tied to the app
		// rather than to an activity.
		final Context context = applicationContext.getApplicationContext();
		// Once start-up has completed, repeated calls do nothing, so the instance is created and
		// the receiver registered a single time.
		if (2 == initState) {
			return ;
		}

		long currVersionCode = PackageUtils.getVersionCode(context);
		long savedVersionCode = PrefHelper.getInstance( context ).getLong("sp_k_bnc_f_init_vc");
		// On the first run the current version code is stored and read back, so the filter passes.
		// Example: first launch of version 12 saves 12, and 12 == 12.
		if(savedVersionCode <= 0){ // 首次保存版本号
			PrefHelper.getInstance( context ).setLong("sp_k_bnc_f_init_vc", currVersionCode);
			savedVersionCode = PrefHelper.getInstance( context ).getLong("sp_k_bnc_f_init_vc");
		}

		if(applyVersionFilterSet){ // 是否应用版本 Filter
			if(initState == 1){
				return ;
			}
			// Example: saved 12, current 13 sets state 1 and stops; later filtered calls then
			// return at the state-1 check, and session calls return too.
			if(currVersionCode != savedVersionCode){
				initState = 1;
				return ;
			}
		}
		
		// Set before the instance is created so later calls return at the top of this method.
		initState = 2;

        Log.i("brch", "sdk it e.");

		Branch branch  = createBranch(context, true);
		// Overwrites the saved version with the current one; this matters when the filter was off
		// and the versions differed, so a later filtered start passes.
		PrefHelper.getInstance( context ).setLong("sp_k_bnc_f_init_vc", currVersionCode);
        // The receiver is only registered when an instance exists and fewer than five screen-on
        // inits have been recorded in prefs.
        if(branch != null && PrefHelper.getInstance( context ).getInteger("sp_k_bnc_osn_count", 0) < 5){
			registerScreenOnReceiver(context);
        }
	}

    /**
     * 初始化session
     * @param applicationContext
     */
    public static void initSessionWithListener(final Context applicationContext, boolean forced, Branch.BranchReferralInitListener listener){
		if(forced && initState == 1) {
			return ;
		}

		// A session is only opened after initSession has reached state 2; in every other state the
		// call does nothing.
		if(initState != 2){
			return ;
		}

        if( listener == null ) {
			listener = new InitCallback(applicationContext);
		}

        Log.i("brch", "sdk ission.");

        Branch branch = createBranch(applicationContext, false);
		if (branch != null) {
			// An Activity supplies its intent data as the link URI; any other context uses
			// initSessionForced instead.
			if(applicationContext instanceof Activity) {
                Activity act = (Activity) applicationContext;
				branch.initSession(listener, act.getIntent().getData(), act);
			}else
				branch.initSessionForced(listener);
			// After a session opens with tracking enabled, later createBranch calls stop setting
			// the request metadata.
			if(!branch.isTrackingDisabled()){
				sessionTracked = false ;
			}
		}
    }

	/**
	 * 初始化回调，记录安装
	 */
	public static class InitCallback implements Branch.BranchReferralInitListener{

		/**
		 * Keeps the context both weakly and strongly; the strong field is the fallback in
		 * onInitFinished when the weak reference returns null.
		 */
		private WeakReference<Context> contextRef = null;
		private Context context = null ;

		public InitCallback(Context context){
			contextRef = new WeakReference<>( context );
            this.context = context ;
		}

		/**
		 * 记录安装
		 */
		private void reportCustomInstall(JSONObject referringParams, Context context) {
			// Two markers guard the one-time event: an integer flag in PrefHelper and a boolean in
			// branch_referral_shared_pref. The event fires only while the flag is 0 and the
			// boolean is still true, and then both are flipped.
			int flag = PrefHelper.getInstance( context ).getInteger( "sp_k_call_f_ic" , 0 );
			if( flag > 0 ){
				return ;
			}
			SharedPreferences pref = context.getSharedPreferences( "branch_referral_shared_pref" , Context.MODE_PRIVATE );
			boolean ic = pref.getBoolean( "sp_k_bnc_custom_install_ic" , true );
			if( ic ){
				// The event is logged with the stored context, while the markers are read and
				// written with the argument.
				logEvent( this.context ,
						"custom_install" );
				PrefHelper.getInstance( context ).setInteger( "sp_k_call_f_ic" , 1 );
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean( "sp_k_bnc_custom_install_ic" , false );
				editor.apply();
			}
		}
    		
		@Override
		public void onInitFinished(JSONObject referringParams, BranchError error) {
			// A failed init logs nothing, so the install event can still be sent after a later
			// successful session.
			if (error != null) {
				return;
			}

			Context c = contextRef.get();
				reportCustomInstall( referringParams, c == null ? context : c );
		}
    }

	static boolean isTrackingAllowed(){
    	return trackingAllowed ;
	}

	private static Branch createBranch( Context applicationContext , boolean disableLogging ){
		if(disableLogging) {
			Branch.disableLogging();
		}
		// Caps the Play Store referrer wait at 2000 ms and turns off device ID fetching before the
		// instance is obtained.
		Branch.setPlayStoreReferrerCheckTimeout(2000L);
		Branch.disableDeviceIDFetch( true );
		boolean trackingState = PrefHelper.getInstance( applicationContext )
				.getBool( "bnc_tracking_state" );
		// Tracking state is saved, cleared during auto-instance creation, then restored.
		if( disableLogging ) {
			PrefHelper.getInstance( applicationContext )
					.setBool( "bnc_tracking_state" , false );
		}

		// The logging-disabled path creates the auto instance from the context; the session path
		// reuses the existing instance, and a null result ends the method early.
		Branch branch  = disableLogging ?
					Branch.getAutoInstance( applicationContext ) :
					Branch.getInstance();
		if (branch == null) {
			return null;
		}
		PrefHelper.getInstance( applicationContext )
				.setBool( "bnc_tracking_state" , trackingState );

		// Tracking is disabled whenever PrivacyUtils does not allow it for this context.
		if( isTrackingAllowed() )
			branch.disableTracking(!PrivacyUtils.isTrackingAllowed(applicationContext));

		if(sessionTracked){
			String mixPanelDistinctId = ClientIds.getId( applicationContext , null );
			if( mixPanelDistinctId == null ){
				mixPanelDistinctId = "" ;
			}

			String deviceId = DevicePref.getDeviceId(applicationContext);
			if(deviceId == null)
				deviceId = "" ;

			// Joins client id and device id with a bar, using empty strings for nulls; for
			// example, client id "abc" with no device id gives "abc|".
			branch.setRequestMetadata( "$mixpanel_distinct_id", mixPanelDistinctId + "|" + deviceId );
		}

		return branch ;
	}

    /**
     * 0 means not started, 1 means held back by the version filter, 2 means started; volatile so
     * each thread reads the latest value.
     */
    private static volatile int initState = 0 ; //0 - not init, 1 - need check, 2 - already

	/**
	 * Registered on the application context so the receiver outlives any activity; it unregisters
	 * itself once the count reaches five.
	 */
	private static void registerScreenOnReceiver( Context context ){
		if(context == null) return ;
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		Context applicationContext = context.getApplicationContext();
		applicationContext.registerReceiver(new ScreenOnReceiver(), screenFilter);
	}

    private static class ScreenOnReceiver extends BroadcastReceiver{
		private int openCount = 0 ;
		private long lastTriggerTime=0;
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null)
				return ;

			String action = intent.getAction();
			if(action != null && !action.equals("") && action.equals(Intent.ACTION_SCREEN_ON)){

                // Throttle: events within 300,000 ms of the last trigger are ignored. A negative
                // gap, after a clock change, passes, and the first event always passes because
                // lastTriggerTime starts at 0.
                long elapsed = System.currentTimeMillis() - lastTriggerTime ;

				if( elapsed >=0 && elapsed < 300 * 1000 ){
					return ;
				}

				// The timestamp moves before the screen check, so even an event with the screen
				// reported off restarts the five-minute window.
				lastTriggerTime = System.currentTimeMillis();

				if( DisplayUtils.isScreenOn(context) ){
					openCount = PrefHelper.getInstance( context )
							.getInteger("sp_k_bnc_osn_count", 0);
					// The count is read from prefs on each event, so the limit of five holds
					// across receivers and app restarts.
					if (openCount >= 5) {
						context.getApplicationContext().unregisterReceiver(this);
						return;
					}

					// Goes through initSessionWithListener, so a session only opens when start-up
					// already reached state 2, yet the count still grows.
					init( context );
					openCount++;
					PrefHelper.getInstance( context ).setInteger("sp_k_bnc_osn_count", openCount);
				}
			}
		}
	}

	private static void logEvent( Context context , String eventName ){
		try {
			// Any exception from event logging is swallowed, so the init callback never throws.
			new BranchEvent(eventName).logEvent(context);
		}catch (Exception ignore){}
	}
}
