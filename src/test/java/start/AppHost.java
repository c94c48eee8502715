package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import facebook.GraphServer;
import portal.PortalServer;
import weather.WeatherServer;
import wm.android.lybrary.network.HTPPThreadWorker;
import wm.android.lybrary.network.HTTPService;

/**
 * What Android and the world around the app give it, for the start and the tests: the
 * replacement servers on loopback, HTTPService created for the app's bindService, and the
 * device's place (Podgorica) from the network location provider and the geocoder (HostGeocoder,
 * which a test or the start takes in with @Config(shadows = AppHost.HostGeocoder.class)).
 */
public final class AppHost {
	private static PortalServer portal;
	private static WeatherServer weather;
	private static GraphServer graph;
	private static HTTPService httpService;
	private static int portalPort;

	private AppHost() {
	}

	/** Starts the replacements once for the JVM and points the app's settings at them. */
	public static synchronized void startServers() throws IOException {
		if (weather == null) {
			weather = WeatherServer.start(0);
			System.setProperty("mondo.weather", weather.url());
		}
		if (portal == null) {
			portal = PortalServer.start(portalPort);
			portalPort = Integer.parseInt(portal.url().replaceAll(".*:", ""));
			System.setProperty("mondo.portal", portal.url());
			System.setProperty("mondo.news", portal.url());
		}
		if (graph == null) {
			graph = GraphServer.start(0);
			System.setProperty("facebook.graph", graph.url());
			System.setProperty("facebook.api", graph.url());
		}
	}

	/** Gives the Graph replacement its stored posts back and ends every Facebook login there. */
	public static synchronized void resetGraph() throws IOException {
		graph.reset();
	}

	/** Takes the portal replacement down; the next startServers brings it back on its port. */
	public static synchronized void stopPortal() {
		portal.stop();
		portal = null;
	}

	/**
	 * As Android would, creates HTTPService and hands its binder to the app's bindService. The app's
	 * HTTPManager binds once for the JVM, so the service it got is the one kept.
	 */
	public static void createHttpService(Application app) {
		if (httpService == null) {
			httpService = Robolectric.buildService(HTTPService.class).create().get();
		}
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, HTTPService.class), httpService.onBind(new Intent(app, HTTPService.class)));
	}

	/** Whether a background task runs or a download waits in one of HTTPService's queues. */
	private static boolean backgroundBusy() throws Exception {
		if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
			return true;
		}
		Field workers = HTTPService.class.getDeclaredField("workers");
		workers.setAccessible(true);
		for (Object worker : ((Map<?, ?>) workers.get(httpService)).values()) {
			if (((HTPPThreadWorker) worker).inQueue() > 0) {
				return true;
			}
		}
		return false;
	}

	/** The platform's geocoder: it names the device's place. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.getDefault());
			address.setLocality("Podgorica");
			return Collections.singletonList(address);
		}
	}

	/**
	 * As Android's network provider does, gives the device's place to the location listeners;
	 * each listener's filter passes the first fix and drops the same place after it.
	 */
	private static void locate() {
		Application app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(42.44);
		fix.setLongitude(19.26);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/**
	 * Lets the app run until its main thread and its background work have had nothing to do for a
	 * while, so that downloads and background tasks have posted their answers.
	 */
	public static void settle() throws Exception {
		int quiet = 0;
		for (int i = 0; i < 300 && quiet < 5; i++) {
			locate();
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || backgroundBusy();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
