/*
 * Prepares each test's application before MApp.onCreate: AppHost creates the HTTPService that
 * onCreate binds to, Util's static instance is cleared by reflection, and the main looper is idled
 * afterwards.
 */
package wm.mondo.lybrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import start.AppHost;
import wm.android.lybrary.Util;

/**
 * The app as Robolectric starts it for the tests and the start: HTTPService is made ready for the
 * bindService of MApp.onCreate, as Android would create it, and the connection is delivered at
 * once, since HTTPManager binds only once for the JVM. Util, which a process sets up once, is set
 * up again for each test's app, so that it reads that app's screen density.
 */
public class TestMApp extends MApp {
	@Override
	public void onCreate() {
		AppHost.createHttpService(this);
		try {
			Field util = Util.class.getDeclaredField("instance");
			util.setAccessible(true);
			util.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
		// Runs what onCreate posted before any test code sees the app.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
