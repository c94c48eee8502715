/*
 * Runs a search page: a query field, a search button and a result list that grows page by page as
 * the user scrolls to its end. onCreateView takes the starting query from the "detalji" argument
 * and runs the first search at once. The button reruns the search in place, while the keyboard's
 * Done action hands a new PageRequestSearch to PageManager instead. Each search stores its query
 * in the static searchQuery and resets the static pageBr to 2. MondoPageSearchAdapter reads both
 * when its last row is bound, starts a LoadSearch for the next page, and takes appended stories
 * through addItems. A tapped row opens its story through PageManager.
 */
package wm.mondo.lybrary.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import wm.android.lybrary.WMApp;
import wm.mondo.lybrary.MondoHeaderChuser;
import wm.mondo.lybrary.MondoTabButton;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.UIHelper;
import wm.mondo.lybrary.datamodel.ItemStoryShort;
import wm.mondo.lybrary.datamodel.PageRequestSearch;
import wm.mondo.lybrary.datamodel.PageRequestStory;
import wm.mondo.lybrary.datamodel.StoryShortList;
import wm.mondo.lybrary.models.LoadSearch;
import wm.mondo.lybrary.models.SearchTask;

/**
 * Fragment which represents the search page. 
 */
public class FragmentSearch extends SherlockFragment implements MondoHeaderChuser, OnClickListener {
	
	/**
	 * Static so MondoPageSearchAdapter can use the latest search's query when it loads more pages.
	 */
	private static String searchQuery;
	private EditText searchField;
	private Button searchButton;
	private SearchTask searchTask;
	private TextView noResults;
	private ProgressBar progress;
	private PageRequestSearch data;
	/**
	 * Static so the static MondoPageSearchAdapter can read the visible row range; each
	 * onCreateView replaces it with the newest fragment's list.
	 */
	private static ListView searchList ;
	/**
	 * Snapshot of the field's text taken just before a search; doSearch copies it into
	 * searchQuery.
	 */
	private String searchData;
	private View view;
	public static int pageBr = 2;
	private Subcategory subcategory;
	private PopupWindow popupWindowSubcategory;
	private Vector<Subcategory> subcategories ;
	private Button buttonSubcateory;
	private ViewPager mPager;
	private static ImageLoader imageLoader 	= ImageLoader.getInstance();
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.showStubImage(R.drawable.image_loading)
	.showImageForEmptyUri(R.drawable.image_loading)
	.showImageOnFail(R.drawable.image_loading)
	.resetViewBeforeLoading()
	.cacheOnDisc().build(); 
	
	
	@Override
	public int getImageHeaderResource() {
		return R.drawable.header;
	}
	
	@Override
	public SherlockFragment getMondoFragment() {
		return this;
	}

