package wm.mondo.lybrary;

import start.AppHost;

/**
 * The app as Robolectric starts it for the tests and the start: HTTPService is made ready for the
 * bindService of MApp.onCreate, as Android would create it.
 */
public class TestMApp extends MApp {
	@Override
	public void onCreate() {
		AppHost.createHttpService(this);
		super.onCreate();
	}
}
