/*
 * Drives the app under Robolectric as a user would and reads back what the screens show.
 * openIndexPage resets the static state that outlives an activity, runs the splash, dismisses its
 * dialog and builds the main activity from the intent the splash started. The other helpers act on
 * the list that shownList finds, then call settle so the main looper and AppHost's pending work
 * run before a test looks. requests and lastRequest read page requests back from Robolectric's
 * record of the app's broadcasts, in the order they were sent.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import rs.mondo.android.ActivitySplash;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.ItemStoryShort;
import wm.mondo.lybrary.datamodel.PageRequest;
import wm.mondo.lybrary.fragments.CategoryPageFragment;
import wm.mondo.lybrary.fragments.IndexPageFragment;

/**
 * The portal's screens as the tests see them: the main screen reached as a user reaches it, the
 * list on screen, and the pages the app asked for.
 */
public final class Screens {

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private Screens() {
	}

	/**
	 * Starts the app as a new process would and closes the notice with "Zatvori", which loads the
	 * menu from the portal replacement; returns the main screen that then opens.
	 */
	public static ActivityIndexPage openIndexPage() throws Exception {
		AppHost.startServers();
		// The story cache is a static map reached by reflection. Clearing it, along with the
		// static tab and category selections below, makes each test start from what a fresh
		// process has rather than from an earlier test's stories.
		Field cache = IndexPageFragment.MondoPageAdapter.class.getDeclaredField("cachedStories");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		IndexPageFragment.selectedTab = 0;
		CategoryPageFragment.selectedTab = 0;
		CategoryPageFragment.selectedCategory = null;
		// setup() takes the splash through create, start and resume, which shows the notice; the
		// notice is then closed through its negative button.
		Robolectric.buildActivity(ActivitySplash.class).setup();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The splash starts the main activity only after AppHost.settle has let its work finish.
		// Its intent is then read back and reused, so ActivityIndexPage gets the same extras the
		// app gave it. If nothing was started, next is null.
		AppHost.settle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityIndexPage main = Robolectric.buildActivity(ActivityIndexPage.class, next).setup().get();
		settle();
		return main;
	}

	/**
	 * Lets a second pass, so that views changed by a tap are laid out again and their animations
	 * end, then lets the app run until it has nothing left to do.
	 */
	public static void settle() throws Exception {
		// idleFor advances the main looper's clock by one second. This runs the delayed messages
		// posted within that time, such as relayouts and animation ends, before AppHost.settle
		// lets the app finish the rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppHost.settle();
	}

	/** The page shown in the main screen's content. */
	public static Fragment page(ActivityIndexPage main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The first list that is shown and at least partly on screen. */
	public static AbsListView shownList(View view) {
		// isShown checks the view and all its ancestors, so a hidden subtree is abandoned here
		// without visiting its children.
		if (!view.isShown()) {
			return null;
		}
		// getGlobalVisibleRect is false when no part of the list falls inside the visible area, so
		// an off-screen list is passed over in favour of a later one.
		if (view instanceof AbsListView && view.getGlobalVisibleRect(new Rect())) {
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// The search is depth-first in child order, so the first qualifying list in that order
			// is returned.
			for (int i = 0; i < group.getChildCount(); i++) {
				AbsListView found = shownList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The titles of the stories that a list holds, in order. */
	public static List<String> titles(AbsListView list) {
		List<String> titles = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		// A null adapter gives an empty result. Items of any other type, such as non-story rows,
		// are skipped, so the indices of the result need not match adapter positions.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ItemStoryShort) {
				titles.add(((ItemStoryShort) adapter.getItem(i)).title);
			}
		}
		return titles;
	}

	/** Scrolls the list to its end, as a user's swipe would, and lets the app answer. */
	public static void scrollToEnd(AbsListView list) throws Exception {
		// getCount includes ListView footers, so they are subtracted to select the last story row.
		// For example, with 8 rows and 1 footer, getCount is 9 and the selection is 7. Other
		// AbsListView kinds count no footers.
		int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
		list.setSelection(list.getCount() - 1 - footers);
		settle();
	}

	/**
	 * Draws the list's last row twice, as a layout pass or a scroll back and forth does before the
	 * page it asks for has come, then lets the app run.
	 */
	public static void drawLastRowTwice(AbsListView list) throws Exception {
		// With headers or footers, the app's adapter is wrapped in HeaderViewListAdapter. The
		// wrapped adapter is used so that the last index counts data rows only. Asking for the row
		// twice with no convertView copies two separate draws that happen before settle lets any
		// page they requested arrive.
		Adapter rows = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		rows.getView(rows.getCount() - 1, null, list);
		rows.getView(rows.getCount() - 1, null, list);
		settle();
	}

	/** Makes the main screen again, as the system does after a rotation, and returns the new one. */
	public static ActivityIndexPage recreate(ActivityIndexPage main) throws Exception {
		// recreate destroys main and builds a new instance. After settle, the new instance is the
		// resumed ActivityIndexPage that is not main. The AssertionError means no such instance
		// reached RESUMED.
		main.recreate();
		settle();
		for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
			if (activity instanceof ActivityIndexPage && activity != main) {
				return (ActivityIndexPage) activity;
			}
		}
		throw new AssertionError("the main screen was not made again");
	}

	/** Pulls the list down from its top and lets it go, as a user asks for a refresh. */
	public static void pullToRefresh(AbsListView list) throws Exception {
		// Scrolling to the top first makes the gesture start from the list's first row.
		list.setSelection(0);
		settle();
		// The gesture goes to the view two levels above the list rather than to the list.
		View pull = (View) list.getParent().getParent();
		long now = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The finger moves from y 10 to 610 in 40-pixel steps, 16 moves in all. Every event shares
		// one timestamp and is dispatched straight to the view, not through the window.
		for (int y = 10; y <= 610; y += 40) {
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 610, 0));
		settle();
	}

	/** The first row on screen of a list of stories. */
	public static View firstStoryRow(AbsListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only rows carrying a story_tag count. Only children currently laid out are searched,
			// so a list scrolled past its stories gives null.
			if (list.getChildAt(i).getTag(R.id.story_tag) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The page requests that the app has broadcast, in order. */
	public static List<PageRequest> requests() {
		List<PageRequest> requests = new ArrayList<PageRequest>();
		// Robolectric keeps every broadcast the app sent in send order. Filtering on REQUEST_PAGE
		// keeps that order.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (Constants.REQUEST_PAGE.equals(intent.getAction())) {
				requests.add((PageRequest) intent.getParcelableExtra(Constants.PAGE));
			}
		}
		return requests;
	}

	/** The last page request that the app has broadcast. */
	public static PageRequest lastRequest() {
		List<PageRequest> requests = requests();
		// Null when the app has requested no page.
		return requests.isEmpty() ? null : requests.get(requests.size() - 1);
	}
}
