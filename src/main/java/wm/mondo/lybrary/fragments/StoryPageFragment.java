/*
 * Shows a swipeable pager of full stories built from a short-story list, and downloads each
 * story's XML the first time its page is created. An overflow popup menu and the per-page buttons
 * offer comments, sharing and font size. onCreate makes sure the opened story is in the list, and
 * onCreateView builds the pager, the bottom toolbar and the popup. The inner adapter schedules
 * downloads through the shared HTTP manager and fills a page when actionFinished reports the
 * downloaded file. Pages are held weakly, by pager position in refPages and by story id in
 * refPagesRefresh, so a discarded page just gets no update. selectedPage, kept by the adapter's
 * page-change callback, decides which story every menu action and the font dialog work on.
 */
package wm.mondo.lybrary.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import wm.android.lybrary.Util;
import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MApp;
import wm.mondo.lybrary.MondoHeaderChuser;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.UIHelper;
import wm.mondo.lybrary.datamodel.AntiSpam;
import wm.mondo.lybrary.datamodel.ItemStoryShort;
import wm.mondo.lybrary.datamodel.PageRequestCommentAddOrReplay;
import wm.mondo.lybrary.datamodel.PageRequestComments;
import wm.mondo.lybrary.datamodel.PageRequestStory;
import wm.mondo.lybrary.datamodel.Story;
import wm.mondo.lybrary.datamodel.StoryShortList;
import wm.mondo.lybrary.widgets.BottomToolBarListener;
import wm.mondo.lybrary.widgets.StoryLoayoutContainer;
import wm.socialnetworkclub.main.Controller;

/**
 * Acts as the bottom toolbar's listener so the toolbar can jump to a story, as the click listener
 * for the overflow popup's buttons, and as the header chooser so the header image follows the
 * story's root item.
 */
public class StoryPageFragment extends SherlockFragment implements BottomToolBarListener, View.OnClickListener , MondoHeaderChuser{

	private ItemStoryShort itemStoryShort;
	private StoryShortList storyShortList;
	private PageRequestStory data;
	private Bundle params;
	/**
	 * Shared by all pages and handed to each one in instantiateItem, together with options below.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater layoutInflater;
	private Controller controller;
	private ViewPager mPager;
	/**
	 * ARGB_8888 bitmaps, the loading drawable for stub, empty and failed images, a view reset
	 * before each load, and disk caching.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888).showStubImage(R.drawable.image_loading).showImageForEmptyUri(R.drawable.image_loading).showImageOnFail(R.drawable.image_loading).resetViewBeforeLoading()
			.cacheOnDisc().build();
	private View popupView;
	private PopupWindow popupWindow;
	private LinearLayout popupLayout;
	private ImageView menuButton;
	private String category;
	/**
	 * Set to whichever page was instantiated last, which with the pager's off-screen preloading is
	 * often not the one on screen; the actions use selectedPage instead.
	 */
	PageData currentPageData;
	private ImageView help;
	/**
	 * Toggled by menuClick and cleared whenever a menu button or an outside touch dismisses the
	 * popup.
	 */
	private boolean isOpenMenu=false;
	private IndexPagerAdapter mPagerAdapter;
	private LinearLayout seekBarLayout;
	private SeekBar fontSeekBar;
	/**
	 * Font offset in the range -5..+5, read from the saved setting when the fragment is built and
	 * updated by the font dialog; every page created later is initialised with it so it matches.
	 */
	float seekSize=MondoUtil.getStoryFontSize(0);
	/**
	 * Index into mPagerAdapter.data; starts at 0 and changes only in onPageSelected.
	 */
	private int selectedPage=0;
	/**
	 * Keyed by pager position and overwritten each time that position is instantiated again; the
	 * font dialog looks up the visible page here.
	 */
	private HashMap<Integer , WeakReference<StoryLoayoutContainer>> refPages = new HashMap<Integer, WeakReference<StoryLoayoutContainer>>();
	/**
	 * Keyed by story id, holding the page that should be built when that story's download
	 * completes.
	 */
	private HashMap<Long , WeakReference<StoryLoayoutContainer>> refPagesRefresh = new HashMap<Long, WeakReference<StoryLoayoutContainer>>();
	private Button buttonFont;
	private MApp app;
	public static final int MENU_SEE_COMMENTS=1;
	public static final int MENU_ADD_COMMENTS=2;
	public static final int MENU_SHARE=3;
	public static final int MENU_FONT=4;


