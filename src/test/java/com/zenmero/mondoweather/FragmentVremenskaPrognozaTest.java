package com.zenmero.mondoweather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.AppHost;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.datamodel.PageRequestVremenskaPrognoza;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostGeocoder.class)
public class FragmentVremenskaPrognozaTest {

	private ActivityIndexPage activity;

	/** Opens the weather page as the left menu's row does; the host puts the device in Podgorica. */
	@Before
	public void setUp() throws Exception {
		AppHost.startServers();
		activity = Robolectric.buildActivity(ActivityIndexPage.class).setup().get();
		PageManager.getPageManager().requestPage(new PageRequestVremenskaPrognoza(null));
		AppHost.settle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int icon(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void pick(int list, int position) throws Exception {
		ListView cities = (ListView) activity.findViewById(list);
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
	}

	@Test
	public void aCityPickedFromEachListShowsItsForecast() throws Exception {
		pick(R.id.list_weather_gradovi, 3);
		assertEquals("Nik\u0161i\u0107", text(R.id.text_weather_grad));
		assertEquals("11 \u00b0C", text(R.id.text_temperatura_danas));
		pick(R.id.list_weather_region, 5);
		assertEquals("Banja Luka", text(R.id.text_weather_grad));
		assertEquals("9 \u00b0C", text(R.id.text_temperatura_danas));
		pick(R.id.list_weather_evropa, 3);
		assertEquals("Moskva", text(R.id.text_weather_grad));
		assertEquals("-6 \u00b0C", text(R.id.text_temperatura_danas));
	}

	@Test
	public void aCityTheServiceDoesNotKnowGivesTheUnavailableLocationToast() throws Exception {
		FragmentVremenskaPrognoza page = (FragmentVremenskaPrognoza) activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		page.vratiVremeZaGrad("Atlantida");
		AppHost.settle();
		assertEquals(activity.getString(R.string.unavailable_location), ShadowToast.getTextOfLatestToast());
	}
}
