/*
 * Tracks the device location and, for each fix, schedules a three-day forecast download through
 * HTTPManager, while vratiVremeZaGrad schedules the same kind of download for a city named by the
 * caller. Both requests report to one static listener, which reads the downloaded file, parses it
 * with Jackson into a Vreme and hands it to the FragmentCurrentWeather found in onCreate. The task
 * ID given to each HTTPRequest tells the two apart: 0 for a location fix, 1 for a city. Because
 * the listener writes to the static currentWeather, onCreate must have set it before any download
 * finishes.
 */
package com.zenmero.mondoweather;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zenmero.mondoweather.domen.Vreme;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;

public class MainActivityFrag extends SherlockFragmentActivity {

	TextView grad;
	double latitude,longitude;
	private LocationListener locationListener;
	private LocationManager locationManager;
	DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
	// The weather service's host; the setting "mondo.weather" points it elsewhere.
	private static final String WEATHER_HOST = System.getProperty("mondo.weather", "http://api.worldweatheronline.com");
	private String provider;
	private final Object waiter = new Object();
	/**
	 * Static so that the static listener and vratiVremeZaGrad can reach the fragment; it holds
	 * whichever fragment the latest onCreate found.
	 */
	static FragmentCurrentWeather currentWeather;
	
	/**
	 * Holds the last forecast parsed for a location fix; vremGrad below holds the last one parsed
	 * for a named city.
	 */
	static Vreme vrem = new Vreme();
	static ObjectMapper mapper = new ObjectMapper();
	static ObjectMapper mapper2 = new ObjectMapper();
	static Vreme vremGrad = new Vreme();
	MajApp app;
	String pop;
	/**
	 * Static so that the static vratiVremeZaGrad can pass it to its request; every request
	 * scheduled in this class reports here.
	 */
	private static HTTPListener httpListener = new HTTPListener() 
	{
		
		@Override
		public void publishProgress(int value, long taskID) { }
		
		@Override
		public void actionFinished(String tempFileName, long taskID) 
		{
			// Lines are joined without their line breaks, which JSON tolerates as whitespace; a
			// failed read is only printed and leaves whatever was read so far, possibly nothing.
			StringBuilder fileContent = new StringBuilder();
			try
			{
				InputStreamReader isr=new InputStreamReader(new FileInputStream(tempFileName));
				BufferedReader br=new BufferedReader(isr);
				while (true)
				{
					String s=br.readLine();
					if (s==null)
						break;
					fileContent.append(s);
				}
				isr.close();
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
			
			String con = fileContent.toString();
			Log.d("", "pop = "+con);
			 try 
			 {
				 // An empty file or a read that failed at once skips parsing, so the fragment
				 // keeps showing its previous forecast.
				 if(!con.equalsIgnoreCase(""))
				 {
					 // The IDs are the first argument of each HTTPRequest: 0 in the location
					 // listener, 1 in vratiVremeZaGrad.
					 if(taskID==0)//vrem
					 {
						 
						vrem = mapper.readValue(con, Vreme.class);
						Log.d("", "vrem:"+vrem.getData().getWeather().get(0).getWeatherCode());
						currentWeather.popuniFragment(vrem);
					 }
					 if(taskID==1)//za odreden grad
					 {
						vremGrad = mapper.readValue(con, Vreme.class);
						Log.d("", "vremGrad:"+vremGrad.getData().getWeather().get(0).getWeatherCode());
						currentWeather.popuniFragment(vremGrad);
					 }
				 }
				 
			} 
			 catch (JsonParseException e) 
			 {
				e.printStackTrace();
			} 
			 catch (JsonMappingException e)
			 {
				e.printStackTrace();
			} 
			 catch (IOException e)
			 {
				e.printStackTrace();
			}
		}
		
		@Override
		public void actionAborted(String tempFileName, long taskID) 
		{ }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
	     setContentView(R.layout.main_frag);
	     
	     HTTPManager.initHTTPManager(app);
	     
	     // Must run before any request is scheduled, since actionFinished calls popuniFragment on
	     // this field.
	     currentWeather = (FragmentCurrentWeather)getSupportFragmentManager().findFragmentById(R.id.fragment_current);

			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			provider="network";
			
			locationListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					Log.d("", "latitude = "+latitude);
					Log.d("", "longitude = "+longitude);
					// Same query format as the location request in MainActivity, with coordinates
					// formatted by df to two decimals and a decimal point.
					String url = WEATHER_HOST + "/free/v1/weather.ashx?q="+df.format(latitude)+","+df.format(longitude)+"&format=json&num_of_days=3&key=YOUR_API_KEY";
					// the API key is left out of the log
					Log.d("", "url = "+url.split("&key=")[0]);
					try 
					{
						HTTPRequest	task=new HTTPRequest(0, url, httpListener, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);
						Log.d("", "task = "+task);
						Log.d("", "HTTPManager.getHTTPManager() = "+HTTPManager.getHTTPManager());
						// Only queues the download; its result arrives later in
						// httpListener.actionFinished with taskID 0.
						HTTPManager.getHTTPManager().scheduleTask(task);
					} 
					catch (Throwable t) 
					{
						t.printStackTrace();
					}
				}
					
				@Override
				public void onProviderDisabled(String disabledProvider) {
					
				}
				@Override
				public void onProviderEnabled(String enabledProvider) {
					
				}
				@Override
				public void onStatusChanged(String statusProvider, int status,
						Bundle extras) {
					
				}
			};
				
			// With every provider off there is none to ask (null), and nothing is requested.
			String best = locationManager.getBestProvider(new Criteria(), true);
			if (best != null)
				locationManager.requestLocationUpdates(best,1000,0,
						locationListener);
	}
	
	public static void vratiVremeZaGrad(String gradZaVreme)
	{
		String g = "";
		// The two known two-word names get '+' for the space, matched ignoring case, e.g. "banja
		// luka" becomes "Banja+Luka"; any other name goes into the query unchanged.
		if(gradZaVreme.equalsIgnoreCase("Novi Sad"))
			g = "Novi+Sad";
		else if (gradZaVreme.equalsIgnoreCase("Banja Luka"))
			g = "Banja+Luka";
		else 
			g = ""+gradZaVreme;
		
		String url = WEATHER_HOST + "/free/v1/weather.ashx?q="+g+"&format=json&num_of_days=3&key=YOUR_API_KEY";
		// the API key is left out of the log
		Log.d("", "Vreme za grad: "+url.split("&key=")[0]);
		try 
		{
			// Task ID 1 makes actionFinished store the result in vremGrad rather than vrem.
			HTTPRequest	task=new HTTPRequest(1, url, httpListener, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);
			Log.d("", "task = "+task);
			Log.d("", "HTTPManager.getHTTPManager() = "+HTTPManager.getHTTPManager());
			HTTPManager.getHTTPManager().scheduleTask(task);
		} 
		catch (Throwable t) 
		{
			t.printStackTrace();
		}
	}

	@Override
	protected void onResume() {

		Log.d("", "XXXX-onResume of Activity");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the listener registered in onCreate exists here, so removing it stops all location
		// updates this activity asked for.
		locationManager.removeUpdates(locationListener);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean  b;
		// Back is consumed: the fragment's prikaziSve runs and returning true keeps the default
		// Back handling from running; other keys get the default handling.
		if ((keyCode==KeyEvent.KEYCODE_BACK)) 
		{
			currentWeather.prikaziSve();
			b=true;
		}
		else
			b=super.onKeyDown(keyCode, event);
		
		return b;
	}

}//-end of class
