/*
 * Shows a three-day weather forecast for either the device's position or a city picked from three
 * lists (Montenegro, the region, Europe). onCreateView fills the lists from the static name arrays
 * and wires their clicks: a click sets the city label, shows the progress bar and schedules a
 * download by city name with task id 1. Network location updates call location(), which looks up
 * the place name off the main thread and schedules a download by coordinates with task id 0. Both
 * downloads end in httpListener, which parses the JSON into a Vreme and passes it to
 * popuniFragment to fill the temperatures and icons.
 */
package com.zenmero.mondoweather;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.zenmero.mondoweather.domen.Vreme;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.map.ObjectMapper;

import wm.android.lybrary.WMApp;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;

public class FragmentVremenskaPrognoza extends SherlockFragment {

	/**
	 * Each array is the source of both the list rows and the click-to-city lookup. Names must be
	 * unique within an array, since indexOf returns the first match.
	 */
	private static final String[] gradoviCrnaGora = {"Podgorica","Žabljak","Herceg Novi", "Nikšić", "Bar", "Bijelo Polje", "Pljevlja"};
	private static final String[] gradoviRegion = {"Beograd","Skoplje", "Ljubljana", "Zagreb", "Sarajevo", "Banja Luka"};
	private static final String[] gradoviEvropa = {"Rim", "Berlin", "Istanbul", "Moskva", "Atina"};
	/**
	 * Maps a displayed city name to the query string sent to the weather service; names without an
	 * entry are sent as they are.
	 */
	private static final HashMap<String, String> cities;
	// The weather service's host; the setting "mondo.weather" points it elsewhere.
	private static final String WEATHER_HOST = System.getProperty("mondo.weather", "http://api.worldweatheronline.com");
	
	/**
	 * Static, so it holds the view from the latest onCreateView and is shared by every instance
	 * and by the static members.
	 */
	static View view;
	LinearLayout current;
	ListView listaCg;
	ListView listaReg;
	ListView listaEvr;
	LinearLayout linearReg;
	LinearLayout linearEvr;
	TextView grad;
	
	/**
	 * The forecast currently on screen, set by popuniFragment.
	 */
	Vreme vrem = new Vreme();
	/**
	 * The last forecast parsed from a response. It is reused when a later response body is empty.
	 */
	Vreme poslednjeVreme = new Vreme();
	Vreme vremeGrad = new Vreme();
	Vreme vracenoVreme = new Vreme();
	
	private ScrollView weather_scroll;
	private ImageView big_line;
	private RelativeLayout weather_header;
	
	ArrayList<HashMap<String, String>> listGradoviCrnaGora = new ArrayList<HashMap<String,String>>();
	ArrayList<HashMap<String, String>> listGradoviRegion = new ArrayList<HashMap<String,String>>();
	ArrayList<HashMap<String, String>> listGradoviEvropa = new ArrayList<HashMap<String,String>>();

	/**
	 * Jackson mapper that turns each downloaded response into a Vreme.
	 */
	static ObjectMapper mapper = new ObjectMapper();
	static ObjectMapper mapper2 = new ObjectMapper();

	private LocationManager locationManager;
	private LocationListener locationListener;
	static TextView temperaturaDanas;
	static TextView temperaturaDanasMax;
	static TextView temperaturaDanasMin;
	static TextView temperaturaSutra;
	static TextView temperaturaPrekosutra;
	static ImageView slikaVremeDanas;
	static ImageView slikaVremeSutra;
	static ImageView slikaVremePrekosutra;
	static WMApp app;
	String pop;

	double longitude;
	double latitude;
	
	static FragmentVremenskaPrognoza fragmentB  = new FragmentVremenskaPrognoza();
	
	ProgressBar progressBarStory;
	static Vreme vremGrad = new Vreme();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Not attached to container here; the fragment manager adds the returned view itself.
		view = inflater.inflate(R.layout.main, container,false);

