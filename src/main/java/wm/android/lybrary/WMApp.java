/*
 * Android creates the Application before any activity. The constructor therefore publishes the
 * static instance first, and onCreate then runs the library's setup in a fixed order, starting
 * with Util.
 */
package wm.android.lybrary;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.ImageLoader;

/**
 * Application base: keeps the running instance and starts the download service, the image loader,
 * the cache file names and the cache directory before any screen uses them.
 */
public class WMApp extends Application {
	public static WMApp wmApplication;

	public WMApp() {
		super();
		// Set in the constructor, so getApp works even before onCreate has run.
		wmApplication = this;
	}

	public static WMApp getApp() {
		return wmApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Util.init(this);
		IDGenerator.init(this);
		HTTPManager.initHTTPManager(this);
		ImageLoader.initialise("ImageLoader");
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline, and so does a network that is
		// still connecting.
		return info != null && info.isConnected();
	}
}
