/*
 * Shows one columnist's details and list of columns from the Kolumne carried in the fragment's
 * "detalji" argument. popuniListu takes the first item of type "columnist", shows its photo and
 * downloads its story as request 0. For that reply, actionFinished fills in the name, bio and
 * contact, and only then attaches the list adapter. Tapping a column downloads its story as
 * request 1, and the parsed Story is forwarded to PageManager to open as a page. The story field
 * holds whichever response was parsed last.
 */
package wm.mondo.lybrary.fragments;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import wm.android.lybrary.IOUtils;
import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.UIHelper;
import wm.mondo.lybrary.datamodel.Kolumna;
import wm.mondo.lybrary.datamodel.Kolumne;
import wm.mondo.lybrary.datamodel.PageRequestKolumnaStory;
import wm.mondo.lybrary.datamodel.PageRequestKolumnistiDetalji;
import wm.mondo.lybrary.datamodel.Story;

@SuppressLint("NewApi")
public class FragmentKolumnista extends SherlockFragment implements
		HTTPListener {

	private ListView spisakKolumni;
	private View view;
	private ImageView slikaKolumniste;
	private TextView oKolumnisti;
	private TextView imeKolumniste;
	private TextView kolumnistaKontakt;
	private TextView datumKolumne;
	private TextView nazivKolumne;
	private PageRequestKolumnistiDetalji kol;
	private Kolumne kolumne = new Kolumne();
	private Story story = new Story();
	private String url;
	/**
	 * Reassigned by every PageAdapter.getView call, so it always refers to the row bound last.
	 */
	UIHelper.KolumnDetaljiHolder holder;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showStubImage(R.drawable.kolumnisti_default)
			.showImageForEmptyUri(R.drawable.kolumnisti_default)
			.showImageOnFail(R.drawable.kolumnisti_default)
			.resetViewBeforeLoading().cacheOnDisc().build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_kolumnista, container, false);
		// The fragment's arguments must carry a PageRequestKolumnistiDetalji under the key
		// "detalji".
		kol = (PageRequestKolumnistiDetalji) getArguments().getParcelable(
				"detalji");
		kolumne = kol.getKolumne();
		spisakKolumni = (ListView) view.findViewById(R.id.kolumna_spisak_kolumna);
		slikaKolumniste = (ImageView) view.findViewById(R.id.kolumna_slika_kolumniste);
		oKolumnisti = (TextView) view.findViewById(R.id.kolumna_o_kolumnisti);
		imeKolumniste = (TextView) view.findViewById(R.id.kolumna_ime_kolumniste);
		kolumnistaKontakt = (TextView) view.findViewById(R.id.kolumna_autor_kontakt);
		popuniListu();
		return view;

	}

	/**
	 * The break stops at the first match. If no item has type "columnist", no photo is loaded, no
	 * request is made and the list adapter is never set.
	 */
	private void popuniListu() {
		// Only the first "columnist" item is loaded
		for (int i = 0; i < kolumne.item.size(); i++) {
			if (kolumne.item.get(i).type.equalsIgnoreCase("columnist")) {
				imageLoader.displayImage(kolumne.item.get(i).article.photo,
						slikaKolumniste, options);
				try {
					// The host is joined with the item's relative article.url.
					HTTPRequest task = new HTTPRequest(0, "http://newsportal-me.example"
							+ kolumne.item.get(i).article.url, this,
							HTTPRequest.TaskRequest.DOWNLOAD,
							HTTPRequest.QueueID.ANY_AVAILABLE);
					task.addHeader("User-Agent",
							Constants.MONDO_USER_AGENT_VALUE);
					HTTPManager.getHTTPManager().scheduleTask(task);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public void publishProgress(int progress, long requestID) {

	}

	@Override
	public void actionFinished(String path, long requestID) {
		// Both request IDs parse the reply as a Story, and a null result skips both branches.
		story = XMLHelper.read(Story.class, path);
		if (requestID == 0 && story != null) {
			imeKolumniste.setText(story.title.cdata);
			// Element names "BIO" and "E-mail" are matched case-insensitively; if several elements
			// share a name, the last one sets the text.
			for (int i = 0; i < story.elements.elements.size(); i++) {
				if (story.elements.elements.get(i).name
						.equalsIgnoreCase("BIO")) {
					this.oKolumnisti.setText(IOUtils.deleteHTMLtags(
							story.elements.elements.get(i).cdata).trim());
				}
				if (story.elements.elements.get(i).name
						.equalsIgnoreCase("E-mail")) {
					String noHTMLString = story.elements.elements.get(i).cdata
							.replaceAll("\\<.*?>", "");
					this.kolumnistaKontakt.setText(this
							.getString(R.string.autoru_mozete_pisati_na)
							+ noHTMLString.trim());

				}
			}
			// The adapter receives the same kolumne taken from the arguments, so every item is
			// listed, including the columnist entry.
			spisakKolumni.setAdapter(new PageAdapter(getActivity(),
					spisakKolumni, kolumne));

		}
		if (requestID == 1&& story != null) {
			// A column story opens as a new page through PageManager rather than being shown here.
			PageManager.getPageManager().requestPage(
					new PageRequestKolumnaStory(story));
		}
		

	}

	@Override
	public void actionAborted(String error, long requestID) {

	}

	private class PageAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		protected transient Context context;
		private ListView listView;
		private LayoutInflater inflater;
		private Kolumne k;

		private PageAdapter(final Context context, ListView listView, Kolumne k) {
			this.context = context;
			this.listView = listView;
			this.inflater = LayoutInflater.from(context);
			this.k = k;
			listView.setOnItemClickListener(this);
		}

		@Override
		public int getCount() {
			return k == null ? 10 : k.item.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is inflated on each call and only the column title is set on it.
			holder = UIHelper.getKolumnDetaljiHolder(inflater);
			final Kolumna kolumn = k.item.get(position);
			if (k != null) {
				holder.nazivKolumne.setText(kolumn.title);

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
		 * Takes the tapped title and schedules request 1 for every item whose title matches it
		 * case-insensitively, so duplicate titles cause one download each. Each reply replaces
		 * story and opens a page.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String ime_kolumne = k.item.get(position).title;
			for (int i = 0; i < k.item.size(); i++) {
				if (k.item.get(i).title.equalsIgnoreCase(ime_kolumne)) {
					try {
						HTTPRequest task = new HTTPRequest(1,
								"http://newsportal-me.example" + k.item.get(i).article.url,
								FragmentKolumnista.this,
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
