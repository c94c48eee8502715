/*
 * Checks the category page as a user meets it: its title, tabs and subcategory popup, loading more
 * stories, pull to refresh, recreation and returning with back. Each test opens the main screen,
 * asks PageManager for a category page by menu title, and reads the fragment in content_frame
 * through open. texts and subitems turn what is shown into strings, so a whole row of tabs or
 * sub-sections is checked in one assertion. Tests that stop the portal restart it in a finally
 * block, so later tests find it running.
 */
package wm.mondo.lybrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppHost;
import start.Screens;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.ItemStoryShort;
import wm.mondo.lybrary.datamodel.PageRequestInfo;
import wm.mondo.lybrary.datamodel.PageRequestNaslovna;
import wm.mondo.lybrary.datamodel.PageRequestSport;
import wm.mondo.lybrary.datamodel.PageRequestTelekom;

@RunWith(RobolectricTestRunner.class)
public class CategoryPageFragmentTest {

	/**
	 * The requested page replaces the old one only after settling, so the view read here belongs
	 * to the page just asked for.
	 */
	private static View open(ActivityIndexPage main) throws Exception {
		Screens.settle();
		return Screens.page(main).getView();
	}

	/**
	 * Only direct TextView children are read, in layout order; other views are skipped. For
	 * example, the category tabs give [Najnovije, Najpopularnije, Izdvajamo].
	 */
	private static String texts(ViewGroup group) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof TextView) {
				texts.add(((TextView) group.getChildAt(i)).getText().toString());
			}
		}
		return texts.toString();
	}

	/** The sub-sections of the stories in the list on screen. */
	private static String subitems(View page) {
		// Each sub-section is listed once, in the order of its first story, so [Fudbal, Košarka]
		// means a Fudbal story comes first. A page with no shown list makes this throw
		// NullPointerException.
		List<String> subitems = new ArrayList<String>();
		AbsListView list = Screens.shownList(page);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ItemStoryShort && !subitems.contains(((ItemStoryShort) item).storyShort.subitem)) {
				subitems.add(((ItemStoryShort) item).storyShort.subitem);
			}
		}
		return subitems.toString();
	}

	@Test
	public void aCategoryShowsItsOwnStoriesInThreeTabs() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		PageManager.getPageManager().requestPage(new PageRequestSport(PageManager.getPageManager().getMenuItem("Sport")));
		View page = open(main);
		assertEquals("SPORT", ((TextView) page.findViewById(R.id.category)).getText().toString());
		assertEquals("[Najnovije, Najpopularnije, Izdvajamo]", texts((ViewGroup) page.findViewById(R.id.fixed_tabs_category)));
		// Sport's stories come from exactly two sub-sections, in this order.
		assertEquals("[Fudbal, Košarka]", subitems(page));
		assertEquals("Budućnost slavila u derbiju pred punim stadionom", Screens.titles(Screens.shownList(page)).get(0));
	}

	@Test
	public void theSubcategoryPopupSwitchesToTheStoriesOfOne() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		PageManager.getPageManager().requestPage(new PageRequestSport(PageManager.getPageManager().getMenuItem("Sport")));
		View page = open(main);
		page.findViewById(R.id.button_subcategory).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(true, popup.isShowing());
		ViewGroup choices = (ViewGroup) popup.getContentView();
		assertEquals("[FUDBAL, KOŠARKA, SVE VIJESTI]", texts(choices));

		// Children 2 and 4 are the KOŠARKA and SVE VIJESTI choices, since the children between the
		// text choices are not TextViews. The popup's content view is still held after it closes,
		// so the same choices are clicked again below.
		choices.getChildAt(2).performClick();
		Screens.settle();
		assertEquals(false, popup.isShowing());
		assertEquals("KOŠARKA", ((TextView) page.findViewById(R.id.button_subcategory)).getText().toString());
		assertEquals("[Najnovije, Najpopularnije]", texts((ViewGroup) page.findViewById(R.id.fixed_tabs_category)));
		assertEquals("[Košarka]", subitems(page));

		choices.getChildAt(4).performClick();
		Screens.settle();
		assertEquals("KATEGORIJE", ((TextView) page.findViewById(R.id.button_subcategory)).getText().toString());
		assertEquals("[Fudbal, Košarka]", subitems(page));
	}

	@Test
	public void theNewestListLoadsMoreAndPullToRefreshReloadsIt() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		PageManager.getPageManager().requestPage(new PageRequestInfo(PageManager.getPageManager().getMenuItem("Info")));
		AbsListView list = Screens.shownList(open(main));
		// The first page holds 6 stories, and scrolling to the end appends 2 more. Pull to refresh
		// drops back to the first 6, and loading more again brings back the same seventh story.
		assertEquals(6, Screens.titles(list).size());
		Screens.scrollToEnd(list);
		assertEquals(8, Screens.titles(list).size());
		assertEquals("Podgorica domaćin regionalne konferencije o klimi", Screens.titles(list).get(6));

		Screens.pullToRefresh(list);
		assertEquals(6, Screens.titles(list).size());
		Screens.scrollToEnd(list);
		assertEquals("Podgorica domaćin regionalne konferencije o klimi", Screens.titles(list).get(6));
	}

	@Test
	public void mtelHasTwoTabsAndNoSubcategories() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		PageManager.getPageManager().requestPage(new PageRequestTelekom(PageManager.getPageManager().getMenuItem("m:tel")));
		View page = open(main);
		assertEquals("[Najnovije, Najpopularnije]", texts((ViewGroup) page.findViewById(R.id.fixed_tabs_category)));
		assertEquals(View.GONE, page.findViewById(R.id.button_subcategory).getVisibility());
		assertEquals("[m:tel, kontakt]", subitems(page));
	}

	@Test
	public void aCategoryPageComesBackWhenTheScreenIsRecreated() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		PageManager.getPageManager().requestPage(new PageRequestSport(PageManager.getPageManager().getMenuItem("Sport")));
		Screens.settle();
		// The recreated activity must show Sport again from its saved state.
		View page = open(Screens.recreate(main));
		assertEquals("SPORT", ((TextView) page.findViewById(R.id.category)).getText().toString());
		assertEquals("[Fudbal, Košarka]", subitems(page));
	}

	@Test
	public void pullToRefreshLoadsAListWhoseFirstDownloadFailed() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		// The portal is down only while Info first loads, so its list starts empty. Restarting it
		// in finally keeps later tests from finding it stopped, even if opening fails.
		AppHost.stopPortal();
		View page;
		try {
			PageManager.getPageManager().requestPage(new PageRequestInfo(PageManager.getPageManager().getMenuItem("Info")));
			page = open(main);
		} finally {
			AppHost.startServers();
		}
		AbsListView list = Screens.shownList(page);
		assertEquals(0, Screens.titles(list).size());
		Screens.pullToRefresh(list);
		assertEquals(6, Screens.titles(list).size());
	}

	@Test
	public void aTabMadeAgainStillRefreshes() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		PageManager.getPageManager().requestPage(new PageRequestInfo(PageManager.getPageManager().getMenuItem("Info")));
		View page = open(main);
		Screens.scrollToEnd(Screens.shownList(page));
		ViewGroup tabs = (ViewGroup) page.findViewById(R.id.fixed_tabs_category);
		// Switching to the third tab and back makes the first tab again. It must keep its 8 loaded
		// stories and still respond to pull to refresh.
		tabs.getChildAt(2).performClick();
		tabs.getChildAt(0).performClick();
		Screens.settle();
		AbsListView list = Screens.shownList(page);
		assertEquals(8, Screens.titles(list).size());
		Screens.pullToRefresh(list);
		assertEquals(6, Screens.titles(list).size());
	}

	@Test
	public void aFailedLoadMoreHidesItsProgress() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		PageManager.getPageManager().requestPage(new PageRequestInfo(PageManager.getPageManager().getMenuItem("Info")));
		AbsListView list = Screens.shownList(open(main));
		// With the portal down, loading more fails. No row may be left showing
		// progressBarNewsMore.
		AppHost.stopPortal();
		try {
			Screens.scrollToEnd(list);
		} finally {
			AppHost.startServers();
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			View progress = list.getChildAt(i).findViewById(R.id.progressBarNewsMore);
			assertTrue(progress == null || progress.getVisibility() == View.GONE);
		}
	}

	@Test
	public void theNewestListLoadsItsNextPageOnceWhileItsLastRowIsDrawnAgain() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		PageManager.getPageManager().requestPage(new PageRequestNaslovna(PageManager.getPageManager().getMenuItem("Naslovna")));
		AbsListView list = Screens.shownList(open(main));
		// Two draws of the last row before its page arrives must ask for the next page once. 12
		// titles is the count with exactly one further page appended.
		Screens.drawLastRowTwice(list);
		assertEquals(12, Screens.titles(list).size());
	}

	@Test
	public void aCategoryKeepsItsOwnTabsWhenTheUserComesBackToIt() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		PageManager.getPageManager().requestPage(new PageRequestSport(PageManager.getPageManager().getMenuItem("Sport")));
		open(main);
		PageManager.getPageManager().requestPage(new PageRequestTelekom(PageManager.getPageManager().getMenuItem("m:tel")));
		open(main);
		// Going back from m:tel must bring back Sport's three tabs and its subcategory button,
		// which m:tel hides.
		main.onBackPressed();
		View page = open(main);
		assertEquals("SPORT", ((TextView) page.findViewById(R.id.category)).getText().toString());
		assertEquals("[Najnovije, Najpopularnije, Izdvajamo]", texts((ViewGroup) page.findViewById(R.id.fixed_tabs_category)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.button_subcategory).getVisibility());
	}
}
