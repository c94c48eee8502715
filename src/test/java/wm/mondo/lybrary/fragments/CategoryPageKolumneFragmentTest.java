/*
 * Robolectric tests that drive the Kolumne category page through the app's own UI. They open the
 * page from the left menu, load more columns by scrolling, and pick a columnist in a popup to show
 * a profile and that columnist's own column list. They also open a column as a story and rebuild
 * the page after navigation or activity recreation. openKolumne first clears the fragment's static
 * lists by reflection, so each test starts without rows kept from an earlier one. pick and text
 * are shared helpers, and every UI step is followed by Screens.settle so pending loads finish
 * before the asserts read the views.
 */
package wm.mondo.lybrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.PageRequestSport;
import wm.mondo.lybrary.datamodel.PageRequestStory;

@RunWith(RobolectricTestRunner.class)
public class CategoryPageKolumneFragmentTest {

	private ActivityIndexPage main;

	/** Opens Kolumne from the left menu's server list, with none of the page's earlier lists kept. */
	private View openKolumne() throws Exception {
		// field.get(null) works only because both fields are static. A Map is cleared in place,
		// and any other value is set to null. A missing field makes getDeclaredField throw, which
		// fails the test before the page opens.
		for (String name : new String[] { "cachedResults", "selectedWritterName" }) {
			Field field = CategoryPageKolumneFragment.class.getDeclaredField(name);
			field.setAccessible(true);
			if (field.get(null) instanceof Map) {
				((Map<?, ?>) field.get(null)).clear();
			} else {
				field.set(null, null);
			}
		}
		main = Screens.openIndexPage();
		main.findViewById(R.id.left_menu_button).performClick();
		ViewGroup categories = (ViewGroup) main.findViewById(R.id.left_menu_categories);
		// Child 13 of the left menu's category list is taken to be Kolumne. If the menu order
		// changes, the instanceof assert below fails.
		categories.getChildAt(13).findViewById(R.id.text).performClick();
		Screens.settle();
		assertTrue(Screens.page(main) instanceof CategoryPageKolumneFragment);
		return Screens.page(main).getView();
	}

	/** Picks a columnist in the page's popup. */
	private static void pick(View page, String columnist) throws Exception {
		page.findViewById(R.id.button_subcategory).performClick();
		// The subcategory button's list is read from the latest popup window that Robolectric
		// recorded for the application, not from the page's own view tree.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup choices = (ViewGroup) popup.findViewById(R.id.popup_layout);
		// Every row whose text equals the name is clicked, so a name listed twice is clicked
		// twice. If no row matches, nothing is clicked and the caller's later asserts fail.
		for (int i = 0; i < choices.getChildCount(); i++) {
			if (((TextView) choices.getChildAt(i)).getText().toString().equals(columnist)) {
				choices.getChildAt(i).performClick();
			}
		}
		Screens.settle();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void columnsLoadMoreAndAColumnistShowsPhotoBioContactAndColumnsThatOpen() throws Exception {
		View page = openKolumne();
		AbsListView columns = (AbsListView) page.findViewById(R.id.lista_kolumnisti);
		assertEquals("Grad koji raste brže od planova", Screens.titles(columns).get(0));
		Screens.scrollToEnd(columns);
		// 11 titles after one scroll to the end means the second page was appended to the first.
		assertEquals(11, Screens.titles(columns).size());

		pick(page, "MARKO MARKOVIĆ");
		assertEquals(View.VISIBLE, page.findViewById(R.id.kolumnistaa).getVisibility());
		assertEquals("Marko Marković", text(page, R.id.kolumna_ime_kolumniste));
		assertTrue(text(page, R.id.kolumna_o_kolumnisti).startsWith("Marko Marković je novinar"));
		assertEquals("Autoru možete pisati na: marko.markovic@example.com", text(page, R.id.kolumna_autor_kontakt));
		ImageView photo = (ImageView) page.findViewById(R.id.kolumna_slika_kolumniste);
		// The photo must come from a resource other than kolumnisti_default, so the columnist's
		// own picture was loaded.
		assertTrue(shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.kolumnisti_default);
		AbsListView own = (AbsListView) page.findViewById(R.id.kolumna_spisak_kolumna);
		assertEquals(7, Screens.titles(own).size());
		Screens.scrollToEnd(own);
		assertEquals(9, Screens.titles(own).size());

		// The last visible child is clicked with position 8 and id 8, which is the ninth and last
		// of Marković's columns. That click opens the column as a story page.
		own.performItemClick(own.getChildAt(own.getChildCount() - 1), 8, 8);
		Screens.settle();
		assertTrue(Screens.page(main) instanceof StoryPageFragment);
		assertEquals("Mladi i grad", ((PageRequestStory) Screens.lastRequest()).getItemStoryShort().title);
	}

	@Test
	public void aColumnistWithNoColumnsShowsJustTheirProfile() throws Exception {
		View page = openKolumne();
		pick(page, "PETAR ILIĆ");
		assertEquals("Autoru možete pisati na: petar.ilic@example.com", text(page, R.id.kolumna_autor_kontakt));
		AbsListView own = (AbsListView) page.findViewById(R.id.kolumna_spisak_kolumna);
		Screens.scrollToEnd(own);
		// For a columnist with no columns, the own list holds just one row titled with the
		// columnist's name, even after scrolling to its end.
		assertEquals("[Petar Ilić]", Screens.titles(own).toString());
		// The load-more progress in that single row stays hidden, so no further page is awaited.
		assertEquals(View.GONE, own.getChildAt(0).findViewById(R.id.progress_load_more).getVisibility());
	}

	@Test
	public void theColumnsLoadTheirNextPageOnceWhileTheLastRowIsDrawnAgain() throws Exception {
		AbsListView columns = (AbsListView) openKolumne().findViewById(R.id.lista_kolumnisti);
		// 11 titles after the last row is drawn twice means the second page was appended once, not
		// twice.
		Screens.drawLastRowTwice(columns);
		assertEquals(11, Screens.titles(columns).size());
	}

	@Test
	public void columnsLoadedAgainAfterAnotherPageLoadMoreFromPageTwo() throws Exception {
		Screens.scrollToEnd((AbsListView) openKolumne().findViewById(R.id.lista_kolumnisti));
		// Leaving Kolumne for Sport before coming back makes the columns list rebuild from stored
		// data.
		PageManager.getPageManager().requestPage(new PageRequestSport(PageManager.getPageManager().getMenuItem("Sport")));
		Screens.settle();
		main.onBackPressed();
		Screens.settle();
		AbsListView columns = (AbsListView) Screens.page(main).getView().findViewById(R.id.lista_kolumnisti);
		// The rebuilt list shows 6 rows, the first page only. Scrolling then reaches 11 again, so
		// paging restarts from page two rather than continuing past it.
		assertEquals(6, Screens.titles(columns).size());
		Screens.scrollToEnd(columns);
		assertEquals(11, Screens.titles(columns).size());
	}

	@Test
	public void theColumnsComeBackWhenTheScreenIsRecreated() throws Exception {
		openKolumne();
		// The list is read from the recreated activity's page, so the first title must survive the
		// recreation.
		AbsListView columns = (AbsListView) Screens.page(Screens.recreate(main)).getView().findViewById(R.id.lista_kolumnisti);
		assertEquals("Grad koji raste brže od planova", Screens.titles(columns).get(0));
	}
}
