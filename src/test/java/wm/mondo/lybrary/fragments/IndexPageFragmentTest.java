/*
 * Robolectric tests of the home page's three tabs: their first rows, loading more in the newest
 * tab, and pull-to-refresh that reloads the first page and resets paging. They also cover the
 * one-time help overlay, the story request a row sends, tabs after recreation, and recovering
 * after the portal was down. showTab clicks a tab in fixed_tabs, settles, and returns the list
 * then shown. AppHost.stopPortal and startServers wrap each failing load in try/finally, so the
 * servers are running again even if the load throws.
 */
package wm.mondo.lybrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.AppHost;
import start.Screens;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.ItemStoryShort;
import wm.mondo.lybrary.datamodel.PageRequestIndex;
import wm.mondo.lybrary.datamodel.PageRequestStory;

@RunWith(RobolectricTestRunner.class)
public class IndexPageFragmentTest {

	/**
	 * NEWEST is the newest tab's first title.
	 */
	private static final String NEWEST = "Foto: prvi snijeg na Durmitoru";
	/**
	 * NEXT_PAGE is the first title of the newest tab's second page. It sits at index 6 because the
	 * first page holds 6 rows.
	 */
	private static final String NEXT_PAGE = "Novogodišnja akcija: duplo interneta za sve pakete";

	private static AbsListView showTab(ActivityIndexPage main, int tab) throws Exception {
		((ViewGroup) main.findViewById(R.id.fixed_tabs)).getChildAt(tab).performClick();
		Screens.settle();
		return Screens.shownList(Screens.page(main).getView());
	}

	@Test
	public void theThreeTabsShowTheNaslovnaLists() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		assertTrue(Screens.page(main) instanceof IndexPageFragment);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.fixed_tabs);
		assertEquals("Najpopularnije", ((TextView) tabs.getChildAt(1)).getText().toString());
		// selected stories newest first, then the most viewed, then the newest
		assertEquals("Podgorica: novogodišnji koncert na Trgu nezavisnosti",
				Screens.titles(Screens.shownList(Screens.page(main).getView())).get(0));
		assertEquals("Budućnost slavila u derbiju pred punim stadionom", Screens.titles(showTab(main, 1)).get(0));
		assertTrue(tabs.getChildAt(1).isSelected());
		assertEquals(NEWEST, Screens.titles(showTab(main, 2)).get(0));
	}

	@Test
	public void theNewestTabLoadsMoreAndPullToRefreshReloadsIt() throws Exception {
		AbsListView list = showTab(Screens.openIndexPage(), 2);
		assertEquals(6, Screens.titles(list).size());
		Screens.scrollToEnd(list);
		List<String> titles = Screens.titles(list);
		assertEquals(12, titles.size());
		assertEquals(NEXT_PAGE, titles.get(6));

		// a pull at the top of the list reloads its first page; more then starts from page 2 again
		Screens.pullToRefresh(list);
		// The list's grandparent is taken to be the PullToRefreshListView, and its refreshing
		// state must be over once the pull settles.
		assertEquals(false, ((PullToRefreshListView) list.getParent().getParent()).isRefreshing());
		assertEquals(6, Screens.titles(list).size());
		Screens.scrollToEnd(list);
		// After the refresh, index 6 holds the second page's first title again, so paging
		// restarted at page 2.
		assertEquals(NEXT_PAGE, Screens.titles(list).get(6));
	}

	@Test
	public void theHelpOverlayIsShownOnce() throws Exception {
		View help = Screens.openIndexPage().findViewById(R.id.image_help_index);
		assertEquals(View.VISIBLE, help.getVisibility());
		help.performClick();
		assertEquals(View.GONE, help.getVisibility());
		// A separately built activity also hides the help overlay, so its dismissal outlasts the
		// first activity.
		ActivityIndexPage again = Robolectric.buildActivity(ActivityIndexPage.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.image_help_index).getVisibility());
	}

	@Test
	public void aRowOpensItsStoryWithTheLatestContentOfItsSection() throws Exception {
		AbsListView list = Screens.shownList(Screens.page(Screens.openIndexPage()).getView());
		Screens.firstStoryRow(list).performClick();
		Screens.settle();
		PageRequestStory request = (PageRequestStory) Screens.lastRequest();
		assertEquals("Podgorica: novogodišnji koncert na Trgu nezavisnosti", request.getItemStoryShort().title);
		// the home page's story names its section, Zabava, whose stories then come with it
		List<ItemStoryShort> section = request.getStoryShortList().shortStories;
		// The story request carries 4 stories, all from the Zabava section named by the tapped
		// story.
		assertEquals(4, section.size());
		for (ItemStoryShort story : section) {
			assertEquals("Zabava", story.storyShort.subitem);
		}
	}

	@Test
	public void theTabsComeBackWhenTheScreenIsRecreated() throws Exception {
		assertEquals(NEWEST, Screens.titles(showTab(Screens.recreate(Screens.openIndexPage()), 2)).get(0));
	}

	@Test
	public void pullToRefreshLoadsATabWhoseFirstDownloadFailed() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		AppHost.stopPortal();
		try {
			// The index page is requested while the portal is stopped, so the tabs receive
			// nothing.
			PageManager.getPageManager().requestPage(new PageRequestIndex());
			Screens.settle();
		} finally {
			AppHost.startServers();
		}
		AbsListView list = Screens.shownList(Screens.page(main).getView());
		// The failed download leaves the list empty; the pull below must still load it.
		assertEquals(0, Screens.titles(list).size());
		Screens.pullToRefresh(list);
		assertEquals("Podgorica: novogodišnji koncert na Trgu nezavisnosti", Screens.titles(list).get(0));
	}

	@Test
	public void aTabMadeAgainStillRefreshes() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		Screens.scrollToEnd(showTab(main, 2));
		showTab(main, 0);
		AbsListView list = showTab(main, 2);
		// Tab 2 keeps its 12 rows after tab 0 is shown and tab 2 is shown again. Its refresh then
		// brings the list back to 6.
		assertEquals(12, Screens.titles(list).size());
		Screens.pullToRefresh(list);
		assertEquals(6, Screens.titles(list).size());
	}

	@Test
	public void aFailedLoadMoreHidesItsProgress() throws Exception {
		AbsListView list = showTab(Screens.openIndexPage(), 2);
		AppHost.stopPortal();
		try {
			Screens.scrollToEnd(list);
		} finally {
			AppHost.startServers();
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			View progress = list.getChildAt(i).findViewById(R.id.progressBarNewsMore);
			// Rows without the load-more progress view are accepted. Any row that has one must
			// show it as gone after the failed load.
			assertTrue(progress == null || progress.getVisibility() == View.GONE);
		}
	}

	@Test
	public void theNewestTabLoadsItsNextPageOnceWhileItsLastRowIsDrawnAgain() throws Exception {
		AbsListView list = showTab(Screens.openIndexPage(), 2);
		Screens.drawLastRowTwice(list);
		// 12 titles means the second page was appended once while the last row was drawn twice.
		assertEquals(12, Screens.titles(list).size());
	}
}
