/*
 * Shows three lists of city names for Montenegro, the region and Europe, and reacts to a tap by
 * hiding every list, putting the city's name in a shared text view and passing that name to
 * MainActivityFrag through a static call. popuniFragment takes a Vreme and fills in today's
 * current, maximum and minimum temperatures, the next two days' max and min, and one icon for each
 * day, chosen by weather code. prikaziSve brings the hidden lists back. onCreateView must run
 * before popuniFragment or prikaziSve, because both use the inflated view and the list fields it
 * sets.
 */
package com.zenmero.mondoweather;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.zenmero.mondoweather.domen.Vreme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FragmentCurrentWeather extends SherlockFragment {

	TextView temperaturaDanas, temperaturaDanasMax, temperaturaDanasMin,
			temperaturaSutra, temperaturaPrekosutra;
	View view;
	ImageView slikaVremeDanas, slikaVremeSutra, slikaVremePrekosutra;

	ListView listaCg, listaReg, listaEvr;
	LinearLayout linearReg, linearEvr;
	TextView grad;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container attaches the view itself, so attachToRoot is false here. The view is kept
		// in a field because popuniFragment and the postaviTemperatura methods look up their text
		// and image views on it later.
		view = inflater.inflate(R.layout.main, container, false);

		listaCg = (ListView) view.findViewById(R.id.list_weather_gradovi);
		listaReg = (ListView) view.findViewById(R.id.list_weather_region);
		listaEvr = (ListView) view.findViewById(R.id.list_weather_evropa);
		linearReg = (LinearLayout) view.findViewById(R.id.linear1);
		linearEvr = (LinearLayout) view.findViewById(R.id.linear2);

		// Popuni liste gradova
		popuniListuGradovaCrnaGora(gradoviCrnaGora);
		// The three city arrays are instance field initializers, so they are already set when
		// onCreateView runs, even though they are declared further down.
		popuniListuGradovaRegion(gradoviRegion);
		popuniListuGradovaEvropa(gradoviEvropa);

		listaCg.setTextFilterEnabled(true);
		// A list filtered by typing shows fewer rows, so each listener turns the position into the
		// index of the row's own city in its array.
		listaCg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// sakrij sve liste
				listaCg.setVisibility(View.GONE);
				linearReg.setVisibility(View.GONE);
				linearEvr.setVisibility(View.GONE);
				// City names are unique within each array, so indexOf finds the tapped row's city.
				// For example, if typing leaves only "Bar" showing, position 0 becomes 4, and
				// gradoviCrnaGora[4] is "Bar".
				position = Arrays.asList(gradoviCrnaGora).indexOf(((HashMap<?, ?>) parent.getItemAtPosition(position)).get("grad"));
				// postavi ime grada
				postaviTemperaturuGradCg(position);
				// vrati temperaturu
				vratiTemperaturu(gradoviCrnaGora[position]);	
				
			}
		});

		listaReg.setTextFilterEnabled(true);
		listaReg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// sakrij sve liste
				listaCg.setVisibility(View.GONE);
				linearReg.setVisibility(View.GONE);
				linearEvr.setVisibility(View.GONE);
				// Same mapping as for the Montenegro list: after filtering to "Zagreb", position 0
				// becomes 3.
				position = Arrays.asList(gradoviRegion).indexOf(((HashMap<?, ?>) parent.getItemAtPosition(position)).get("grad"));
				// postavi ime grada
				postaviTemperaturuGradReg(position);
				// vrati temperaturu
				vratiTemperaturu(gradoviRegion[position]);
			}
		});

		listaEvr.setTextFilterEnabled(true);
		listaEvr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// sakrij sve liste
				listaCg.setVisibility(View.GONE);
				linearReg.setVisibility(View.GONE);
				linearEvr.setVisibility(View.GONE);
				// Same mapping again: after filtering to "Moskva", position 0 becomes 3.
				position = Arrays.asList(gradoviEvropa).indexOf(((HashMap<?, ?>) parent.getItemAtPosition(position)).get("grad"));
				// postavi ime grada
				postaviTemperaturuGradEvr(position);
				// vrati temperaturu
				vratiTemperaturu(gradoviEvropa[position]);
			}

		});

		return view;

	}

	public void popuniFragment(Vreme vreme) {
		// The argument is stored before the null check, so a null replaces the kept data while the
		// screen still shows the earlier values.
		vrem = vreme;
		if (vreme != null) {

			temperaturaDanas = (TextView) view.findViewById(R.id.text_temperatura_danas);
			// Index 0 of the weather list is today, and indexes 1 and 2 are the next two days. The
			// list needs at least three entries, and the current-condition list at least one, or
			// get throws IndexOutOfBoundsException.
			temperaturaDanas.setText(vrem.getData().getCurrent_condition().get(0).getTemp_C() + " °C");	
			
			temperaturaDanasMax = (TextView) view.findViewById(R.id.text_max_temperatura_danas);
			temperaturaDanasMax.setText(vrem.getData().getWeather().get(0).getTempMaxC() + " °C");
			temperaturaDanasMin = (TextView) view.findViewById(R.id.text_min_temperatura_danas);
			temperaturaDanasMin.setText(vrem.getData().getWeather().get(0).getTempMinC() +" °C");

			temperaturaSutra = (TextView) view.findViewById(R.id.text_temperatura_sutra);
			// Each later day is shown as "max °C | min °C" in a single text view.
			temperaturaSutra.setText(vrem.getData().getWeather().get(1).getTempMaxC() + " °C | " + vrem.getData().getWeather().get(1).getTempMinC() + " °C");

			temperaturaPrekosutra = (TextView) view.findViewById(R.id.text_temperatura_prekosutra);
			temperaturaPrekosutra.setText(vrem.getData().getWeather().get(2).getTempMaxC() + " °C | "
					+ vrem.getData().getWeather().get(2).getTempMinC() +" °C");
			
			slikaVremeDanas = (ImageView) view.findViewById(R.id.slika_vreme_izabrani_grad);
			slikaVremeSutra = (ImageView) view.findViewById(R.id.slika_vreme_sutra_izabrani_grad);
			slikaVremePrekosutra = (ImageView) view.findViewById(R.id.slika_vreme_prekosutra_izabrani_grad);
						
			// Today's icon comes from the current condition's code, while the next two days use
			// their forecast codes.
			String weatherCodeDanas = vrem.getData().getCurrent_condition().get(0).getWeatherCode();
			String weatherCodeSutra = vrem.getData().getWeather().get(1).getWeatherCode();
			String weatherCodePrekosutra = vrem.getData().getWeather().get(2).getWeatherCode();			
									
			postaviSlike(weatherCodeDanas, weatherCodeSutra, weatherCodePrekosutra);		
						
		}

	}
	
	/**
	 * Undoes the three GONE calls that every list tap makes.
	 */
	public void prikaziSve() {
		listaCg.setVisibility(View.VISIBLE);
		linearReg.setVisibility(View.VISIBLE);
		linearEvr.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Each weather code must be at least three characters long, or substring throws
	 * StringIndexOutOfBoundsException.
	 */
	private void postaviSlike(String weatherCodeDanas, String weatherCodeSutra, String weatherCodePrekosutra) {
		
		// u broju 0113 prve tri cifre -> 011
		String slikaDanas = "d" + weatherCodeDanas.substring(0, 3);
		String slikaSutra = "d" + weatherCodeSutra.substring(0, 3);
		String slikaPrekoSutra = "d" + weatherCodePrekosutra.substring(0, 3);
		
		// The name is fully qualified with package and type, so the two null arguments are not
		// needed. For a code of "116", the lookup is "com.zenmero.mondoweather:drawable/d116".
		// getIdentifier returns 0 when no drawable has that name.
		int slikaDanasInt = getResources().getIdentifier("com.zenmero.mondoweather:drawable/" + slikaDanas, null, null);
		int slikaSutraInt = getResources().getIdentifier("com.zenmero.mondoweather:drawable/" + slikaSutra, null, null);
		int slikaPrekoSutraInt = getResources().getIdentifier("com.zenmero.mondoweather:drawable/" + slikaPrekoSutra, null, null);
		
		slikaVremeDanas.setImageResource(slikaDanasInt);		
		slikaVremeSutra.setImageResource(slikaSutraInt);
		slikaVremePrekosutra.setImageResource(slikaPrekoSutraInt);
		
	}

	/**
	 * The listeners index into these arrays by name, so their order sets what each list shows but
	 * does not break the position mapping.
	 */
	private String[] gradoviCrnaGora = new String[] { "Podgorica", "Žabljak",
			"Herceg Novi", "Nikšić", "Bar", "Bijelo Polje", "Pljevlja" };

	private String[] gradoviRegion = new String[] { "Beograd", "Skoplje",
			"Ljubljana", "Zagreb", "Sarajevo", "Banja Luka" };

	private String[] gradoviEvropa = new String[] { "Rim", "Berlin", "Istanbul",
			"Moskva", "Atina" };

	/**
	 * Each map holds one "grad" entry, which SimpleAdapter binds to textView_grad in every row.
	 * These lists back the adapters directly.
	 */
	ArrayList<HashMap<String, String>> listGradoviCrnaGora = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> listGradoviRegion = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> listGradoviEvropa = new ArrayList<HashMap<String, String>>();

	/**
	 * Holds the last Vreme passed to popuniFragment.
	 */
	Vreme vrem = new Vreme();
	Vreme vremeGrad = new Vreme();
	Vreme vracenoVreme = new Vreme();

	private void popuniListuGradovaEvropa(String[] gradovi) {
		// The bound is fixed at 5 to match gradoviEvropa. A shorter array throws
		// ArrayIndexOutOfBoundsException, and any extra cities are never listed.
		// onCreateView runs again when the view is made anew on this instance, so each list is
		// filled afresh.
		listGradoviEvropa.clear();
		for (int i = 0; i < 5; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("grad", "" + gradovi[i]);
			listGradoviEvropa.add(map);
		}

		// getActivity() gives the adapter a context. It is called from onCreateView, when the
		// fragment is attached.
		ListAdapter adapter = new SimpleAdapter(getActivity(),
				listGradoviEvropa, R.layout.lista, new String[] { "grad" },
				new int[] { R.id.textView_grad });

		listaEvr.setAdapter(adapter);
	}

	private void popuniListuGradovaRegion(String[] gradovi) {
		listGradoviRegion.clear();
		// The bound is fixed at 6 to match the six names in gradoviRegion, with the same limits as
		// the Europe list.
		for (int i = 0; i < 6; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("grad", "" + gradovi[i]);
			listGradoviRegion.add(map);
		}

		ListAdapter adapter = new SimpleAdapter(getActivity(),
				listGradoviRegion, R.layout.lista, new String[] { "grad" },
				new int[] { R.id.textView_grad });

		listaReg.setAdapter(adapter);
	}

	/** 
	 * Metoda koja popunjava listu gradova za Crnu Goru 
	 */
	private void popuniListuGradovaCrnaGora(String[] gradovi) {
		// Unlike the other two lists, this loop uses the array's length, so cities can be added
		// without changing a bound.
		listGradoviCrnaGora.clear();
		// Prodji kroz niz gradova i postavi ih u listu gradova
		for (int i = 0; i < gradovi.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("grad", "" + gradovi[i]);
			listGradoviCrnaGora.add(map);
		}

		// Keriraj listAdater
		ListAdapter adapter = new SimpleAdapter(getActivity(),
				listGradoviCrnaGora, R.layout.lista, new String[] { "grad" },
				new int[] { R.id.textView_grad });

		// Popuni objekat listGradovi sa elementima koji se nalaze u adapter
		listaCg.setAdapter(adapter);
	}

	/*
	 * Metoda koja postavlja ime grada odabranog iz liste
	 */
	private void postaviTemperaturuGradCg(int position) {
		// Prikazuje koji je grad odabran
						
		grad = (TextView) view.findViewById(R.id.text_weather_grad);
		
		// position is always an index found by indexOf in the click listener, so it points at the
		// tapped city.
		grad.setText("" + gradoviCrnaGora[position]);
		
		// The log tag is an empty string, so these entries can only be filtered by their message
		// text.
		Log.d("", "gradoviCrnaGora[position]>" + gradoviCrnaGora[position]);

	}

	private void postaviTemperaturuGradReg(int position) {
		// Prikazuje koji je grad odabran
		
		grad = (TextView) view.findViewById(R.id.text_weather_grad);
		
		grad.setText("" + gradoviRegion[position]);
				
		Log.d("", "gradoviRegion[position]>" + gradoviRegion[position]);
	}

	private void postaviTemperaturuGradEvr(int position) {
		// Prikazuje koji je grad odabran
		
		grad = (TextView) view.findViewById(R.id.text_weather_grad);
		
		grad.setText("" + gradoviEvropa[position]);
				
		Log.d("", "gradoviEvropa[position]>" + gradoviEvropa[position]);
	}

	/**
	 * The fragment does not fetch weather itself; it only hands the city name to the static method
	 * on MainActivityFrag.
	 */
	private void vratiTemperaturu(String grad) {
			
		MainActivityFrag.vratiVremeZaGrad(grad);
		
	}	
 	
 	/**
 	 * These lifecycle overrides only log before calling super. The super call must stay, because
 	 * Android throws SuperNotCalledException when a fragment skips it.
 	 */
 	@Override
 	public void onResume() {
 		Log.d("", "XXXX-onResume of HomeFragment");
 		super.onResume();
 	}
 	@Override
 	public void onAttach(Activity activity) {
 		Log.d("", "XXXX-onAttach of HomeFragment");
 		super.onAttach(activity);
 	}
 	@Override
 	public void onDetach() {
 		Log.d("", "XXXX-onDetach of HomeFragment");
 		super.onDetach();
 	}
 	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		Log.d("", "XXXX-onCreate of HomeFragment");
 		super.onCreate(savedInstanceState);
 	}
}
