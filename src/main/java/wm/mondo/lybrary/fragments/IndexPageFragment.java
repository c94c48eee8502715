/*
 * Shows a three-page pager of story lists with fixed tabs, and a help overlay that appears on the
 * first fresh creation only. MondoPagerAdapter builds one MondoPageAdapter per page the first time
 * that page is created and keeps it. Each page adapter downloads an XML story list, parses it in
 * actionFinished and keeps it in a static map keyed by page position. Static fields selectedTab,
 * selectedItem, pageBr and cleanCache are shared by the fragment and every adapter. A story click
 * clears cleanCache so that onPause keeps the tab and row, and onResume and actionFinished restore
 * them.
 */
package wm.mondo.lybrary.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.astuetz.viewpager.extensions.FixedTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import wm.android.lybrary.WMApp;
import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MondoHeaderChuser;
import wm.mondo.lybrary.MondoImageLoaderListener;
import wm.mondo.lybrary.MondoTabButton;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.UIHelper;
import wm.mondo.lybrary.datamodel.ItemStoryShort;
import wm.mondo.lybrary.datamodel.MenuItem;
import wm.mondo.lybrary.datamodel.PageRequestStory;
import wm.mondo.lybrary.datamodel.StoryShortList;
import wm.mondo.lybrary.models.LoadNewsIndex;

/**
 * Supplies the header drawable through MondoHeaderChuser and returns itself as the fragment to
 * show.
 */
public class IndexPageFragment extends SherlockFragment implements MondoHeaderChuser {
	private ImageView help;
	private View view;
	/**
	 * Static, so it outlives this fragment: onPageSelected sets it, onResume restores it, onPause
	 * resets it to 0, and actionFinished compares each adapter's position against it.
	 */
	public static int selectedTab = 0;
	/**
	 * One more than the row index of the last clicked story, set in onClick and passed to
	 * setSelection in actionFinished; onPause sets it to -1.
	 */
	public static int selectedItem;
	/**
	 * Next page number that the newest-stories page asks LoadNewsIndex for. It starts at 2, goes
	 * up after each load-more, and goes back to 2 on a refresh of that page and whenever the
	 * most-popular page adapter is created.
	 */
	private static int pageBr = 2;

	private static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by every row: the loading drawable stands in while loading and for empty or failed
	 * URIs; views are reset before each load so recycled rows never show an old image; files are
	 * cached on disc.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.showStubImage(R.drawable.image_loading)
	.showImageForEmptyUri(R.drawable.image_loading)
	.showImageOnFail(R.drawable.image_loading)
	.resetViewBeforeLoading()
	.cacheOnDisc()
	.build(); 

	/**
	 * onResume sets it back to true each time; only a story click clears it, so only the pause
	 * that follows that click keeps selectedTab and selectedItem.
	 */
	public static boolean cleanCache = true;

	@Override
	public int getImageHeaderResource() {
		return R.drawable.header;
	}

