package wm.mondo.lybrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import start.AppHost;

/**
 * The app as Robolectric starts it for the tests and the start: HTTPService is made ready for the
 * bindService of MApp.onCreate, as Android would create it, and the connection is delivered at
 * once, since HTTPManager binds only once for the JVM.
 */
public class TestMApp extends MApp {
	@Override
	public void onCreate() {
		AppHost.createHttpService(this);
		super.onCreate();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