		HTTPManager.initHTTPManager(app);
		listaCg = (ListView) view.findViewById(R.id.list_weather_gradovi);
		listaReg = (ListView) view.findViewById(R.id.list_weather_region);
		listaEvr = (ListView) view.findViewById(R.id.list_weather_evropa);
		current = (LinearLayout) view.findViewById(R.id.layout_cur);
		linearReg = (LinearLayout) view.findViewById(R.id.linear1);
		linearEvr = (LinearLayout) view.findViewById(R.id.linear2);
		progressBarStory = (ProgressBar) view.findViewById(R.id.progressBarStory);
		weather_scroll = (ScrollView) view.findViewById(R.id.weather_scroll);
		weather_header = (RelativeLayout) view.findViewById(R.id.weather_header);
		big_line = (ImageView) view.findViewById(R.id.big_line);

		// The adapters must exist before the click listeners read rows back through
		// getItemAtPosition.
		popuniListuGradovaCrnaGora(gradoviCrnaGora);
		popuniListuGradovaRegion(gradoviRegion);
		popuniListuGradovaEvropa(gradoviEvropa);

		current.setFocusableInTouchMode(true);

		listaCg.setTextFilterEnabled(true);
		listaCg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				weather_header.setVisibility(View.VISIBLE);
				big_line.setVisibility(View.VISIBLE);
				weather_scroll.scrollTo(0, 0);
				// A list filtered by typing shows fewer rows, so position is turned into the index
				// of the row's own city in the static array.
				position = Arrays.asList(gradoviCrnaGora).indexOf(((HashMap<?, ?>) parent.getItemAtPosition(position)).get("grad"));
				// Example: typing "B" into this list leaves Bar and Bijelo Polje; tapping row 1
				// yields "Bijelo Polje", index 5, so the label shows that name and the query
				// becomes "Bijelo+Polje,+Montenegro".
				postaviTemperaturuGradCg(position);
				vratiTemperaturu(gradoviCrnaGora[position]);
			}
		});

		listaReg.setTextFilterEnabled(true);
		listaReg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				weather_header.setVisibility(View.VISIBLE);
				big_line.setVisibility(View.VISIBLE);
				weather_scroll.scrollTo(0, 0);
				position = Arrays.asList(gradoviRegion).indexOf(((HashMap<?, ?>) parent.getItemAtPosition(position)).get("grad"));
				postaviTemperaturuGradReg(position);
				vratiTemperaturu(gradoviRegion[position]);
			}
		});

		listaEvr.setTextFilterEnabled(true);
		listaEvr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				weather_header.setVisibility(View.VISIBLE);
				big_line.setVisibility(View.VISIBLE);
				weather_scroll.scrollTo(0, 0);
				position = Arrays.asList(gradoviEvropa).indexOf(((HashMap<?, ?>) parent.getItemAtPosition(position)).get("grad"));
				postaviTemperaturuGradEvr(position);
				vratiTemperaturu(gradoviEvropa[position]);
			}
		});

		// Get the location manager
		locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		// Request location updates from the network provider, until onDestroyView
		locationListener = new MyLocationListener();
		// Updates arrive at most every 1000 ms and after at least 1 metre of movement, and each
		// one starts a new forecast download.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, locationListener);
		
		current.setFocusableInTouchMode(true);
		current.setFocusable(true);
		current.setOnKeyListener( new View.OnKeyListener() {
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event ) {
				// Back is consumed only while all three lists are hidden, so it restores them
				// first. Otherwise it returns false and the activity handles back as usual.
				if( keyCode == KeyEvent.KEYCODE_BACK ) {
					if (listaCg.getVisibility() == View.GONE && linearReg.getVisibility() == View.GONE && linearEvr.getVisibility() == View.GONE) {
						prikaziSve();
						return true;
					}
				}
				return false;
			}
		} );

		return view;
	}

	
	/**
	 * Only onLocationChanged acts. It writes the fragment's coordinate fields, which location()
	 * and its background task then read.
	 */
	private class MyLocationListener implements LocationListener
	{
		@Override
		public void onLocationChanged(Location location) {
			//Initialize the location fields
			latitude = location.getLatitude();
			longitude = location.getLongitude();

			location();
		}
		
		@Override
		public void onStatusChanged(String s, int i, Bundle b) {
		}
		
		@Override
		public void onProviderDisabled(String s) {
		}
		
		@Override
		public void onProviderEnabled(String s) {
		}
	}
	
	private void location() {
		// Example: latitude 42.44 and longitude 19.26 give q=42.44,19.26. num_of_days=3 matches
		// the three weather entries popuniFragment reads.
		String url = WEATHER_HOST + "/free/v1/weather.ashx?q="+String.valueOf(latitude)+","+String.valueOf(longitude)+"&format=json&num_of_days=3&key=YOUR_LOCATION_API_KEY";

		// For city name! The geocoder may ask the network, so it runs off the main thread, and
		// the name is set on it.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try{
					// setDefault changes the default locale for the whole process, not just this
					// lookup, so later locale-dependent formatting elsewhere in the app also
					// follows it.
					Locale locale = new Locale("hr"); 
					Locale.setDefault(locale); 
					Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
					List<Address> addresses;
					// At most one address is requested; only its locality is used.
					addresses = gcd.getFromLocation(latitude, longitude, 1);

					if (addresses.size() > 0) {
						grad = (TextView) view.findViewById(R.id.text_weather_grad);
					}
					final String locality = ""+addresses.get(0).getLocality();
					// post runs the setText on the UI thread, because this code runs on a
					// background thread.
					grad.post(new Runnable() {
						@Override
						public void run() {
							grad.setText(locality);
						}
					});
				}
				catch(Throwable e1)
				{
					// Any failure only logs, and the city label keeps its previous text.
					e1.printStackTrace();
				}
			}
		});

		try {
			// Task id 0 marks this as the coordinate request when actionFinished runs.
			HTTPRequest task = new HTTPRequest(0, url, httpListener, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);
			HTTPManager.getHTTPManager().scheduleTask(task);
		} catch(Throwable e) {
			e.printStackTrace();
		}


	}

	/**
	 * Shared by the coordinate and city requests; taskId tells them apart.
	 */
	private HTTPListener httpListener = new HTTPListener() {

		@Override
		public void publishProgress (int progress, long taskId) {
		}

		//Callback metod za obradu rezultata dohvatanja informacija
		@Override
		public void actionFinished(String path, long taskId) {

			// readLine drops line breaks, which JSON does not need. If reading fails part-way, sb
			// keeps what was read, and parsing that later fails into the catch below.
			StringBuilder sb = new StringBuilder();
			try {
				InputStreamReader stream = new InputStreamReader( new  FileInputStream(path));
				BufferedReader in = new BufferedReader(stream);
				String tempString;
				while ((tempString = in.readLine()) != null) {
					sb.append(tempString);
				}
				stream.close();
			} catch(Throwable e) {
				e.printStackTrace();
			}

			String con = sb.toString();
			Log.d("","pop = " + con);

			try {
				if (!con.equalsIgnoreCase("")) {
					// Both ids parse the same way; id 0 also logs the first day's weather code.
					if (taskId == 0) {
						poslednjeVreme = mapper.readValue(con, Vreme.class);
						Log.d("","vrem:"+poslednjeVreme.getData().getWeather().get(0).getWeatherCode());
					}
					if (taskId == 1) {
						poslednjeVreme = mapper.readValue(con, Vreme.class);
					}
				} 
				
				// This runs even when the body is empty; poslednjeVreme then still holds the last parsed
				// forecast, which is shown again.
				popuniFragment(poslednjeVreme);

			} catch(Throwable e) {
				// Reached when parsing fails or popuniFragment hits missing data. The spinner is
				// hidden and a short message is shown instead.
				progressBarStory.setVisibility(View.GONE);
				Toast.makeText(getActivity(), getString(R.string.unavailable_location), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}

		@Override
		public void actionAborted(String path, long taskId) {
		}

	};
	
	/**
	 * Needs at least one current_condition entry and three weather entries, indexed 0 today, 1
	 * tomorrow, 2 the day after. A null forecast only hides the progress bar.
	 */
	public void popuniFragment(Vreme vreme)  {
		vrem = vreme;
		progressBarStory.setVisibility(View.GONE);
		if (vrem != null) {
			temperaturaDanas = (TextView) view.findViewById(R.id.text_temperatura_danas);
			temperaturaDanas.setText(vrem.getData().getCurrent_condition().get(0).getTemp_C()+" \u00b0C");
			temperaturaDanasMax = (TextView) view.findViewById(R.id.text_max_temperatura_danas);
			temperaturaDanasMax.setText(vrem.getData().getWeather().get(0).getTempMaxC()+" \u00b0C");
			temperaturaDanasMin = (TextView) view.findViewById(R.id.text_min_temperatura_danas);
			temperaturaDanasMin.setText(vrem.getData().getWeather().get(0).getTempMinC()+" \u00b0C");
			temperaturaSutra = (TextView) view.findViewById(R.id.text_temperatura_sutra);
			temperaturaSutra.setText(vrem.getData().getWeather().get(1).getTempMaxC()+" \u00b0C | "+vrem.getData().getWeather().get(1).getTempMinC()+" \u00b0C");
			temperaturaPrekosutra = (TextView) view.findViewById(R.id.text_temperatura_prekosutra);
			temperaturaPrekosutra.setText(vrem.getData().getWeather().get(2).getTempMaxC()+" \u00b0C | "+vrem.getData().getWeather().get(2).getTempMinC()+" \u00b0C");
			slikaVremeDanas = (ImageView) view.findViewById(R.id.slika_vreme_izabrani_grad);
			slikaVremeSutra = (ImageView) view.findViewById(R.id.slika_vreme_sutra_izabrani_grad);
			slikaVremePrekosutra = (ImageView) view.findViewById(R.id.slika_vreme_prekosutra_izabrani_grad);
			// postaviSlike uses the static image views assigned just above, so it must follow
			// them. Today's icon comes from the current condition, not from weather entry 0.
			postaviSlike(vrem.getData().getCurrent_condition().get(0).getWeatherCode(), vrem.getData().getWeather().get(1).getWeatherCode(), vrem.getData().getWeather().get(2).getWeatherCode());
		}
	}

	/**
	 * Focus returns to current so its key listener gets the back key again.
	 */
	public void prikaziSve() {
		current.setFocusableInTouchMode(true);
		current.requestFocus();
		listaCg.setVisibility(View.VISIBLE);
		linearReg.setVisibility(View.VISIBLE);
		linearEvr.setVisibility(View.VISIBLE);
	}
	
	// Drawable names are "d" followed by the first three characters of the weather code
	public static void postaviSlike(String weatherCodeDanas, String weatherCodeSutra, String weatherCodePrekosutra) {

		// Each code must have at least three characters, or substring throws. Example: "1234"
		// becomes "d123".
		String danas = "d"+weatherCodeDanas.substring(0, 3);
		String sutra = "d"+weatherCodeSutra.substring(0, 3);
		String prekosutra = "d"+weatherCodePrekosutra.substring(0, 3);

		// getIdentifier returns 0 when no drawable has that name.
		int dan = WMApp.getApp().getResources().getIdentifier(danas,"drawable",WMApp.getApp().getPackageName());
		int sut = WMApp.getApp().getResources().getIdentifier(sutra,"drawable",WMApp.getApp().getPackageName());
		int pre = WMApp.getApp().getResources().getIdentifier(prekosutra,"drawable",WMApp.getApp().getPackageName());

		slikaVremeDanas.setImageResource(dan);
		slikaVremeSutra.setImageResource(sut);
		slikaVremePrekosutra.setImageResource(pre);
	}


	private void popuniListuGradovaEvropa(String[] gradovi) {
		// onCreateView runs again on this instance when the page comes back from the back stack,
		// so each list is filled afresh.
		listGradoviEvropa.clear();
		// The loop bound is the static array, so callers must pass that same array or one at least
		// as long.
		for (int i = 0; i < gradoviEvropa.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("grad", "" + gradovi[i]);
			listGradoviEvropa.add(map);
		}
		
		// SimpleAdapter copies each map's "grad" value into textView_grad of the lista layout. The
		// click handlers read the same key back.
		ListAdapter adapter = new SimpleAdapter(getActivity(), listGradoviEvropa, R.layout.lista, new String[] { "grad" }, new int[] { R.id.textView_grad });
		listaEvr.setAdapter(adapter);
	}


	private void popuniListuGradovaRegion(String[] gradovi) {
		listGradoviRegion.clear();
		for (int i = 0; i < gradoviRegion.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("grad", "" + gradovi[i]);
			listGradoviRegion.add(map);
		}
		
		ListAdapter adapter = new SimpleAdapter(getActivity(), listGradoviRegion, R.layout.lista, new String[] { "grad" }, new int[] { R.id.textView_grad });
		listaReg.setAdapter(adapter);
	}


	private void popuniListuGradovaCrnaGora(String[] gradovi) {
		// Cleared for the same reason as the Europe list above.
		listGradoviCrnaGora.clear();
		for (int i = 0; i < gradoviCrnaGora.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("grad", "" + gradovi[i]);
			listGradoviCrnaGora.add(map);
		}

		ListAdapter adapter = new SimpleAdapter(getActivity(), listGradoviCrnaGora, R.layout.lista, new String[] { "grad" }, new int[] { R.id.textView_grad });
		listaCg.setAdapter(adapter);
	}

	private void postaviTemperaturuGradCg(int position) {
		// The label shows the picked name at once, before the forecast arrives.
		grad = (TextView) view.findViewById(R.id.text_weather_grad);
		grad.setText(""+gradoviCrnaGora[position]);
	}
	private void postaviTemperaturuGradReg(int position) {
		grad = (TextView) view.findViewById(R.id.text_weather_grad);
		grad.setText(""+gradoviRegion[position]);
	}
	private void postaviTemperaturuGradEvr(int position) {
		grad = (TextView) view.findViewById(R.id.text_weather_grad);
		grad.setText(""+gradoviEvropa[position]);
	}

	private void vratiTemperaturu(String grad) {
		// The spinner stays visible until popuniFragment or the error path hides it.
		progressBarStory.setVisibility(View.VISIBLE);
		vratiVremeZaGrad(grad);
	}

	static {
		// Keys must match the array spellings exactly, including letters such as Ž, or the lookup
		// falls through to the raw name.
		cities= new HashMap<String,String>();
		cities.put("Novi Sad","Novi+Sad");
		cities.put("Banja Luka","Banja+Luka");
		cities.put("Herceg Novi","Herceg-Novi");
		cities.put("Bijelo Polje","Bijelo+Polje,+Montenegro");
		cities.put("Bar","Bar,+Montenegro");
		cities.put("Žabljak","Zabljak,+Montenegro");
		cities.put("Atina","Athens");
		cities.put("Moskva","Moscow+City");
		cities.put("Rim","Rome");

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in onCreateView, so each new view registers one listener and
		// each destroyed view removes it.
		locationManager.removeUpdates(locationListener);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	//vracanje podataka za izabrani grad
	public void vratiVremeZaGrad(String grad) {
		String g;
		// Example: "Atina" becomes "Athens", while "Podgorica" has no entry and is sent unchanged.
		if(cities.containsKey(grad)) {
			g=cities.get(grad);
		}else{
			g=""+grad;
		}
		
		String url = WEATHER_HOST + "/free/v1/weather.ashx?q="+g+"&format=json&num_of_days=3&key=YOUR_CITY_API_KEY";
		Log.d("","Vreme za grad: " + g);

		try {
			// Task id 1 marks the city request for actionFinished.
			HTTPRequest task = new HTTPRequest(1, url, httpListener, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);
			Log.d("","task = " + task);
			Log.d("","HTTPManager.getHTTPManager() = " + HTTPManager.getHTTPManager());
			HTTPManager.getHTTPManager().scheduleTask(task);
		} catch(Throwable e) {
			e.printStackTrace();
		}

	}

	
}
