/*
 * Sliding drawer that shows a horizontally scrolling row of story thumbnails with titles and
 * reports the tapped story to a listener. A caller sets the list with setCategorys, then calls
 * init once the drawer's child views exist; init finds the header text and the list view and
 * attaches the inner adapter. The adapter reads the drawer's storyShortList field directly each
 * time it draws. It tags each row view with its story so the click handler can recover it.
 */
package wm.mondo.lybrary.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import wm.mondo.lybrary.HorizontalListView;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.UIHelper;
import wm.mondo.lybrary.datamodel.ItemStoryShort;
import wm.mondo.lybrary.datamodel.StoryShortList;
import wm.mondo.lybrary.widgets.BottomToolBarListener;

public class BottomToolBar extends SlidingDrawer {
	private TextView						categoryTextVew;
	private StoryShortList					storyShortList;
	HorizontalListView						listView;
	private BottomToolBarListener			listener;

	/**
	 * Shared by every toolbar instance. The stub, empty-URI and failure images are all the loading
	 * drawable, the view is reset before each load, and images are cached on disc.
	 */
	private static ImageLoader				imageLoader	= ImageLoader.getInstance();
	private static DisplayImageOptions		options		= new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888).showStubImage(R.drawable.image_loading)
																.showImageForEmptyUri(R.drawable.image_loading).showImageOnFail(R.drawable.image_loading)
																.resetViewBeforeLoading().cacheOnDisc().build();

	public BottomToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottomToolBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(String rootItem) {
		categoryTextVew = (TextView) findViewById(R.id.storyShowBottomToolBar);
		// Alpha runs from 0 to 255, so 200 leaves the header background about 78 percent opaque.
		categoryTextVew.getBackground().setAlpha(200);
		listView = (HorizontalListView) findViewById(R.id.listViewStories);
		PageAdapter pageAdapter = new PageAdapter(getContext(), listView, storyShortList);
		listView.setAdapter(pageAdapter);
	}

	/**
	 * Only stores the reference; rows already drawn change only when the list view redraws.
	 */
	public void setCategorys(StoryShortList storyShortList) {
		this.storyShortList = storyShortList;
	}

	private class PageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		protected transient Context	context;
		LayoutInflater				inflater;
		private HorizontalListView	listView;

		private PageAdapter(Context context, HorizontalListView listView, StoryShortList storyShortList) {
			this.context = context;
			this.listView = listView;
			inflater = LayoutInflater.from(context);
			listView.setOnItemClickListener(this);
		}

		@Override
		public int getCount() {
			// With no list set, reports ten rows, which getView draws as loading images with empty
			// titles.
			return (storyShortList != null) ? storyShortList.shortStories.size() : 10;
		}

		@Override
		public Object getItem(int index) {
			return (storyShortList != null) ? storyShortList.shortStories.get(index) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new holder is built for every row, since null is passed instead of convertView.
			UIHelper.BottomStoryItem holder = UIHelper.getBottomStoryItemHolder(null, inflater);

			ItemStoryShort itemStoryShort;
			if (storyShortList != null) {
				itemStoryShort = storyShortList.shortStories.get(position);

				// Each drawn row rewrites the header with its own rootItem, so the header shows
				// the category of the row drawn last.
				TextView storyShowBottomToolBar = (TextView) findViewById(R.id.storyShowBottomToolBar);
				storyShowBottomToolBar.setText(storyShortList.shortStories.get(position).storyShort.rootItem);
				
				holder.storyTitle.setText(itemStoryShort.title);
				imageLoader.displayImage(MondoUtil.getMondoUtil().getStoryUrl(itemStoryShort.storyShort.photo), holder.storyImage, options);
				// onItemClick reads this tag back; placeholder rows get no tag.
				holder.view.setTag(R.id.story_tag, itemStoryShort);
			}
			else {
				holder.storyImage.setImageResource(R.drawable.image_loading);
				holder.storyTitle.setText("");
			}
			return holder.view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps on placeholder rows, or taps before a listener is set, are ignored.
			ItemStoryShort story = (ItemStoryShort) view.getTag(R.id.story_tag);
			if ((story != null) && (listener != null))
				listener.setCurrentStory(story);

		}
	}

	public void setBottomToolBarListener(BottomToolBarListener listener) {
		this.listener = listener;
	}
}
