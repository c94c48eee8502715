/*
 * Builds the front page as three swipeable story lists with fixed tabs above them. onCreateView
 * gives a ViewPager a MondoPagerAdapter and then binds a MondoTabsAdapter to that pager, with
 * titles in the same order as pages 0 to 2. The pager adapter creates one MondoPageAdapter per
 * page the first time that page is shown, using the URLs of the "Naslovna" menu item, and each
 * adapter starts its own download on its own queue. Results come back through actionFinished,
 * which fills the list. The static pageBr is shared by every instance and holds the page number
 * for loading more of the newest list.
 */
package wm.mondo.lybrary.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.astuetz.viewpager.extensions.FixedTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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
import wm.mondo.lybrary.models.LoadNewsIndexNew;

/**
 * Implements MondoHeaderChuser so UIHelper.setHeader can ask it for the header image and for the
 * fragment itself.
 */
public class IndexPageFragmentNew extends SherlockFragment implements MondoHeaderChuser{

	private  View view; 
	private ViewPager mPager;
	private FixedTabsView mFixedTabs;
	private PagerAdapter mPagerAdapter;
	private TabsAdapter mFixedTabsAdapter;
	// next page number to load for the newest stories list
	private static int pageBr = 2;

	//advert
	private String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private LinearLayout ad;
	private int time = 10;
	/**
	 * Shared by every instance: the library's singleton loader and one set of options, which show
	 * image_loading while loading, for an empty URI and on failure, and cache images on disk.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.showStubImage(R.drawable.image_loading)
	.showImageForEmptyUri(R.drawable.image_loading)
	.showImageOnFail(R.drawable.image_loading)
	.resetViewBeforeLoading()
	.cacheOnDisc()
	.build();

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){

		view = inflater.inflate(R.layout.menu_page_index, null);
		
		// Passes the fragment as a MondoHeaderChuser, which gives the header access to
		// getImageHeaderResource.
		UIHelper.setHeader(this);
		
		mPager = (ViewPager) view.findViewById(R.id.pager);


		mPagerAdapter = new MondoPagerAdapter(getActivity());
		
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
		mPager.setPageMargin(1);
		
		mFixedTabs = (FixedTabsView) view.findViewById(R.id.fixed_tabs);

		mFixedTabs.setDividerColor(Color.TRANSPARENT);

		// Title order must match the page positions in MondoPagerAdapter.instantiateItem: position
		// 0 uses selectedUrl, 1 mostPopularUrl and 2 newUrl.
		String[] mTitles = new String[] {getResources().getString(R.string.izdvajamo), getResources().getString(R.string.najpopularnije),  getResources().getString(R.string.najnovije)};
		mFixedTabsAdapter = new MondoTabsAdapter(getActivity(), mTitles);
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(mPager);

		return view;
	}

	/**
	 * Supplies three pages, each a pull to refresh list. The three adapter fields cache one
	 * MondoPageAdapter per position, so a page that is destroyed and rebuilt reuses its loaded
	 * stories without downloading again.
	 */
	public static class MondoPagerAdapter extends PagerAdapter {

		protected transient Activity mContext;		
		private MenuItem item ;
		MondoPageAdapter adapterSelectedUrl = null;
		MondoPageAdapter adapterMostPopularUrl = null;
		MondoPageAdapter adapterNewUrl = null; 

