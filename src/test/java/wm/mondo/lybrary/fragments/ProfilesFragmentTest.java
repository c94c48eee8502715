/*
 * Exercises the Profili list page: paging at the list's end, the subcategory popup filter, name
 * search, the no-result state, a doubled load trigger and recreation of the screen. openProfiles
 * clears ProfilesFragment's static pro and selected before it opens the main screen, so every test
 * starts without profiles left over from an earlier test. ProfileDetailsFragmentTest reuses
 * openProfiles for the same reason. search puts the query into the page's search field and fires
 * the keyboard's Done action, and all the assertions are read from the list's shown titles.
 */
package wm.mondo.lybrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.PageRequestProfili;

@RunWith(RobolectricTestRunner.class)
public class ProfilesFragmentTest {

	/** The main screen showing the Profili page, opened as the left menu opens it. */
	static ActivityIndexPage openProfiles() throws Exception {
		// These fields are static and outlive a single test in the same JVM; without this reset an
		// earlier test's list or subcategory would show up here.
		ProfilesFragment.pro = null;
		ProfilesFragment.selected = 0;
		ActivityIndexPage main = Screens.openIndexPage();
		// The page is requested through PageManager with the "Profili" menu item, so the fragment
		// receives the same request type as when a menu row is tapped.
		PageManager.getPageManager().requestPage(new PageRequestProfili(PageManager.getPageManager().getMenuItem("Profili")));
		Screens.settle();
		return main;
	}

	/** Types a query in the page's search field and presses the keyboard's Done. */
	private static void search(View page, String query) throws Exception {
		TextView field = (TextView) page.findViewById(R.id.left_menu_search);
		field.setText(query);
		// The query reaches the fragment only through the editor action, so setText alone would
		// leave the list unchanged.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Screens.settle();
	}

	@Test
	public void profilesListLoadMoreFilterByASubcategoryAndSearchByName() throws Exception {
		View page = Screens.page(openProfiles()).getView();
		AbsListView list = (AbsListView) page.findViewById(R.id.lista_profili);
		// The first load holds six profiles; scrolling to the end adds a second page, bringing the
		// total to nine.
		assertEquals("[Ana Kovačević, Milan Radulović, Jovana Perović, Stefan Lakić, Nikola Vuković, Marija Đurović]",
				Screens.titles(list).toString());
		Screens.scrollToEnd(list);
		assertEquals(9, Screens.titles(list).size());

		page.findViewById(R.id.button_subcategory).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(2).performClick();
		Screens.settle();
		assertEquals("SPORTISTI", ((TextView) page.findViewById(R.id.button_subcategory)).getText().toString());
		assertEquals("[Nikola Vuković, Marija Đurović, Luka Bošković, Ivana Šćepanović, Dejan Popović]", Screens.titles(list).toString());

		// Two partial words in the query still narrow the filtered list to a single profile.
		search(page, "nik vuk");
		assertEquals("[Nikola Vuković]", Screens.titles(list).toString());
	}

	@Test
	public void aProfileSearchWithNoMatchSaysSo() throws Exception {
		View page = Screens.page(openProfiles()).getView();
		search(page, "xyz");
		// With no match the page swaps the list for the no_results view rather than showing an
		// empty list.
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_results).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.lista_profili).getVisibility());
	}

	@Test
	public void aLastRowDrawnTwiceLoadsItsPageOnceAndAnEmptySearchPagesFromTheStart() throws Exception {
		View page = Screens.page(openProfiles()).getView();
		AbsListView list = (AbsListView) page.findViewById(R.id.lista_profili);
		// The last row is drawn twice but only one page is loaded: nine titles, not twelve.
		Screens.drawLastRowTwice(list);
		assertEquals(9, Screens.titles(list).size());

		// An empty query resets the list to the first six profiles, and scrolling to the end again
		// loads the second page, so paging restarts from the start rather than continuing from
		// nine.
		search(page, "");
		assertEquals(6, Screens.titles(list).size());
		Screens.scrollToEnd(list);
		assertEquals(9, Screens.titles(list).size());
	}

	@Test
	public void theProfilesComeBackWhenTheScreenIsMadeAgain() throws Exception {
		// After the activity is recreated the first six profiles are shown again without any new
		// request from the test.
		ActivityIndexPage main = Screens.recreate(openProfiles());
		assertTrue(Screens.page(main) instanceof ProfilesFragment);
		assertEquals(6, Screens.titles((AbsListView) main.findViewById(R.id.lista_profili)).size());
	}
}
