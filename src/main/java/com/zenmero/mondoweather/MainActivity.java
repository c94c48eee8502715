package com.zenmero.mondoweather;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmero.mondoweather.domen.Vreme;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Shows current weather and a three-day forecast for the device location from the
 * worldweatheronline JSON API, plus three fixed city lists. All work happens in the location
 * listener created in onCreate.
 */
public class MainActivity extends Activity implements LocationListener{
	Vreme vrem = new Vreme();
	TextView temperaturaDanas,temperaturaDanasMax,temperaturaDanasMin,temperaturaSutra,temperaturaPrekosutra,grad;
	ImageView slikaVremeDanas,slikaVremeSutra,slikaVremePrekosutra;
	double latitude,longitude;
	private LocationListener locationListener;
	/**
	 * Coordinates go into the query with at most two decimals and a decimal point whatever the
	 * device's locale, e.g. 44.81762 becomes "44.82" and 20.4 stays "20.4".
	 */
	DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
	// The weather service's host; the setting "mondo.weather" points it elsewhere.
	private static final String WEATHER_HOST = System.getProperty("mondo.weather", "http://api.worldweatheronline.com");
	private LocationManager locationManager;
	private String provider;

	private String []gradoviCrnaGora = {"Podgorica","\u017dabljak","Herceg Novi","Nik\u0161i\u0107","Bar","Bijelo Polje","Pljevlja"};
	private String []gradoviRegion = {"Beograd","Skoplje","Ljubljana","Zagreb","Sarajevo","Banja Luka"};
	private String []gradoviEvropa = {"Rim","Berlin","Istanbul","Moskva","Atina"};
	
	ArrayList<HashMap<String,String>> listGradoviCrnaGora = new ArrayList<HashMap<String,String>>();
	ArrayList<HashMap<String,String>> listGradoviRegion = new ArrayList<HashMap<String,String>>();
	ArrayList<HashMap<String,String>> listGradoviEvropa = new ArrayList<HashMap<String,String>>();
	
	
	ListView listaCg,listaReg,listaEvr;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Used only by onResume for the activity's own registration. The weather listener below is
		// registered with the best enabled provider instead.
		provider="network";
		