	/**
	 * Opens the popup as a drop-down 50 pixels to the right of the menu button, or closes it if it
	 * is open.
	 */
	View.OnClickListener menuClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(isOpenMenu){
				isOpenMenu=false;
				popupWindow.dismiss();
			}else{
				isOpenMenu=true;
				popupWindow.showAsDropDown(menuButton,50, 0);				
			}
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request carries both the opened story and the list it was picked from.
		data = (PageRequestStory) getArguments().getParcelable("wm.mondo.page_request_story");
		itemStoryShort = data.getItemStoryShort();
		storyShortList = data.getStoryShortList();
		boolean add = true;
		// The loop keeps going after a match; the flag only records whether any entry has the same
		// id.
		for (ItemStoryShort iss : storyShortList.shortStories) {
			if (iss.storyShort.id == itemStoryShort.storyShort.id) {
				add = false;
			}
		}
		if (add) {
			// Prepending puts a story missing from the list at position 0, so the pager can still
			// show it; this changes the list object held by the request.
			storyShortList.shortStories.add(0, itemStoryShort);
		}

	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UIHelper.setHeader(this);
		View view = inflater.inflate(R.layout.story_pages, null);
		// Used later for the popup, its buttons and the font bar.
		layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		controller = new Controller(getActivity(), view, savedInstanceState);
		controller.ifFaceBookSession();
		mPager = (ViewPager) view.findViewById(R.id.story_pager);
		help = (ImageView) view.findViewById(R.id.image_help_story);
		// The help overlay appears only on the first visit, and the flag is saved as soon as it is
		// shown, so later visits skip it even if the overlay was never tapped away.
		if (!isHelpScreen()) {
			help.setVisibility(View.VISIBLE);
			SharedPreferences.Editor editor = getActivity().getApplicationContext().getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).edit();
			editor.putBoolean("is_help_screen", true);
			editor.commit();
			help.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					help.setVisibility(View.GONE);
				}
			});
		}
		mPagerAdapter = new IndexPagerAdapter(getActivity(), itemStoryShort, storyShortList);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(mPagerAdapter);
		// pagePosition was worked out by the adapter constructor, so the pager opens on the story
		// that was tapped.
		mPager.setCurrentItem(mPagerAdapter.pagePosition);
		mPager.setPageMargin(1);
		BottomToolBar storyBottomToolBar = (BottomToolBar) view.findViewById(R.id.storyBottomToolBar);
		storyBottomToolBar.setCategorys(storyShortList);
		storyBottomToolBar.setBottomToolBarListener(this);
		storyBottomToolBar.init("");
		category = "" + itemStoryShort.storyShort.rootItem;
		// The root view has to be focusable in touch mode and focused to get key events; a back
		// press closes an open popup and is consumed, any other key passes on.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
						return true;
					}
				}
				return false;
			}
		});
		// Overflow menu
		menuButton = (ImageView) getSherlockActivity().getSupportActionBar().getCustomView().findViewById(R.id.menu_button);
		// The menu button sits in the action bar's custom view, outside this fragment's layout,
		// which is why onResume and onPause show and hide it.
		menuButton.setOnClickListener(menuClick);
		popupView = layoutInflater.inflate(R.layout.overflow_menu, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupLayout = (LinearLayout) popupView.findViewById(R.id.overflow_layout);

		// Each label is both the button text (upper-cased) and its tag, and onClick picks the
		// action by matching the tag case-insensitively, so a label changed here must be changed
		// there as well.
		String[] values = new String[] { "Dodaj komentar", "Pogledaj komentare", "Podeli", "Font" };

		for (int i = 0; i < values.length; i++) {
			Button button = (Button) layoutInflater.inflate(R.layout.subcategory_button, null);
			button.setTag(values[i]);
			button.setOnClickListener(this);
			button.setText(values[i].toUpperCase());
			popupLayout.addView(button);
		}
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_social_network_background_clicked));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// Only ACTION_OUTSIDE events are handled here, and all of them are consumed; other events
		// return false and reach the popup's buttons.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("Mondo", "Pritisnut : " + v);
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
					Rect rect = new Rect();
					menuButton.getGlobalVisibleRect(rect);
					// getLocationOnScreen fills only the first two entries, the popup content's x
					// and y on screen.
					int[] points = new int[4];
					popupWindow.getContentView().getLocationOnScreen(points);
					// The menu button's left and right edges are shifted into the popup's x
					// coordinates before being compared with the touch x.
					if(event
							.getY()>0||event.getX()<0||(rect.left- points[0])>=event.getX()&&(rect.right- points[0])<=event.getX()){
					popupWindow.dismiss();
					isOpenMenu=false;
					}
					return true;
				}else{
				return false;	
				}

			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu button is visible only while this fragment is resumed.
		menuButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		menuButton.setVisibility(View.GONE);
		menuButton.setOnClickListener(menuClick);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// A menu request from the action bar opens the popup at the same offset as menuClick.
		popupWindow.showAsDropDown(menuButton, 50, 0);

	}

	@Override
	public void setCurrentStory(ItemStoryShort itemStoryShort) {
		int pagePosition = 0;
		if (itemStoryShort != null) {
			for (int i = 0; i < storyShortList.shortStories.size(); i++) {
				ItemStoryShort iStoryShort = storyShortList.shortStories.get(i);
				if (iStoryShort.storyShort.id == itemStoryShort.storyShort.id) {
					pagePosition = i;
				}
			}
			mPager.setCurrentItem(pagePosition);
		}
	}

	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Hands the result to the active Facebook session so a login started from this screen can
		// finish.
		Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
		// A non-empty token is saved with a logged-in flag in the same preferences file as the
		// help flag; an empty one only shows the error toast.
		if (!Session.getActiveSession().getAccessToken().equals("")) {
			SharedPreferences.Editor editor = getActivity().getApplicationContext().getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).edit();
			editor.putString("facebook_access_token", Session.getActiveSession().getAccessToken());
			editor.putBoolean("is_facebook_logedIn", true);
			editor.commit();
			Toast.makeText(getActivity().getApplicationContext(), "Ulogovani ste na facebook.", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity().getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keeps one PageData per list entry, in list order, so a pager position, a list index and an
	 * index into data all name the same story.
	 */
	public class IndexPagerAdapter extends PagerAdapter implements HTTPListener, ViewPager.OnPageChangeListener {
		protected transient Activity mContext;
		/**
		 * Index of the opened story, last match winning; stays 0 if either argument is null or no
		 * id matches.
		 */
		int pagePosition = 0;

		public Vector<PageData> data = new Vector<PageData>();

		public IndexPagerAdapter(Activity context, ItemStoryShort itemStoryShort, StoryShortList storyShortList) {
			mContext = context;
			if (itemStoryShort != null && storyShortList != null) {
				for (int i = 0; i < storyShortList.shortStories.size(); i++) {
					ItemStoryShort iStoryShort = storyShortList.shortStories.get(i);
					data.add(new PageData(iStoryShort, false));

					if (iStoryShort.storyShort.id == itemStoryShort.storyShort.id) {
						pagePosition = i;
					}
				}
			}
		}

		private void requestStoryData(ItemStoryShort itemStoryShort, StoryLoayoutContainer page) {
			// The page is registered before scheduling so that actionFinished can find it by id.
			refPagesRefresh.put(itemStoryShort.storyShort.id, new WeakReference<StoryLoayoutContainer>(page));

			try {
				// The story id doubles as the request id, which is how actionFinished and
				// actionAborted map a callback back to a PageData.
				HTTPRequest task = new HTTPRequest(itemStoryShort.storyShort.id, MondoUtil.getMondoUtil().getStoryUrl(itemStoryShort.storyShort.url), this, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.FOURTH);

				task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
				// Cached story stays valid for three minutes
				task.setCasheValidTime(180000L);
				task.setUseCashe(true);
				HTTPManager.getHTTPManager().scheduleTask(task);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity().getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			PageData d = data.get(position);
			// Records the page being created; see the field for why the actions do not use it.
			currentPageData = data.get(position);
			UIHelper.StoryHolder holder = UIHelper.getStoryHolder(inflater);
			holder.linearLayoutViewComments.setOnClickListener(imageViewViewCommentsOnClickListener);
			holder.imageViewAddComments.setOnClickListener(imageViewAddCommentsOnClickListener);
			// Recorded by position so the font dialog can reach the page shown at selectedPage.
			refPages.put(position, new WeakReference<StoryLoayoutContainer>(holder.page));
			// Passing seekSize here makes pages created after a font change start at the new size.
			holder.page.init(inflater, StoryPageFragment.this.getActivity(), storyShortList, position, seekSize, controller, options, imageLoader);
			// An already downloaded story is built at once. A pending one is left for
			// actionFinished, which fills this page.
			if (d.requested) {
				if (d.story != null) {
					holder.page.create(d.story);
				} else {
					// The download is still running for a page that was destroyed and is now
					// rebuilt, so the new page replaces the old one as the target of
					// actionFinished.
					refPagesRefresh.put(d.itemStoryShort.storyShort.id, new WeakReference<StoryLoayoutContainer>(holder.page));
				}
			} else {
				// Set before scheduling and cleared only by a failed download, so each story is
				// requested once per adapter unless its download fails.
				d.requested = true;
				requestStoryData(d.itemStoryShort, holder.page);
			}
			container.addView(holder.page, 0);
			// The page itself is the key object, matched by identity in isViewFromObject.
			return holder.page;
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

		@Override
		public void publishProgress(int progress, long requestID) {
		}

		@Override
		public void actionFinished(String path, long requestID) {
			for (PageData d : data) {
				if (d.itemStoryShort.storyShort.id == requestID) {
					d.story = XMLHelper.read(Story.class, path);
					WeakReference<StoryLoayoutContainer> pageW = refPagesRefresh.get(requestID);
					if (pageW != null) {
						StoryLoayoutContainer page = pageW.get();
						if (page != null && d.story != null) {
							page.create(d.story);
						}
					}
					// Only the first entry with this id is filled.
					break;
				}
			}

		}

		@Override
		public void actionAborted(String error, long requestID) {
			// The page asks again the next time it is instantiated.
			for (PageData d : data) {
				// Every entry with this id is reset, since there is no break.
				if (d.itemStoryShort.storyShort.id == requestID) {
					d.requested = false;
				}
			}
		}

		/**
		 * Acts on the story at selectedPage, not on the page whose button was tapped, and does
		 * nothing until that story has downloaded.
		 */
		View.OnClickListener imageViewViewCommentsOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				PageData pageData = mPagerAdapter.data.get(selectedPage);
				if (pageData.story != null) {
					// The downloaded story gets its id from the short item before being passed to
					// the comments page.
					pageData.story.id = pageData.itemStoryShort.storyShort.id;
					PageManager.getPageManager().requestPage(new PageRequestComments(pageData.story, pageData.itemStoryShort.storyShort.subitem));
				}
			}
		};
		View.OnClickListener imageViewAddCommentsOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				getAntiSpam();

			}
		};

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int selected) {
			// The only place selectedPage changes.
			selectedPage = selected;

		}

	}

	/**
	 * requested stays true from the first instantiateItem until a download fails; story stays null
	 * until a download has been parsed.
	 */
	private class PageData {
		private ItemStoryShort itemStoryShort;
		private Story story;
		private boolean requested = false;

		public PageData(ItemStoryShort itemStoryShort, boolean requested) {
			this.itemStoryShort = itemStoryShort;
			this.requested = requested;
		}
	}

	private void getAntiSpam() {

		// A new task on every call, since an AsyncTask instance can be executed only once.
		new LoadAntiSpam().execute();

	}

	private class LoadAntiSpam extends AsyncTask<Void, Void, AntiSpam> {

		/**
		 * Runs a blocking POST off the main thread and yields null on any status other than 200 or
		 * on any error.
		 */
		@Override
		protected AntiSpam doInBackground(Void... params) {
			AntiSpam spam = null;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(MondoUtil.getMondoUtil().getStoryUrl("/MobileApp/GetAntispam"));
			httppost.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);

			try {
				HttpResponse response = httpclient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Serializer serializer = new Persister();
					// The response body is parsed into AntiSpam with the Simple XML persister.
					spam = serializer.read(AntiSpam.class, EntityUtils.toString(response.getEntity()));
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return spam;
		}

		@Override
		protected void onPostExecute(AntiSpam result) {
			if (result != null) {
				// Marks the token as requested from a story; a null result is still passed on
				// below.
				result.fromStory =true;
			}
			// selectedPage is read when the request completes, so swiping during the request
			// changes which story the comment goes to.
			PageData pageData = mPagerAdapter.data.get(selectedPage);
			if (pageData.story != null) {
				pageData.story.id = pageData.itemStoryShort.storyShort.id;
				// The add-comment page opens only after the story at selectedPage has downloaded.
				PageManager.getPageManager().requestPage(new PageRequestCommentAddOrReplay(pageData.story, null, false, pageData.itemStoryShort.storyShort.subitem, result));
			}

		}

	}

	@Override
	public void onClick(View v) {

		popupWindow.dismiss();
		isOpenMenu = false;
		// Concatenation turns the tag into its string form.
		String dugme = "" + v.getTag();

		if (dugme.equalsIgnoreCase("Dodaj komentar")) {
			getAntiSpam();
		} else if (dugme.equalsIgnoreCase("Pogledaj komentare")) {
			PageData pageData = mPagerAdapter.data.get(selectedPage);
			if (pageData.story != null) {
				pageData.story.id = pageData.itemStoryShort.storyShort.id;
				PageManager.getPageManager().requestPage(new PageRequestComments(pageData.story, pageData.itemStoryShort.storyShort.subitem));
			}
		} else if (dugme.equalsIgnoreCase("Podeli")) {
			PageData pageData = mPagerAdapter.data.get(selectedPage);
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// Sharing needs the story downloaded and a title; the chooser opens only if it also
			// has a web URL, with a fixed prefix before the title and the full story URL after it.
			if (pageData.story != null && pageData.story.title.cdata != null) {
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Mondo: " + pageData.story.title.cdata);
				if (pageData.story.webUrl != null) {
					String shareMessage = "Mondo: " + pageData.story.title.cdata + "  - " + MondoUtil.getMondoUtil().getStoryUrl(pageData.story.webUrl);
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
					startActivity(Intent.createChooser(shareIntent, "Podeli"));
				}
			}
		} else if (dugme.equalsIgnoreCase("Font")) {

			// A fresh font bar is inflated for each dialog.
			seekBarLayout = (LinearLayout) layoutInflater.inflate(R.layout.font_bar, null);
			fontSeekBar = (SeekBar) seekBarLayout.findViewById(R.id.fontSeekBar);
			// Seek bar range 0..10 maps to a font size offset of -5..+5
			fontSeekBar.setProgress((int) MondoUtil.getStoryFontSize(0)+5);
			fontSeekBar.setMax(10);
			fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					WeakReference<StoryLoayoutContainer> ref = refPages.get(selectedPage);
					if(ref!=null){
						StoryLoayoutContainer page = ref.get();
						if(page!=null){
							// Progress 8 gives an offset of +3, added to every text size below.
							float size=progress-5;
							seekSize=size;
							MondoUtil.saveStoryFontSize(size);		
							// The sizes change only when the subcategory, title and date views
							// exist.
							if(page.subcatStory!=null&&page.titleStory!=null&&page.dateStory!=null){
								// Each dimension from the resources goes through DPToPixels, and
								// the offset is then added to the result and applied as pixels.
								float story_subcategory_font_size=Util
								.getUtil().DPToPixels(getResources().getInteger(R.integer.story_subcategory_font_size));
								float story_title_font_size=Util
								.getUtil().DPToPixels(getResources().getInteger(R.integer.story_title_font_size));
								// The web view's default font size is in CSS pixels, so this one stays
								// unconverted.
								float story_content_font_size=getResources().getInteger(R.integer.story_content_font_size);
								float story_date_font_size=Util
								.getUtil().DPToPixels(getResources().getInteger(R.integer.story_date_font_size));
								float story_lead_font_size=Util
								.getUtil().DPToPixels(getResources().getInteger(R.integer.story_lead_font_size));
								
								page.subcatStory.setTextSize(TypedValue.COMPLEX_UNIT_PX, story_subcategory_font_size+size);
								page.titleStory.setTextSize(TypedValue.COMPLEX_UNIT_PX, story_title_font_size+size);
								page.dateStory.setTextSize(TypedValue.COMPLEX_UNIT_PX, story_date_font_size+size);
								page.LeadStory.setTextSize(TypedValue.COMPLEX_UNIT_PX, story_lead_font_size+size);
								
								// The content size is cast to int for the web view, so 16 with
								// offset -2 becomes 14.
								page.setWebViewFontSize((int) (story_content_font_size+size));
								
							}
						}
					}

				}
			});
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle("Font");
			alert.setMessage("Podesi velicinu");
			alert.setView(seekBarLayout);
			alert.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// OK just closes the dialog, because the size was applied and saved while
					// dragging.
					dialog.cancel();

				}
			});
			AlertDialog alertDialog = alert.create();
			alertDialog.show();
		}
	}

	@Override
	public int getImageHeaderResource() {
		// The header image is chosen from the opened story's root item, not from the page being
		// shown.
		return MondoUtil.headerDrawable(itemStoryShort.storyShort.rootItem);
	}

	@Override
	public SherlockFragment getMondoFragment() {
		return this;
	}

	private boolean isHelpScreen() {
		// Reads false until the help overlay has been shown once.
		return getActivity().getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).getBoolean("is_help_screen", false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop follow this fragment's start and stop and report the hosting
		// activity.
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}
}
