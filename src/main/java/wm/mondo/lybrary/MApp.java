/*
 * Application class that installs a process-wide uncaught-exception handler when it is
 * constructed. It also hands itself to the analytics tracker in onCreate.
 */
package wm.mondo.lybrary;

import com.google.analytics.tracking.android.EasyTracker;

import wm.android.lybrary.WMApp;
import wm.mondo.lybrary.widgets.UncaughtExceptionHandler;

public class MApp extends WMApp {
	public MApp() {
		super();
		// The handler is installed in the constructor, so it is already in place before onCreate
		// runs.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());
	}

	public static MApp getMApp() {
		// This casts the shared application instance held by WMApp.
		return (MApp) WMApp.wmApplication;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		  EasyTracker.getInstance().setContext(this);
		
	}
	
}
