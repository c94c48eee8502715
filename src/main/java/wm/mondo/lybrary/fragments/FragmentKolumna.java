/*
 * Shows a list of newspaper columns and opens a columnist's details when a row is tapped.
 * onCreateView schedules the column-list download as request 0, and actionFinished puts the parsed
 * Kolumne into a PageAdapter. Binding a row that has a thumbnail also schedules the menu download
 * as request 1, which fills meni. A tap looks up the columnist's name in meni under the "Kolumne"
 * item and downloads the matching details as request 2. Those details are then passed to
 * PageManager as a PageRequestKolumnistiDetalji, so a tap finds a URL only after a menu reply has
 * been parsed.
 */
package wm.mondo.lybrary.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import wm.android.lybrary.WMApp;
import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MondoHeaderChuser;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.UIHelper;
import wm.mondo.lybrary.datamodel.Kolumna;
import wm.mondo.lybrary.datamodel.Kolumne;
import wm.mondo.lybrary.datamodel.Menu;
import wm.mondo.lybrary.datamodel.MenuItem;
import wm.mondo.lybrary.datamodel.PageRequestKolumnistiDetalji;

public class FragmentKolumna extends SherlockFragment implements HTTPListener,
		MondoHeaderChuser {

	TextView naslovKolumne;
	TextView imeKolumniste;
	ListView listaKolumnista;
	View view;
	ProgressBar progress;
	String[] naslovi;
	String[] tekstovi;
	/**
	 * Filled by request 1 and read by onItemClick to map a columnist name to a details URL.
	 */
	Menu meni = new Menu();
	/**
	 * Column list from request 0; PageAdapter.getCount sizes the list from this field rather than
	 * from its own copy.
	 */
	Kolumne kol = new Kolumne();
	/**
	 * Columnist details from request 2, forwarded to PageManager.
	 */
	Kolumne kolumne = new Kolumne();
	ImageView slikaKolumniste;
	static WMApp app;
	ArrayList<HashMap<String, String>> spisakKolumna = new ArrayList<HashMap<String, String>>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Stub, empty-URI and failed loads all fall back to the default columnist drawable, and images
	 * are cached on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showStubImage(R.drawable.kolumnisti_default)
			.showImageForEmptyUri(R.drawable.kolumnisti_default)
			.showImageOnFail(R.drawable.kolumnisti_default)
			.resetViewBeforeLoading().cacheOnDisc().build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UIHelper.setHeader(this);
		view = inflater.inflate(R.layout.frag_main, container, false);
		// The manager is set up here before popuniListu reaches it through getHTTPManager().
		HTTPManager.initHTTPManager(app);
		listaKolumnista = (ListView) view.findViewById(R.id.lista_kolumnisti);
		slikaKolumniste = (ImageView) view.findViewById(R.id.slika_kolumniste);
		this.naslovKolumne = (TextView) view.findViewById(R.id.naslov_kolumne);
		this.imeKolumniste = (TextView) view.findViewById(R.id.ime_kolumniste);
		progress = (ProgressBar) view.findViewById(R.id.progressBarStory);

		popuniListu();

		return view;

	}

	/**
	 * Schedules request 0 for the latest content; the reply arrives in actionFinished, which fills
	 * the list and hides the progress bar. A failure while building or scheduling is only printed,
	 * so the progress bar stays visible.
	 */
	private void popuniListu() {
		try {
			HTTPRequest task = new HTTPRequest(
					0,
					"http://www.test.newsportal.example/MobileApp/GetLatestContent/62",
					this, HTTPRequest.TaskRequest.DOWNLOAD,
					HTTPRequest.QueueID.ANY_AVAILABLE);
			task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
			HTTPManager.getHTTPManager().scheduleTask(task);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void publishProgress(int progress, long requestID) {

	}

	/**
	 * XMLHelper reads the downloaded response found at path into the model class that matches the
	 * request ID.
	 */
	@Override
	public void actionFinished(String path, long requestID) {
		// Request IDs: 0 = column list, 1 = menu, 2 = columnist details
		try {
			if (requestID == 0) {
				kol = XMLHelper.read(Kolumne.class, path);
				// If parsing or view setup throws, the catch below prints it and the progress bar
				// is never hidden.
				listaKolumnista.setAdapter(new PageAdapter(getActivity(),
						listaKolumnista, kol));
				progress.setVisibility(View.GONE);
			}
			if (requestID == 1) {
				meni = XMLHelper.read(Menu.class, path);
			}
			if (requestID == 2) {
				kolumne = XMLHelper.read(Kolumne.class, path);
				// The details are not shown here; PageManager is asked to open a page for them.
				PageManager.getPageManager().requestPage(
						new PageRequestKolumnistiDetalji(kolumne));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void actionAborted(String error, long requestID) {

	}

	/**
	 * Binds column rows and handles taps on them; it is registered as the list's click listener in
	 * its constructor.
	 */
	private class PageAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		protected transient Context context;
		private ListView listView;
		LayoutInflater inflater;
		Kolumne k;

		private PageAdapter(final Context context, ListView listView,
				Kolumne kolumn) {
			this.context = context;
			this.listView = listView;
			this.inflater = LayoutInflater.from(context);
			k = kolumn;
			listView.setOnItemClickListener(this);
		}

		public int getCount() {
			return k == null ? 10 : kol.item.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is inflated on every call, and convertView is not reused.
			final UIHelper.KolumnHolder holder = UIHelper
					.getKolumnHolder(inflater);
			final Kolumna profil = k.item.get(position);
			holder.ime_kolumniste.setText(profil.article.subitem);
			holder.naziv_kolumne.setText(profil.title);
			// A row with a thumbnail loads it asynchronously and also schedules the menu request,
			// so every such row that gets bound triggers one menu download. A row with an empty
			// thumbnail shows the default drawable.
			if (!profil.article.thumbnail.equalsIgnoreCase("")) {
				imageLoader.displayImage(profil.article.thumbnail,
						holder.slika_kolumniste, options);
				vratiMenu();
			} else {
				holder.slika_kolumniste
						.setImageResource(R.drawable.kolumnisti_default);
			}
			return holder.view;
		}

		@Override
		public Object getItem(int position) {

			return k == null ? null : k.item.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Takes the tapped columnist's name (article.subitem) and, under the menu item titled
		 * "Kolumne", schedules request 2 for each subitem whose title matches it
		 * case-insensitively. The request goes to the fixed host plus that subitem's newUrl, so
		 * several matches schedule several downloads and no match schedules none.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String ime_profila = k.item.get(position).article.subitem;
			for (final MenuItem it : meni.items) {
				if (it.title.equalsIgnoreCase("Kolumne")) {
					for (int i = 0; i < it.subitems.size(); i++) {
						if (it.subitems.get(i).title
								.equalsIgnoreCase(ime_profila)) {
							try {
								HTTPRequest task = new HTTPRequest(
										2,
										"http://www.test.newsportal.example"
												+ it.subitems.get(i).newUrl,
										FragmentKolumna.this,
										HTTPRequest.TaskRequest.DOWNLOAD,
										HTTPRequest.QueueID.ANY_AVAILABLE);
								task.addHeader("User-Agent",
										Constants.MONDO_USER_AGENT_VALUE);
								HTTPManager.getHTTPManager().scheduleTask(task);
							} catch (Throwable e) {
								e.printStackTrace();
							}

						}

					}
				}
			}

		}

		/**
		 * Requests the site menu with ID 1; its reply only replaces meni.
		 */
		private void vratiMenu() {
			try {
				HTTPRequest task = new HTTPRequest(1,
						"http://www.test.newsportal.example/MobileApp/GetMenu",
						FragmentKolumna.this,
						HTTPRequest.TaskRequest.DOWNLOAD,
						HTTPRequest.QueueID.ANY_AVAILABLE);
				task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
				HTTPManager.getHTTPManager().scheduleTask(task);
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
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

	/**
	 * Resolves a drawable named "header" in the app's package at run time; getIdentifier returns 0
	 * when no such resource exists.
	 */
	@Override
	public int getImageHeaderResource() {
		int header_index = WMApp
				.getApp()
				.getResources()
				.getIdentifier("header", "drawable",
						WMApp.getApp().getPackageName());
		return header_index;

	}

	@Override
	public SherlockFragment getMondoFragment() {
		return this;

	}
}
