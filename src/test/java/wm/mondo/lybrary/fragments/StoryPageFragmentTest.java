/*
 * Covers the story pager: the first story of the home page, the elements a story builds, swipe and
 * bottom-bar navigation, portal links, the gallery, video, polls, share, font size, comments, the
 * Facebook like, and recovery after a failed download. setUp starts the test servers, resets the
 * graph state, clears the Facebook session and opens a fresh main screen, in that order, so that
 * every test starts logged out. openStory taps the first story row and then moves the pager, so
 * the section's four stories are reached by position 0 to 3. page() picks the pager child laid out
 * at the current item's offset, and element() counts the children of one type inside that page's
 * pageLinearLayout.
 */
package wm.mondo.lybrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.huewu.lib.view.PZSImageGalleryView;

import start.AppHost;
import start.Screens;
import wm.android.lybrary.Util;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.ItemStoryShort;
import wm.mondo.lybrary.datamodel.PageRequestCommentAddOrReplay;
import wm.mondo.lybrary.datamodel.PageRequestComments;
import wm.mondo.lybrary.widgets.StoryEntrefilet;
import wm.mondo.lybrary.widgets.StoryImage;
import wm.mondo.lybrary.widgets.StoryImageGallery;
import wm.mondo.lybrary.widgets.StoryLoayoutContainer;
import wm.mondo.lybrary.widgets.StoryPool;
import wm.mondo.lybrary.widgets.StoryVideo;

@RunWith(RobolectricTestRunner.class)
public class StoryPageFragmentTest {
	/**
	 * Replaced in every setUp, so no screen carries over between tests.
	 */
	private ActivityIndexPage main;

	@Before
	public void setUp() throws Exception {
		AppHost.startServers();
		AppHost.resetGraph();
		// With no active session the like test meets the logged-out path first.
		Session.setActiveSession(null);
		main = Screens.openIndexPage();
	}

	/**
	 * Opens the home page's first story, whose section's stories (Zabava: 3001 to 3004) come with
	 * it, and swipes to the given one of them.
	 */
	private void openStory(int position) throws Exception {
		// Taps the first story row of the list that the home page is showing.
		Screens.firstStoryRow(Screens.shownList(Screens.page(main).getView())).performClick();
		Screens.settle();
		pager().setCurrentItem(position);
		Screens.settle();
	}

	private ViewPager pager() {
		return (ViewPager) main.findViewById(R.id.story_pager);
	}

