/*
 * Shows one menu category as a row of fixed tabs over a ViewPager, where each page is a
 * pull-to-refresh list of short stories downloaded for the current subcategory. The fragment
 * builds its subcategories from a MenuItem and lists them as buttons in a popup. Picking one swaps
 * in a new MondoPagerAdapter bound to that subcategory's three URLs. MondoPagerAdapter creates one
 * MondoPageAdapter per tab on demand; each schedules its own download through HTTPManager, parses
 * the XML reply into a StoryShortList and binds the rows. Static fields hold the tab count, the
 * selected tab, row and subcategory, so they survive a pause that follows a story click and
 * onResume can restore the list.
 */
package wm.mondo.lybrary.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.astuetz.viewpager.extensions.FixedTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;
import java.util.Vector;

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
import wm.mondo.lybrary.models.LoadNews;

/**
 * Only the MenuItem constructor fills menuItem, subcategory and subcategories, and onCreateView uses all
 * three. It also keeps the MenuItem in the arguments, from which onCreate rebuilds them when the
 * system recreates the fragment through the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class CategoryPageFragment extends SherlockFragment implements View.OnClickListener, MondoHeaderChuser {

    /**
     * selectNewCategory compares a clicked title to this value, ignoring case, to tell the
     * appended entry apart. For that entry it restores the default button label and three tabs.
     */
    public static final String all_news_string = "sve vijesti";
    private MenuItem menuItem;
    private View popupView;
    private PopupWindow popupWindowSubcategory;
    private Button buttonSubcateory;
    private ImageView arrow;

    /**
     * Filled only when the MenuItem has subitems. When it is empty, the popup gets no buttons and
     * onCreateView hides the subcategory button.
     */
    private Vector<Subcategory> subcategories;
    /**
     * Holds the parent category's own title and URLs, made for every MenuItem. The first pager
     * adapter reads it until a subcategory is picked.
     */
    private Subcategory subcategory;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private FixedTabsView mFixedTabs;
    private TabsAdapter mFixedTabsAdapter;

    private LayoutInflater layoutInflater;
    private LinearLayout popupLayout;

    private TextView categoryTextView;

    /**
     * Every field from here down is static. It is shared by all instances and by the nested
     * adapters, so the fragment whose view was made last decides kategorija and tabs_number for
     * all of them.
     */
    private static MondoTabButton tab;

    /**
     * Compared, ignoring case, in onCreateView to choose the tab count and button visibility, and
     * in MondoPageAdapter.getView to choose row colours and the video badge.
     */
    private static String kategorija;

    /**
     * Written only by tabs_setup, as 2 or 3. MondoPagerAdapter.getCount returns it,
     * instantiateItem builds the third page only when it is 3, and MondoTabsAdapter labels only
     * positions below it.
     */
    private static int tabs_number = 3;

    /**
     * The subcategory button clicked last. MondoPageAdapter.onClick copies it into
     * selectedCategory when a story is opened.
     */
    public static View tmpSelectedCategory;

    /**
     * Pager page to show again. onPageSelected writes it, and actionFinished compares each
     * adapter's pos to it before restoring a row.
     */
    public static int selectedTab = 0;

    /**
     * Button whose Subcategory tag onResume re-applies through selectNewCategory. Null keeps the
     * parent category's URLs.
     */
    public static View selectedCategory = null;

    /**
     * Row to select again after a story is closed. onClick sets it to the story's index plus one,
     * and a clearing pause sets it to -1.
     */
    public static int selectedItem;

    /**
     * When true, onPause clears the four selection fields. A story click sets it false so the next
     * pause keeps them, and onResume sets it true again for the pause after that.
     */
    public static boolean cleanCache = true;

    @Override
    public SherlockFragment getMondoFragment() {
        return this;
    }

    public CategoryPageFragment(){}

    public CategoryPageFragment(MenuItem menuItem) {

        this.menuItem = menuItem;
        // Saved under the key "menuItem", which onCreate reads back after the system recreates the
        // fragment.
        Bundle arguments = new Bundle();
        arguments.putParcelable("menuItem", menuItem);
        setArguments(arguments);

        subcategory = new Subcategory(menuItem.title, menuItem.newUrl, menuItem.mostPopularUrl, menuItem.selectedUrl);
        subcategories = new Vector<Subcategory>();

        if(menuItem.subitems != null && menuItem.subitems.size() > 0){
            // Runs one step past the subitem list. The extra step appends an "all news" entry that
            // reuses the parent's three URLs. With 3 subitems, subcategories holds 4 entries and the last is
            // the all-news entry.
            for(int i = 0; i<menuItem.subitems.size() + 1; i++){

                if (i >= menuItem.subitems.size()){

                    Subcategory scAllNews = new Subcategory(all_news_string, menuItem.newUrl, menuItem.mostPopularUrl, menuItem.selectedUrl);

                    subcategories.add(scAllNews);

                    // The break skips the subitem lookup below, which has no element at this
                    // index.
                    break;
                }


                Subcategory s = new Subcategory(menuItem.subitems.get(i).title, menuItem.subitems.get(i).newUrl, menuItem.subitems.get(i).mostPopularUrl, menuItem.subitems.get(i).selectedUrl);

                subcategories.add(s);
            }
        }
    }

    /**
     * Title and the three list URLs for one entry: newest, most popular and selected. Instances
     * also serve as the popup buttons' tags, which selectNewCategory reads back.
     */
    private class Subcategory{

        public void setTitle(String title) {
            this.title = title;
        }

        private String title;
        private String newUrl;
        private String mostPopularUrl;
        private String selectedUrl;

        Subcategory(String title, String newUrl, String mostPopularUrl, String selectedUrl){
            setTitle(title);
            setNewUrl(newUrl);
            setMostPopularUrl(mostPopularUrl);
            setSelectedUrl(selectedUrl);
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

        public String getSelectedUrl() {
            return selectedUrl;
        }
        public void setSelectedUrl(String selectedUrl) {
            this.selectedUrl = selectedUrl;
        }
    }

    @Override
    public int getImageHeaderResource() {
        // The header follows the parent category's title, and picking a subcategory does not
        // change it.
        return MondoUtil.headerDrawable(menuItem.title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment builds a temporary instance from the saved MenuItem only to rerun the
        // subcategory building in that constructor, then copies its three fields. No view is made
        // for that instance.
        if (menuItem == null) {
            CategoryPageFragment given = new CategoryPageFragment((MenuItem) getArguments().getParcelable("menuItem"));
            menuItem = given.menuItem;
            subcategory = given.subcategory;
            subcategories = given.subcategories;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // MondoPageAdapter.getView picks row colours from this static value, and the tabs and the
        // subcategory button below follow it, so the page whose view is made sets its own.
        kategorija = menuItem.title.toString();
        UIHelper.setHeader(this);

        View view = inflater.inflate(R.layout.menu_page_category, null);

        mPager = (ViewPager) view.findViewById(R.id.pager_category);

        // Bound to the parent's URLs. selectNewCategory replaces this adapter when a subcategory
        // is chosen.
        mPagerAdapter = new MondoPagerAdapter(getActivity(), subcategory);

        mPager.setAdapter(mPagerAdapter);

        // tabs_setup, called further down, moves the pager back to page 0. onResume then sets
        // selectedTab again once the view exists.
        mPager.setCurrentItem(selectedTab);

        mPager.setPageMargin(1);

        mPagerAdapter.notifyDataSetChanged();

        mFixedTabs = (FixedTabsView) view.findViewById(R.id.fixed_tabs_category);

        // The root view must be focusable in touch mode and focused, or the key listener below
        // never receives the back key.
        view.setFocusableInTouchMode(true);

        view.requestFocus();

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    // Back closes an open popup and consumes the event. With the popup hidden it
                    // returns false, so the activity handles back as usual. The popup is created
                    // later in this method, before any key can arrive.
                    if (popupWindowSubcategory.isShowing()) {
                        popupWindowSubcategory.dismiss();
                        buttonSubcateory.setBackgroundResource(R.drawable.button_social_network_background);

                        return true;
                    }
                }
                return false;
            }
        });

        categoryTextView = (TextView) view.findViewById(R.id.category);
        categoryTextView.setText(menuItem.title.toUpperCase(Locale.getDefault()));
        // Clicks on the title are switched off.
        categoryTextView.setOnClickListener(null);

        buttonSubcateory = (Button) view.findViewById(R.id.button_subcategory);

        // This inflater is kept in a field and also builds the popup's buttons and separators
        // below.
        layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.subcategory_menu, null);
        popupWindowSubcategory = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindowSubcategory.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_social_network_background_clicked));
        // An alpha of 240 out of 255 leaves the popup background slightly see-through.
        popupWindowSubcategory.getBackground().setAlpha(240);

        // The window must be outside-touchable for the interceptor below to receive ACTION_OUTSIDE
        // events.
        popupWindowSubcategory.setOutsideTouchable(true);

        popupLayout = (LinearLayout) popupView.findViewById(R.id.popup_layout);

        popupWindowSubcategory.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // A tap on the subcategory button is itself outside the popup, so it closes
                    // the popup here first. The time stored under this tag lets the button's click
                    // listener skip reopening for that same tap.
                    buttonSubcateory.setTag(R.id.button_subcategory_timeout, System.currentTimeMillis());

                    popupWindowSubcategory.dismiss();

                    buttonSubcateory.setBackgroundResource(R.drawable.button_social_network_background);

                    return true;
                }
                return false;
            }
        });

        // Each subcategory gets one button tagged with its Subcategory, followed by a separator,
        // in list order. onClick reads the tag back to switch lists.
        for(int i = 0; i<subcategories.size(); i++){

            Button button = (Button) layoutInflater.inflate(R.layout.subcategory_button, null);
            button.setTag(subcategories.get(i));
            button.setOnClickListener(this);
            button.setText(subcategories.get(i).title.toUpperCase(Locale.getDefault()));
            popupLayout.addView(button);

            LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.left_menu_separator, null);
            popupLayout.addView(ll);
        }

        buttonSubcateory.setBackgroundResource(R.drawable.button_social_network_background);

        buttonSubcateory.setOnClickListener(buttonSubcateoryOnClickListener);

        // Every category gets three tabs except the one title compared here, which gets two.
        // tabs_setup needs mPager and mFixedTabs, which are both assigned above.
        if (!kategorija.equalsIgnoreCase("m:tel")) {
            tabs_setup(3);
        }else {
            tabs_setup(2);
        }

        arrow = (ImageView) view.findViewById(R.id.subcategory_arrow);

        // The button and arrow show only when a category has subitems and its title is not one of
        // the two excluded here.
        if (kategorija.equalsIgnoreCase("Naslovna") || kategorija.equalsIgnoreCase("m:tel")) {

            buttonSubcateory.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);

        } else if(menuItem.subitems != null && menuItem.subitems.size() > 0){

            buttonSubcateory.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.VISIBLE);

        }else{

            buttonSubcateory.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);

        }

        return view;
    }

    @Override
    public void onClick(View v) {

        selectNewCategory(v);
    }

    /**
     * Two tabs are set first, and the all-news entry switches to three. So a real subcategory
     * shows only the newest and most popular tabs, while the all-news entry reuses the parent's
     * URLs with all three.
     */
    private void selectNewCategory(View v) {
        tabs_setup(2);

        Subcategory scFromView = (Subcategory) v.getTag();

        if (scFromView.title.equalsIgnoreCase(all_news_string)) {

            buttonSubcateory.setText("KATEGORIJE");
            tabs_setup(3);

        } else {

            buttonSubcateory.setText(scFromView.title.toUpperCase(Locale.getDefault()));
        }

        // A fresh pager adapter holds no story adapters, so every page of the new subcategory
        // builds its own and starts new downloads.
        mPagerAdapter = new MondoPagerAdapter(getActivity(), scFromView);

        mPager.setAdapter(mPagerAdapter);

        // Jumps to the first page without animation.
        mPager.setCurrentItem(0, false);

        mPager.setPageMargin(1);

        mPagerAdapter.notifyDataSetChanged();

        mPager.postInvalidate();

        popupWindowSubcategory.dismiss();

        buttonSubcateory.setBackgroundResource(R.drawable.button_social_network_background);


        // Kept so that opening a story from this list can record the subcategory in
        // selectedCategory.
        tmpSelectedCategory = v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics tracking starts and stops with the fragment's onStart and onStop.
        EasyTracker.getInstance().activityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(getActivity());
    }

    /**
     * Builds a tab view per position from titles passed in by tabs_setup. Positions at or above
     * tabs_number get an unlabelled tab. Each call stores its view in the static tab field,
     * replacing the previous one.
     */
    public static class MondoTabsAdapter implements TabsAdapter{

        private Activity mContext;

        private String[] mTitles;

        public MondoTabsAdapter(Activity ctx, String[] titles){
            mContext = ctx;
            mTitles = titles;
        }

        @Override
        public View getView(int position){

            LayoutInflater inflater = mContext.getLayoutInflater();

            tab = (MondoTabButton) inflater.inflate(R.layout.tab_fixed, null);

            if (position < tabs_number){

                tab.setText(mTitles[position]);
                // All four indicator line settings are zero for both states.
                tab.setLineHeight(0);
                tab.setLineHeightSelected(0);
                tab.setLineColor(0);
                tab.setLineColorSelected(0);
            }

            return tab;
        }
    }

    // Ignores clicks that arrive right after the popup was closed by an outside touch
    View.OnClickListener buttonSubcateoryOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Example: an outside touch closes the popup at 1000 ms. A click handled at 1200 ms is
            // ignored, because 1000 + 300 is more than 1200. A click at 1300 ms or later opens the
            // popup again. With no recorded time, the first click always opens it.
            Long time = (Long) buttonSubcateory.getTag(R.id.button_subcategory_timeout);

            if (time == null || time + 300 <= System.currentTimeMillis()) {

                // Drops the popup below the button, shifted 50 pixels right.
                popupWindowSubcategory.showAsDropDown(buttonSubcateory, 50, 0);

                buttonSubcateory.setBackgroundResource(R.drawable.button_social_network_background_clicked);
            }
        }
    };

    @Override
    public void onResume(){
        super.onResume();

        if (selectedCategory != null){

            selectNewCategory(selectedCategory);
        }

        if(mPager != null){
            // Installed on every resume, replacing the previous listener. It keeps selectedTab and
            // the fixed tabs in step with swipes.
            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
                @Override
                public void onPageSelected(int position) {
                    selectedTab = position;

                    mFixedTabs.selectTab(position);
                }
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                @Override
                public void onPageScrollStateChanged(int state) {}
            });

            mPager.setCurrentItem(selectedTab);

            mPager.postInvalidate();
        }

        // Turns clearing back on, so a pause without a story click resets the selection.
        cleanCache = true;
    }

    @Override
    public void onPause(){
        super.onPause();

        // Skipped after a story click, so the selection fields outlive the pause while the story
        // is shown.
        if (cleanCache){

            selectedItem = -1;
            selectedTab = 0;
            selectedCategory = null;
            tmpSelectedCategory = null;
        }
    }

    /**
     * Expects no to be 2 or 3; the first two titles are always written and the third only for 3.
     * The method rebinds the tabs to the pager and resets both to the first page.
     */
    private void tabs_setup(int no){

        String[] mTitles = new String[no];

        mTitles[0] = getResources().getString(R.string.najnovije);
        mTitles[1] = getResources().getString(R.string.najpopularnije);

        if (no == 3){

            mTitles[2] = getResources().getString(R.string.izdvajamo);

        }

        // Must come before setAdapter, because MondoTabsAdapter.getView and
        // MondoPagerAdapter.getCount read tabs_number.
        tabs_number = mTitles.length;

        mFixedTabsAdapter = new MondoTabsAdapter(getActivity(), mTitles);
        mFixedTabs.setAdapter(mFixedTabsAdapter);
        mFixedTabs.setViewPager(mPager);

        // The pager and the tab strip are both set to page 0, so the highlighted tab matches the
        // shown page.
        mPager.setCurrentItem(0, true);
        mFixedTabs.onPageSelected(0);

        mPager.postInvalidate();
        mFixedTabs.postInvalidate();
    }

    /**
     * The page count follows the static tabs_number. Each story adapter is made at most once per
     * pager adapter, on the first instantiateItem for its position. When a destroyed page is
     * rebuilt, the adapter is reused and the list is not downloaded again.
     */
    public static class MondoPagerAdapter extends PagerAdapter {

        protected transient Activity mContext;

        private MondoPageAdapter adapterNewStories = null;
        private MondoPageAdapter adapterMostPopularStories = null;
        private MondoPageAdapter adapterSelectedStories = null;

        private Subcategory subcategory;

        public MondoPagerAdapter(Activity context, Subcategory sc) {
            mContext = context;
            subcategory = sc;
        }

        @Override
        public int getCount() {
            return tabs_number;
        }

        @Override
        public void startUpdate(View container) {}

        @Override
        public Object instantiateItem(View container, int position) {

            LayoutInflater inflater = mContext.getLayoutInflater();

            View page = inflater.inflate(R.layout.story_list_page, null);

            PullToRefreshListView storyListView = (PullToRefreshListView) page.findViewById(R.id.storyListView);
            storyListView.getRefreshableView().setFastScrollEnabled(false);
            storyListView.getRefreshableView().setScrollingCacheEnabled(false);
            storyListView.getRefreshableView().setDivider(null);

            MondoPageAdapter adapter = null;

            // Positions 0, 1 and 2 map to the newest, most popular and selected URLs and to queues
            // FIRST, SECOND and THIRD. An empty URL leaves the adapter null, so that page shows an
            // empty list.
            if(position == 0){

                if(adapterNewStories == null && !subcategory.getNewUrl().equalsIgnoreCase("")){
                    adapterNewStories = new MondoPageAdapter(mContext, HTTPRequest.QueueID.FIRST, MondoUtil.getMondoUtil().getStoryUrl(subcategory.getNewUrl()), storyListView, position);
                    // Creating a new adapter for the newest list restarts its extra pages at 2.
                    pageBr = 2;
                }
                adapter = adapterNewStories;
            } else if(position == 1){

                if(adapterMostPopularStories == null && !subcategory.getMostPopularUrl().equalsIgnoreCase("")){
                    adapterMostPopularStories = new MondoPageAdapter(mContext, HTTPRequest.QueueID.SECOND, MondoUtil.getMondoUtil().getStoryUrl(subcategory.getMostPopularUrl()), storyListView, position);
                }
                adapter = adapterMostPopularStories;
            } else if(position == 2 && tabs_number == 3){

                if(adapterSelectedStories == null && !subcategory.getSelectedUrl().equalsIgnoreCase("")){
                    adapterSelectedStories = new MondoPageAdapter(mContext, HTTPRequest.QueueID.THIRD, MondoUtil.getMondoUtil().getStoryUrl(subcategory.getSelectedUrl()), storyListView, position);
                }
                adapter = adapterSelectedStories;
            }

            // A reused adapter moves to the new list view, for its refresh and selection.
            if(adapter != null){
                adapter.storyListView = storyListView;
                storyListView.setOnRefreshListener(adapter);
            }
            // A null adapter leaves the list empty.
            storyListView.setAdapter(adapter);

            ((ViewPager) container).addView(page, 0);

            return page;
        }

        @Override
        public void destroyItem(View container, int position, Object o) {
            ((ViewPager) container).removeView((View) o);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page view is its own key object, returned from instantiateItem.
            return view == o;
        }

        @Override
        public void finishUpdate(View container) {}

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it is given.
            return null;
        }
    }

    /**
     * Holds one tab's list of short stories. The constructor schedules the first download,
     * actionFinished parses it into storyShortList, getView binds the rows, onRefresh reloads the
     * list and addItems appends further pages. It also handles clicks on the rows through the tag
     * set in getView.
     */
    public static class MondoPageAdapter extends BaseAdapter implements HTTPListener, PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener{

        private final String url;
        private final HTTPRequest.QueueID queue;

        protected transient Activity context;

        LayoutInflater inflater;

        private PullToRefreshListView storyListView;

        private LoadNews loadNews;

        private int pos;

        /**
         * Stays true until the first download finishes or fails. onRefresh does nothing while it
         * is true.
         */
        private boolean firstTime;
        public MondoPageAdapter(Activity context, HTTPRequest.QueueID queue, String url, PullToRefreshListView storyListView, int pos) {
            requestRefresh = false;
            firstTime = true;
            this.context = context;
            this.url = url;
            this.queue = queue;
            this.storyListView = storyListView;
            // Registers for pull-to-refresh on the list it was built with. instantiateItem
            // registers it again on each new list it is given.
            this.storyListView.setOnRefreshListener(this);
            this.inflater = context.getLayoutInflater();
            this.pos = pos;
            // Any exception while building or scheduling the request shows a toast and clears
            // firstTime, so pull-to-refresh can retry.
            try{
                final HTTPRequest task = new HTTPRequest(0L, MondoUtil.getMondoUtil().getStoryUrl(url), this, HTTPRequest.TaskRequest.DOWNLOAD, queue);
                task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
                HTTPManager.getHTTPManager().scheduleTask(task);
            }catch(Exception e){
                e.printStackTrace();
                firstTime = false;
                Toast.makeText(context.getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public int getCount() {
            // No rows are shown until the first response is parsed.
            return storyShortList != null ? storyShortList.shortStories.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return storyShortList != null ? storyShortList.shortStories.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private StoryShortList storyShortList;
        private boolean requestRefresh = false;


        @Override
        public void onClick(View v) {

            // Set on the row view by getView.
            final ItemStoryShort itemStoryShort = (ItemStoryShort)v.getTag(R.id.story_tag);

            if(storyShortList == null || storyShortList.shortStories == null || storyShortList.shortStories.size() == 0){
                Log.w("CategoryPageFragment", "Will not perform click");
                Toast.makeText(context, "Greška u konekciji.", Toast.LENGTH_SHORT).show();
            } else{

                // Scans for the clicked story's id. A match stores its index plus one, so the
                // third story (i = 2) gives selectedItem 3. It also keeps the selection through
                // the pause and promotes tmpSelectedCategory. Any entry without a story or with id
                // 0 stops the scan with a toast, and nothing opens.
                for (int i = 0; i < storyShortList.shortStories.size(); i++){

                    ItemStoryShort iss = storyShortList.shortStories.get(i);

                    if (iss.storyShort != null && iss.storyShort.id != 0){

                        if (iss.storyShort.id == itemStoryShort.storyShort.id){

                            selectedItem = (i + 1);

                            cleanCache = false;

                            selectedCategory = tmpSelectedCategory;

                        }
                    }else{

                        Toast.makeText(context, "Greška u konekciji.", Toast.LENGTH_SHORT).show();

                        return;
                    }
                }

                // A root id of 0 opens the story with the list already loaded. Otherwise the code
                // first downloads the latest content for that root item and opens the story with
                // that list.
                if(itemStoryShort.storyShort.rootMenuItemId == 0){
                    if(itemStoryShort != null)
                        PageManager.getPageManager().requestPage(new PageRequestStory(itemStoryShort, storyShortList));
                    return;
                }

                try{
                    // Runs on this adapter's queue. An aborted request does nothing, so no page
                    // opens.
                    final HTTPRequest task = new HTTPRequest(0L, MondoUtil.getMondoUtil().getStoryUrl("/MobileApp/GetLatestContent/"+itemStoryShort.storyShort.rootMenuItemId), new HTTPListener() {
                        @Override
                        public void publishProgress(int count, long requestID) {}

                        @Override
                        public void actionFinished(String value, long requestID) {
                            if(itemStoryShort != null)
                                PageManager.getPageManager().requestPage(new PageRequestStory(itemStoryShort, XMLHelper.read(StoryShortList.class, value)));
                        }

                        @Override
                        public void actionAborted(String error, long requestID) {}
                    }, HTTPRequest.TaskRequest.DOWNLOAD, queue);
                    task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
                    HTTPManager.getHTTPManager().scheduleTask(task);
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(context.getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The holder reuses convertView when given one and registers this adapter as the row's
            // click handler.
            UIHelper.StoryItemHolder holder = UIHelper.getStoryItemHolder(convertView, inflater, this);

            // Before any data arrives, the row shows the loading image and empty texts.
            if(storyShortList != null){

                final ItemStoryShort itemStoryShort = storyShortList.shortStories.get(position);

                holder.moreNews.setVisibility(View.GONE);
                holder.video.setVisibility(View.GONE);

                Log.e("", "|"+kategorija+"|");
                if(kategorija.equalsIgnoreCase("Info")){
                    holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.info));
                }else if(kategorija.equalsIgnoreCase("Sport")){
                    holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.sport));
                }else if(kategorija.equalsIgnoreCase("Zabava")){
                    holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.zabava));
                }else if(kategorija.equalsIgnoreCase("Magazin")){
                    holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.magazin));
                }else if(kategorija.equalsIgnoreCase("Mob&IT")){
                    holder.categoryName.setBackgroundColor(0xff1340c9);
                }else if(kategorija.equalsIgnoreCase("m:tel vijesti") || kategorija.equalsIgnoreCase("m:tel") || kategorija.equalsIgnoreCase("vijesti")){
                    holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.mtel_cg));
                }else if(kategorija.equalsIgnoreCase("Turist info")){
                    holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.tourist_info));
                }else if(kategorija.equalsIgnoreCase("Naslovna")){
                    if(itemStoryShort.storyShort.subitem.equalsIgnoreCase("Info") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("crna gora") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Svet") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Ex Yu") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("hronika") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("svijet") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Društvo")){
                        holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.info));
                    }else if(itemStoryShort.storyShort.subitem.equalsIgnoreCase("Sport") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Fudbal") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Košarka") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Tenis") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Ostali sportovi") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Fantasy")){
                        holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.sport));
                    }else if(itemStoryShort.storyShort.subitem.equalsIgnoreCase("Magazin") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Seks i ljubav") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Ludi svijet") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Zvijezde i tračevi") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Kulturni vodič") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Showtime") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Lifestyle")){
                        holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.magazin));
                    }else if(itemStoryShort.storyShort.subitem.equalsIgnoreCase("Mob&IT") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Android zona") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("m:tel vijesti") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("m:tel")){
                        holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.it_mob));
                    }else if(itemStoryShort.storyShort.subitem.equalsIgnoreCase("Turist info") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Dežurne službe") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Važni telefoni") ||
                            itemStoryShort.storyShort.subitem.equalsIgnoreCase("Turističke organizacije")){
                        holder.categoryName.setBackgroundColor(context.getResources().getColor(R.color.tourist_info));
                    }else{
                        holder.categoryName.setBackgroundColor(0xff3191c7);
                    }
                }else{
                    holder.categoryName.setBackgroundColor(0xff3191c7);
                }

                holder.categoryName.setText(itemStoryShort.storyShort.subitem);

                holder.storyTitle.setText(itemStoryShort.title);

                // Limit the image size on lower density screens
                if((int)context.getResources().getDisplayMetrics().density < 3){
                    holder.storyImage.setMaxHeight(MondoUtil.storyImageMaxHeight(context));
                    holder.storyImage.setMaxWidth(MondoUtil.storyImageMaxWidth(context));
                }

                // Uses the shared options from the static block. The listener is given the row's
                // image view and progress bar.
                imageLoader.displayImage(MondoUtil.getMondoUtil().getStoryUrl(itemStoryShort.storyShort.photo), holder.storyImage, options, new MondoImageLoaderListener(holder.storyImage, holder.shortStoryProgerssBar));

                // Read back by onClick to find the story.
                holder.view.setTag(R.id.story_tag, itemStoryShort);

                // Binding the last row of the newest list (pos 0) starts LoadNews for page pageBr,
                // unless this adapter's last load is still running, and then advances it. The
                // first load asks for page 2, the next for 3. pageBr is static, so every adapter
                // shares the one counter.
                if(position == storyShortList.shortStories.size() - 1){

                    // When offline, the toast appears each time the last row is bound, and no
                    // further page is loaded.
                    if(WMApp.getApp().isOnline()){

                        if(pos == 0 && (loadNews == null || loadNews.finished)){
                            holder.moreNews.setVisibility(View.GONE);

                            loadNews = new LoadNews(context, this, holder.progressMore, url, pageBr);

                            loadNews.execute();

                            pageBr++;
                        }

                    }else{
                        Toast.makeText(context.getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
                    }
                }

                // Rows get the video badge only when the category title matches, ignoring case.
                if(kategorija.equalsIgnoreCase("Video")){
                    holder.video.setVisibility(View.VISIBLE);
                }else{
                    holder.video.setVisibility(View.GONE);
                }
            }else{
                holder.storyImage.setImageResource(R.drawable.image_loading);
                holder.categoryName.setText("");
                holder.storyTitle.setText("");
            }

            return holder.view;
        }

        @Override
        public void publishProgress(int count, long requestID) {
        }

        @Override
        public void actionFinished(String value, long requestID) {
            if(firstTime){
                firstTime = false;
            }

            // Replaces the whole list, including pages appended by addItems. The view is notified
            // only when parsing returns a list.
            storyShortList = XMLHelper.read(StoryShortList.class, value);

            if(storyShortList != null)
                notifyDataSetInvalidated();

            // Only a download started by onRefresh stops the refresh spinner.
            if(requestRefresh){
                storyListView.onRefreshComplete();
                requestRefresh = false;
            }

            // Only the adapter on the remembered tab restores the row. After a clearing pause
            // selectedItem is -1.
            if (pos == selectedTab){

                storyListView.getRefreshableView().setSelection(selectedItem);
            }
        }

        /**
         * A failed download ends a running refresh and, as a response does, lets pull-to-refresh
         * try again. The current list is left as it was.
         */
        @Override
        public void actionAborted(String error, long requestID) {
            firstTime = false;
            if(requestRefresh){
                storyListView.onRefreshComplete();
                requestRefresh = false;
            }
        }

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Refresh is refused while one is running, or before the first download has ended.
            // In both cases the spinner is just stopped. The list is cleared before the new
            // download starts, and the refreshed newest list pages on from page 2.
            if(!requestRefresh && !firstTime){
                // The list is cleared and redrawn empty before the new request is scheduled.
                storyShortList = null;
                notifyDataSetInvalidated();
                requestRefresh = true;
                if (pos == 0) {
                    pageBr = 2;
                }
                try{
                    final HTTPRequest task = new HTTPRequest(0L, MondoUtil.getMondoUtil().getStoryUrl(url), this, HTTPRequest.TaskRequest.DOWNLOAD, queue);
                    task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
                    HTTPManager.getHTTPManager().scheduleTask(task);
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(context.getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
                }
            }else
                storyListView.onRefreshComplete();
        }

        /**
         * Appends each story of newData in order to the loaded list and redraws. It expects
         * storyShortList to be set already.
         */
        public void addItems(StoryShortList newData) {
            for(int i=0;i<newData.shortStories.size();i++){
                storyShortList.shortStories.add(newData.shortStories.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Next page number for the newest list, shared by every MondoPageAdapter. It is reset to 2
     * when a newest-list adapter is created and when that list is refreshed.
     */
    private static int pageBr = 2;

    private static ImageLoader imageLoader = ImageLoader.getInstance();
    private static DisplayImageOptions options;
    static
    {
        // One image is used as the stub, for an empty URI and on failure. Reset before loading
        // clears a recycled row's old picture, and images are cached on disc in ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showStubImage(R.drawable.image_loading)
                .showImageForEmptyUri(R.drawable.image_loading)
                .showImageOnFail(R.drawable.image_loading)
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .build();
    }

}
