/*
 * Drives the app from a step list given as a system property, keeping one current activity and a
 * stack of the activities that started it. start clears old screenshots, launches the splash and
 * runs perform then report for each step. perform turns a step into an action on the dialog or
 * activity in front: a tap, typed text, the Done key, a scroll, a swipe, Back or a wait. report
 * waits, plays a second of frames, launches or hands on started intents, returns finished
 * activities' results, then prints the visible texts and writes a screenshot.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rs.mondo.android.ActivitySplash;

/**
 * The start: runs the app under Robolectric against the replacements, as a user would.
 * -Dsteps="a|b|..." are the user's steps, in turn: a text taps the view showing it, #id taps the
 * view with that id, #id=text types the text into that field, "done #id" presses the keyboard's Done
 * in it, "scroll #id" scrolls that list to its end and "scroll" the list on screen, "back" presses
 * Back, "wait N" waits N seconds. After each step it prints the texts on screen and writes
 * target/screens/N.png. An activity that finishes hands its result back to the one that started
 * it; the browser loads an address on this machine that the app opens, and so does a web view
 * shown.
 * Run: mvn -q test -Dtest=AppStart -Dsteps="Zatvori"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppHost.HostGeocoder.class)
public class AppStart {
	/**
	 * The activity that steps act on; report replaces it when the app starts one of its own
	 * activities or when it finishes.
	 */
	private Activity activity;
	/**
	 * Activities that started the current one, most recent on top; report pops back to them as
	 * they finish.
	 */
	private final Deque<Activity> callers = new ArrayDeque<Activity>();
	/**
	 * Number of the next screenshot, counting from 0 for the start report.
	 */
	private int shot;
	/**
	 * The web view already passed to AppHost.load, so the same one is not loaded again on every
	 * step.
	 */
	private WebView loaded;

	@Test
	public void start() throws Exception {
		AppHost.startServers();
		// Removes screenshots from an earlier run so their numbers don't mix with this run's.
		File[] earlier = new File("target/screens").listFiles();
		for (int i = 0; earlier != null && i < earlier.length; i++) {
			earlier[i].delete();
		}
		activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		report("start");
		String steps = System.getProperty("steps", "");
		// An empty property gives no steps, only the start report; split takes a regex, so the bar
		// is escaped.
		for (String step : steps.isEmpty() ? new String[0] : steps.split("\\|")) {
			perform(step.trim());
			report(step);
		}
	}

	private void perform(String step) throws Exception {
		if (step.equalsIgnoreCase("back")) {
			// A showing dialog gets Back before the activity does, as on a device.
			Dialog dialog = topDialog();
			if (dialog != null) {
				dialog.onBackPressed();
			} else {
				activity.onBackPressed();
			}
		} else if (step.startsWith("scroll")) {
			// Without an id, it takes the list that Screens.shownList finds under the front root.
			AbsListView list = step.startsWith("scroll #") ? (AbsListView) byId(step.substring("scroll #".length()))
					: Screens.shownList(root());
			if (list == null) {
				throw new IllegalArgumentException("No list on screen");
			}
			Screens.scrollToEnd(list);
		} else if (step.matches("wait \\d+")) {
			// For example, "wait 3" sleeps 3000 ms of real time, and report's settle then runs
			// what came due.
			Thread.sleep(Long.parseLong(step.substring("wait ".length())) * 1000);
		} else if (step.equalsIgnoreCase("swipe")) {
			swipe(shownPager(root()));
		} else if (step.startsWith("done #")) {
			((TextView) byId(step.substring("done #".length()))).onEditorAction(EditorInfo.IME_ACTION_DONE);
		} else if (step.startsWith("#") && step.contains("=")) {
			// The id lies between "#" and the first "=", and the text is everything after that, so
			// the text may itself contain "=".
			View field = byId(step.substring(1, step.indexOf('=')));
			if (field instanceof SeekBar) {
				// a slider, dragged to the value
				((SeekBar) field).setProgress(Integer.parseInt(step.substring(step.indexOf('=') + 1)));
			} else {
				((TextView) field).setText(step.substring(step.indexOf('=') + 1));
			}
		} else if (step.startsWith("#")) {
			byId(step.substring(1)).performClick();
		} else {
			// A text is looked for in the front window, then in a showing popup, then as a link on
			// a shown web page; only after all three fail is it an error.
			View view = byText(root(), step);
			if (view == null && popup() != null) {
				view = byText(popup().getContentView(), step);
			}
			if (view == null && tapLink(root(), step)) {
				return;
			}
			if (view == null) {
				throw new IllegalArgumentException("Nothing on screen shows \"" + step + "\"");
			}
			// Climbs from the matched text to its nearest clickable ancestor; a list row met on
			// the way becomes an item click instead.
			while (!view.isClickable() && view.getParent() instanceof View) {
				if (view.getParent() instanceof AdapterView) {
					// a row of a list: the list's item click, as a tap on the row gives
					AdapterView<?> list = (AdapterView<?>) view.getParent();
					int position = list.getPositionForView(view);
					list.performItemClick(view, position, list.getItemIdAtPosition(position));
					return;
				}
				view = (View) view.getParent();
			}
			// If no ancestor is clickable, the topmost view reached gets the click.
			view.performClick();
		}
	}

	/** Taps the link of a web view on screen that shows the text, as its web page would; false for none. */
	private static boolean tapLink(View view, String text) {
		// Skips hidden views and pager pages that are off screen, so only links on the visible
		// page count.
		if (!view.isShown() || view.getParent() instanceof ViewPager && !view.getGlobalVisibleRect(new Rect())) {
			return false;
		}
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
			// Matches only an anchor whose text is exactly the step and whose href is in double
			// quotes; Pattern.quote makes regex characters in the text literal.
			Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>")
					.matcher(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
			if (link.find()) {
				// The href goes to the web view's client, as a tap on the link would send it.
				shadowOf((WebView) view).getWebViewClient().shouldOverrideUrlLoading((WebView) view, link.group(1));
				return true;
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tapLink(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The first pager that is shown and on screen. */
	private static ViewPager shownPager(View view) {
		if (view instanceof ViewPager && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
			return (ViewPager) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ViewPager found = shownPager(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Drags the pager's page from right to left, as a finger turns to the next page. */
	private static void swipe(ViewPager pager) {
		if (pager == null) {
			throw new IllegalArgumentException("No pager on screen");
		}
		long now = SystemClock.uptimeMillis();
		// The touches run along the pager's vertical middle.
		float y = pager.getHeight() / 2f;
		// Down at 90% of the width, eight moves of 10% each, then up at 10%; for example, width
		// 1000 gives x 900, 800 ... 100 over 200 ms.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.9f - i * 0.1f), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y, 0));
	}

	/** A second of the display's frames, so that scrolls and animations run to their end. */
	private void frames() {
		View decor = activity.getWindow().getDecorView();
		// Zero width means the window has not been laid out, and createBitmap does not accept a
		// zero size.
		if (decor.getWidth() == 0) {
			return;
		}
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// 60 steps of 16 ms, about one second, each advancing the main looper's clock and then
		// drawing so animations move.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}

	/** Lets the app run, then launches what it started: its own activities, or prints the intent. */
	private void report(String step) throws Exception {
		// Settling again after the frames runs work that finished animations posted.
		AppHost.settle();
		frames();
		AppHost.settle();
		Intent started;
		// Drains every started intent: ones in the app's package become the current activity,
		// loopback browser addresses are loaded, and the rest are only printed, with a chooser's
		// inner intent.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			ComponentName component = started.getComponent();
			if (component != null && component.getPackageName().equals(activity.getPackageName())) {
				// The old activity is pushed first so its result can be delivered when the new one
				// finishes.
				callers.push(activity);
				activity = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), started)
						.setup().get();
				AppHost.settle();
			} else if (AppHost.browse(activity, started)) {
				System.out.println("Browser: " + started.getDataString());
				AppHost.settle();
			} else {
				Intent chosen = started.getParcelableExtra(Intent.EXTRA_INTENT);
				System.out.println("Started intent: " + started.toUri(0) + (chosen != null ? " to choose for " + chosen.toUri(0) : ""));
			}
		}
		WebView web = webView(root());
		// Each newly shown web view is loaded once; loaded remembers the last one handled.
		if (web != null && web != loaded) {
			loaded = web;
			if (AppHost.load(web)) {
				System.out.println("Web view: " + shadowOf(web).getLastLoadedUrl());
				AppHost.settle();
			}
		}
		// Unwinds past every finished activity to the first caller that is still running.
		while (activity.isFinishing() && !callers.isEmpty() && !callers.peek().isFinishing()) {
			Activity finished = activity;
			activity = callers.pop();
			// Only a caller with a pending startActivityForResult gets onActivityResult, with the
			// finished activity's result code and data.
			ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
			if (request != null) {
				shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(finished).getResultCode(),
						shadowOf(finished).getResultIntent());
				AppHost.settle();
			}
		}
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		Dialog dialog = topDialog();
		if (dialog != null) {
			collectTexts(dialog.getWindow().getDecorView(), texts);
		}
		if (popup() != null) {
			collectTexts(popup().getContentView(), texts);
		}
		// This is the latest toast of the whole run, so it may come from an earlier step.
		String toast = ShadowToast.getTextOfLatestToast();
		System.out.println("== " + step + " -> " + activity.getClass().getSimpleName()
				+ (dialog != null ? " (dialog)" : "") + (toast != null ? " toast: " + toast : ""));
		for (String text : texts) {
			System.out.println("   " + text);
		}
		screenshot(dialog);
	}

	private Dialog topDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	private View root() {
		Dialog dialog = topDialog();
		return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
	}

	private View byId(String name) {
		// Looks the name up among the app's ids; an unknown name gives 0, which finds no view and
		// leads to the exception below.
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		View view = root().findViewById(id);
		if (view == null) {
			// Falls back to the activity's own window when a dialog covers it.
			view = activity.getWindow().getDecorView().findViewById(id);
		}
		if (view == null) {
			throw new IllegalArgumentException("No view with id " + name + " on screen");
		}
		return view;
	}

	private static View byText(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		// The whole shown text must match exactly; the first match in tree order wins.
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = byText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static WebView webView(View view) {
		if (view instanceof WebView && view.isShown()) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void collectTexts(View view, List<String> texts) {
		// Uses the same visibility rule as tapLink, so printed texts and tappable links agree.
		if (!view.isShown() || view.getParent() instanceof ViewPager && !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString().replace('\n', ' '));
			}
		}
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
			// the page's text, as the web view would show it
			texts.add(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("(?s)<style.*?</style>|<[^>]*>", " ")
					.replaceAll("\\s+", " ").trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	private void screenshot(Dialog dialog) throws Exception {
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null) {
			View top = dialog.getWindow().getDecorView();
			// The dialog's window is drawn centred over the activity's bitmap.
			canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		// shot++ gives 0.png to the start report and then one file per step.
		File file = new File(dir, (shot++) + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   [screen: " + file + "]");
	}
}
