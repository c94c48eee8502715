/*
 * Robolectric tests for the weather page and two other weather screens, run against the host's
 * servers with a geocoder that records main-thread calls. setUp opens the index page, asks
 * PageManager for the weather page and waits, so each test starts with the device-location
 * forecast shown. The helpers read a view's text, the resource its drawable came from, a list's
 * row count and the number of registered location listeners. pick taps a row and waits. The tests
 * cover the shown forecast, picking from three lists, leaving and returning, an unknown city, and
 * MainActivity and MainActivityFrag built directly.
 */
package com.zenmero.mondoweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import start.AppHost;
import start.Screens;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.datamodel.PageRequestIndex;
import wm.mondo.lybrary.datamodel.PageRequestVremenskaPrognoza;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentVremenskaPrognozaTest.NamingGeocoder.class)
public class FragmentVremenskaPrognozaTest {

	/** The host's geocoder, which also notes whether the app asked it on the main thread. */
	@Implements(Geocoder.class)
	public static class NamingGeocoder extends AppHost.HostGeocoder {
		/**
		 * Static because Robolectric creates the shadow instance itself; setUp clears it for each
		 * test.
		 */
		static boolean askedOnMainThread;

		@Implementation
		@Override
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// The OR keeps the flag set once any call came on the main thread, even if later calls
			// run elsewhere.
			askedOnMainThread |= Looper.getMainLooper().isCurrentThread();
			return super.getFromLocation(latitude, longitude, maxResults);
		}
	}

	private ActivityIndexPage activity;

	/** Opens the weather page as the left menu's row does; the host puts the device in Podgorica. */
	@Before
	public void setUp() throws Exception {
		// Cleared before anything opens, since the static flag would otherwise carry over from the
		// previous test.
		NamingGeocoder.askedOnMainThread = false;
		activity = Screens.openIndexPage();
		PageManager.getPageManager().requestPage(new PageRequestVremenskaPrognoza(null));
		// settle lets the forecast download, the location fix and the geocoding finish before any
		// test reads the views.
		AppHost.settle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int icon(int id) {
		// Compares the resource id the drawable was created from, so assertions name R.drawable
		// ids rather than images.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int rows(int list) {
		return ((ListView) activity.findViewById(list)).getCount();
	}

	private int locationListeners() {
		// Counts listeners on the location manager's shadow; tests compare it before and after to
		// see that screens unregister.
		return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size();
	}

	private void pick(int list, int position) throws Exception {
		ListView cities = (ListView) activity.findViewById(list);
		// getChildAt counts from the first visible row, so position matches the adapter position
		// only while the list is at its top.
		cities.performItemClick(cities.getChildAt(position), position, position);
		AppHost.settle();
	}

	@Test
	public void forecastForTheDeviceLocationLandsInItsViews() {
		assertEquals("Podgorica", text(R.id.text_weather_grad));
		assertEquals("14 \u00b0C", text(R.id.text_temperatura_danas));
		assertEquals("17 \u00b0C", text(R.id.text_max_temperatura_danas));
		assertEquals("8 \u00b0C", text(R.id.text_min_temperatura_danas));
		assertEquals("15 \u00b0C | 7 \u00b0C", text(R.id.text_temperatura_sutra));
		assertEquals("12 \u00b0C | 6 \u00b0C", text(R.id.text_temperatura_prekosutra));
		// today's icon follows the current condition, the next days their forecasts
		assertEquals(R.drawable.d116, icon(R.id.slika_vreme_izabrani_grad));
		assertEquals(R.drawable.d113, icon(R.id.slika_vreme_sutra_izabrani_grad));
		assertEquals(R.drawable.d296, icon(R.id.slika_vreme_prekosutra_izabrani_grad));
		// the geocoder may ask the network, which must not hold up the screen
		assertFalse(NamingGeocoder.askedOnMainThread);
	}

	@Test
	public void aCityPickedFromEachListShowsItsForecast() throws Exception {
		// Each pick replaces the shown city, so the assertions after a pick see only that city's
		// forecast.
		pick(R.id.list_weather_gradovi, 3);
		assertEquals("Nik\u0161i\u0107", text(R.id.text_weather_grad));
		assertEquals("11 \u00b0C", text(R.id.text_temperatura_danas));
		pick(R.id.list_weather_region, 5);
		assertEquals("Banja Luka", text(R.id.text_weather_grad));
		assertEquals("9 \u00b0C", text(R.id.text_temperatura_danas));
		pick(R.id.list_weather_evropa, 3);
		assertEquals("Moskva", text(R.id.text_weather_grad));
		assertEquals("-6 \u00b0C", text(R.id.text_temperatura_danas));
		// in a list filtered by typing, a row picks its own city
		((ListView) activity.findViewById(R.id.list_weather_gradovi)).setFilterText("Bar");
		// Lets the filter publish its results before row 0 of the filtered list is tapped.
		Screens.settle();
		pick(R.id.list_weather_gradovi, 0);
		assertEquals("Bar", text(R.id.text_weather_grad));
		assertEquals("17 \u00b0C", text(R.id.text_temperatura_danas));
	}

	@Test
	public void backOnThePageItListsEachCityOnceAndListensForThePlaceOnce() throws Exception {
		// Baseline with the page showing: leaving should drop exactly one listener, and returning
		// should add exactly one back rather than stacking them.
		int listeners = locationListeners();
		PageManager.getPageManager().requestPage(new PageRequestIndex());
		Screens.settle();
		assertEquals(listeners - 1, locationListeners());
		activity.onBackPressed();
		Screens.settle();
		assertEquals(listeners, locationListeners());
		// Counting rows after the return catches lists that were filled a second time on
		// re-creation.
		assertEquals(7, rows(R.id.list_weather_gradovi));
		assertEquals(6, rows(R.id.list_weather_region));
		assertEquals(5, rows(R.id.list_weather_evropa));
	}

	@Test
	public void aCityTheServiceDoesNotKnowGivesTheUnavailableLocationToast() throws Exception {
		// The fragment is taken from the content frame so vratiVremeZaGrad can be called directly,
		// without a list row.
		FragmentVremenskaPrognoza page = (FragmentVremenskaPrognoza) activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		page.vratiVremeZaGrad("Atlantida");
		AppHost.settle();
		// Compared with the app's string resource rather than a literal.
		assertEquals(activity.getString(R.string.unavailable_location), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The weather screens that the app does not route to, driven directly. With a comma as the
	 * decimal separator MainActivity still asks for its place's forecast, and a second fix lists
	 * each city once; each screen stops listening for the place when it is destroyed.
	 */
	@Test
	public void mainActivityShowsItsPlaceListsEachCityOnceAndStopsListening() throws Exception {
		// Locale.setDefault is JVM-wide, so the device locale is saved here and restored in
		// finally to keep later tests unaffected.
		Locale device = Locale.getDefault();
		Locale.setDefault(new Locale("sr"));
		try {
			// the host's place comes from the network provider
			LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			int listeners = locationListeners();
			// Baseline before the activity exists, so after destroy the count must equal it again.
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity main = controller.get();
			Screens.settle();
			// a second fix of the same place, a while after the first
			Location later = new Location(LocationManager.NETWORK_PROVIDER);
			later.setLatitude(42.44);
			later.setLongitude(19.26);
			// Five seconds of elapsed time mark this fix as later than the ones settle feeds,
			// which carry no elapsed time, while its place stays the same.
			later.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(5));
			shadowOf(locations).simulateLocation(later);
			Screens.settle();
			assertEquals("14 \u00b0C", ((TextView) main.findViewById(R.id.text_temperatura_danas)).getText().toString());
			// Row counts after the second fix catch lists appended to once per fix.
			assertEquals(7, ((ListView) main.findViewById(R.id.list_weather_gradovi)).getCount());
			assertEquals(6, ((ListView) main.findViewById(R.id.list_weather_region)).getCount());
			assertEquals(5, ((ListView) main.findViewById(R.id.list_weather_evropa)).getCount());
			// Running pause, stop and destroy drives the teardown where the activity must remove
			// its location listener.
			controller.pause().stop().destroy();
			assertEquals(listeners, locationListeners());
		} finally {
			Locale.setDefault(device);
		}
	}

	@Test
	public void mainActivityFragPicksTheCityOfAFilteredRowAndStopsListening() throws Exception {
		int listeners = locationListeners();
		ActivityController<MainActivityFrag> controller = Robolectric.buildActivity(MainActivityFrag.class).setup();
		FragmentCurrentWeather current = (FragmentCurrentWeather) controller.get().getSupportFragmentManager()
				.findFragmentById(R.id.fragment_current);
		// listaCg is read from the fragment's field; performItemClick with a null view and
		// position 0 taps the first row of the filtered list.
		current.listaCg.setFilterText("Plj");
		Screens.settle();
		current.listaCg.performItemClick(null, 0, 0);
		Screens.settle();
		assertEquals("Pljevlja", current.grad.getText().toString());
		assertEquals("6 \u00b0C", current.temperaturaDanas.getText().toString());
		controller.pause().stop().destroy();
		assertEquals(listeners, locationListeners());
	}

	@Test
	public void theOtherWeatherScreensStartWithNoLocationProviderOn() {
		// There are no assertions: the test passes if both activities set up without throwing
		// while location is off.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.buildActivity(MainActivityFrag.class).setup();
	}
}
