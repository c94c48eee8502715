/*
 * Shows a list of columns with a columnist picker, downloading story lists, the menu and columnist
 * profiles through HTTPManager and handling every download in actionFinished, keyed by request id
 * (0 main list, 1 menu, 2 columnist's stories, 3 columnist profile). A popup of subcategory
 * buttons switches between the full list and one columnist's panel. The columnist lookup searches
 * the menu from request 1, so that request is scheduled before any button can be used. Loaded
 * lists and their next page numbers sit in a static cache keyed by URL, shared by all instances.
 * onPause clears that cache unless a story was just opened, which lets onResume restore the same
 * list and scroll position.
 */
package wm.mondo.lybrary.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.astuetz.viewpager.extensions.FixedTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Vector;

import wm.android.lybrary.IOUtils;
import wm.android.lybrary.WMApp;
import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MondoHeaderChuser;
import wm.mondo.lybrary.MondoTabButton;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.UIHelper;
import wm.mondo.lybrary.datamodel.ItemStoryShort;
import wm.mondo.lybrary.datamodel.Menu;
import wm.mondo.lybrary.datamodel.MenuItem;
import wm.mondo.lybrary.datamodel.PageRequestStory;
import wm.mondo.lybrary.datamodel.Story;
import wm.mondo.lybrary.datamodel.StoryShortList;
import wm.mondo.lybrary.models.LoadNewsColumnes;

/**
 * The fragment has a constructor with an argument, so the MenuItem is also kept in the arguments
 * Bundle for the system's recreation through the empty constructor.
 */
@SuppressLint("ValidFragment")
public class CategoryPageKolumneFragment extends SherlockFragment implements View.OnClickListener, MondoHeaderChuser, HTTPListener {

	private ListView listaKolumnista;
	/**
	 * Story URL built from menuItem.newUrl; it is the cache key for the main list and the base URL
	 * for its later pages.
	 */
	private String url;

	private StoryShortList kol = new StoryShortList();
	private ProgressBar progress;
	/**
	 * Static, so entries outlive a single fragment instance. The main list's key is the full URL,
	 * while columnist lists are keyed by the raw menu newUrl, not passed through getStoryUrl.
	 */
	private static HashMap<String, LoadedUrl> cachedResults = new HashMap<String, LoadedUrl>(6);
	private Menu meni = new Menu();
	private LinearLayout prikazKolumniKolumniste;
	private RelativeLayout lista_kolumnista;
	private ListView spisakKolumni;
	private String urlOfColumnist;
	/**
	 * Stories of the columnist picked in the popup; PageAdapter2 shows this list.
	 */
	private StoryShortList kolumne = new StoryShortList();
	private ImageView slikaKolumniste;
	private TextView oKolumnisti;
	private TextView imeKolumniste;
	private TextView kolumnistaKontakt;
	private ProgressBar progress2;
	/**
	 * Next page number the main list will request; it starts at 2 because page 1 comes from the
	 * first download.
	 */
	private int pageBr = 2;
	/**
	 * Next page number for the columnist list; onClick sets it to 2, or to the cached value.
	 */
	private int pageBrOfColumnist;
	private UIHelper.KolumnDetaljiHolder holder;

	private FixedTabsView mFixedTabs;
	private TabsAdapter mFixedTabsAdapter;
	private ViewPager mPager;