	@Override
	public SherlockFragment getMondoFragment() {
		return this;
	}

	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private FixedTabsView mFixedTabs;
	private TabsAdapter mFixedTabsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UIHelper.setHeader(this);
		// Inflated with no parent, so the layout's root layout params are not applied against a
		// container.
		view = inflater.inflate(R.layout.menu_page_index, null);
		// The help overlay is considered only on a fresh creation; the pager and tabs are built on
		// every one.
		if(savedInstanceState == null) {
			help = (ImageView) view.findViewById(R.id.image_help_index);
			// The flag is written as soon as the overlay is shown, so the overlay appears on at
			// most one fresh creation even if the user never taps it.
			if(!isHelpScreen()) {
				help.setVisibility(View.VISIBLE);
				// Same preferences file and key that isHelpScreen reads; commit writes
				// synchronously.
				SharedPreferences.Editor editor = getActivity().getApplicationContext().getSharedPreferences("social_network_pref", 
						Activity.MODE_PRIVATE).edit();
				editor.putBoolean("is_help_screen_index", true);
				editor.commit();
				help.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						help.setVisibility(View.GONE);
					}
				});
			}
		}

		mPager = (ViewPager) view.findViewById(R.id.pager);
		// Each new view gets a new pager adapter, and so new page adapters and new downloads. The
		// parsed lists survive in the static cachedStories map.
		mPagerAdapter = new MondoPagerAdapter(getActivity());
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
		mPager.setPageMargin(1);

		mFixedTabs = (FixedTabsView) view.findViewById(R.id.fixed_tabs);
		mFixedTabs.setDividerColor(Color.TRANSPARENT);

		// Title order must match pager positions: 0 uses selectedUrl, 1 uses mostPopularUrl, 2
		// uses newUrl.
		String[] mTitles = { getResources().getString(R.string.izdvajamo),
				getResources().getString(R.string.najpopularnije), getResources().getString(R.string.najnovije)};
		mFixedTabsAdapter = new MondoTabsAdapter(getActivity(), mTitles);
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		// Links the tabs to the pager so a tab tap changes the page.
		mFixedTabs.setViewPager(mPager);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mPager != null) {
			// Set here rather than in onCreateView. Page changes update selectedTab and the
			// highlighted tab.
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int index) {
					selectedTab = index;
					mFixedTabs.selectTab(index);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					//unused
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					//unused
				}
			});

			// Restores the tab kept over a pause. After the reset in onPause this is 0.
			mPager.setCurrentItem(selectedTab);
		}
		cleanCache = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Example: tapping row 4 on page 2 leaves selectedTab 2, selectedItem 5 and cleanCache
		// false, so they survive this pause. On return, onResume shows page 2 and sets cleanCache
		// true again.
		if (cleanCache) {
			selectedItem = -1;
			selectedTab = 0;
		}
	}

	/**
	 * Holds at most one page adapter per position. They are never dropped, so a page that is
	 * destroyed and re-created reuses its adapter and list instead of downloading again.
	 */
	public static class MondoPagerAdapter extends PagerAdapter {

		private MondoPageAdapter adapterSelectedUrl = null;
		private MondoPageAdapter adapterMostPopularUrl = null;
		private MondoPageAdapter adapterNewUrl = null;

		protected transient Activity mContext;
		private MenuItem item;

		public MondoPagerAdapter(Activity context) {
			this.mContext = context;
			// All three page URLs come from this single menu item.
			this.item = PageManager.getPageManager().getMenuItem("Naslovna");
		}

		public int getCount() {
			return 3;
		}

		/**
		 * A new list view is inflated on every call. A page whose URL is empty gets no adapter, so
		 * its list stays empty and has no refresh listener beyond the library default.
		 */
		public Object instantiateItem(View collection, int position) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			View page = inflater.inflate(R.layout.story_list_page,null);
			PullToRefreshListView storyListView = (PullToRefreshListView) page.findViewById(R.id.storyListView);
			storyListView.getRefreshableView().setFastScrollEnabled(false);
			storyListView.getRefreshableView().setScrollingCacheEnabled(false);
			storyListView.getRefreshableView().setDivider(null);

			MondoPageAdapter adapter = null;
			if(position ==  0) {
				if(adapterSelectedUrl == null) {
					if(!item.selectedUrl.equalsIgnoreCase("")) {
						adapterSelectedUrl = new MondoPageAdapter(mContext,
								HTTPRequest.QueueID.FIRST,
								MondoUtil.getMondoUtil().getStoryUrl(item.selectedUrl),
								storyListView, position);
					}
				}
				adapter = adapterSelectedUrl;
			} else if(position == 1) {
				if(adapterMostPopularUrl == null) {
					if(!item.mostPopularUrl.equalsIgnoreCase("")) {
						adapterMostPopularUrl = new MondoPageAdapter(mContext,
								HTTPRequest.QueueID.SECOND,
								MondoUtil.getMondoUtil().getStoryUrl(item.mostPopularUrl),
								storyListView, position);
						// Creating the most-popular adapter also restarts the newest page's paging
						// counter.
						pageBr = 2;
					}
				}
				adapter = adapterMostPopularUrl;
			} else if(position == 2) {
				if(adapterNewUrl == null) {
					if(!item.newUrl.equalsIgnoreCase("")) {
						adapterNewUrl = new MondoPageAdapter(mContext,
								HTTPRequest.QueueID.THIRD,
								MondoUtil.getMondoUtil().getStoryUrl(item.newUrl),
								storyListView, position);
					}
				}
				adapter = adapterNewUrl;
			}

			// A reused adapter moves to the new list view, for its refresh and selection.
			if(adapter != null) {
				adapter.storyListView = storyListView;
				storyListView.setOnRefreshListener(adapter);
			}
			storyListView.setAdapter(adapter);
			((ViewPager) collection).addView(page,0);
			return page;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		// All these methods do nothing 	
		@Override
		public void finishUpdate(View container) {}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		@Override
		public Parcelable saveState() {return null;}
		@Override
		public void startUpdate(View container) {}
	}

	/**
	 * Backs one story list. The constructor starts the download, actionFinished fills the list,
	 * onRefresh reloads it, addItems appends more, and onClick opens a story.
	 */
	public static class MondoPageAdapter extends BaseAdapter implements HTTPListener, PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

		@SuppressLint("UseSparseArrays")
		private static HashMap<Integer, StoryShortList> cachedStories = new HashMap<Integer, StoryShortList>();
		private StoryShortList storyShortList;
		/**
		 * True only while a pull-to-refresh download runs; it makes actionFinished replace the
		 * cached list and end the refresh animation.
		 */
		private boolean requestRefresh = false;
		/**
		 * Stays true until the first download finishes or fails; while true, onRefresh only ends
		 * the animation.
		 */
		private boolean firstTime = true;
		protected transient Activity context;
		private final String url;
		private final HTTPRequest.QueueID queue;
		private PullToRefreshListView storyListView;
		LayoutInflater inflater;
		private int pos;
		private LoadNewsIndex loadNewsIndex;

		/**
		 * Private, so only MondoPagerAdapter creates page adapters. The download is scheduled
		 * here. If scheduling throws, firstTime is cleared so that pull-to-refresh can retry.
		 */
		private MondoPageAdapter(Activity context, HTTPRequest.QueueID queue, final String url, 
				PullToRefreshListView storyListView, int pos) {
			this.context = context;
			this.url = url;
			this.queue = queue;
			this.storyListView = storyListView;
			this.storyListView.setOnRefreshListener(this);
			this.inflater = context.getLayoutInflater();
			this.pos = pos;

			try {
				HTTPRequest task = new HTTPRequest(0L, MondoUtil.getMondoUtil().getStoryUrl(url), this, 
						HTTPRequest.TaskRequest.DOWNLOAD, queue);
				task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
				HTTPManager.getHTTPManager().scheduleTask(task);
			} catch (Exception e) {
				e.printStackTrace();
				firstTime = false;
				Toast.makeText(context.getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
			}
		}

		public int getCount() {
			// Zero rows while no list is loaded, including during a refresh that nulled the list.
			return storyShortList != null ? storyShortList.shortStories.size() : 0;
		}

		public Object getItem(int position) {
			return storyShortList != null ? storyShortList.shortStories.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Finds the clicked story through the row tag set in getView.
		 */
		public void onClick(View view) {
			final ItemStoryShort itemStoryShort = (ItemStoryShort) view.getTag(R.id.story_tag);

			// An empty or missing list shows the connection toast and opens nothing.
			if(storyShortList != null && storyShortList.shortStories != null && storyShortList.shortStories.size() != 0) {
				for(int i=0; i<storyShortList.shortStories.size(); i++) {
					ItemStoryShort iss = storyShortList.shortStories.get(i);
					// A single row without a story or with id 0 stops the whole click, even if it
					// is not the clicked row.
					if(iss.storyShort == null || iss.storyShort.id == 0L) {
						Toast.makeText(context, "Greška u konekciji.", Toast.LENGTH_SHORT).show();
						return;
					}
					// Ids are compared, not references. If ids repeat, the last match sets
					// selectedItem.
					if(iss.storyShort.id == itemStoryShort.storyShort.id) {
						selectedItem = i+1;
						cleanCache = false;
					}
				}

				// A story with no root menu item opens with the current list. Otherwise the
				// latest-content list for that menu item is downloaded first and the page opens
				// with it.
				if(itemStoryShort.storyShort.rootMenuItemId == 0L) {	
					if (itemStoryShort != null)
						PageManager.getPageManager().requestPage(
								new PageRequestStory(itemStoryShort, storyShortList));

				} else {
					try {
						HTTPRequest task = new HTTPRequest(0L, 
								MondoUtil.getMondoUtil().getStoryUrl("/MobileApp/GetLatestContent/" + itemStoryShort.storyShort.rootMenuItemId), 
								new HTTPListener() {

							@Override
							public void publishProgress(int progress, long requestID) {
								//n/a
							}

							@Override
							public void actionFinished(String slistxml, long requestID) {
								if (itemStoryShort != null) {
									PageManager.getPageManager().requestPage(
											new PageRequestStory(itemStoryShort, XMLHelper.read(StoryShortList.class, slistxml)));
								}
							}

							@Override
							public void actionAborted(String msg, long requestID) {
								//n/a
							}
						}, HTTPRequest.TaskRequest.DOWNLOAD, queue);
						task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
						HTTPManager.getHTTPManager().scheduleTask(task);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context.getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, "Greška u konekciji.", Toast.LENGTH_SHORT).show();
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {	
			
			// Reuses convertView when possible; the holder's row view is what this method returns.
			UIHelper.StoryItemHolder holder = UIHelper.getStoryItemHolder(convertView, inflater, this);

			if(storyShortList != null) {

				ItemStoryShort itemStoryShort = storyShortList.shortStories.get(position);

				// Category names are matched ignoring case and mapped to a color resource. Any
				// name not listed gets the fixed blue ARGB value below.
				if(itemStoryShort.storyShort.subitem.equalsIgnoreCase("Info")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("crna gora")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Svet")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Ex Yu")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("hronika")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("svijet")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Društvo")) {
					holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.info));

				} else if(itemStoryShort.storyShort.subitem.equalsIgnoreCase("Sport")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Fudbal")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Košarka")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Tenis")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Ostali sportovi")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Fantasy")) {
					holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.sport));

				} else if(itemStoryShort.storyShort.subitem.equalsIgnoreCase("Magazin")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Seks i ljubav")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Ludi svijet")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Zvijezde i tračevi")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Kulturni vodič")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Showtime")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Lifestyle")) {
					holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.magazin));

				} else if(itemStoryShort.storyShort.subitem.equalsIgnoreCase("Mob&IT")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Android zona")) {
					holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.it_mob));
				} else if(itemStoryShort.storyShort.subitem.equalsIgnoreCase("Turist info")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Dežurne službe")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Važni telefoni")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("Turističke organizacije")) {
					holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.tourist_info));
				} else if(itemStoryShort.storyShort.subitem.equalsIgnoreCase("m:tel")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("paketi")
						|| itemStoryShort.storyShort.subitem.equalsIgnoreCase("kontakt")) {
					holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.mtel_cg));
				} else {
					holder.categoryName.setBackgroundColor(0xff3191c7);
				}

				holder.categoryName.setText(itemStoryShort.storyShort.subitem);
				holder.storyTitle.setText(itemStoryShort.title);
				// Density is cast to int, so 1.5 becomes 1 and 3.0 stays 3. Image size caps apply
				// only below 3.
				int density = (int) context.getResources().getDisplayMetrics().density;
				if(density < 3) {
					holder.storyImage.setMaxHeight(MondoUtil.storyImageMaxHeight(context));
					holder.storyImage.setMaxWidth(MondoUtil.storyImageMaxWidth(context));
				}

				imageLoader.displayImage(MondoUtil.getMondoUtil().getStoryUrl(itemStoryShort.storyShort.photo),
						holder.storyImage, options, new MondoImageLoaderListener(holder.storyImage,
								holder.shortStoryProgerssBar));
				// onClick reads this tag to know which story the row shows.
				holder.view.setTag(R.id.story_tag, itemStoryShort);


				//ucitavanje podataka na zahtjev
				if(position == storyShortList.shortStories.size()-1) {
					// Offline, the toast appears each time the last row is drawn, on any page.
					if(WMApp.getApp().isOnline()) {
						if(pos == 2 && (loadNewsIndex == null || loadNewsIndex.finished)) {
							holder.moreNews.setVisibility(View.GONE);
							loadNewsIndex = new LoadNewsIndex(context, this, holder.progressMore, 
									MondoUtil.getMondoUtil().getStoryUrl(url), pageBr);
							loadNewsIndex.execute();
							pageBr++;
						}
					} else {
						Toast.makeText(context.getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				holder.storyImage.setImageResource(R.drawable.image_loading);
				holder.categoryName.setText("");
				holder.storyTitle.setText("");
			}

			return holder.view;
		}

		public void publishProgress(int progress, long requestID) {
			//n/a
		}

		/**
		 * Called when the download queued by the constructor or onRefresh finishes.
		 */
		public void actionFinished(String data, long requestID) {
			if (firstTime) {
				this.firstTime = false;
			}
			// Parsed every time. For a normal load, an earlier list already cached for this
			// position is shown instead of the one just parsed; a refresh, or a first load, stores
			// the parsed list.
			storyShortList = XMLHelper.read(StoryShortList.class, data);
			if(!requestRefresh && cachedStories.containsKey(pos)) {
				storyShortList = cachedStories.get(pos);
			} else {
				cachedStories.put(this.pos, storyShortList);
			}
			if(storyShortList != null) {
				// Invalidated rather than changed, so the list rebuilds its rows from the new
				// data.
				this.notifyDataSetInvalidated();
			}
			if (requestRefresh) {
				storyListView.onRefreshComplete();
				requestRefresh = false;
			}
			// Only the page on the selected tab jumps to the remembered row. With selectedItem at
			// -1 the jump is left to ListView.setSelection.
			if(pos == selectedTab) {
				storyListView.getRefreshableView().setSelection(selectedItem);
			}

		}

		/**
		 * A failed load ends a running refresh; a failed first load leaves the list empty, and a
		 * pull-to-refresh loads it again.
		 */
		public void actionAborted(String message, long requestID) {
			firstTime = false;
			if (requestRefresh) {
				storyListView.onRefreshComplete();
				requestRefresh = false;
			}
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Ignored while a refresh is already running or before the first download has ended.
			// The list is cleared so rows show placeholders, and requestRefresh makes
			// actionFinished replace the cached list. The refreshed newest list pages on from page 2.
			if(!requestRefresh && !firstTime) {
				storyShortList = null;
				this.notifyDataSetInvalidated();
				requestRefresh = true;
				if (pos == 2) {
					pageBr = 2;
				}

				try {
					HTTPRequest task = new HTTPRequest(0L, MondoUtil.getMondoUtil().getStoryUrl(url), 
							this, HTTPRequest.TaskRequest.DOWNLOAD, queue);
					task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
					HTTPManager.getHTTPManager().scheduleTask(task);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context.getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
				}
			} else {
				// A refresh that cannot start still has to end the pull animation, or the header
				// would stay in its loading state.
				storyListView.onRefreshComplete();
			}
		}

		/**
		 * Appends to the loaded list in place, so storyShortList must be non-null.
		 * notifyDataSetChanged keeps the scroll position while rows are added.
		 */
		public void addItems(StoryShortList shortList) {
			for(int i=0; i<shortList.shortStories.size(); i++) {
				storyShortList.shortStories.add(shortList.shortStories.get(i));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Gives FixedTabsView one inflated MondoTabButton per title.
	 */
	public static class MondoTabsAdapter implements TabsAdapter {
		private Activity mContext;
		private String[] mTitles;

		public MondoTabsAdapter(Activity ctx, String[] titles) {
			mContext = ctx;
			mTitles = titles;
		}

		public View getView(int position) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			MondoTabButton tab  = (MondoTabButton) inflater.inflate(R.layout.tab_fixed, null);
			// A position without a title gets an empty tab. For titled tabs, line heights and
			// colors are set to zero, so tabs show no indicator line.
			if( position < mTitles.length) {
				tab.setText(mTitles[position]);
				tab.setLineHeight(0);
				tab.setLineHeightSelected(0);
				tab.setLineColor(0);
				tab.setLineColorSelected(0);
			}
			return tab;
		}
	} 

	/**
	 * Returns true once the index help overlay has been shown. The default is false, so a first
	 * run shows it.
	 */
	private boolean isHelpScreen() {
		return getActivity().getSharedPreferences("social_network_pref", 
				Activity.MODE_PRIVATE).getBoolean("is_help_screen_index", false);
	}
}
