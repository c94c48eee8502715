/*
 * Shows a paged list of profiles loaded over HTTP, with a popup of subcategories and a search
 * field that both replace the list. Every list request goes through HTTPManager with id TASKID;
 * actionFinished parses the downloaded XML into the static pro, builds a PageAdapter and shows it
 * through initList. The adapter asks for the next page when its last row is drawn, while hasMore
 * allows it, and appends the result in addItems. The static pro, selected and kategorija outlive
 * the fragment, so coming back from a profile page can rebuild the list without a request. onPause
 * clears them unless cleanCache was turned off by a row click.
 */
package wm.mondo.lybrary.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Vector;

import wm.android.lybrary.WMApp;
import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MondoHeaderChuser;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.UIHelper;
import wm.mondo.lybrary.datamodel.ItemStoryShort;
import wm.mondo.lybrary.datamodel.Menu;
import wm.mondo.lybrary.datamodel.MenuItem;
import wm.mondo.lybrary.datamodel.PageRequestProfiliDetalji;
import wm.mondo.lybrary.datamodel.StoryShortList;
import wm.mondo.lybrary.models.LoadNewsProfiles;
import wm.mondo.lybrary.models.Subcategory;

/**
 * The lint check is suppressed because this fragment takes its menu item through a constructor
 * with an argument. The constructor also keeps it in the arguments, from which onCreate takes it
 * when the system makes the fragment again without it.
 */
@SuppressLint("ValidFragment")
public class ProfilesFragment extends SherlockFragment implements HTTPListener,MondoHeaderChuser, OnClickListener{
	
	
	/**
	 * True only while the full list is shown ("Svi profili" or an empty search); a subcategory or
	 * a search result sets it false, so drawing the last row then asks for no further page.
	 */
	private boolean hasMore = true;
	private View view;
	private ListView listaProfila;
	private ProgressBar progress;
	
	/**
	 * Text of the subcategory button. It is saved in onClick, put back on the button in onStart,
	 * and cleared to "" in onPause when cleanCache is true.
	 */
	public static String kategorija;
	
	/**
	 * Last list parsed by actionFinished. It is static so a new instance can show it at once in
	 * onCreateView; onPause sets it to null when cleanCache is true.
	 */
	public static StoryShortList pro;
	/**
	 * Position of the last clicked row; initList scrolls back to it.
	 */
	public static int selected;
	private PageAdapter adapter;
	/**
	 * onItemClick sets this false so that onPause keeps the static list state while a profile page
	 * is open; onResume sets it back to true.
	 */
	private boolean cleanCache = true;
	private LinearLayout popupLayout;
	private PopupWindow popupWindowSubcategory;
	private View popupView;
	private EditText searchField;
	private TextView categoryTextView;
	private Vector<Subcategory> categories;
	private Subcategory subcategory;
	private TextView noResults;
	private Button buttonSubcateory;
	
	
	/**
	 * Looks up a drawable named "header" in the app's own package at run time; getIdentifier gives
	 * 0 when there is none.
	 */
	public int getImageHeaderResource()
	{
		int header_index = WMApp.getApp().getResources().getIdentifier("header", "drawable", WMApp.getApp().getPackageName());
		return header_index;
	}
	
	public SherlockFragment getMondoFragment()
	{
		return this;
	}
	
	private MenuItem menuItem;
	