		locationListener = new LocationListener() 
				{
			public void onLocationChanged(Location location) 
			{
				latitude = location.getLatitude();
				longitude = location.getLongitude();

				// num_of_days=3 is why the weather list below is read at indexes 0, 1 and 2
				// (today, tomorrow, the day after). The download runs off the main thread, and its
				// answer fills the views on it.
				new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... url) {
						return JSONfunctions.getJSONfromURL(url[0]);
					}

					@Override
					protected void onPostExecute(String json) {
						Log.d("", "pop>"+json+" latitude"+latitude+"longitude "+longitude);
						// A failed download gives null, which the parser cannot take: the views keep
						// what they showed before.
						if (json == null)
							return;
						ObjectMapper mapper = new ObjectMapper();
						try 
						{
							// Replaces vrem on every update. If parsing fails, the exception is only
							// printed and the views keep what they showed before.
							vrem = mapper.readValue(json, Vreme.class);

							// za datum danas---------------------------------------------------------------------------------------
							temperaturaDanas=(TextView)findViewById(R.id.text_temperatura_danas);
							// Needs at least one current_condition entry and three weather entries. A
							// shorter list throws IndexOutOfBoundsException, which none of the catch
							// blocks below handle.
							temperaturaDanas.setText(vrem.getData().getCurrent_condition().get(0).getTemp_C()+" \u00b0C");

							temperaturaDanasMax=(TextView)findViewById(R.id.text_max_temperatura_danas);
							temperaturaDanasMax.setText(vrem.getData().getWeather().get(0).getTempMaxC()+" \u00b0C");

							temperaturaDanasMin=(TextView)findViewById(R.id.text_min_temperatura_danas);
							temperaturaDanasMin.setText(vrem.getData().getWeather().get(0).getTempMinC()+" \u00b0C");

							//za datum sutra---------------------------------------------------------------------------------------
							temperaturaSutra=(TextView)findViewById(R.id.text_temperatura_sutra);
							temperaturaSutra.setText(vrem.getData().getWeather().get(1).getTempMaxC()+" \u00b0C | "+ vrem.getData().getWeather().get(1).getTempMinC()+" \u00b0C");

							//za datum prekosutra---------------------------------------------------------------------------------
							temperaturaPrekosutra=(TextView)findViewById(R.id.text_temperatura_prekosutra);
							temperaturaPrekosutra.setText(vrem.getData().getWeather().get(2).getTempMaxC()+" \u00b0C | "+ vrem.getData().getWeather().get(2).getTempMinC()+" \u00b0C");

							//slike-------------------------------------------------------------------------------------
							slikaVremeDanas = (ImageView)findViewById(R.id.slika_vreme_izabrani_grad);
							slikaVremeSutra = (ImageView)findViewById(R.id.slika_vreme_sutra_izabrani_grad);
							slikaVremePrekosutra = (ImageView)findViewById (R.id.slika_vreme_prekosutra_izabrani_grad);
							// Today's icon comes from the current condition, not from forecast day 0. The
							// other two come from the forecast.
							postaviSlike(vrem.getData().getCurrent_condition().get(0).getWeatherCode(),
									vrem.getData().getWeather().get(1).getWeatherCode(),
									vrem.getData().getWeather().get(2).getWeatherCode());

							//liste----------------------------------------------------------------------------------------------------
							listaCg=(ListView) findViewById(R.id.list_weather_gradovi);
							listaReg=(ListView) findViewById(R.id.list_weather_region);
							listaEvr=(ListView) findViewById(R.id.list_weather_evropa);
			
							// These run on every location update and fill the same list fields afresh.
							popuniListuGradovaCrnaGora(gradoviCrnaGora);
							popuniListuGradovaRegion(gradoviRegion);
							popuniListuGradovaEvropa(gradoviEvropa);
					

						}catch (JsonParseException e){
							e.printStackTrace();
						}catch (JsonMappingException e)
						{
							e.printStackTrace();
						}catch (IOException e){
							e.printStackTrace();
						}
					}
				}.execute(WEATHER_HOST + "/free/v1/weather.ashx?q="+df.format(latitude)+","+df.format(longitude)+"&format=json&num_of_days=3&key=YOUR_API_KEY");
				}// end of onLocationChanged

			@Override
			public void onProviderDisabled(String provider){

			}

			@Override
			public void onProviderEnabled(String provider){

			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras){

			}
		};

		// With minTime 1000 ms and minDistance 0, updates can arrive about once a second even
		// without movement. Each update triggers a download and rebuilds every view.
		// getBestProvider(..., true) returns only an enabled provider, or null when every provider
		// is off; then nothing is requested and the screen shows no forecast.
		String best = locationManager.getBestProvider(new Criteria(), true);
		if (best != null)
			locationManager.requestLocationUpdates(best,1000,0,
					locationListener);
	}//end of onCreate
	
	//-------------------------------------------------------------------------------------------------
	private void popuniListuGradovaEvropa(String[] gradoviEvropa) {
		listGradoviEvropa.clear();
		for(int i=0;i<gradoviEvropa.length;i++)
		{
			HashMap <String,String> map = new HashMap<String,String>();
			map.put("grad", ""+gradoviEvropa[i]);
			listGradoviEvropa.add(map);
		}
		
		ListAdapter adapter = new SimpleAdapter(this, listGradoviEvropa, R.layout.lista,
				new String[] {"grad"}, new int[] {R.id.textView_grad});
		
		listaEvr.setAdapter(adapter);
		
	}

	//-----------------------------------------------------------------------------------------
	private void popuniListuGradovaRegion(String[] gradovi) {
	listGradoviRegion.clear();
	for(int i=0;i<gradovi.length;i++)
	{
		HashMap <String,String> map = new HashMap<String,String>();
		map.put("grad", ""+gradovi[i]);
		listGradoviRegion.add(map);
	}
	
	ListAdapter adapter = new SimpleAdapter(this, listGradoviRegion, R.layout.lista,
			new String[] {"grad"}, new int[] {R.id.textView_grad});
	
	listaReg.setAdapter(adapter);
	}

	//-------------------------------------------------------------------------------------------
	private void popuniListuGradovaCrnaGora(String[] gradovi) {
		
		listGradoviCrnaGora.clear();
		for(int i=0;i<gradovi.length;i++)
		{
			HashMap <String,String> map = new HashMap<String,String>();
			map.put("grad", ""+gradovi[i]);
			listGradoviCrnaGora.add(map);
		}
		
		ListAdapter adapter = new SimpleAdapter(this, listGradoviCrnaGora, R.layout.lista,
				new String[] {"grad"}, new int[] {R.id.textView_grad});
		
		listaCg.setAdapter(adapter);
	}


	/**
	 * Maps each weather code to a drawable named "d" plus its first three characters, e.g. "113"
	 * becomes "d113". A code shorter than three characters makes substring throw
	 * StringIndexOutOfBoundsException. The ImageView fields must already be looked up before this
	 * is called.
	 */
	private void postaviSlike(String weatherCodeDanas, String weatherCodeSutra, String weatherCodePrekosutra) {

		weatherCodeDanas = weatherCodeDanas.substring(0, 3);
		String slikaDanas = "d"+weatherCodeDanas;
		
		weatherCodeSutra = weatherCodeSutra.substring(0, 3);
		String slikaSutra = "d"+weatherCodeSutra;
		
		weatherCodePrekosutra = weatherCodePrekosutra.substring(0, 3);
		String slikaPrekosutra = "d"+weatherCodePrekosutra;
		
		// getIdentifier returns 0 when no drawable with that name exists in the package.
		int slikaDanasId = this.getResources().getIdentifier("com.zenmero.mondoweather:drawable/"+slikaDanas, null, null);
		int slikaSutraId = this.getResources().getIdentifier("com.zenmero.mondoweather:drawable/"+slikaSutra, null, null);
		int slikaPrekosutraId = this.getResources().getIdentifier("com.zenmero.mondoweather:drawable/"+slikaPrekosutra, null, null);
		
		slikaVremeDanas.setImageResource(slikaDanasId);
		slikaVremeSutra.setImageResource(slikaSutraId);
		slikaVremePrekosutra.setImageResource(slikaPrekosutraId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	protected void onResume() {
		super.onResume();
		// Registers the activity itself on the "network" provider, every 400 ms or 1 m. onPause
		// and onDestroy remove this registration; onDestroy also removes the listener from
		// onCreate.
		locationManager.requestLocationUpdates(provider, 400, 1, this);
	}

	/* Remove the locationlistener updates when Activity is paused */
	@Override
	protected void onPause() {
		super.onPause();
		locationManager.removeUpdates(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(this);
		locationManager.removeUpdates(locationListener);
	}
	/**
	 * The activity's own callback only prints the coordinates. The weather screen is driven by the
	 * listener created in onCreate.
	 */
	@Override
	public void onLocationChanged(Location location) {
		double lat = location.getLatitude();
		double lng = location.getLongitude();

		System.out.println(df.format(lat));
		System.out.println(df.format(lng));
	}

	@Override
	public void onProviderDisabled(String disabledProvider) {
		Toast.makeText(this, "Disabled provider " + provider,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProviderEnabled(String enabledProvider) {
		Toast.makeText(this, "Enabled new provider " + provider,
				Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}//end of class
