/*
 * Static helpers shared by the start and the tests, holding the servers and HTTPService once for
 * the JVM. startServers has to run before the app reads its settings, because it publishes each
 * server's address as system properties. settle is the wait used after every action: each round it
 * feeds a location fix and idles the main looper, and it ends after eight quiet rounds in a row.
 * browse and load follow a loopback address through its redirects and deliver where it ends to the
 * front activity or to a web view's client.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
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
import instagram.InstagramServer;
import portal.PortalServer;
import twitter.TwitterServer;
import weather.WeatherServer;
import wm.android.lybrary.network.HTPPThreadWorker;
import wm.android.lybrary.network.HTTPService;

/**
 * What Android and the world around the app give it, for the start and the tests: the
 * replacement servers on loopback, HTTPService created for the app's bindService, the device's
 * place (Podgorica) from the network location provider and the geocoder (HostGeocoder, which a
 * test or the start takes in with @Config(shadows = AppHost.HostGeocoder.class)), and the browser
 * and web view that load the replacements' login pages.
 */
public final class AppHost {
	/**
	 * Each server field stays null until started; startServers starts only the null ones.
	 */
	private static PortalServer portal;
	private static WeatherServer weather;
	private static GraphServer graph;
	private static TwitterServer twitter;
	private static InstagramServer instagram;
	private static HTTPService httpService;
	/**
	 * Starts at 0, so the first start takes any free port; afterwards it holds that port, so a
	 * restart after stopPortal comes back on it.
	 */
	private static int portalPort;

	private AppHost() {
	}

	/** Starts the replacements once for the JVM and points the app's settings at them. */
	public static synchronized void startServers() throws IOException {
		if (weather == null) {
			// Port 0 lets the server take any free port; its URL then carries the port it got.
			weather = WeatherServer.start(0);
			System.setProperty("mondo.weather", weather.url());
		}
		if (portal == null) {
			portal = PortalServer.start(portalPort);
			portalPort = Integer.parseInt(portal.url().replaceAll(".*:", ""));
			System.setProperty("mondo.portal", portal.url());
			// Portal and news addresses point to the same server.
			System.setProperty("mondo.news", portal.url());
		}
		if (graph == null) {
			graph = GraphServer.start(0);
			System.setProperty("facebook.graph", graph.url());
			System.setProperty("facebook.api", graph.url());
		}
		if (twitter == null) {
			twitter = TwitterServer.start(0);
			System.setProperty("twitter.api", twitter.url());
			// twitter4j gets the same server with its REST path already added.
			System.setProperty("twitter4j.restBaseURL", twitter.url() + "/1.1/");
		}
		if (instagram == null) {
			instagram = InstagramServer.start(0);
			System.setProperty("instagram.api", instagram.url());
		}
	}

	/** Gives the Graph replacement its stored posts back and ends every Facebook login there. */
	public static synchronized void resetGraph() throws IOException {
		graph.reset();
	}


	/** Gives the Twitter replacement its stored tweets back and forgets every token it gave. */
	public static synchronized void resetTwitter() throws IOException {
		twitter.reset();
	}

	/** Forgets every Instagram login. */
	public static synchronized void resetInstagram() throws IOException {
		instagram.reset();
	}

	/**
	 * The device's browser opening an ACTION_VIEW intent's address on this machine (the only
	 * network here): it loads the page and follows its redirects, and an address it is sent on to
	 * that the activity in front declares reaches it as a new intent, as the single-task
	 * ActivityIndexPage gets the Twitter login's callback. False for an intent not for the browser,
	 * such as one for a video player (with a MIME type).
	 */
	public static boolean browse(Activity front, Intent intent) throws IOException {
		Uri address = intent.getData();
		if (!Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getType() != null || address == null
				|| !"127.0.0.1".equals(address.getHost())) {
			return false;
		}
		// The intent carries the address where the redirects end, with CATEGORY_BROWSABLE added as
		// a browser's intent would have.
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(follow(address.toString())));
		callback.addCategory(Intent.CATEGORY_BROWSABLE);
		// The front activity gets the intent only if the callback resolves to its own class;
		// otherwise the page is still loaded and true is returned.
		ResolveInfo handler = front.getPackageManager().resolveActivity(callback, 0);
		if (handler != null && handler.activityInfo.name.equals(front.getClass().getName())) {
			InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(front, callback);
		}
		return true;
	}

	/**
	 * A web view loading its address on this machine: an address it is sent on to goes to its
	 * WebViewClient, as InstagramApp's login takes its callback. False for an address elsewhere.
	 */
	public static boolean load(WebView web) throws IOException {
		String address = shadowOf(web).getLastLoadedUrl();
		// A null address makes no request; an unchanged target means there was no redirect, so the
		// client is not called.
		String target = address == null ? null : follow(address);
		if (target != null && !target.equals(address)) {
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, target);
		}
		// The result depends only on the address being on loopback, whether or not a redirect was
		// followed.
		return address != null && "127.0.0.1".equals(Uri.parse(address).getHost());
	}

	/** Loads an address as a browser does, following redirects on this machine; answers where it ends. */
	private static String follow(String address) throws IOException {
		while (address.startsWith("http://127.0.0.1:")) {
			HttpURLConnection page = (HttpURLConnection) new URL(address).openConnection();
			// Redirects are followed here by hand, so each hop can be checked against the loopback
			// prefix.
			page.setInstanceFollowRedirects(false);
			// Any status from 300 to 399 divides to 3; a redirect without a Location header also
			// ends the loop.
			String next = page.getResponseCode() / 100 == 3 ? page.getHeaderField("Location") : null;
			page.disconnect();
			if (next == null) {
				return address;
			}
			address = next;
		}
		return address;
	}

	/** Takes the portal replacement down; the next startServers brings it back on its port. */
	public static synchronized void stopPortal() {
		portal.stop();
		// Clearing the field lets the next startServers start the portal again.
		portal = null;
	}

	/**
	 * As Android would, creates HTTPService and hands its binder to the app's bindService. The app's
	 * HTTPManager binds once for the JVM, so the service it got is the one kept.
	 */
	public static void createHttpService(Application app) {
		if (httpService == null) {
			// Built through Robolectric's create, so onCreate has run before onBind is called.
			httpService = Robolectric.buildService(HTTPService.class).create().get();
		}
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, HTTPService.class), httpService.onBind(new Intent(app, HTTPService.class)));
	}

	/** Whether a background task runs or a download waits in one of HTTPService's queues. */
	private static boolean backgroundBusy() throws Exception {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// More tasks submitted than completed means something is queued or running in AsyncTask's
		// shared pool.
		if (tasks.getTaskCount() > tasks.getCompletedTaskCount()) {
			return true;
		}
		// Reads HTTPService's private workers map by reflection; httpService must already exist,
		// so createHttpService has to have run first.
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
			// Every coordinate gets the same single answer, whatever maxResults asks for.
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
		// Sent on every settle round, so a listener registered partway through still gets a fix on
		// the next round.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/**
	 * Lets the app run until its main thread and its background work have had nothing to do for a
	 * while, so that downloads and background tasks have posted their answers.
	 */
	public static void settle() throws Exception {
		int quiet = 0;
		// At most 300 rounds of about 60 ms each, roughly 18 s; it ends sooner after 8 quiet
		// rounds in a row, about half a second.
		for (int i = 0; i < 300 && quiet < 8; i++) {
			locate();
			// Busy is sampled before idling, so a round that had work to run resets the count even
			// if idle then empties the queue.
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || backgroundBusy();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				// An interrupt ends the wait at once.
				return;
			}
		}
	}
}
