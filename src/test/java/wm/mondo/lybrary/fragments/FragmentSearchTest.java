package wm.mondo.lybrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Screens;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.R;

@RunWith(RobolectricTestRunner.class)
public class FragmentSearchTest {

	/** Searches from the left menu, as a user does, and returns the search page's view. */
	private static View search(ActivityIndexPage main, String query) throws Exception {
		main.findViewById(R.id.left_menu_button).performClick();
		((TextView) main.findViewById(R.id.left_menu_search)).setText(query);
		main.findViewById(R.id.image_search).performClick();
		Screens.settle();
		assertTrue(Screens.page(main) instanceof FragmentSearch);
		return Screens.page(main).getView();
	}

	@Test
	public void aSearchListsTheMatchingStoriesAndLoadsTheNextPage() throws Exception {
		View page = search(Screens.openIndexPage(), "podgorica");
		assertEquals("podgorica", ((TextView) page.findViewById(R.id.search_field)).getText().toString());
		AbsListView results = (AbsListView) page.findViewById(R.id.search_list);
		assertEquals(10, Screens.titles(results).size());
		assertEquals("Podgorica: novogodišnji koncert na Trgu nezavisnosti", Screens.titles(results).get(0));
		Screens.scrollToEnd(results);
		assertEquals(14, Screens.titles(results).size());
		for (String title : Screens.titles(results)) {
			assertTrue(title, title.contains("Podgorica"));
		}
		assertEquals(View.GONE, page.findViewById(R.id.no_results).getVisibility());
	}

	@Test
	public void aSearchWithNoMatchSaysSo() throws Exception {
		View page = search(Screens.openIndexPage(), "xyz");
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_results).getVisibility());
		assertEquals(0, Screens.titles((AbsListView) page.findViewById(R.id.search_list)).size());
	}

	@Test
	public void eachSearchPagesOnFromItsOwnSecondPage() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		Screens.scrollToEnd((AbsListView) search(main, "Podgorica").findViewById(R.id.search_list));
		AbsListView results = (AbsListView) search(main, "Podgorica").findViewById(R.id.search_list);
		Screens.scrollToEnd(results);
		assertEquals(14, Screens.titles(results).size());

		// the page's own search button searches in place, and more then follows that search
		View page = Screens.page(main).getView();
		((TextView) page.findViewById(R.id.search_field)).setText("foto");
		page.findViewById(R.id.search_button).performClick();
		Screens.settle();
		assertEquals("[Foto: prvi snijeg na Durmitoru, Foto: praznična rasvjeta, Podgorica u sjaju]",
				Screens.titles(results).toString());
	}
}
