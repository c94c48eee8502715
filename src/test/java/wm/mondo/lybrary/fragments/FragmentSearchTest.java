/*
 * Robolectric tests of the search page reached from the left menu. They cover matching results and
 * their next page, the no-results message, paging that restarts with each new search, and
 * searching again from the page's own field. They also check a last row drawn twice, the icons
 * shown on reused rows, and a search made with no network. search types the query into the left
 * menu's field, taps its button and settles, then checks that the search page is shown before
 * returning its view.
 */
package wm.mondo.lybrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.ItemStoryShort;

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
		// The first page holds 10 results and the second page brings 4 more, for 14.
		assertEquals(10, Screens.titles(results).size());
		assertEquals("Podgorica: novogodišnji koncert na Trgu nezavisnosti", Screens.titles(results).get(0));
		Screens.scrollToEnd(results);
		assertEquals(14, Screens.titles(results).size());
		for (String title : Screens.titles(results)) {
			// The query is lowercase but every title contains "Podgorica", so the match ignores
			// case.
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
		// A second search for the same word opens a fresh list. Scrolling it gives 14 again, so
		// its paging starts from its own page two and not from where the first search stopped.
		AbsListView results = (AbsListView) search(main, "Podgorica").findViewById(R.id.search_list);
		Screens.scrollToEnd(results);
		assertEquals(14, Screens.titles(results).size());

		// the page's own search button searches in place, and more then follows that search
		View page = Screens.page(main).getView();
		((TextView) page.findViewById(R.id.search_field)).setText("foto");
		page.findViewById(R.id.search_button).performClick();
		Screens.settle();
		// The same results view now shows only the new search's three titles; the earlier rows
		// were replaced.
		assertEquals("[Foto: prvi snijeg na Durmitoru, Foto: praznična rasvjeta, Podgorica u sjaju]",
				Screens.titles(results).toString());
		((TextView) page.findViewById(R.id.search_field)).setText("p n");
		page.findViewById(R.id.search_button).performClick();
		Screens.settle();
		Screens.scrollToEnd(results);
		// More after the "p n" search totals 13, so load-more follows the newest query typed in
		// the page.
		assertEquals(13, Screens.titles(results).size());
	}

	@Test
	public void aLastRowDrawnTwiceLoadsItsPageOnceAndEachRowShowsItsOwnIcons() throws Exception {
		AbsListView results = (AbsListView) search(Screens.openIndexPage(), "p").findViewById(R.id.search_list);
		Screens.drawLastRowTwice(results);
		// 20 titles after the last row is drawn twice means two pages of 10, with the second
		// loaded once.
		assertEquals(20, Screens.titles(results).size());
		Screens.scrollToEnd(results);
		Screens.scrollToEnd(results);
		// 31 distinct titles after two more scrolls means no page was appended twice.
		assertEquals(31, new HashSet<String>(Screens.titles(results)).size());

		// rows reused from the top of the list show the icons of their own story
		for (int i = 0; i < results.getChildCount(); i++) {
			View row = results.getChildAt(i);
			// Each row's story tag sets its expected icons: the value "False" hides an icon, and
			// any other value shows it.
			ItemStoryShort story = (ItemStoryShort) row.getTag(R.id.story_tag);
			assertEquals(story.title, story.storyShort.hasPhotoGallery.equals("False") ? View.GONE : View.VISIBLE,
					row.findViewById(R.id.search_field_foto).getVisibility());
			assertEquals(story.title, story.storyShort.hasVideo.equals("False") ? View.GONE : View.VISIBLE,
					row.findViewById(R.id.search_field_video).getVisibility());
		}
	}

	@Test
	public void aSearchWhileOfflineEndsWithNoResults() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		// With no active network info, the app sees no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		View page = search(main, "podgorica");
		// The progress is hidden even though the search could not run.
		assertEquals(View.GONE, page.findViewById(R.id.search_progress).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_results).getVisibility());
	}
}
