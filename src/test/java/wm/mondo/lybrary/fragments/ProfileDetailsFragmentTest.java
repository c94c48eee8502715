/*
 * Drives a profile details page end to end: it opens the Profili list through
 * ProfilesFragmentTest.openProfiles, taps the first row, and checks the page's fields and
 * biography. It then checks the social web view, the share and font items of the overflow menu,
 * and the related-stories bar, which leads to a story page. The menu helper reads the action bar's
 * custom view and the application's latest popup window, so it only works while the details page
 * is on screen. Every tap is followed by Screens.settle before anything is asserted.
 */
package wm.mondo.lybrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import start.Screens;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.PageRequestStory;

@RunWith(RobolectricTestRunner.class)
public class ProfileDetailsFragmentTest {

	/**
	 * Casts the found view to TextView, so a wrong id fails the test with a ClassCastException
	 * rather than a wrong value.
	 */
	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Taps an item of the page's overflow menu. */
	private static void menu(ActivityIndexPage main, String item) throws Exception {
		// Opens the overflow popup first, because the item is then looked up in the latest popup
		// window the application has shown.
		main.getSupportActionBar().getCustomView().findViewById(R.id.menu_button).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Items are found by a tag equal to their visible label, such as "Podeli"; a label with no
		// match gives null here and the click fails with a NullPointerException.
		popup.findViewWithTag(item).performClick();
		Screens.settle();
	}

	/**
	 * The xhdpi qualifier fixes the display density at 2, which the text-size check below
	 * multiplies by.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void aProfileShowsItsFieldsBioLinksAndRelatedStoriesWithShareAndFontSize() throws Exception {
		ActivityIndexPage main = ProfilesFragmentTest.openProfiles();
		AbsListView list = (AbsListView) main.findViewById(R.id.lista_profili);
		// Position 0 and id 0 select the first profile of the list as it was first loaded.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Screens.settle();
		assertTrue(Screens.page(main) instanceof ProfileDetailsFragment);
		View page = Screens.page(main).getView();
		assertEquals("Ana Kovačević", text(page, R.id.ime_profila));
		assertEquals("Glumica", text(page, R.id.profil_profesija));
		assertEquals("12.03.1985, Podgorica", text(page, R.id.profil_datum));
		assertEquals("Ribe", text(page, R.id.profil_horoskop));
		// The biography reaches its WebView through loadDataWithBaseURL, so its HTML is read from
		// the shadow's last such call.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.bio)).getLastLoadDataWithBaseURL().data.contains("diplomirala glumu"));

		page.findViewById(R.id.button_youtube).performClick();
		WebView social = (WebView) page.findViewById(R.id.profil_social);
		assertEquals(View.VISIBLE, social.getVisibility());
		assertEquals("https://www.youtube.com/user/anakovacevic", shadowOf(social).getLastLoadedUrl());

		menu(main, "Podeli");
		// The share item starts a chooser, and the actual send intent travels inside it under
		// EXTRA_INTENT.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Only the prefix is compared because the address continues with the local server's port,
		// which varies from run to run.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Mondo: Ana Kovačević  - http://127.0.0.1:"));
		menu(main, "Font");
		((SeekBar) ShadowAlertDialog.getLatestDialog().findViewById(R.id.fontSeekBar)).setProgress(8);
		// the size in pixels at this density, with the bar's offset of 3; the biography's in CSS pixels
		assertEquals(main.getResources().getInteger(R.integer.story_subcategory_font_size) * 2f + 3,
				((TextView) page.findViewById(R.id.profil_profesija)).getTextSize(), 0.01f);
		// For example, a story_subcategory_font_size of 14 would give 14 * 2 + 3 = 31 pixels for
		// the profession, while the biography's default font size would be 14 + 3 = 17.
		assertEquals(main.getResources().getInteger(R.integer.story_content_font_size) + 3,
				((WebView) page.findViewById(R.id.bio)).getSettings().getDefaultFontSize());

		main.findViewById(R.id.storyShowBottomToolBar).performClick();
		Screens.settle();
		AdapterView<?> related = (AdapterView<?>) main.findViewById(R.id.listViewStories);
		// The related bar holds exactly one story for this profile.
		assertEquals(1, related.getAdapter().getCount());
		// The row view is built from the adapter with a null convertView, so the click does not
		// depend on whether the bar has laid out its children yet.
		related.performItemClick(related.getAdapter().getView(0, null, related), 0, 0);
		Screens.settle();
		assertTrue(Screens.page(main) instanceof StoryPageFragment);
		// The story opened is identified through the last page request, cast to PageRequestStory.
		assertEquals("Premijera domaćeg filma rasprodata za sat", ((PageRequestStory) Screens.lastRequest()).getItemStoryShort().title);
	}
}
