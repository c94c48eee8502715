package wm.android.lybrary.network;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import wm.android.lybrary.WMApp;

/**
 * HTTPManager is singleton class responsible for controlling HTTPService
 */
public class HTTPManager {
	private static HTTPManager instance = null;
	private HTTPService mHTTPService;
	
	private HTTPManager(){}
	
	/**
	 * Application must initialize  HTTPManager before first use of HTTPManager with
	 * @param context (Application instance)
	 */
	public static void initHTTPManager(WMApp context) {
		// Only the first call binds; later calls are ignored. The service arrives asynchronously
		// in onServiceConnected, so until then isInitFinished is false.
		if (instance == null) {
			instance = new HTTPManager();
			context.bindService(new Intent(context, HTTPService.class), instance.mServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Use it to ask HTTPManager are  you finished HTTPService initialization. If HTTPService is not initialized and you try to do some action HttpManager will crush.  
	 * @return
	 */
	public boolean isInitFinished() {
		return mHTTPService != null;
	}
	
	/**
	 * First must be called initHTTPManager(WMApp context) to setup instance
	 * @return
	 */
	public static HTTPManager getHTTPManager(){
		// Returns null until initHTTPManager has been called.
		return instance;
	}
	
	/**
	 * Adds a task to HTTPService, it could be downlooding tasks, or uploading  
	 * @param task - to be added to queue
	 */
	public void scheduleTask(HTTPRequest task) {
		// Throws NullPointerException before the service connects or after it disconnects; check
		// isInitFinished first.
		mHTTPService.scheduleTask(task);
	}
	
	private ServiceConnection mServiceConnection  = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to interact
			// with the service. Because we have bound to a explicit service that
			// we know is running in our own process, we can cast its IBinder to
			// a concrete class and directly access it.

			mHTTPService = ((HTTPService.HTTPServiceBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Cleared on disconnect, so scheduling fails until the service is connected again.
			mHTTPService = null;
		}

	};
}
