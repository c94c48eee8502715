/*
 * Runs the social page's Facebook actions through the main screen: login from the left menu, the
 * news feed and own wall, like, comment, share, opening links, logout, and the failure paths.
 * setUp starts the servers, resets the graph, clears the session and opens a fresh main screen.
 * logIn completes the login activity that the session starts for a result and passes that result
 * back to the main screen. Each tap is followed by AppHost.settle, and later checks read posts
 * from the list's adapter rather than from its rows.
 */
package wm.socialnetworkclub.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.LoginActivity;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppHost;
import start.Screens;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.PageRequestSocialNetworkClub;
import wm.socialnetworkclub.model.FacebookData;

/**
 * The social page's Facebook jobs, from the left menu of the main screen, against the Graph
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/**
	 * The main activity of each test, replaced in every setUp.
	 */
	private ActivityIndexPage page;

	@Before
	public void setUp() throws Exception {
		AppHost.startServers();
		AppHost.resetGraph();
		Session.setActiveSession(null);
		page = Screens.openIndexPage();
	}

	private void tap(View view) throws Exception {
		view.performClick();
		AppHost.settle();
	}

	/** Logs in from the left menu in the login activity that the session starts for a result. */
	private void logIn() throws Exception {
		tap(page.findViewById(R.id.left_menu_facebook));
		ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
		Activity form = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		((TextView) form.findViewById(R.id.com_facebook_email)).setText("marko@example.com");
		((TextView) form.findViewById(R.id.com_facebook_password)).setText("mondo2014");
		tap(form.findViewById(R.id.com_facebook_login_button));
		shadowOf(page).callOnActivityResult(login.requestCode, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		AppHost.settle();
	}

	private ListView list() {
		return (ListView) page.findViewById(R.id.SocialNetworkFragmentListView);
	}

	private FacebookData post(int position) {
		// Reads the adapter's item, so the check does not depend on which rows are drawn.
		return (FacebookData) list().getAdapter().getItem(position);
	}

	private View firstRow(int id) {
		// Child 0 is the first visible row, which is post 0 only while the list is not scrolled.
		return list().getChildAt(0).findViewById(id);
	}

	/**
	 * Depth-first search for the first TextView whose text matches exactly; returns null when none
	 * matches.
	 */
	private static View byText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = byText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void logInShowsTheNewsFeed() throws Exception {
		logIn();
		assertEquals("You are logged in to Facebook", ShadowToast.getTextOfLatestToast());
		// The feed shows ten posts after login, and the menu row keeps the Facebook label with
		// logout visible.
		assertEquals(10, list().getAdapter().getCount());
		assertEquals("Jelena Jović", post(0).getFrom().getName());
		assertEquals("Pogledajte ovo!", post(0).getMessage());
		assertEquals("Facebook", ((TextView) page.findViewById(R.id.left_menu_facebook)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.left_menu_facebook_logout).getVisibility());
	}

	@Test
	public void logOutEndsTheLogin() throws Exception {
		logIn();
		tap(page.findViewById(R.id.left_menu_facebook_logout));
		assertEquals("Facebook nalog je uklonjen", ShadowToast.getTextOfLatestToast());
		assertTrue(Session.getActiveSession().isClosed());
		assertEquals("Prijava na Facebook", ((TextView) page.findViewById(R.id.left_menu_facebook)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.left_menu_facebook_logout).getVisibility());
		// Logout removes the list's adapter as well as closing the session.
		assertNull(list().getAdapter());
	}

	@Test
	public void myWallLoadsItsNextPageAtItsEnd() throws Exception {
		logIn();
		tap(page.findViewById(R.id.button_my_wall));
		// The wall starts with twenty posts; drawing the last row twice adds one more page of
		// three, not two.
		assertEquals(20, list().getAdapter().getCount());
		assertEquals("Srećan rođendan, Marko!", post(0).getMessage());
		Screens.drawLastRowTwice(list());
		assertEquals(23, list().getAdapter().getCount());
		assertEquals("Planiram put u Novi Sad.", post(22).getMessage());
	}

	@Test
	public void likeIsCountedInTheFeedShownNext() throws Exception {
		logIn();
		tap(firstRow(R.id.RelativeLayoutLike));
		assertEquals("Lajkovali ste post!", ShadowToast.getTextOfLatestToast());
		tap(page.findViewById(R.id.left_menu_facebook));
		// Tapping the Facebook row again reloads the feed, which now counts two likes on the first
		// post.
		assertEquals(2, post(0).getLikes().getCount());
	}

	@Test
	public void commentIsSentAndCounted() throws Exception {
		logIn();
		tap(firstRow(R.id.RelativeLayoutComment));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.write_comment)).setText("Odlično!");
		tap(dialog.findViewById(R.id.buttonPostComment));
		assertEquals("Komentar uspešno poslat!", ShadowToast.getTextOfLatestToast());
		// A sent comment closes the dialog and raises the first post's comments from one to two.
		assertFalse(dialog.isShowing());
		tap(page.findViewById(R.id.left_menu_facebook));
		assertEquals(2, post(0).getComments().getCommentsData().size());
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		logIn();
		tap(firstRow(R.id.RelativeLayoutComment));
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog.findViewById(R.id.buttonPostComment));
		assertEquals("Popunite komentar polje!", ShadowToast.getTextOfLatestToast());
		// An empty comment keeps the dialog open and leaves the comment count at one.
		assertTrue(dialog.isShowing());
		tap(page.findViewById(R.id.left_menu_facebook));
		assertEquals(1, post(0).getComments().getCommentsData().size());
	}

	@Test
	public void sharedPostIsOnMyWall() throws Exception {
		logIn();
		tap(firstRow(R.id.RelativeLayoutShare));
		// The share dialog's publish button is found by its visible text in the dialog's decor
		// view.
		tap(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Objavi"));
		assertEquals("Podelili ste post", ShadowToast.getTextOfLatestToast());
		tap(page.findViewById(R.id.button_my_wall));
		assertEquals("Marko Marković", post(0).getFrom().getName());
		assertEquals("https://www.example.com/vesti/novi-most", post(0).getLink());
	}

	@Test
	public void linkOpensInTheWebPage() throws Exception {
		logIn();
		tap(firstRow(R.id.relativeLayout_shared_story));
		WebView web = (WebView) page.findViewById(R.id.web_page);
		assertEquals("https://www.example.com/vesti/novi-most", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pictureWithoutALinkOpensNoLink() throws Exception {
		logIn();
		// The first post (a link) scrolls off, and its row comes back for the third, a photo.
		list().scrollListBy(list().getChildAt(0).getHeight() + 1);
		// Adapter position 2 maps to child index 2 minus the first visible position.
		View photo = list().getChildAt(2 - list().getFirstVisiblePosition());
		assertEquals("Zalazak sunca nad Dunavom.", ((TextView) photo.findViewById(R.id.fb_message)).getText().toString());
		tap(photo.findViewById(R.id.relativeLayout_shared_story));
		// No web page view is created for a photo post.
		assertNull(page.findViewById(R.id.web_page));
	}

	@Test
	public void storyPageComesBackWhenItsScreenIsRecreated() throws Exception {
		// The story page restores its Facebook session from the saved state, which holds none.
		Screens.firstStoryRow(Screens.shownList(Screens.page(page).getView())).performClick();
		Screens.settle();
		String title = ((TextView) page.findViewById(R.id.titleStory)).getText().toString();
		// The recreated screen must show the same story title.
		ActivityIndexPage again = Screens.recreate(page);
		assertEquals(title, ((TextView) again.findViewById(R.id.titleStory)).getText().toString());
	}

	@Test
	public void feedWhileLoggedOutIsRefused() throws Exception {
		// The feed is requested directly with no session, bypassing the menu.
		PageManager.getPageManager().requestPage(new PageRequestSocialNetworkClub(Constants.FACEBOOK));
		AppHost.settle();
		assertEquals("You are not logged in!", ShadowToast.getTextOfLatestToast());
		assertNull(list().getAdapter());
	}

	@Test
	public void serverErrorShowsAFailure() throws Exception {
		logIn();
		// Resetting the graph after login makes the next like request fail, which the page reports
		// with a failure toast.
		AppHost.resetGraph();
		tap(firstRow(R.id.RelativeLayoutLike));
		assertEquals("Operacija neuspešna", ShadowToast.getTextOfLatestToast());
	}
}