	/**
	 * OnClickListener implementation for search button click event. Hides the keyboard and executes the search operation.
	 */
	OnClickListener buttonSearch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Concatenating with "" turns the field's Editable into a plain String snapshot.
			searchData = "" +searchField.getText();
			doSearch();
		}
	};
	/**
	 * OnClickListener implementation for the subcategory button. Shows the subcategory popup.
	 */
	OnClickListener buttonSubcateoryOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
				// The popup opens only if no time is stored under this tag or at least 300 ms have
				// passed since it. For example, a stored 1000 blocks a click at 1200 but allows
				// one at 1300.
				Long time = (Long) buttonSubcateory.getTag(R.id.button_subcategory_timeout);
				// Check for time 
				if ( (time == null) || ((time.longValue() + 300L) <= System.currentTimeMillis())) {
					// Ok, we are allowed to execute the button
					popupWindowSubcategory.showAsDropDown(buttonSubcateory, 50, 0);
					// The clicked background stays until a subcategory is picked in onClick, which
					// restores the normal one.
					buttonSubcateory.setBackgroundResource(R.drawable.button_social_network_background_clicked);
				}
		}
	};
	
	OnClickListener buttonCategoryOnClickListener = new OnClickListener()
	{
		public void onClick(View v) 
		{
			// Each click builds a fresh two-page adapter for the current subcategory and returns
			// the pager to its first page.
			PagerAdapter mPagerAdapter = new MondoPagerAdapter(getActivity(), subcategory);
			mPager.setAdapter(mPagerAdapter);
			mPager.setCurrentItem(0);
			mPager.setPageMargin(1);
			buttonSubcateory.setText("SVE VESTI");
		}
	};
	
	/**
	 * Starts page one of a search for searchData; later pages come from the adapter, not from
	 * here.
	 */
	private void doSearch(){
		// Later pages follow this search, from its second page on.
		searchQuery = searchData;
		pageBr = 2;
		// Only this first request runs the query through Uri.encode. SearchTask is handed the
		// list, spinner and no-results label of this fragment.
		searchTask = new SearchTask(getActivity(), Uri.encode(searchData), searchList,progress,  noResults);
		searchTask.execute();
	}
	/**
 * List adapter for search results. Loads the next page of results when the last item is shown.
 */
	public static class MondoPageSearchAdapter extends BaseAdapter implements OnRefreshListener<ListView>, OnClickListener {

		LayoutInflater inflater;
		private StoryShortList storyShortList;
		private boolean requestRefresh = false;
		private boolean firstTime = true;
		protected transient Activity context;
		/**
		 * Pending next-page load. It is non-null from the start of a LoadSearch until addItems
		 * clears it, so a second request is not sent while one is pending.
		 */
		private LoadSearch loadSearch;
		
		
		public MondoPageSearchAdapter(Activity context, StoryShortList storyShortList,ListView storyListView) {
			this.context = context;
			this.storyShortList = storyShortList;
			inflater = context.getLayoutInflater();
			
		}
		
		@Override
		public int getCount() {
			// With no list yet, ten rows are reported, and getView draws them as blank
			// placeholders.
			return storyShortList != null ? storyShortList.shortStories.size() : 10;
		}

		@Override
		public Object getItem(int position) {
			return storyShortList != null ? storyShortList.shortStories.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			// The adapter is passed along as the row click listener; its onClick reads the story
			// stored on the row under R.id.story_tag.
			UIHelper.SearchItemHolder holder = UIHelper.getSearchItemHolder(view, inflater, this);
			
			if (null != storyShortList) {
				ItemStoryShort itemStoryShort = (storyShortList).shortStories.get(position);
				// Titles are parsed as HTML, so markup and entities in them render as styled text.
				holder.searchNaslov.setText(Html.fromHtml(itemStoryShort.title));
				holder.searchKategorija.setText(itemStoryShort.storyShort.subitem);
				// Only the literal "False", in any letter case, hides the icon. Any other value
				// shows it, also on a row that a story without it had before.
				if(itemStoryShort.storyShort.hasPhotoGallery.equalsIgnoreCase("False")){
				holder.searchFoto.setVisibility(View.GONE);
				} else {
				holder.searchFoto.setVisibility(View.VISIBLE);
				}
				if(itemStoryShort.storyShort.hasVideo.equalsIgnoreCase("False")){
				holder.searchVideo.setVisibility(View.GONE);
				} else {
				holder.searchVideo.setVisibility(View.VISIBLE);
				}
				
				// Stores the story on the row so a tap can find it without the position.
				holder.view.setTag(R.id.story_tag, itemStoryShort);
				try{
				// Both timestamps must match "dd.MM.yyyy HH:mm:ss", and only their hour and minute
				// are shown. A story published at 14:07:00 and edited at 15:30:12 shows " | 14:07
				// > 15:30". If either parse throws, the label is not set and may keep a recycled
				// row's old text.
				SimpleDateFormat inputFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
				Date date = inputFormat.parse(itemStoryShort.storyShort.publishedDate);
				Date mondoEdit=inputFormat.parse(itemStoryShort.storyShort.lastEditDate);
				holder.searchDatum.setText(" | "+outputFormat.format(date) +" > "+ outputFormat.format(mondoEdit));
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				// Paging is offered only when the rows on screen do not already cover the whole
				// list. If every result fits on one screen, the last row never triggers another
				// load, nor does it while the page it asked for has not come.
				boolean hasMore = searchList.getLastVisiblePosition() - searchList.getFirstVisiblePosition() + 1 != getCount();
				// Starts the next page only on the last real row, when rows remain off screen and
				// no load is pending.
				if (position == storyShortList.shortStories.size() - 1 && hasMore && loadSearch == null) {
					// The more-news label is left visible only when offline; online it is swapped
					// at once for the row's spinner.
					holder.moreNews.setVisibility(View.VISIBLE);
					if (WMApp.getApp().isOnline()) {
						holder.moreNews.setVisibility(View.GONE);
						holder.progress.setVisibility(View.VISIBLE);

						// Later pages are requested for searchQuery, the query of the latest search.
						loadSearch = new LoadSearch(
								context, searchQuery,
								holder.progress,pageBr,this);
						// LoadSearch is handed this adapter along with the page number it must
						// fetch.
						loadSearch.execute();
						
						// pageBr is static, so all adapters share one page counter. Each search
						// starts it at 2, and it moves on by one each time a LoadSearch is started.
						pageBr++;
					} else {
						// Offline, only a connection-error toast is shown and loadSearch stays
						// null, so binding the last row again retries the load.
						Toast t = Toast
								.makeText(context.getApplicationContext(),
										"Gre\u0161ka u konekciji.",
										Toast.LENGTH_SHORT);
						t.show();
					}
				}
			} else {
				holder.searchNaslov.setText("");
				holder.searchKategorija.setText("");
				holder.searchDatum.setText("");
				holder.searchFoto.setVisibility(View.GONE);
				holder.searchVideo.setVisibility(View.GONE);
			}
			
			return holder.view;
		}
		@Override
		public void onClick(View v) {
			// Rows without a stored story are ignored. Otherwise the whole current result list
			// goes along with the tapped story.
			ItemStoryShort storyShort = (ItemStoryShort)v.getTag(R.id.story_tag);
			if (null != storyShort) {
					PageManager.getPageManager().requestPage(new PageRequestStory(storyShort, storyShortList));
				}
			}
		
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!requestRefresh && !firstTime) {
				storyShortList = null;
				notifyDataSetInvalidated();
				requestRefresh = true;
			}
		}

		/**
		 * The method support infinite scrolling (more news functionality). 
		 * @param newData StoryShortList containing new stories
		 */
		public void addItems( StoryShortList newData ){
			// Appends the new stories in order after the existing ones, so storyShortList must
			// already hold a list.
			for(int i=0;i<newData.shortStories.size();i++){
				storyShortList.shortStories.add(newData.shortStories.get(i));
			
			}notifyDataSetChanged();
			// Clearing the pending load lets the next binding of the new last row request the
			// following page.
			loadSearch = null;
		}
	}
	
	/**
	 * Holds a subcategory title and two URLs; onClick shows the title upper-cased on the
	 * subcategory button.
	 */
	private class Subcategory {
		private String title;
		private String newUrl;
		private String mostPopularUrl;
		
	 Subcategory(String title, String newUrl, String mostPopularUrl) {
			setTitle(title);
			setNewUrl(newUrl);
			setMostPopularUrl(mostPopularUrl);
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
	
	public static class MondoPagerAdapter extends PagerAdapter {
		
		protected transient Activity mContext;
		private Subcategory subcategory;
		
		public MondoPagerAdapter(Activity context, Subcategory subcategory) {
			mContext = context; 
			this.subcategory = subcategory;
		}
		
		@Override
		public int getCount() {
			// The pager always has exactly two pages.
			return 2;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(View collection, int position) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			
			// Inflate the pager page from XML, and add it to the PagerView
			View pageView = inflater.inflate(R.layout.story_list_page, null);
			// Each page is a pull-to-refresh list with fast scroll, the scrolling cache and
			// dividers turned off. No adapter is set, so it starts empty.
			PullToRefreshListView storyListView = (PullToRefreshListView) pageView.findViewById(R.id.storyListView);
			storyListView.getRefreshableView().setFastScrollEnabled(false);
			storyListView.getRefreshableView().setScrollingCacheEnabled(false);
			storyListView.getRefreshableView().setDivider(null);
			storyListView.setAdapter(null);
			
			((ViewPager)collection).addView(pageView, 0);
			// The page view itself is the key object, which isViewFromObject matches by identity.
			return pageView;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View)object);
		}
		
		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is kept, so restoreState has nothing to read back.
			return null;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public void startUpdate(View view) {}
	}
	
	/**
	 * Builds fixed tab buttons labelled from the given titles, with their underline height and
	 * color set to zero.
	 */
	public static class MondoTabsAdapter implements TabsAdapter {
		
		private Activity mContext;
		private String[]  mTitles;
		
		public MondoTabsAdapter(Activity ctx, String[]  titles) {
			mContext = ctx;
			mTitles = titles;
		}
		
		@Override
		public View getView(int position) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			MondoTabButton tab = (MondoTabButton) inflater.inflate(R.layout.tab_fixed, null);
			// A position past the end of the titles gets a tab with no text and its default lines.
			if (position < mTitles.length) {
				tab.setText(mTitles[position]);
				// Turn off tab lines
				tab.setLineHeight(0);
				tab.setLineHeightSelected(0);
				tab.setLineColor(0);
				tab.setLineColorSelected(0);
			}
			return tab;
		}
	}
	
	/**
	 * On the keyboard's Done action, opens a new search page for the field's text through
	 * PageManager rather than searching in this fragment.
	 */
	public class DoneOnEditorActionListener implements OnEditorActionListener {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Other editor actions return false, so the system's default handling still runs for
			// them.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				searchData = "" + searchField.getText();
				PageRequestSearch s = new PageRequestSearch(searchData, null);
				PageManager.getPageManager().requestPage(s); 
				
				handled = true;
			}
			return handled;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UIHelper.setHeader(this);
		
		// The "detalji" argument must hold a PageRequestSearch, because its query seeds both the
		// field and searchQuery.
		data = (PageRequestSearch) getArguments().getParcelable("detalji");
		// Set here so the field shows the query; doSearch sets it again from the field's text.
		searchQuery = data.getSearch();
		view = inflater.inflate(R.layout.mondo_search, container, false);
		searchField = (EditText) view.findViewById(R.id.search_field);
		// Plain text input with keyboard suggestions turned off.
		searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchField.setText(searchQuery);
		noResults = (TextView) view.findViewById(R.id.no_results);
		searchList = (ListView) view.findViewById(R.id.search_list);
		searchButton = (Button) view.findViewById(R.id.search_button);
		searchButton.setOnClickListener(buttonSearch);
		progress = (ProgressBar) view.findViewById(R.id.search_progress);
		searchData = "" + searchField.getText();
		// The first search runs as soon as the view is built, before the view is returned.
		doSearch();
		
		
		// The root view asks for focus itself rather than leaving it to the search field.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		searchField.setOnEditorActionListener(new DoneOnEditorActionListener());
		
		return view;
	}
	/**
	 * Handles a tap on a subcategory entry, whose tag must be a Subcategory. It rebuilds the pager
	 * for that subcategory, closes the popup and labels the button with the title.
	 */
	@Override
	public void onClick(View v) {
		Subcategory tag = (Subcategory) (v.getTag());
		PagerAdapter mPagerAdapter = new MondoPagerAdapter(getActivity(), tag);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
		mPager.setPageMargin(1);
		popupWindowSubcategory.dismiss();
		buttonSubcateory.setText(tag.title.toUpperCase());
		buttonSubcateory.setBackgroundResource(R.drawable.button_social_network_background);
		
		
		
	}
	
}