	/**
	 * When the item has subitems, one Subcategory is made per subitem, plus a last "Svi profili"
	 * entry that carries the parent's own URLs. For example, 3 subitems give 4 entries, the fourth
	 * made at i == 3. With null subitems the list stays empty, and the popup gets no buttons.
	 */
	public ProfilesFragment(MenuItem menuItem) {
		super();
		this.menuItem = menuItem;
		Bundle arguments = new Bundle();
		arguments.putParcelable("menuItem", menuItem);
		setArguments(arguments);
		subcategory = new Subcategory(menuItem.title, menuItem.newUrl, menuItem.mostPopularUrl, menuItem.selectedUrl);
		categories = new Vector<Subcategory>();
		if(menuItem.subitems != null) {
			for (int i = 0; i < menuItem.subitems.size() + 1; i++) {
				if (i >= menuItem.subitems.size()) {
					Subcategory subcategorySveVesti = new Subcategory("Svi profili", menuItem.newUrl, menuItem.mostPopularUrl, menuItem.selectedUrl);
					categories.add(subcategorySveVesti);
					break;
				}
				Subcategory subcategory = new Subcategory(menuItem.subitems.get(i).title, menuItem.subitems.get(i).newUrl, menuItem.subitems.get(i).mostPopularUrl, menuItem.subitems.get(i).selectedUrl);
				categories.add(subcategory);
			}
		}
	}
	