	/**
	 * Static list positions restored with setSelection when the fragment comes back; -1 after
	 * onPause has cleared them.
	 */
	private static int selectedColumn;
	private static int selectedWritter;
	/**
	 * Subcategory button whose click onResume replays to reopen the same columnist panel.
	 */
	private static View selectedWritterName;
	private static MondoTabButton tab;
	private Subcategory subcategory;
	private Button buttonSubcateory;
	private PopupWindow popupWindowSubcategory;
	private MenuItem menuItem;
	private LinearLayout popupLayout;
	private View popupView;
	private View view;
	/**
	 * Set to false when a story is opened, so the pause that follows keeps the cache and
	 * selections; onResume sets it back to true.
	 */
	private boolean cleanCache = true;
	/**
	 * Last subcategory button clicked; it becomes selectedWritterName only once a column is opened
	 * from that columnist's list.
	 */
	private static View tmpSelectedWritterName;
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The default columnist drawable covers the loading, empty-URI and failed cases; images are
	 * also cached on disc.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888)
			.showStubImage(R.drawable.kolumnisti_default).showImageForEmptyUri(R.drawable.kolumnisti_default).showImageOnFail(R.drawable.kolumnisti_default)
			.resetViewBeforeLoading().cacheOnDisc().build();
	private LayoutInflater layoutInflater;

	private Vector<Subcategory> subcategories;

	/**
	 * For the system, which recreates the page through this constructor; onCreate then rebuilds
	 * it from the MenuItem kept in the arguments.
	 */
	public CategoryPageKolumneFragment() {
	}

	/**
	 * Builds one Subcategory per subitem plus a trailing "all columnists" entry that reuses the
	 * parent's URLs. The loop runs size()+1 times and adds that entry when i equals size(): 3
	 * subitems give 4 buttons, the last being "all". With null subitems the vector stays empty and
	 * no buttons appear.
	 */
	public CategoryPageKolumneFragment(MenuItem menuItem) {
		this.menuItem = menuItem;
		Bundle arguments = new Bundle();
		arguments.putParcelable("menuItem", menuItem);
		setArguments(arguments);
		this.subcategory = new Subcategory(menuItem.title, menuItem.newUrl, menuItem.mostPopularUrl);
		this.url = MondoUtil.getMondoUtil().getStoryUrl(menuItem.newUrl);

		subcategories = new Vector<CategoryPageKolumneFragment.Subcategory>();
		if (menuItem.subitems != null) {

			for (int i = 0; i < menuItem.subitems.size() + 1; i++) {

				if (i < menuItem.subitems.size()) {
					Subcategory subcategory = new Subcategory(menuItem.subitems.get(i).title, menuItem.subitems.get(i).newUrl, menuItem.subitems.get(i).mostPopularUrl);
					subcategories.add(subcategory);
				} else {
					Subcategory subcategorySveVesti = new Subcategory(WMApp.getApp().getString(R.string.svi_kolumnisti), menuItem.newUrl, menuItem.mostPopularUrl);
					subcategories.add(subcategorySveVesti);
				}

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation through the empty constructor menuItem is null. A temporary instance
		// runs the same constructor logic on the Bundle's MenuItem, and its fields are copied
		// here.
		if (menuItem == null) {
			CategoryPageKolumneFragment given = new CategoryPageKolumneFragment((MenuItem) getArguments().getParcelable("menuItem"));
			menuItem = given.menuItem;
			subcategory = given.subcategory;
			url = given.url;
			subcategories = given.subcategories;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reopens the columnist panel last used to open a story; the cache still holds its list
		// because cleanCache was false at the pause.
		if (selectedWritterName != null && selectedWritter != -1) {
			onClick(selectedWritterName);
		}
		cleanCache = true;
	}

	@Override
	public int getImageHeaderResource() {
		// Looks up a drawable named "header" at runtime; getIdentifier returns 0 if no such
		// resource exists.
		int header_index = WMApp.getApp().getResources().getIdentifier("header", "drawable", WMApp.getApp().getPackageName());
		return header_index;
	}

	@Override
	public SherlockFragment getMondoFragment() {
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UIHelper.setHeader(this);

		View view = inflater.inflate(R.layout.kolumne_menu_page_category, null);
		listaKolumnista = ((ListView) view.findViewById(R.id.lista_kolumnisti));
		progress = ((ProgressBar) view.findViewById(R.id.progressBarStory));

		spisakKolumni = (ListView) view.findViewById(R.id.kolumna_spisak_kolumna);
		slikaKolumniste = (ImageView) view.findViewById(R.id.kolumna_slika_kolumniste);

		oKolumnisti = (TextView) view.findViewById(R.id.kolumna_o_kolumnisti);
		imeKolumniste = (TextView) view.findViewById(R.id.kolumna_ime_kolumniste);
		kolumnistaKontakt = (TextView) view.findViewById(R.id.kolumna_autor_kontakt);

		prikazKolumniKolumniste = (LinearLayout) view.findViewById(R.id.kolumnistaa);
		// The columnist panel starts hidden. onClick and request 2 swap it with the columnist
		// list.
		prikazKolumniKolumniste.setVisibility(View.GONE);

		lista_kolumnista = (RelativeLayout) view.findViewById(R.id.lista_kolumnistaa);

		progress2 = (ProgressBar) view.findViewById(R.id.progressBarStory2);

		// Menu first, because a subcategory click finds the columnist's URL in the parsed menu.
		vratiMenu();
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		// Back closes an open popup and consumes the key; otherwise the event passes on to the
		// normal back handling.
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popupWindowSubcategory.isShowing()) {
						popupWindowSubcategory.dismiss();
						return true;
					}
				}
				return false;
			}
		});

		buttonSubcateory = (Button) view.findViewById(R.id.button_subcategory);

		layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		popupView = layoutInflater.inflate(R.layout.subcategory_menu, null);
		popupWindowSubcategory = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindowSubcategory.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_social_network_background_clicked));
		// Alpha runs from 0 to 255, so 240 leaves the popup background slightly translucent.
		popupWindowSubcategory.getBackground().setAlpha(240);

		// dismiss the popup window when touched outside

		popupWindowSubcategory.setOutsideTouchable(true);
		popupLayout = (LinearLayout) popupView.findViewById(R.id.popup_layout);
		// An outside touch also stamps the time on the button. A tap on the button itself closes
		// the popup through this path, and buttonSubcateoryOnClickListener ignores clicks within
		// 300 ms of the stamp, so that same tap does not reopen it.
		popupWindowSubcategory.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					buttonSubcateory.setTag(R.id.button_subcategory_timeout, System.currentTimeMillis());
					popupWindowSubcategory.dismiss();

					buttonSubcateory.setBackgroundResource(R.drawable.button_social_network_background);
					return true;
				}
				return false;
			}
		});

		// Each button carries its Subcategory as tag and uses this fragment as listener, so taps
		// arrive in onClick(View).
		for (int i = 0; i < subcategories.size(); i++) {
			Button button = (Button) layoutInflater.inflate(R.layout.subcategory_button, null);
			button.setTag(subcategories.get(i));

			button.setOnClickListener(this);
			button.setText(subcategories.get(i).getTitle().toUpperCase());
			popupLayout.addView(button);
		}
		buttonSubcateory.setBackgroundResource(R.drawable.button_social_network_background);

		buttonSubcateory.setOnClickListener(buttonSubcateoryOnClickListener);
		popuni();

		return view;
	}

	/**
	 * On a cache hit, restores the page counter and list and re-stores the same entry. On a miss
	 * it schedules request 0 on a fixed path, and actionFinished later fills the list and caches
	 * it under url. Failures while scheduling show a connection toast.
	 */
	private void popuni() {
		try {

			if (cachedResults.containsKey(url)) {
				LoadedUrl cached = cachedResults.get(url);
				pageBr = cached.lastPage;
				kol = cached.data;
				Log.d("Mondo", "Load results from cache: " + kolumne);
				if (kol != null) {
					listaKolumnista.setAdapter(new PageAdapter(getActivity(), listaKolumnista, kol));
					progress.setVisibility(View.GONE);
					cachedResults.put(url, new LoadedUrl(pageBr, kol));
				}
				Log.d("Mondo", "Velicina : " + kol.shortStories.size());

				// Returns to the row opened before; selectedColumn is -1 after onPause cleared
				// state.
				listaKolumnista.setSelection(selectedColumn);

			} else {
				HTTPRequest task = new HTTPRequest(0, MondoUtil.getMondoUtil().getStoryUrl("/MobileApp/GetLatestContent/62"), this, HTTPRequest.TaskRequest.DOWNLOAD,
						HTTPRequest.QueueID.ANY_AVAILABLE);
				task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
				HTTPManager.getHTTPManager().scheduleTask(task);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Toast.makeText(getActivity().getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void publishProgress(int progress, long requestID) {

	}

	/**
	 * Called back with the path of the downloaded file, which XMLHelper.read parses into the
	 * expected type. The request id chooses the branch, and any exception is printed and
	 * swallowed, so a bad response leaves the screen as it was.
	 */
	@Override
	public void actionFinished(String path, long requestID) {
		try {
			if (requestID == 0) {
				this.kol = XMLHelper.read(StoryShortList.class, path);

				if (kol != null) {
					listaKolumnista.setAdapter(new PageAdapter(getActivity(), listaKolumnista, kol));
					progress.setVisibility(View.GONE);
					// cache results; with the first page loaded, more starts from page 2 again
					pageBr = 2;
					cachedResults.put(url, new LoadedUrl(pageBr, kol));
				}
				listaKolumnista.setSelection(selectedColumn);

			}
			// get menu
			if (requestID == 1) {
				meni = XMLHelper.read(Menu.class, path);

			}
			// choose columnist story
			if (requestID == 2) {

				// The panels swap before parsing, so the columnist panel shows even if the list
				// turns out null.
				lista_kolumnista.setVisibility(View.GONE);
				prikazKolumniKolumniste.setVisibility(View.VISIBLE);
				prikazKolumniKolumniste.setFocusable(true);
				prikazKolumniKolumniste.requestFocus();

				kolumne = XMLHelper.read(StoryShortList.class, path);

				progress2.setVisibility(View.GONE);

				// kolumnista schedules the profile request (id 3); the list is cached with the
				// page counter that onClick set to 2.
				if (kolumne != null) {
					kolumnista(kolumne);
					// cache results
					cachedResults.put(urlOfColumnist, new LoadedUrl(pageBrOfColumnist, kolumne));
				}
			}
			// get story columnist
			if (requestID == 3) {
				// The profile story supplies the name from its title, the BIO element with HTML
				// removed, and the E-mail element. The regex strips tags non-greedily, so
				// "<b>name</b>" becomes "name". The column list adapter is attached only here, so
				// the columns appear once the profile arrives.
				Story story = XMLHelper.read(Story.class, path);
				if (story != null) {
					imeKolumniste.setText(story.title.cdata);
					for (int i = 0; i < story.elements.elements.size(); i++) {
						if (story.elements.elements.get(i).name.equalsIgnoreCase("BIO")) {
							oKolumnisti.setText(IOUtils.deleteHTMLtags(story.elements.elements.get(i).cdata).trim());
						}
						if (story.elements.elements.get(i).name.equalsIgnoreCase("E-mail")) {
							String noHTMLString = story.elements.elements.get(i).cdata.replaceAll("\\<.*?>", "");
							kolumnistaKontakt.setText(getString(R.string.autoru_mozete_pisati_na) + " " + noHTMLString.trim());
						}
					}

					spisakKolumni.setAdapter(new PageAdapter2(getActivity(), spisakKolumni, kolumne));
					progress2.setVisibility(View.GONE);
					spisakKolumni.setSelection(selectedWritter);

				}
			}

			if (requestID == 4) {

				Story story = XMLHelper.read(Story.class, path);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses only the first entry whose type is "columnist", ignoring case: its photo URL is
	 * displayed as given and its url is fetched as request 3. With no such entry, no request is
	 * made.
	 */
	private void kolumnista(StoryShortList stories) {

		for (int i = 0; i < stories.shortStories.size(); i++) {
			if (stories.shortStories.get(i).type.equalsIgnoreCase("columnist")) {
				imageLoader.displayImage(stories.shortStories.get(i).storyShort.photo, slikaKolumniste, options);
				try {

					HTTPRequest task = new HTTPRequest(3, MondoUtil.getMondoUtil().getStoryUrl(stories.shortStories.get(i).storyShort.url), this,
							HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);
					task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
					HTTPManager.getHTTPManager().scheduleTask(task);

				} catch (Throwable e) {
					e.printStackTrace();
					Toast.makeText(getActivity().getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	}

	/**
	 * Hides the columnist progress bar whichever request failed; the main list's progress bar is
	 * not touched.
	 */
	@Override
	public void actionAborted(String error, long requestID) {

		progress2.setVisibility(View.GONE);
	}

	/**
	 * Adapter for the main list; its constructor registers it as the ListView's item click
	 * listener.
	 */
	public class PageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private LoadNewsColumnes loadNewsColumnes;
		protected transient Context context;
		private LayoutInflater inflater;
		private StoryShortList k;
		private ListView listView;

		private PageAdapter(Context context, ListView listView, final StoryShortList kolumn) {
			this.context = context;
			this.listView = listView;
			inflater = LayoutInflater.from(context);

			k = kolumn;
			listView.setOnItemClickListener(this);
		}

		@Override
		public int getCount() {
			if (k != null) {
				return (k.shortStories.size());
			} else {
				return 10;
			}
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			// A fresh holder is inflated on every call; convertView is not reused.
			UIHelper.KolumnHolder holder = UIHelper.getKolumnHolder(inflater);
			ItemStoryShort profil = k.shortStories.get(position);
			holder.progres.setVisibility(View.GONE);
			holder.ime_kolumniste.setText(profil.storyShort.subitem);
			holder.naziv_kolumne.setText(profil.title);
			holder.slika_kolumniste.setMaxHeight(100);
			holder.slika_kolumniste.setMaxWidth(100);
			// An empty thumbnail gets the default drawable; otherwise the path is made absolute
			// through getStoryUrl.
			if (!profil.storyShort.thumbnail.equalsIgnoreCase("")) {
				imageLoader.displayImage(MondoUtil.getMondoUtil().getStoryUrl(profil.storyShort.thumbnail), holder.slika_kolumniste, options);
			} else {
				holder.slika_kolumniste.setImageResource(R.drawable.kolumnisti_default);
			}
			// Reaching the last row starts loading the next page with the current pageBr, unless
			// the last load is still running. addItems then appends the batch and advances the
			// counter. With 20 rows, showing row 19 triggers the load.
			if (position == k.shortStories.size() - 1 && (loadNewsColumnes == null || loadNewsColumnes.finished)) {
				holder.progres.setVisibility(View.VISIBLE);
				if (WMApp.getApp().isOnline()) {
					holder.progres.setVisibility(View.VISIBLE);
					loadNewsColumnes = new LoadNewsColumnes(getActivity(), this, holder.progres, url, pageBr);

				} else {
					Toast.makeText(context.getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
				}
			}
			return holder.view;
		}

		@Override
		public Object getItem(int position) {
			return k != null ? k.shortStories.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Appends in place to k, the same list object stored in the cache, then advances the page
		 * counter and re-stores the entry. After the first extra page, pageBr goes from 2 to 3.
		 */
		public void addItems(StoryShortList newData) {

			for (int i = 0; i < newData.shortStories.size(); i++) {
				k.shortStories.add(newData.shortStories.get(i));
			}

			notifyDataSetChanged();
			pageBr++;
			cachedResults.put(url, new LoadedUrl(pageBr, k));
		}

		/**
		 * Remembers the row for setSelection on return and keeps the cache through the coming
		 * pause. The whole list is passed with the story for the story page's use.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectedColumn = position;
			cleanCache = false;
			if (k.shortStories.get(position) != null)
				PageManager.getPageManager().requestPage(new PageRequestStory(k.shortStories.get(position), k));

		}
	}

	/**
	 * Adapter for one columnist's columns; it pages with urlOfColumnist and pageBrOfColumnist and
	 * stores its holder in the fragment's holder field.
	 */
	public class PageAdapter2 extends BaseAdapter implements AdapterView.OnItemClickListener {

		private LoadNewsColumnes loadNewsColumnes;
		protected transient Context context;
		private LayoutInflater inflater;
		private StoryShortList k;
		private ListView listView;

		private PageAdapter2(Context context, ListView listView, final StoryShortList kolumn) {
			this.context = context;
			this.listView = listView;
			inflater = LayoutInflater.from(context);

			k = kolumn;
			listView.setOnItemClickListener(this);
		}

		@Override
		public int getCount() {
			if (k != null) {
				return (k.shortStories.size());
			} else {
				return 10;
			}
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			holder = UIHelper.getKolumnDetaljiHolder(inflater);
			ItemStoryShort kolumn = k.shortStories.get(position);
			// Same last-row trigger as PageAdapter, but the URL goes through getStoryUrl here,
			// while the cache key stays the raw urlOfColumnist.
			if (position == k.shortStories.size() - 1 && (loadNewsColumnes == null || loadNewsColumnes.finished)) {
				if (WMApp.getApp().isOnline()) {
					holder.progres.setVisibility(View.VISIBLE);
					Log.d("Mondo", "Load more url: " + urlOfColumnist + " page: " + pageBrOfColumnist);
					loadNewsColumnes = new LoadNewsColumnes(getActivity(), this, holder.progres, MondoUtil.getMondoUtil().getStoryUrl(urlOfColumnist), pageBrOfColumnist);
				} else {
					Toast.makeText(context.getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
				}
			}

			if (k != null) {
				holder.nazivKolumne.setText(kolumn.title);

			}

			return holder.view;
		}

		@Override
		public Object getItem(int position) {
			return k != null ? k.shortStories.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Advances pageBrOfColumnist and caches under the raw urlOfColumnist, the same key onClick
		 * checks.
		 */
		public void addItems(StoryShortList newData) {

			for (int i = 0; i < newData.shortStories.size(); i++) {
				k.shortStories.add(newData.shortStories.get(i));
			}

			notifyDataSetChanged();
			pageBrOfColumnist++;
			cachedResults.put(urlOfColumnist, new LoadedUrl(pageBrOfColumnist, k));
		}

		/**
		 * Promotes the last clicked subcategory button so onResume can replay it and show this
		 * columnist again.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			selectedWritter = position;
			selectedWritterName = tmpSelectedWritterName;
			cleanCache = false;
			if (k.shortStories.get(position) != null)
				PageManager.getPageManager().requestPage(new PageRequestStory(k.shortStories.get(position), k));
		}
	}

	/**
	 * Opens the popup 50 px to the right below the button unless it was dismissed by an outside
	 * touch within 300 ms. Dismissed at t, a click at t+200 is ignored; one at t+300 opens it.
	 */
	View.OnClickListener buttonSubcateoryOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Long timeout = (Long) buttonSubcateory.getTag(R.id.button_subcategory_timeout);
			if (timeout == null || timeout + 300 <= System.currentTimeMillis()) {
				popupWindowSubcategory.showAsDropDown(buttonSubcateory, 50, 0);
				buttonSubcateory.setBackgroundResource(R.drawable.button_social_network_background_clicked);

			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();

		// Starts the analytics session; onPause stops it.
		EasyTracker.getInstance().activityStart(getActivity());
	}

	/**
	 * The title is what onClick uses to match a subcategory against the menu and to detect the
	 * "all columnists" entry.
	 */
	private class Subcategory {
		private String title;
		private String newUrl;
		private String mostPopularUrl;

		Subcategory(String _title, String _newUrl, String _mostPopularUrl) {
			setTitle(_title);
			setNewUrl(_newUrl);
			setMostPopularUrl(_mostPopularUrl);
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getNewUrl() {
			return newUrl;
		}

		public void setNewUrl(String newUrl) {
			this.newUrl = newUrl;
		}

		public String getMostPopularUrl() {
			return mostPopularUrl;
		}

		public void setMostPopularUrl(String mostPopularUrl) {
			this.mostPopularUrl = mostPopularUrl;
		}

	}

	/**
	 * Cache entry: the next page number to request and the list loaded so far.
	 */
	private class LoadedUrl {
		public LoadedUrl(int page, StoryShortList data) {
			lastPage = page;
			this.data = data;
		}

		int lastPage;
		StoryShortList data;
	}

	@Override
	public void onPause() {
		super.onPause();
		// With cleanCache true, clears the selections and the static cache for every instance, so
		// the next visit downloads again.
		if (cleanCache) {
			selectedColumn = -1;
			selectedWritter = -1;
			selectedWritterName = null;
			cachedResults.clear();

		}
		EasyTracker.getInstance().activityStop(getActivity());
	}

	/**
	 * Request 1; its parsed Menu replaces meni in actionFinished.
	 */
	private void vratiMenu() {
		try {
			HTTPRequest task0 = new HTTPRequest(1, MondoUtil.getMondoUtil().getStoryUrl("/MobileApp/GetMenu"), this, HTTPRequest.TaskRequest.DOWNLOAD,
					HTTPRequest.QueueID.ANY_AVAILABLE);
			task0.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
			HTTPManager.getHTTPManager().scheduleTask(task0);

		} catch (Throwable e) {
			e.printStackTrace();
			Toast.makeText(getActivity().getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles the subcategory buttons. The "all columnists" title brings back the main list. Any
	 * other title is matched, ignoring case, against the subitems of the menu item titled
	 * "Kolumne", so columnist URLs come from the downloaded menu rather than from the Subcategory.
	 * On a cache hit the panel is shown at once and kolumnista fetches the profile again; on a
	 * miss request 2 loads the list.
	 */
	@Override
	public void onClick(View v) {
		tmpSelectedWritterName = v;
		Subcategory subcategory = (Subcategory) v.getTag();
		popupWindowSubcategory.dismiss();
		buttonSubcateory.setText(subcategory.getTitle().toUpperCase());
		buttonSubcateory.setBackgroundResource(R.drawable.button_social_network_background);
		progress2.setVisibility(View.VISIBLE);

		if (getString(R.string.svi_kolumnisti).equalsIgnoreCase(subcategory.getTitle())) {
			prikazKolumniKolumniste.setVisibility(View.GONE);
			lista_kolumnista.setVisibility(View.VISIBLE);

		} else
			for (MenuItem it : meni.items) {
				if (it.title.equalsIgnoreCase("Kolumne")) {
					for (int i = 0; it.subitems != null && i < it.subitems.size(); i++) {
						if (it.subitems != null && it.subitems.get(i).title.equalsIgnoreCase(subcategory.getTitle())) {
							try {
								urlOfColumnist = it.subitems.get(i).newUrl;
								// The counter is reset for the new columnist before the cache
								// check; a cached entry then overrides it.
								pageBrOfColumnist = 2;

								if (cachedResults.containsKey(urlOfColumnist)) {
									LoadedUrl cached = cachedResults.get(urlOfColumnist);
									pageBrOfColumnist = cached.lastPage;
									lista_kolumnista.setVisibility(View.GONE);
									prikazKolumniKolumniste.setVisibility(View.VISIBLE);
									prikazKolumniKolumniste.setFocusable(true);
									prikazKolumniKolumniste.requestFocus();
									progress2.setVisibility(View.GONE);

									kolumne = cached.data;
									Log.d("Mondo", "Load results from cache: " + kolumne);
									if (kolumne != null) {
										kolumnista(kolumne);
									}
								} else {
									HTTPRequest task0 = new HTTPRequest(2, MondoUtil.getMondoUtil().getStoryUrl(urlOfColumnist), this, HTTPRequest.TaskRequest.DOWNLOAD,
											HTTPRequest.QueueID.ANY_AVAILABLE);
									task0.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
									HTTPManager.getHTTPManager().scheduleTask(task0);
								}

							} catch (Throwable e) {
								e.printStackTrace();
								Toast.makeText(getActivity().getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
							}

						}
					}
				}
			}

	}
}
