/*
 * Checks the app's left menu on a fresh main screen: each page row, including the M MARKET row
 * that opens a browser, and the list of server categories. rows collects every LeftMenuItem under
 * the menu depth first, in layout order. categoryPage sums up a category page as its fragment
 * class, its category label and the resource name of the header's background, so the expected
 * strings compare all three at once.
 */
package wm.mondo.lybrary.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.PageRequestCategory;
import wm.mondo.lybrary.datamodel.PageRequestIndex;
import wm.mondo.lybrary.datamodel.PageRequestKolumne;
import wm.mondo.lybrary.datamodel.PageRequestVremenskaPrognoza;
import wm.mondo.lybrary.fragments.CategoryPageFragment;
import wm.mondo.lybrary.fragments.IndexPageFragment;
import wm.mondo.lybrary.fragments.ProfilesFragment;

/** The left menu: its rows of the app's pages, and the server menu's categories. */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuItemTest {

	/**
	 * A LeftMenuItem is collected without descending into it, so rows nested inside a row are
	 * never counted; the same list is filled and returned.
	 */
	private static List<LeftMenuItem> rows(View view, List<LeftMenuItem> rows) {
		if (view instanceof LeftMenuItem) {
			rows.add((LeftMenuItem) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				rows(((ViewGroup) view).getChildAt(i), rows);
			}
		}
		return rows;
	}

	private static String label(View row) {
		return ((TextView) row.findViewById(R.id.leftLabelText)).getText().toString();
	}

	/** The header drawable and the category name that a category page shows. */
	private static String categoryPage(ActivityIndexPage main) {
		Fragment page = Screens.page(main);
		View header = main.getSupportActionBar().getCustomView().findViewById(R.id.header);
		return page.getClass().getSimpleName() + " " + ((TextView) page.getView().findViewById(R.id.category)).getText()
				+ " " + main.getResources().getResourceEntryName(shadowOf(header.getBackground()).getCreatedFromResId());
	}

	@Test
	public void eachRowOpensItsPage() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		// The menu is opened before its rows are looked up.
		main.findViewById(R.id.left_menu_button).performClick();
		List<String> opened = new ArrayList<String>();
		for (LeftMenuItem row : rows(main.findViewById(R.id.left_menu), new ArrayList<LeftMenuItem>())) {
			row.performClick();
			Screens.settle();
			// M MARKET starts a browser with ACTION_VIEW instead of requesting a page.
			if (label(row).equals("M MARKET")) {
				Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, browser.getAction());
			} else if (Screens.lastRequest() instanceof PageRequestIndex) {
				assertTrue(Screens.page(main) instanceof IndexPageFragment);
			} else if (Screens.lastRequest() instanceof PageRequestVremenskaPrognoza) {
				// The weather page has no category header, so only its class name is recorded.
				opened.add(Screens.page(main).getClass().getSimpleName());
			} else {
				assertTrue(Screens.page(main) instanceof CategoryPageFragment || Screens.page(main) instanceof ProfilesFragment);
				opened.add(categoryPage(main));
			}
		}
		// The expected list follows the menu's row order; a moved or added row breaks it.
		assertEquals("[CategoryPageFragment INFO header_info, CategoryPageFragment SPORT header_sport, "
				+ "CategoryPageFragment ZABAVA header_zabava, CategoryPageFragment MAGAZIN header_magazin, "
				+ "CategoryPageFragment MOB&IT header_mobit, CategoryPageFragment M:TEL header_mtel_imate_prijatelje, "
				+ "ProfilesFragment PROFILI header, CategoryPageFragment ANKETE header, CategoryPageFragment TOP LISTE header, "
				+ "CategoryPageFragment FOTO header, CategoryPageFragment VIDEO header, "
				+ "CategoryPageFragment TURIST INFO header_tourist_info, FragmentVremenskaPrognoza]",
				opened.toString());
	}

	@Test
	public void theServerMenuListsItsCategoriesAndLeadsToKolumne() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		main.findViewById(R.id.left_menu_button).performClick();
		ViewGroup categories = (ViewGroup) main.findViewById(R.id.left_menu_categories);
		List<String> titles = new ArrayList<String>();
		// Each category row shows its title in a child with id text.
		for (int i = 0; i < categories.getChildCount(); i++) {
			titles.add(((TextView) categories.getChildAt(i).findViewById(R.id.text)).getText().toString());
		}
		assertEquals("[Naslovna, Info, Sport, Zabava, Magazin, Mob&IT, Profili, Ankete, Top Liste, Foto, Video, "
				+ "Turist INFO, m:tel, Kolumne, M:tel vijesti]", titles.toString());

		View info = categories.getChildAt(1);
		ListView subcategories = (ListView) info.findViewById(R.id.listViewExpandableItem);
		// Info, at index 1, expands to show its two subcategories.
		info.findViewById(R.id.expandable_toggle_button).performClick();
		Screens.settle();
		assertEquals(View.VISIBLE, subcategories.getVisibility());
		assertEquals(2, subcategories.getChildCount());
		// Zabava, at index 3, has no subcategories, so its toggle is hidden.
		assertEquals(View.GONE, categories.getChildAt(3).findViewById(R.id.expandable_toggle_button).getVisibility());

		// Index 13 is Kolumne in the title order above, and it issues a PageRequestKolumne
		// carrying its menu item.
		categories.getChildAt(13).findViewById(R.id.text).performClick();
		Screens.settle();
		assertTrue(Screens.lastRequest() instanceof PageRequestKolumne);
		assertEquals("Kolumne", ((PageRequestCategory) Screens.lastRequest()).getMenuItem().title);
		// Index 2 is Sport, which opens the same category page as its page row does.
		categories.getChildAt(2).findViewById(R.id.text).performClick();
		Screens.settle();
		assertEquals("CategoryPageFragment SPORT header_sport", categoryPage(main));
	}

	@Test
	public void aCategoryTapTurnsItsOwnArrow() throws Exception {
		ActivityIndexPage main = Screens.openIndexPage();
		main.findViewById(R.id.left_menu_button).performClick();
		ViewGroup categories = (ViewGroup) main.findViewById(R.id.left_menu_categories);
		// The tap starts an animation on the tapped category's own arrow only; the last category's
		// arrow stays without one.
		categories.getChildAt(1).findViewById(R.id.text).performClick();
		assertNotNull(categories.getChildAt(1).findViewById(R.id.expandable_toggle_button).getAnimation());
		assertNull(categories.getChildAt(categories.getChildCount() - 1).findViewById(R.id.expandable_toggle_button).getAnimation());
		// Settling comes after the checks, while the animation is still attached.
		Screens.settle();
	}
}