		public MondoPagerAdapter(Activity context) {


			mContext = context;
			// All three page URLs come from this one menu item, looked up by name.
			item = PageManager.getPageManager().getMenuItem("Naslovna");
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object instantiateItem(View container, int position) {

			/*
			 *  called to instantiate the page for an item in pager holder by the PagerAdapter
			 *  for this position in the adapter, we instantiate a ListView, and a BaseAdapter 
			 *  to act as its contents. 
			 */

			LayoutInflater inflater = mContext.getLayoutInflater();
			View page = inflater.inflate(R.layout.story_list_page, null);
			PullToRefreshListView listView = (PullToRefreshListView)page.findViewById(R.id.storyListView);

			listView.getRefreshableView().setFastScrollEnabled(false);
			listView.getRefreshableView().setScrollingCacheEnabled(false);
			listView.getRefreshableView().setDivider(null);



			MondoPageAdapter adapter = null;
			// Each position builds its adapter once, and only when its URL is non-empty. With an
			// empty URL the adapter stays null and the list gets no adapter. Each adapter starts
			// its download in its constructor, on queue FIRST, SECOND or THIRD according to
			// position.
			if (position == 0){

				if (adapterSelectedUrl == null){
					if (!item.selectedUrl.equalsIgnoreCase("")){
					adapterSelectedUrl = new MondoPageAdapter(mContext, 
							HTTPRequest.QueueID.FIRST, 
							MondoUtil.getMondoUtil().getStoryUrl(item.selectedUrl), listView, 0);
					}
				}

				adapter = adapterSelectedUrl;

			} else if (position == 1){


				if (adapterMostPopularUrl == null){
					if (!item.mostPopularUrl.equalsIgnoreCase("")){
						adapterMostPopularUrl = new MondoPageAdapter(mContext, 
								HTTPRequest.QueueID.SECOND, 
								MondoUtil.getMondoUtil().getStoryUrl(item.mostPopularUrl), listView, 1);
						// Creating the most popular list also resets the shared newest-list page
						// counter to 2.
						pageBr = 2;
					}
				}

				
				adapter = adapterMostPopularUrl;
				
			} else if (position == 2) {

				if (adapterNewUrl == null){
					if (!item.newUrl.equalsIgnoreCase("")){
						adapterNewUrl = new MondoPageAdapter(mContext, 
								HTTPRequest.QueueID.THIRD, 
								MondoUtil.getMondoUtil().getStoryUrl(item.newUrl), listView, 2);
					}
				}
				adapter = adapterNewUrl;

			}
			
			// A reused adapter moves to the new list view, for its refresh.
			if (adapter != null){
				adapter.storyListView = listView;
				listView.setOnRefreshListener(adapter);
			}
			listView.setAdapter(adapter);

			((ViewPager) container).addView(page, 0);

			return page;
		}

		/**
		 * Only detaches the page view; the adapter stays cached in its field for the next
		 * instantiateItem.
		 */
		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		/**
		 * instantiateItem returns the page view itself as the key, so identity comparison matches
		 * a view to its key.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		/**
		 * Returns null, and restoreState ignores its input, so no page state survives when the
		 * pager is recreated.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {}
	}



	/**
	 * Backs one story list. It downloads the list XML, parses it into a StoryShortList, renders
	 * one row per story and opens a story page on click. It is also the list's refresh listener
	 * and, for the newest tab, loads more stories when the last row is drawn. requestRefresh and
	 * firstTime together decide whether a pull starts a reload.
	 */
	public static class MondoPageAdapter extends BaseAdapter implements HTTPListener, PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener{

		private LoadNewsIndexNew loadNewsIndexNew;

		protected transient Activity context;		
		private final String url;
		private final HTTPRequest.QueueID queue;

		private StoryShortList storyShortList;
		private PullToRefreshListView storyListView;

		/**
		 * True from an accepted pull until its response or abort arrives; while true, the spinner
		 * is closed when that result comes in.
		 */
		private boolean requestRefresh = false;

		/**
		 * True until the first download ends, aborts or fails to schedule; pulls are ignored while
		 * it holds.
		 */
		private boolean firstTime =true;
		
		LayoutInflater inflater;
		
		/**
		 * Tab position from 0 to 2; only position 2 loads further pages.
		 */
		private int pos;
		private MondoPageAdapter(Activity context, HTTPRequest.QueueID queueID, String url, PullToRefreshListView storyListView, int pos) {

			this.context = context;
			this.url = url;
			this.queue = queueID;
			this.storyListView = storyListView;

			this.storyListView.setOnRefreshListener(this);
			
			this.inflater = context.getLayoutInflater();
			this.pos = pos;

			try {

				// Every request from this adapter uses id 0L. The response comes back to this
				// adapter through its HTTPListener methods.
				final HTTPRequest task = new HTTPRequest(0L, MondoUtil.getMondoUtil().getStoryUrl(url), this, HTTPRequest.TaskRequest.DOWNLOAD, queueID);
				task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
				HTTPManager.getHTTPManager().scheduleTask(task);

			} catch (Exception e) {
				e.printStackTrace();
				// If scheduling fails, a toast is shown and the list stays on its placeholder
				// rows until a pull to refresh.
				firstTime = false;
				Toast.makeText(context.getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();

			}
		}

		@Override
		public int getCount() {

			// Before the first list arrives, or after a pull clears it, ten placeholder rows are
			// shown. getView fills them with the loading image and blank text.
			return (storyShortList != null) ? storyShortList.shortStories.size() : 10;
		}

		@Override
		public void onClick(View v) {

			// getView tags each row view with its story under R.id.story_tag; a view without that
			// tag does nothing.
			ItemStoryShort itemStoryShort = (ItemStoryShort) v.getTag(R.id.story_tag);

			if (itemStoryShort != null) {

				// The whole list is passed along with the chosen story.
				PageManager.getPageManager().requestPage(new PageRequestStory(itemStoryShort, storyShortList));
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the holder from convertView or creates a new one; this adapter is handed in
			// as well.
			UIHelper.StoryItemHolder holder = UIHelper.getStoryItemHolder(convertView, inflater, this);

			if (storyShortList != null) {

				ItemStoryShort itemStoryShort = storyShortList.shortStories.get(position);
				
				// category label color depends on the section the subcategory belongs to
				if (itemStoryShort.storyShort.subitem.equalsIgnoreCase("Info") || 
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Srbija") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Svet") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Ex Yu") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Ekonomija") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Crna hronika") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Društvo") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Press izbor")){
					holder.categoryName.setBackgroundColor(0xff3191c7);
				} else if (itemStoryShort.storyShort.subitem.equalsIgnoreCase("Sport") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Fudbal") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Košarka") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Tenis") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Ostali sportovi") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Fantasy")){
					holder.categoryName.setBackgroundColor(0xff5dbd1b);
				} else if (itemStoryShort.storyShort.subitem.equalsIgnoreCase("Zabava") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Zvezde i tračevi") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Muzika") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Film") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Kultura") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Tv") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Ludi svet")){
					holder.categoryName.setBackgroundColor(0xfffe00a7);
				} else if (itemStoryShort.storyShort.subitem.equalsIgnoreCase("Magazin") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Seks i ljubav") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Lifestyle") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Porodica") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Travel") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Zdravlje") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Horoskop") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Recepti")){
					holder.categoryName.setBackgroundColor(0xffb902f5);
				} else if (itemStoryShort.storyShort.subitem.equalsIgnoreCase("Mob&IT") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Vesti") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Aplikacije") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Recenzije") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Tips and tricks") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Igrice") ||
						itemStoryShort.storyShort.subitem.equalsIgnoreCase("Telekom Srbija vesti")){
					holder.categoryName.setBackgroundColor(0xff1340c9);
				} 
				else {
					// equalsIgnoreCase makes the group checks above case-insensitive. Any subitem
					// outside those groups gets the same color as the first group.
					holder.categoryName.setBackgroundColor(0xff3191c7);
				}
				
				
				holder.categoryName.setText(itemStoryShort.storyShort.subitem);
				holder.storyTitle.setText(itemStoryShort.title);

				// The photo path goes through getStoryUrl, as the list URLs do.
				// MondoImageLoaderListener receives the image view and its progress bar.
				imageLoader.displayImage(MondoUtil.getMondoUtil().getStoryUrl(itemStoryShort.storyShort.photo), holder.storyImage, options, new MondoImageLoaderListener(holder.storyImage, holder.shortStoryProgerssBar));

				holder.view.setTag(R.id.story_tag, itemStoryShort);

				// last item reached: the newest list loads its next page
				if(position == (storyShortList.shortStories.size() - 1) ){
					// The more-news view appears on the last row of every tab, not just the newest
					// tab.
					holder.moreNews.setVisibility(View.VISIBLE);
					if (WMApp.getApp().isOnline()){

						// Only the newest tab (pos 2) loads further pages, one at a time. The other
						// tabs just show the more-news view.
						if(pos == 2 && (loadNewsIndexNew == null || loadNewsIndexNew.finished)){
							Log.d("", "LOAD MORE");
							holder.moreNews.setVisibility(View.GONE);
							holder.progressMore.setVisibility(View.VISIBLE);
							
							// Example: with 20 stories and pageBr at 2, drawing row 19 starts a
							// load of page 2 and leaves pageBr at 3; the next batch's last row
							// then asks for page 3. The finished check stops a second load from
							// starting when row 19 is redrawn mid-load.
							loadNewsIndexNew = new LoadNewsIndexNew(context, this , holder.progressMore, MondoUtil.getMondoUtil().getStoryUrl(url) , pageBr);
							loadNewsIndexNew.execute(new Void[0]);

							pageBr = pageBr + 1;
						}
					}else{
						// While offline, a toast appears each time the last row is drawn.
						Toast.makeText(context.getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
					}
				}

			} else {

				holder.storyImage.setImageResource(R.drawable.image_loading);
				holder.categoryName.setText("");
				holder.storyTitle.setText("");

			}


			return (holder.view);
		}

		@Override
		public void publishProgress(int progress, long requestId) {


		}

		@Override
		public void actionFinished(String path, long requestId) {

			if (firstTime){
				firstTime = false;
			}

			// The parse result is assigned even when it is null, but only a non-null result
			// triggers a redraw.
			storyShortList = XMLHelper.read(StoryShortList.class, path);

			if ((storyShortList != null)){

				// Invalidated rather than changed, since the whole list was replaced.
				notifyDataSetInvalidated();
			}

			if (requestRefresh){
				// Closes the spinner only when this response answers a pull.
				storyListView.onRefreshComplete();
				requestRefresh = false;
			}
		}

		@Override
		public void actionAborted(String message, long requestId) {

			// An aborted request ends a pending refresh and, as a response does, lets a pull to
			// refresh try again. Whatever the list held, including null after a pull, is left as
			// it is.
			firstTime = false;
			if (requestRefresh){

				storyListView.onRefreshComplete();
				requestRefresh = false;

			}
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> newRefreshView) {

			// A pull is ignored while another refresh is in flight or before the first download has
			// ended, and the spinner is closed at once.
			if (!requestRefresh && !firstTime){

				// Clearing the list first shows the ten placeholder rows while the reload runs.
				storyShortList = null;
				notifyDataSetInvalidated();

				requestRefresh = true;
				// The refreshed newest list pages on from page 2.
				if (pos == 2){
					pageBr = 2;
				}

				try {

					final HTTPRequest task = new HTTPRequest(0L, MondoUtil.getMondoUtil().getStoryUrl(url), this, HTTPRequest.TaskRequest.DOWNLOAD, queue);
					task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
					HTTPManager.getHTTPManager().scheduleTask(task);

				} catch (Exception e) {

					e.printStackTrace();
					Toast.makeText(context.getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();

				}

			} else {

				storyListView.onRefreshComplete();
			}
		}

		@Override
		public Object getItem(int position) {

			return (storyShortList != null) ? storyShortList.shortStories.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			// Ids are just positions, so they change when the list is replaced.
			return (position);
		}
		/**
		 * Appends each story of newData, in order, to the loaded list, so storyShortList must
		 * already be non-null. notifyDataSetChanged then redraws the list, and the new last row
		 * can trigger the next page.
		 */
		public void addItems(StoryShortList newData){
			
			for (int i = 0; i < newData.shortStories.size(); i ++){
				storyShortList.shortStories.add(newData.shortStories.get(i));
			}
			
			notifyDataSetChanged();
		}

	}

	/**
	 * Builds one tab view per position for FixedTabsView, labelled from the titles array.
	 */
	public static class MondoTabsAdapter implements TabsAdapter {

		// Context to access resources from outside the Adapter 

		private Activity mContext;
		private String[] mTitles;

		public MondoTabsAdapter(Activity ctx, String[] titles) {

			// Store the context as a private field, to access system services and resources

			mContext = ctx;
			mTitles = titles;
		}

		@Override
		public View getView(final int position) {

			LayoutInflater inflater = mContext.getLayoutInflater();
			final MondoTabButton tab = (MondoTabButton) inflater.inflate(R.layout.tab_fixed, null);

			// A position beyond the titles gets an unlabelled tab.
			if (position < mTitles.length) {

				tab.setText(mTitles[position]);

				// Line height and line color are zeroed for both the normal and selected states.
				tab.setLineHeight(0);
				tab.setLineHeightSelected(0);

				tab.setLineColor(0);
				tab.setLineColorSelected(0);

			}

			return (tab);
		}

	}



	/**
	 * Read through MondoHeaderChuser to choose the header image.
	 */
	@Override
	public int getImageHeaderResource() {
		
		return R.drawable.header;
	}

	@Override
	public SherlockFragment getMondoFragment() {
		return this;

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
}