	/** The page of the pager's current story. */
	private StoryLoayoutContainer page() {
		ViewPager pager = pager();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// ViewPager places page i at a left edge of i * (width + pageMargin), and its children
			// are not kept in page order; with width 480 and margin 0, item 2 is the child whose
			// left edge is 960.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) {
				return (StoryLoayoutContainer) pager.getChildAt(i);
			}
		}
		// Reached when the current page has not been laid out yet, for example when no settle
		// follows a page change.
		throw new AssertionError("no current page");
	}

	private <T extends View> T element(Class<T> type, int n) {
		ViewGroup elements = (ViewGroup) page().findViewById(R.id.pageLinearLayout);
		for (int i = 0; i < elements.getChildCount(); i++) {
			// n is only decremented for views of the wanted type, because && stops short
			// otherwise; so n = 1 returns the second WebView and skips any other views between
			// them.
			if (type.isInstance(elements.getChildAt(i)) && n-- == 0) {
				return type.cast(elements.getChildAt(i));
			}
		}
		// Only direct children of pageLinearLayout are searched, so a WebView nested inside an
		// entrefilet is never returned as a WebView element.
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String html(WebView view) {
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	/** Taps an item of the story's overflow menu. */
	private void menu(String item) throws Exception {
		main.getSupportActionBar().getCustomView().findViewById(R.id.menu_button).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) popup.findViewById(R.id.overflow_layout)).findViewWithTag(item).performClick();
		Screens.settle();
	}

	@Test
	public void storyShowsItsHeaderAndEachElement() throws Exception {
		openStory(0);
		StoryLoayoutContainer page = page();
		assertEquals("Podgorica: novogodišnji koncert na Trgu nezavisnosti", text(page, R.id.titleStory));
		assertEquals("Ana Petrović, Marko Jovanović", text(page, R.id.autori));
		assertTrue(text(page, R.id.textViewLeadStory).startsWith("Grad je najavio besplatan koncert"));
		assertEquals("12", text(page, R.id.numberOfCommentsBottom));
		assertTrue(text(page, R.id.dateStory).length() > 0);
		ViewGroup elements = (ViewGroup) page.findViewById(R.id.pageLinearLayout);
		// Story 0 builds exactly these seven elements in this order; the count check below rules
		// out any extra ones.
		Class<?>[] types = { WebView.class, StoryImage.class, WebView.class, StoryImageGallery.class, StoryVideo.class, StoryPool.class,
				StoryEntrefilet.class };
		assertEquals(types.length, elements.getChildCount());
		for (int i = 0; i < types.length; i++) {
			assertTrue(types[i].isInstance(elements.getChildAt(i)));
		}
		assertTrue(html(element(WebView.class, 0)).contains("Bina će biti postavljena ispred Skupštine grada"));
		assertEquals("Foto: Redakcija", text(element(StoryImage.class, 0), R.id.image_description));
		assertEquals("Video: Redakcija", text(element(StoryVideo.class, 0), R.id.video_description));
		assertEquals("Hoćete li doći na \"novogodišnji\" koncert?", text(element(StoryPool.class, 0), R.id.poll_pitanje));
		assertTrue(html((WebView) element(StoryEntrefilet.class, 0).findViewById(R.id.entrefilet_tekst)).contains("Festival smijeha"));
	}

	@Test
	public void swipeAndTheBottomBarOpenTheSectionsOtherStories() throws Exception {
		openStory(0);
		pager().setCurrentItem(1);
		Screens.settle();
		assertEquals("Premijera domaćeg filma rasprodata za sat", text(page(), R.id.titleStory));
		main.findViewById(R.id.storyShowBottomToolBar).performClick();
		Screens.settle();
		AdapterView<?> bar = (AdapterView<?>) main.findViewById(R.id.listViewStories);
		// Position 3 of the bottom bar is the section's fourth story.
		assertEquals("Festival smijeha vraća se u Kotor", ((ItemStoryShort) bar.getItemAtPosition(3)).title);
		bar.performItemClick(bar.getAdapter().getView(3, null, bar), 3, 3);
		Screens.settle();
		assertEquals("Festival smijeha vraća se u Kotor", text(page(), R.id.titleStory));
	}

	@Test
	public void aPortalLinkOpensItsStory() throws Exception {
		openStory(0);
		WebView box = (WebView) element(StoryEntrefilet.class, 0).findViewById(R.id.entrefilet_tekst);
		// The greedy leading .* in dotall mode makes the capture the last href value in the box's
		// HTML, not the first.
		String link = html(box).replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
		assertTrue(link, link.startsWith(Constants.MONDO_URL));
		// The client is called directly; true means the app took over the link rather than letting
		// the WebView load it.
		assertTrue(shadowOf(box).getWebViewClient().shouldOverrideUrlLoading(box, link));
		Screens.settle();
		assertEquals("Festival smijeha vraća se u Kotor", text(page(), R.id.titleStory));
	}

	@Test
	public void galleryOpensAndPagesThroughItsImages() throws Exception {
		openStory(0);
		element(StoryImageGallery.class, 0).findViewById(R.id.gallery_imageView).performClick();
		Screens.settle();
		assertTrue(Screens.page(main) instanceof MondoGalleryFragment);
		ViewPager gallery = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(3, gallery.getAdapter().getCount());
		gallery.setCurrentItem(2);
		Screens.settle();
		List<String> captions = new ArrayList<String>();
		// ViewPager keeps the neighbouring pages as children, so captions are gathered from all of
		// them and checked with contains.
		for (int i = 0; i < gallery.getChildCount(); i++) {
			captions.add(String.valueOf(((TextView) ((PZSImageGalleryView) gallery.getChildAt(i).findViewById(R.id.gallery)).getHeader()).getText()));
		}
		assertTrue(captions.toString(), captions.contains("Treća fotografija: vatromet"));
	}

	@Test
	public void videoTapStartsThePlayer() throws Exception {
		openStory(0);
		element(StoryVideo.class, 0).findViewById(R.id.video_view).performClick();
		// A YouTube video opens an ACTION_VIEW intent for its watch address.
		Intent youtube = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, youtube.getAction());
		assertEquals("https://www.youtube.com/watch?v=portal0001", youtube.getDataString());
		// Story 3 holds a file video instead, which is started with the video/mp4 type and an
		// address built from BASE_STORY_URL.
		pager().setCurrentItem(3);
		Screens.settle();
		element(StoryVideo.class, 0).findViewById(R.id.video_view).performClick();
		Intent mp4 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("video/mp4", mp4.getType());
		assertEquals(Constants.BASE_STORY_URL + "/MobileApp/Media/festival.mp4", mp4.getDataString());
	}

	@Test
	public void aVoteShowsTheCountedResultsAndCannotBeRepeated() throws Exception {
		openStory(0);
		StoryPool poll = element(StoryPool.class, 0);
		((RadioButton) poll.findViewById(0)).setChecked(true);
		poll.findViewById(R.id.poll_glasaj).performClick();
		Screens.settle();
		ViewGroup results = (ViewGroup) poll.findViewById(R.id.progress_poll_result);
		assertEquals("Da", ((TextView) results.getChildAt(0)).getText().toString());
		// The total is parsed by stripping the label prefix; a changed label would make parseInt
		// throw.
		int votes = Integer.parseInt(text(poll, R.id.poll_result_ukupno_glasova).replace("Ukupno glasova: ", ""));
		// The results keep four children per answer, with the label first and the count last, so
		// child 3 is the first answer's count; it equals the total, so every counted vote is on
		// the first answer.
		assertEquals("(" + votes + ")", ((TextView) results.getChildAt(3)).getText().toString());
		assertFalse(poll.findViewById(R.id.poll_dugmici).isShown());

		// Going back and reopening builds a new page, which must still hide the vote button and
		// show the same count, so the vote is remembered across pages.
		main.onBackPressed();
		Screens.settle();
		openStory(0);
		poll = element(StoryPool.class, 0);
		assertFalse(poll.findViewById(R.id.poll_glasaj).isShown());
		results = (ViewGroup) poll.findViewById(R.id.progress_poll_result);
		assertEquals("(" + votes + ")", ((TextView) results.getChildAt(3)).getText().toString());
	}

	@Test
	public void eachQuestionTypeTakesItsAnswer() throws Exception {
		openStory(3);
		StoryPool boxes = element(StoryPool.class, 0);
		((CheckBox) boxes.findViewById(0)).setChecked(true);
		((CheckBox) boxes.findViewById(2)).setChecked(true);
		boxes.findViewById(R.id.poll_glasaj).performClick();
		Screens.settle();
		ViewGroup results = (ViewGroup) boxes.findViewById(R.id.progress_poll_result);
		// With four children per answer, child 8 is the third answer's label and child 7 the
		// second answer's count, which stays at zero because that answer was left unchecked.
		assertEquals("Festivale humora", ((TextView) results.getChildAt(8)).getText().toString());
		assertEquals("(0)", ((TextView) results.getChildAt(7)).getText().toString());

		pager().setCurrentItem(2);
		Screens.settle();
		// Story 2 has two free-text polls; each takes its text in child 2 of story_polllayout and
		// shows it back as the first result label.
		for (int i = 0; i < 2; i++) {
			StoryPool text = element(StoryPool.class, i);
			((EditText) ((ViewGroup) text.findViewById(R.id.story_polllayout)).getChildAt(2)).setText("Kotor " + i);
			text.findViewById(R.id.poll_glasaj).performClick();
			Screens.settle();
			results = (ViewGroup) text.findViewById(R.id.progress_poll_result);
			assertEquals("Kotor " + i, ((TextView) results.getChildAt(0)).getText().toString());
		}
	}

	@Test
	public void shareSendsTheTitleAndTheStorysAddress() throws Exception {
		openStory(0);
		menu("Podeli");
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The text is compared in full, including the two spaces before the dash.
		assertEquals("Mondo: Podgorica: novogodišnji koncert na Trgu nezavisnosti  - " + Constants.BASE_STORY_URL
				+ "/a3001/Zabava/Novogodisnji-koncert.html", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fontSizeIsAppliedAndKeptForLaterStories() throws Exception {
		openStory(0);
		float base = page().titleStory.getTextSize();
		menu("Font");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.fontSeekBar)).setProgress(8);
		// The new size is applied once the dialog's positive button is clicked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		float bigger = page().titleStory.getTextSize();
		// At the default density of 1 the offset of 3 dip comes to 3 pixels added to the title.
		assertEquals(base + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, main.getResources().getDisplayMetrics()), bigger, 0.01);
		// The stored story font setting becomes 3 after progress 8.
		assertEquals(3f, MondoUtil.getStoryFontSize(0), 0);

		main.onBackPressed();
		Screens.settle();
		// A story opened later starts at the bigger size, so the setting is kept rather than being
		// tied to the first page.
		openStory(2);
		assertEquals(bigger, page().titleStory.getTextSize(), 0.01);
	}

	@Test
	public void commentItemsRequestTheCommentPages() throws Exception {
		openStory(0);
		menu("Pogledaj komentare");
		// Only the type of the request each menu item issues is checked, not the page that
		// follows.
		assertTrue(Screens.lastRequest() instanceof PageRequestComments);
		menu("Dodaj komentar");
		assertTrue(Screens.lastRequest() instanceof PageRequestCommentAddOrReplay);
	}

	@Test
	public void likeButtonLikesTheStoryOnFacebookAndRaisesItsCount() throws Exception {
		openStory(0);
		assertEquals("0", text(page(), R.id.numberOfLikesBottom));
		page().likeButtonContainer.performClick();
		Screens.settle();
		assertEquals("Niste ulogovani", ShadowToast.getTextOfLatestToast());
		// The like starts the Facebook login activity for a result; the test builds that activity
		// from the same intent, fills in the form, and hands its result back to the main screen.
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		Activity form = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		((TextView) form.findViewById(R.id.com_facebook_email)).setText("marko@example.com");
		((TextView) form.findViewById(R.id.com_facebook_password)).setText("mondo2014");
		form.findViewById(R.id.com_facebook_login_button).performClick();
		Screens.settle();
		shadowOf(main).callOnActivityResult(login.requestCode, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		page().likeButtonContainer.performClick();
		Screens.settle();
		assertEquals("Lajkovali ste post!", ShadowToast.getTextOfLatestToast());

		// three minutes later the count is read again
		for (File count : Util.getUtil().getCasheDir().listFiles()) {
			// 180000 ms is three minutes, moving every cached file's timestamp that far into the
			// past.
			count.setLastModified(count.lastModified() - 180000);
		}
		main.onBackPressed();
		Screens.settle();
		openStory(0);
		// The reopened story shows the like counted by the server: 1 instead of 0.
		assertEquals("1", text(page(), R.id.numberOfLikesBottom));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void textSizesAreScaledOnceForTheScreen() throws Exception {
		openStory(0);
		float density = main.getResources().getDisplayMetrics().density;
		// xhdpi gives a density of 2.
		assertEquals(2f, density, 0);
		// The title size is the resource integer times the density, scaled once; a value of 20
		// gives 40 pixels, not 80.
		assertEquals(main.getResources().getInteger(R.integer.story_title_font_size) * density, page().titleStory.getTextSize(), 0.01);
		// The WebView's default font size is taken in CSS pixels, so it is the resource integer
		// itself, unscaled.
		assertEquals(main.getResources().getInteger(R.integer.story_content_font_size), element(WebView.class, 0).getSettings().getDefaultFontSize());

		// and so does the font bar; the web view takes CSS pixels
		menu("Font");
		((SeekBar) ShadowAlertDialog.getLatestDialog().findViewById(R.id.fontSeekBar)).setProgress(8);
		// Here the offset adds 3 pixels, not 3 times the density.
		assertEquals(main.getResources().getInteger(R.integer.story_title_font_size) * density + 3, page().titleStory.getTextSize(), 0.01);
		assertEquals(main.getResources().getInteger(R.integer.story_content_font_size) + 3,
				element(WebView.class, 0).getSettings().getDefaultFontSize());
	}

	@Test
	public void aVoteWithoutAnAnswerLeavesThePollOpenAndACheckedBoxIsCounted() throws Exception {
		openStory(3);
		// Voting with nothing checked must leave the poll open, which the reopened page below
		// confirms.
		element(StoryPool.class, 0).findViewById(R.id.poll_glasaj).performClick();
		Screens.settle();
		main.onBackPressed();
		Screens.settle();
		openStory(3);
		StoryPool boxes = element(StoryPool.class, 0);
		assertTrue(boxes.findViewById(R.id.poll_glasaj).isShown());
		// the first answer's text ends in a space inside its markup
		((CheckBox) boxes.findViewById(0)).setChecked(true);
		boxes.findViewById(R.id.poll_glasaj).performClick();
		Screens.settle();
		// Twelve result children are three answers of four children each, so the checked answer
		// was recorded even though its text ends in a space.
		assertEquals(12, ((ViewGroup) boxes.findViewById(R.id.progress_poll_result)).getChildCount());
	}

	@Test
	public void aVideoThatCannotBeLoadedStartsNothing() throws Exception {
		openStory(2);
		element(StoryVideo.class, 0).findViewById(R.id.video_view).performClick();
		// Story 2's video cannot be loaded, and tapping it starts no activity at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aPortalLinkWithoutAStoryPathLeavesTheStoryOnScreen() throws Exception {
		openStory(0);
		WebView box = (WebView) element(StoryEntrefilet.class, 0).findViewById(R.id.entrefilet_tekst);
		// An address of only the portal and a story id, with no section path, is still handled by
		// the client, yet the current story stays on screen.
		assertTrue(shadowOf(box).getWebViewClient().shouldOverrideUrlLoading(box, Constants.MONDO_URL + "a3004"));
		Screens.settle();
		assertEquals("Podgorica: novogodišnji koncert na Trgu nezavisnosti", text(page(), R.id.titleStory));
	}

	@Test
	public void aPageMadeAgainGetsItsStoryAfterAFailedOrUnfinishedDownload() throws Exception {
		openStory(0);
		// The portal is stopped only for this page change, and the finally block restarts the
		// servers even if settle throws.
		AppHost.stopPortal();
		try {
			// Passing false disables smooth scrolling, so the pages are made straight away.
			pager().setCurrentItem(2, false);
			Screens.settle();
		} finally {
			AppHost.startServers();
		}
		// back and forth: the pages of stories 2 and 3 are made again, first after their failed
		// downloads, then while the new ones run
		pager().setCurrentItem(0, false);
		pager().setCurrentItem(3, false);
		pager().setCurrentItem(0, false);
		pager().setCurrentItem(3, false);
		Screens.settle();
		assertEquals("Festival smijeha vraća se u Kotor", text(page(), R.id.titleStory));
	}
}
