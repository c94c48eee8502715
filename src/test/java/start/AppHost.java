package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;

import facebook.GraphServer;
import portal.PortalServer;
import wm.android.lybrary.network.HTPPThreadWorker;
import wm.android.lybrary.network.HTTPService;

/**
 * What Android and the world around the app give it, for the start and the tests: the
 * replacement servers on loopback, and HTTPService created for the app's bindService.
 */
public final class AppHost {
	private static PortalServer portal;
	private static GraphServer graph;
	private static HTTPService httpService;
	private static int portalPort;

	private AppHost() {
	}

	/** Starts the replacements once for the JVM and points the app's settings at them. */
	public static synchronized void startServers() throws IOException {
		if (portal == null) {
			portal = PortalServer.start(portalPort);
			portalPort = Integer.parseInt(portal.url().replaceAll(".*:", ""));
			System.setProperty("mondo.portal", portal.url());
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

	/**
	 * Lets the app run until its main thread and its background work have had nothing to do for a
	 * while, so that downloads and background tasks have posted their answers.
	 */
	public static void settle() throws Exception {
		int quiet = 0;
		for (int i = 0; i < 300 && quiet < 5; i++) {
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
