/*
 * Robolectric tests that log in to Instagram from the main screen's left menu and then check the
 * social list and the menu. Before each test, AppHost starts its servers and resets the Instagram
 * replacement, and then a new index page is opened. logIn taps the menu entry, has AppHost load
 * the web view of the dialog that opens, and returns that dialog. Every click goes through tap, so
 * AppHost.settle runs before any assertion reads a view.
 */
package wm.socialnetworkclub.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppHost;
import start.Screens;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.R;
import wm.socialnetworkclub.instagram.InstagramData;

/**
 * The social page's Instagram jobs, from the left menu of the main screen, against the Instagram
 * replacement; the login's web view loads its authorize page.
 */
@RunWith(RobolectricTestRunner.class)
public class InstagramTest {

	private ActivityIndexPage page;

	@Before
	public void setUp() throws Exception {
		AppHost.startServers();
		// Called again in errorAnswerShowsAFailure, after a login, where the next feed request is
		// then expected to get an error answer.
		AppHost.resetInstagram();
		page = Screens.openIndexPage();
	}

	private void tap(View view) throws Exception {
		view.performClick();
		AppHost.settle();
	}

	/** Logs in from the left menu in the login's web view; answers its dialog. */
	private Dialog logIn() throws Exception {
		tap(page.findViewById(R.id.left_menu_instagram));
		Dialog login = ShadowDialog.getLatestDialog();
		// The web view is taken as the first child of the dialog's content view, so this cast
		// fails if the login layout wraps it in another view; load must return true or the test
		// stops here.
		assertTrue(AppHost.load((WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0)));
		AppHost.settle();
		return login;
	}

	private ListView list() {
		return (ListView) page.findViewById(R.id.SocialNetworkFragmentListView);
	}

	@Test
	public void logInShowsTheFeed() throws Exception {
		assertFalse(logIn().isShowing());
		assertEquals(6, list().getAdapter().getCount());
		InstagramData.Data first = (InstagramData.Data) list().getAdapter().getItem(0);
		assertEquals("jelena.j", first.getUserName());
		assertEquals("Zalazak sunca na Kalemegdanu", first.getCaption());
		// A logged-in menu shows the bare label and a visible logout entry; logOutEndsTheLogin
		// checks the opposite of both.
		assertEquals("Instagram", ((TextView) page.findViewById(R.id.left_menu_instagram)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.left_menu_instagram_logout).getVisibility());
	}

	@Test
	public void logOutEndsTheLogin() throws Exception {
		logIn();
		tap(page.findViewById(R.id.left_menu_instagram_logout));
		assertEquals("Prijava na Instagram", ((TextView) page.findViewById(R.id.left_menu_instagram)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.left_menu_instagram_logout).getVisibility());
		assertFalse(page.getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).contains("instagram_access_token"));
	}

	@Test
	public void errorAnswerShowsAFailure() throws Exception {
		logIn();
		// The user is still logged in, so this tap asks for the feed again, and after the reset
		// that request gets an error answer.
		AppHost.resetInstagram();
		tap(page.findViewById(R.id.left_menu_instagram));
		assertEquals("Communication with service provider failed", ShadowToast.getTextOfLatestToast());
		// The adapter stays set but holds nothing, so the count is 0 rather than the list losing
		// its adapter.
		assertEquals(0, list().getAdapter().getCount());
	}
}