	/**
	 * menuItem stays null here; onCreate then rebuilds it from the "menuItem" argument.
	 */
	public ProfilesFragment()
	{
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		UIHelper.setHeader(this);
		view = inflater.inflate(R.layout.profili, container, false);
		HTTPManager.initHTTPManager(app);
		listaProfila = (ListView) view.findViewById(R.id.lista_profili);
		progress = (ProgressBar) view.findViewById(R.id.progressBarProfil);
		
		popupView = inflater.inflate(R.layout.subcategory_menu, null);
		popupWindowSubcategory = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindowSubcategory.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_social_network_background_clicked));
		popupWindowSubcategory.getBackground().setAlpha(240);
		popupWindowSubcategory.setOutsideTouchable(true);
		popupLayout = (LinearLayout) popupView.findViewById(R.id.popup_layout);
		// Looked up before the branch below, because initList hides this view at once when pro is
		// already present.
		noResults = (TextView) view.findViewById(R.id.no_results);
		// With a list kept from before, it is shown again at once; otherwise the first page of the
		// item's newUrl is requested and shown when actionFinished runs.
		if (pro == null) {
			popuniListu(menuItem.newUrl);
		} else {
			adapter = new PageAdapter(getActivity(), listaProfila, pro);
			initList();
		}
		
		// The root view must hold focus for its key listener to receive Back.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		
		view.setOnKeyListener(new OnKeyListener()
		{
		    @Override
		    public boolean onKey(View v, int keyCode, android.view.KeyEvent event)
		    {
		        if( keyCode == KeyEvent.KEYCODE_BACK )
		        {
		        	// Back is consumed only to close an open popup; returning false otherwise
		        	// leaves Back to the activity.
		        	if(popupWindowSubcategory.isShowing()) {
		        		popupWindowSubcategory.dismiss();
		        		buttonSubcateory.setBackgroundResource(R.drawable.button_social_network_background);
		        		return true;
		        	}
		        }
		        return false;
		    }
		});
		categoryTextView = (TextView) view.findViewById(R.id.category);
		categoryTextView.setText(menuItem.title.toUpperCase());
		categoryTextView.setOnClickListener(null);
		
		
		buttonSubcateory = (Button) view.findViewById(R.id.button_subcategory);
		
		
		popupView = inflater.inflate(R.layout.subcategory_menu, null);
		popupWindowSubcategory = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindowSubcategory.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_social_network_background_clicked));
		popupWindowSubcategory.getBackground().setAlpha(240);
		popupWindowSubcategory.setOutsideTouchable(true);
		popupLayout = (LinearLayout) popupView.findViewById(R.id.popup_layout);
		
		// Setting outside-touchable lets this interceptor see ACTION_OUTSIDE. The time is stored
		// on the subcategory button so its click listener can ignore the same tap that closed the
		// popup.
		popupWindowSubcategory.setTouchInterceptor(new OnTouchListener() {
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
		
		// Each button carries its Subcategory as tag, which onClick reads back. A separator view
		// follows each button.
		for(int i = 0; i<categories.size();i++){
			Button button = (Button) inflater.inflate(R.layout.subcategory_button, null);
			button.setTag(categories.get(i));
			button.setOnClickListener(this);
			button.setText(categories.get(i).getTitle().toUpperCase());
			popupLayout.addView(button);
			LinearLayout l = (LinearLayout) inflater.inflate(R.layout.left_menu_separator, null);
			popupLayout.addView(l);
		}
		
		
		buttonSubcateory.setBackgroundResource(R.drawable.button_social_network_background);
		buttonSubcateory.setOnClickListener(buttonSubcateoryOnClickListener);
		
		searchField = (EditText) view.findViewById(R.id.left_menu_search);
		// The field starts unfocusable so no keyboard shows until it is touched; searchinput makes
		// it focusable on ACTION_DOWN.
		searchField.setFocusable(false);
		searchField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		
		searchField.setOnEditorActionListener(new DoneOnEditorActionListener());
		searchField.setOnTouchListener(searchinput);
		
		return view;
	}
	
	public class DoneOnEditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// On Done the keyboard is hidden. An empty query reloads the item's default list, with
			// paging back on from page 1. Otherwise the query is encoded onto the search path and
			// requested with TASKID, so its result takes the same path through actionFinished,
			// with paging turned off.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (searchField.getText().length() < 1) {
					popuniListu(menuItem.newUrl);
					hasMore = true;
					pageBr = 1;
				} else {
					String url = "/MobileApp/ProfileSearch/";
					try {
						url += Uri.encode(searchField.getText().toString(), "UTF-8");
						HTTPRequest task = new HTTPRequest(TASKID, MondoUtil.getMondoUtil().getStoryUrl(url), ProfilesFragment.this, HTTPRequest.TaskRequest.DOWNLOAD,
								HTTPRequest.QueueID.ANY_AVAILABLE);
						task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
						HTTPManager.getHTTPManager().scheduleTask(task);
					} catch (final Throwable e) {
						e.printStackTrace();
						Toast.makeText(getActivity().getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT)
						.show();
					}
					hasMore = false;
					searchField.setFocusable(false);
				}
				return true;
			}
			return false;
		}
	}
	
	private OnClickListener buttonSubcateoryOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
	        // The tag is null until the popup has once been closed by an outside touch. For
	        // example, closed at t=1000 ms: a click at 1200 is ignored, and a click at 1300 or
	        // later opens it.
	        Long time = (Long) buttonSubcateory.getTag(R.id.button_subcategory_timeout);
	        if (time == null || time + 300 <= System.currentTimeMillis()) {
	        	// Drops the popup below the button, shifted 50 pixels to the right.
	        	popupWindowSubcategory.showAsDropDown(buttonSubcateory, 50, 0);
	        	buttonSubcateory.setBackgroundResource(R.drawable.button_social_network_background_clicked);
	        }
		}
	};
	
	View.OnTouchListener searchinput = new OnTouchListener() {
		@Override
	    public boolean onTouch(View v, MotionEvent event) {
	       // ACTION_DOWN makes the field focusable so the EditText's own touch handling can take
	       // focus. A later non-down event while the field already has focus drops its
	       // focusability and hides the keyboard. Returning false always lets the EditText handle
	       // the touch too.
	       if( event.getAction() == MotionEvent.ACTION_DOWN ) {
	          searchField.setFocusable(true);
	          searchField.setFocusableInTouchMode(true);
	       } else if (event.getAction() != MotionEvent.ACTION_DOWN) {
	    	   if (searchField.isFocused()) {
	    		   searchField.setFocusable(false);
	    		   InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    		   imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    	   }
	       }
	       return false; 
	    }
	};
	
	@Override
	public void onClick(View v) {
		Subcategory item = (Subcategory) v.getTag();
		if (item.getTitle().equalsIgnoreCase("Svi profili")) {
			buttonSubcateory.setText("KATEGORIJE");
			hasMore = true;
			pageBr = 1;
		} else {
			buttonSubcateory.setText(item.getTitle().toUpperCase());
			hasMore = false;
		}
		kategorija = buttonSubcateory.getText().toString();
		popuniListu(item.getNewUrl());
		popupWindowSubcategory.dismiss();
		buttonSubcateory.setBackgroundResource(R.drawable.button_social_network_background);
	}
	
	/**
	 * List requests use id 0 and the menu request uses id 1; actionFinished tells the replies
	 * apart by these ids.
	 */
	private final static long TASKID = 0L;
	private static WMApp app;
	private Menu meni = new Menu();
	
	/**
	 * Stores the address in lastUrl so that paging later asks for further pages of the same list.
	 * Any throwable while building or scheduling the request only shows a connection toast.
	 */
	private void popuniListu(String url) {
		try {
			this.lastUrl = url;
			HTTPRequest task = new HTTPRequest(TASKID, MondoUtil.getMondoUtil().getStoryUrl(url), this, HTTPRequest.TaskRequest.DOWNLOAD,
					HTTPRequest.QueueID.ANY_AVAILABLE);
			task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
			HTTPManager.getHTTPManager().scheduleTask(task);
		} catch (final Throwable e) {
			e.printStackTrace();
			Toast.makeText(getActivity().getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void publishProgress(int progress, long requestID) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void actionFinished(String path, long requestID) {
		try {
			if (requestID == TASKID) {
				pro = XMLHelper.read(StoryShortList.class, path);
				adapter = new PageAdapter(getActivity(), listaProfila, pro);
				initList();
				
			}
			if(requestID==1) {
				meni = XMLHelper.read(Menu.class, path);
				
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void actionAborted(String error, long requestID) {
		noResults.setVisibility(View.VISIBLE);
		listaProfila.setVisibility(View.GONE);
	}
	
	/**
	 * selected is 0 unless the list is being shown again after a profile page was opened.
	 */
	private void initList() {
		listaProfila.setAdapter(adapter);
		listaProfila.setSelection(selected);
		listaProfila.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		noResults.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		// Turns clearing back on, so leaving the screen other than through a row click resets the
		// static state.
		super.onResume();
		
		cleanCache = true;
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * A stub, an empty address and a failed load all show the default picture; loaded images are
	 * cached on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showStubImage(R.drawable.kolumnisti_default)
			.showImageForEmptyUri(R.drawable.kolumnisti_default)
			.showImageOnFail(R.drawable.kolumnisti_default).resetViewBeforeLoading()
			.cacheOnDisc().build();

	
	/**
	 * Adapter over the parsed list p. It also acts as the list's item click listener. Its loading
	 * flag keeps repeated draws of the last row from starting more than one page request.
	 */
	public class PageAdapter extends BaseAdapter implements OnItemClickListener
	{
		
		StoryShortList p;
		LayoutInflater inflater;
		private boolean loading;
		
		private ListView listView;

		protected transient Context context;

		private PageAdapter(final Context context, final ListView listView, StoryShortList profil) {

			this.context = context;
			this.listView = listView;
			inflater = LayoutInflater.from(context);
			this.p = profil;

			listView.setOnItemClickListener(this);

		}
		
		

		@Override
		public int getCount() {
			return (p != null) ? p.shortStories.size() : 10;
		}
		
		
		
		/**
		 * Asks for the menu with request id 1, so actionFinished parses the reply into meni.
		 */
		private void vratiMenu()
		{
			try {
				
				HTTPRequest task = new HTTPRequest(1L, MondoUtil.getMondoUtil().getStoryUrl("/MobileApp/GetMenu"), ProfilesFragment.this, HTTPRequest.TaskRequest.DOWNLOAD,
						HTTPRequest.QueueID.ANY_AVAILABLE);
				task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
				HTTPManager.getHTTPManager().scheduleTask(task);
			} catch (final Throwable e) {
				e.printStackTrace();
				Toast.makeText(context.getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT)
						.show();
			}
		}
		
		private UIHelper.KolumnHolder holder;



		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			
			
			// Each call takes a fresh holder from UIHelper and returns that holder's view.
			holder = UIHelper.getKolumnHolder(inflater);
			
			ItemStoryShort profil = p.shortStories.get(position);
			
			holder.progres.setVisibility(View.GONE);
			
			holder.ime_kolumniste.setText(profil.storyShort.subitem);
			holder.naziv_kolumne.setText(profil.title);
			holder.slika_kolumniste.setMaxHeight(100);
			holder.slika_kolumniste.setMaxWidth(100);
			
			
			
			// An empty thumbnail shows the default picture. Any other value is made into a full
			// address by getStoryUrl and loaded by ImageLoader with options.
			if (!profil.storyShort.thumbnail.equalsIgnoreCase("")) {
				
				// load image from URL
				imageLoader.displayImage(MondoUtil.getMondoUtil().getStoryUrl(profil.storyShort.thumbnail), holder.slika_kolumniste, options);
				
			} else {
				holder.slika_kolumniste.setImageResource(R.drawable.kolumnisti_default);
			}
			 

			// Reaching the last row while paging is on requests the next page. For example, with
			// pageBr 1 it asks for page 2, and addItems then raises pageBr to 2. The last row drawn
			// again before that page has come starts no other request.
			if (position == p.shortStories.size()-1 && hasMore && !loading) {
				
								
				holder.progres.setVisibility(View.VISIBLE);
								
				
				// Offline, only a toast is shown and loading stays false, so the next draw of the
				// last row tries again.
				if(WMApp.getApp().isOnline()) {
					loading = true;
					holder.progres.setVisibility(View.VISIBLE);
					new LoadNewsProfiles(getActivity(), this, holder.progres, MondoUtil.getMondoUtil().getStoryUrl(lastUrl), pageBr + 1).execute();
					Log.d("Mondo", "Load page:"+pageBr);
				} else {
					Toast.makeText(context.getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
				}	
			}

			return holder.view;
		}


		@Override
		public Object getItem(int index) {
			return (p != null) ? p.shortStories.get(index) : null;
		}


		@Override
		public long getItemId(int index) {
			return index;
		}
		
		/**
		 * Appends the new rows, clears loading, refreshes the list and counts one more page. An
		 * empty page still advances pageBr and leaves hasMore on, so reaching the end again asks
		 * for the page after it.
		 */
		public void addItems(StoryShortList newData) {
			for (int i = 0; i < newData.shortStories.size(); i++) {
				p.shortStories.add(newData.shortStories.get(i));
			}
			loading = false;
			notifyDataSetChanged();
			pageBr++;
		}




		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			
			String ime_kolumniste = p.shortStories.get(position).title;
			
			
			for (int i = 0; i < p.shortStories.size(); i++) {
				if (p.shortStories.get(i).title.equalsIgnoreCase(ime_kolumniste)) {
					PageManager.getPageManager().requestPage(new PageRequestProfiliDetalji(p.shortStories.get(i)));
					selected = position;
					cleanCache = false;
				}
			}

		}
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
		if (menuItem == null) {
			ProfilesFragment given = new ProfilesFragment((MenuItem) getArguments().getParcelable("menuItem"));
			menuItem = given.menuItem;
			subcategory = given.subcategory;
			categories = given.categories;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clears the shared list state unless a row click left a profile page open. An empty
		// kategorija makes onStart leave the button label alone.
		if (cleanCache) {
			selected = 0;
			pro = null;
			kategorija = "";
		}
	}
	
	/**
	 * buttonSubcateory exists here because onCreateView runs before onStart. The tracker start
	 * here is paired with the stop in onStop.
	 */
	public void onStart() {
		super.onStart();
		if (kategorija != null && kategorija.length() > 0) {
			buttonSubcateory.setText(kategorija);
		}
EasyTracker.getInstance().activityStart(getActivity());
	}
	

	@Override
	public void onStop() {
		super.onStop();
EasyTracker.getInstance().activityStop(getActivity());
	}
	
	/**
	 * Number of the last page loaded. It starts at 1, is set back to 1 when the full list returns,
	 * and grows by one in addItems.
	 */
	private int pageBr = 1;
	/**
	 * Address of the last list requested through popuniListu; page requests are built from it.
	 */
	private String lastUrl;
	
	
}
