/*
 * Robolectric tests that log in to Twitter from the main screen's left menu, then use the timeline
 * rows' buttons and the post dialog, and check toasts, the list's adapter and the menu. logIn taps
 * the menu entry, takes the intent the app started and hands it to AppHost.browse together with
 * the page. Most tests act, tap the Twitter menu entry again to load the timeline anew, and read
 * the tweet at position 0 or 1 to see the effect. FIRST is the first tweet's text before any
 * change, and the expected texts of retweets, shares and replies are built from it.
 */
package wm.socialnetworkclub.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppHost;
import start.Screens;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.PageRequestSocialNetworkClub;
import wm.socialnetworkclub.model.TwitterData;

/**
 * The social page's Twitter jobs, from the left menu of the main screen, against the Twitter
 * replacement; the browser loads the authorize page that the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	private static final String FIRST = "Novi most preko Save otvoren za saobraćaj. Konačno!";
	/**
	 * Toast expected whenever the service answers with an error, in errorAnswerShowsAFailure and
	 * actionThatTwitterRefusesShowsAFailure.
	 */
	private static final String FAILED = "Communication with service provider failed";

	private ActivityIndexPage page;

	@Before
	public void setUp() throws Exception {
		AppHost.startServers();
		AppHost.resetTwitter();
		page = Screens.openIndexPage();
	}

	private void tap(View view) throws Exception {
		view.performClick();
		AppHost.settle();
	}

	/** Logs in from the left menu; the authorize page's callback comes back as a new intent. */
	private void logIn() throws Exception {
		tap(page.findViewById(R.id.left_menu_twitter));
		// getNextStartedActivity removes the intent from Robolectric's queue, so a later call, as
		// in shareGoesToTwitterOrToOtherApps, gets the activity started after it; browse must
		// return true or the test stops here.
		assertTrue(AppHost.browse(page, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
		AppHost.settle();
	}

	private ListView list() {
		return (ListView) page.findViewById(R.id.SocialNetworkFragmentListView);
	}

	private TwitterData tweet(int position) {
		return (TwitterData) list().getAdapter().getItem(position);
	}

	private View firstRow(int id) {
		// The first row that has been laid out, which is the first tweet only while the list shows
		// its top.
		return list().getChildAt(0).findViewById(id);
	}

	private View inDialog(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** Writes the text in the post dialog shown and taps Tweet. */
	private Dialog post(String text) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null leaves the text the dialog opened with, which the share tests send unchanged.
		if (text != null) {
			((TextView) dialog.findViewById(R.id.tw_et_post_line)).setText(text);
		}
		tap(dialog.findViewById(R.id.tw_bttn_tweet));
		return dialog;
	}

	@Test
	public void logInShowsTheTimeline() throws Exception {
		logIn();
		assertEquals("Ulogovani ste", ShadowToast.getTextOfLatestToast());
		assertEquals(20, list().getAdapter().getCount());
		assertEquals(FIRST, tweet(0).getText());
		assertEquals("jelenaj", tweet(0).getUser().getScreenName());
		assertEquals("Twitter", ((TextView) page.findViewById(R.id.left_menu_twitter)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.left_menu_twitter_logout).getVisibility());
	}

	@Test
	public void timelineLoadsItsNextPageAtItsEnd() throws Exception {
		logIn();
		// The first page holds 20 tweets; drawing the last row twice loads the next one, giving 20
		// + 5 = 25 items, so position 24 is the last tweet of the second page.
		Screens.drawLastRowTwice(list());
		assertEquals(25, list().getAdapter().getCount());
		assertEquals("Dobro jutro svima!", tweet(24).getText());
	}

	@Test
	public void retweetShowsInTheTimeline() throws Exception {
		logIn();
		tap(firstRow(R.id.img_rt));
		tap(inDialog(R.id.button_rt_choise_rt));
		assertEquals("RT", ShadowToast.getTextOfLatestToast());
		tap(page.findViewById(R.id.left_menu_twitter));
		// After the reload, the retweet is on top, posted by the logged-in account, with "RT @",
		// the author and a colon before the text; the original moves to position 1.
		assertEquals("RT @jelenaj: " + FIRST, tweet(0).getText());
		assertEquals("markom", tweet(0).getUser().getScreenName());
		// The retweeted flag and the retweet count are compared as strings, while getFavoriteCount
		// in favouriteIsCounted is compared as an int.
		assertEquals("true", tweet(1).getIsRetweeted());
		assertEquals("2", tweet(1).getRetweetCount());
	}

	@Test
	public void retweetWithCommentIsPosted() throws Exception {
		logIn();
		tap(firstRow(R.id.img_rt));
		tap(inDialog(R.id.button_rt_choise_rt_with_comment));
		// Retweet with comment opens the post dialog holding "RT " and the text, without the
		// author's name that a plain retweet adds.
		assertEquals("RT " + FIRST, ((TextView) inDialog(R.id.tw_et_post_line)).getText().toString());
		post("Odlična vest! RT " + FIRST);
		assertEquals("POST", ShadowToast.getTextOfLatestToast());
		tap(page.findViewById(R.id.left_menu_twitter));
		assertEquals("Odlična vest! RT " + FIRST, tweet(0).getText());
	}

	@Test
	public void favouriteIsCounted() throws Exception {
		logIn();
		tap(firstRow(R.id.tw_favorite_btn));
		assertEquals("FAVORITE", ShadowToast.getTextOfLatestToast());
		tap(page.findViewById(R.id.left_menu_twitter));
		assertEquals("true", tweet(0).getIsFavorited());
		assertEquals(2, tweet(0).getFavoriteCount());
		// The icon is checked by the drawable resource it was created from, so the reloaded first
		// row must show fav_active.
		assertEquals(R.drawable.fav_active, shadowOf(((ImageView) firstRow(R.id.tw_favorite_btn)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void replyIsPosted() throws Exception {
		logIn();
		tap(firstRow(R.id.img_post));
		assertEquals("@jelenaj", ((TextView) inDialog(R.id.tw_et_post_line)).getText().toString());
		post("@jelenaj Jedva čekam da ga pređem!");
		assertEquals("REPLY", ShadowToast.getTextOfLatestToast());
		tap(page.findViewById(R.id.left_menu_twitter));
		assertEquals("@jelenaj Jedva čekam da ga pređem!", tweet(0).getText());
	}

	@Test
	public void shareGoesToTwitterOrToOtherApps() throws Exception {
		logIn();
		tap(firstRow(R.id.img_share));
		tap(inDialog(R.id.button_share_choice_oher));
		// Sharing to other apps starts a system chooser, and the text to share is in the intent
		// the chooser carries under EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("SHARE " + FIRST, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		tap(firstRow(R.id.img_share));
		tap(inDialog(R.id.button_share_choice_share));
		// Sharing to Twitter opens the post dialog already holding "SHARE " and the text;
		// post(null) sends it as it is.
		post(null);
		assertEquals("POST", ShadowToast.getTextOfLatestToast());
		tap(page.findViewById(R.id.left_menu_twitter));
		assertEquals("SHARE " + FIRST, tweet(0).getText());
	}

	@Test
	public void logOutEndsTheLogin() throws Exception {
		logIn();
		tap(page.findViewById(R.id.left_menu_twitter_logout));
		assertEquals("Logged out from twitter", ShadowToast.getTextOfLatestToast());
		assertEquals("Prijava na Twitter", ((TextView) page.findViewById(R.id.left_menu_twitter)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.left_menu_twitter_logout).getVisibility());
		// Logout leaves the list with no adapter at all, unlike an error answer, which leaves an
		// empty one.
		assertNull(list().getAdapter());
	}

	@Test
	public void timelineWhileLoggedOutIsRefused() throws Exception {
		// Asks PageManager for the Twitter page directly, without a login, so there is no tap, and
		// settle is called here instead.
		PageManager.getPageManager().requestPage(new PageRequestSocialNetworkClub(Constants.TWITTER));
		AppHost.settle();
		assertEquals("You are not logged in!", ShadowToast.getTextOfLatestToast());
		assertNull(list().getAdapter());
	}

	@Test
	public void replyOverAHundredFortyCharactersIsNotSent() throws Exception {
		logIn();
		tap(firstRow(R.id.img_post));
		// %132s pads "!" with spaces to 132 characters, and the "@" prefix with the screen name
		// and a space adds 9, so the reply has 141 characters: one over 140, which the counter
		// shows as -1, and the dialog stays open.
		Dialog dialog = post(String.format("@jelenaj %132s", "!"));
		assertTrue(dialog.isShowing());
		assertEquals("-1", ((TextView) dialog.findViewById(R.id.tw_word_counter)).getText().toString());
		tap(page.findViewById(R.id.left_menu_twitter));
		assertEquals(FIRST, tweet(0).getText());
	}

	@Test
	public void errorAnswerShowsAFailure() throws Exception {
		logIn();
		// Resetting the replacement after the login makes the next timeline request get an error
		// answer.
		AppHost.resetTwitter();
		tap(page.findViewById(R.id.left_menu_twitter));
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void actionThatTwitterRefusesShowsAFailure() throws Exception {
		logIn();
		tap(firstRow(R.id.tw_favorite_btn));
		// A second favourite of the same tweet is refused; each loop below likewise repeats a
		// whole action, so its second run is the duplicate, and the toast checked is the one from
		// that run.
		tap(firstRow(R.id.tw_favorite_btn));
		assertEquals("favourite again", FAILED, ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 2; i++) {
			tap(firstRow(R.id.img_rt));
			tap(inDialog(R.id.button_rt_choise_rt));
		}
		assertEquals("retweet again", FAILED, ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 2; i++) {
			tap(firstRow(R.id.img_post));
			post("@jelenaj Jedva čekam!");
		}
		assertEquals("the same reply again", FAILED, ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 2; i++) {
			tap(firstRow(R.id.img_share));
			tap(inDialog(R.id.button_share_choice_share));
			post(null);
		}
		assertEquals("the same share again", FAILED, ShadowToast.getTextOfLatestToast());
	}
}
