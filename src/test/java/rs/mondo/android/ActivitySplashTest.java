/*
 * Robolectric tests of the splash screen's start-up against the host's servers. closeNotice builds
 * the splash, checks the notice dialog's title, presses its negative button and waits. Each test
 * then checks what followed: the index page and the parsed menu, an offline dialog leading to
 * wireless settings, or a connection-error toast when the portal is down, the download folder is
 * gone or the menu lacks its items. Tests that change a server or the folder restore it in
 * finally, so later tests find it as before.
 */
package rs.mondo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppHost;
import wm.android.lybrary.IOUtils;
import wm.android.lybrary.Util;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.PageManager;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

	@Before
	public void setUp() throws Exception {
		// startServers starts only servers that are not running, so calling it before each test
		// brings back a portal an earlier test stopped.
		AppHost.startServers();
	}

	private ActivitySplash closeNotice() throws Exception {
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Obavještenje", shadowOf(notice).getTitle().toString());
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Closing the notice lets the splash go on; settle waits for the menu download and
		// whatever it starts.
		AppHost.settle();
		return splash;
	}

	@Test
	public void zatvoriLoadsTheMenuAndOpensTheIndexPage() throws Exception {
		ActivitySplash splash = closeNotice();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ActivityIndexPage.class.getName(), next.getComponent().getClassName());
		assertEquals("/MobileApp/List/sport/new", PageManager.getPageManager().getMenuItem("Sport").newUrl);
		// the "M:tel vijesti" subitem of Mob&IT is added as an item of its own
		assertEquals("/MobileApp/List/mtel-vijesti/selected", PageManager.getPageManager().getMenuItem("M:tel vijesti").selectedUrl);
		assertEquals(true, splash.isFinishing());
	}

	@Test
	public void offlineLeadsToWirelessSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to the splash.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivitySplash splash = closeNotice();
		AlertDialog offline = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Proverite konekciju", shadowOf(offline).getTitle().toString());
		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		assertEquals(true, splash.isFinishing());
	}

	@Test
	public void serverDownShowsConnectionError() throws Exception {
		// With the portal down, the splash must stay open and only show the toast.
		AppHost.stopPortal();
		try {
			ActivitySplash splash = closeNotice();
			assertEquals("Greška u konekciji.", ShadowToast.getTextOfLatestToast());
			assertEquals(false, splash.isFinishing());
		} finally {
			// Brings the portal back on the same port, since AppHost keeps portalPort after
			// stopPortal.
			AppHost.startServers();
		}
	}

	@Test
	public void clearedCacheShowsConnectionError() throws Exception {
		// the system's "Clear cache" takes the downloads' folder with it
		File downloads = Util.getUtil().getCasheDir();
		IOUtils.delete(downloads);
		// The folder is recreated in finally so the next test can download into it.
		try {
			ActivitySplash splash = closeNotice();
			assertEquals("Greška u konekciji.", ShadowToast.getTextOfLatestToast());
			assertEquals(false, splash.isFinishing());
		} finally {
			downloads.mkdirs();
		}
	}

	@Test
	public void aMenuWithoutItsItemsShowsConnectionError() throws Exception {
		int port = Integer.parseInt(System.getProperty("mondo.portal").replaceAll(".*:", ""));
		AppHost.stopPortal();
		// Binding the same port means the app, which reads the portal address from the property,
		// reaches this server unchanged.
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		portal.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Every path gets the same one-item menu, whatever was asked for.
				byte[] menu = "<menu><item title=\"Naslovna\" selectedUrl=\"\" mostPopularUrl=\"\" newUrl=\"\"/></menu>".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, menu.length);
				exchange.getResponseBody().write(menu);
				exchange.close();
			}
		});
		portal.start();
		try {
			ActivitySplash splash = closeNotice();
			assertEquals("Greška u konekciji.", ShadowToast.getTextOfLatestToast());
			assertEquals(false, splash.isFinishing());
		} finally {
			// This server must release the port before startServers can bind the portal there
			// again.
			portal.stop(0);
			AppHost.startServers();
		}
	}
}
