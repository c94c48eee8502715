/*
 * Keeps the given context and asks the ConnectivityManager afresh on each call. The answer is true
 * only when an active network exists and is connected, not while it is still connecting.
 */
package wm.mondo.lybrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkUtil {
	private final Context context;

	public NetworkUtil(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
