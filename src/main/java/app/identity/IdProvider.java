package app.identity;

import android.content.Context;

import ms.deviceid.DeviceIdStore;

/**
 * Every call is serialized on the class lock, so concurrent first reads of the device id go
 * through the store one at a time.
 */
public class IdProvider 
{
	
	/**
	 * thread synchronized static method to read the device id.
	 * @param context
	 */
	public static synchronized String getDeviceId (Context context){
		return DeviceIdStore.getDeviceId( context );
	}
	

	


}
