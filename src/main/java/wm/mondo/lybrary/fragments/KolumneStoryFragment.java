/*
 * Shows a single column story. onCreateView reads the PageRequestKolumnaStory stored under the
 * "detalji" argument and takes its Story. popuni then builds a page view through UIHelper,
 * initialises it with that story and the shared image loader and options, and adds it to the kkk
 * layout. popuni relies on kolumna and itemStoryShort already being set, so it must run after
 * those lines in onCreateView.
 */
package wm.mondo.lybrary.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import wm.mondo.lybrary.R;
import wm.mondo.lybrary.UIHelper;
import wm.mondo.lybrary.datamodel.PageRequestKolumnaStory;
import wm.mondo.lybrary.datamodel.Story;

@SuppressLint("NewApi")
public class KolumneStoryFragment extends SherlockFragment {

	private ViewPager mPager;
	private View view;
	private Story itemStoryShort ;
	private PageRequestKolumnaStory data;
	private LayoutInflater layoutInflater;
	private LinearLayout kolumna;
	
	private  float story_date_font_size;
	private  float story_title_font_size;
	private  float story_subcategory_font_size;
	private  float story_content_font_size;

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
			Bundle savedInstanceState) {
			
		
		view = inflater.inflate(R.layout.kolumne_story, null);
		layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		kolumna = (LinearLayout) view.findViewById(R.id.kkk);
				
		// Needs arguments holding a parcelable under "detalji". If getArguments() returns null, or
		// the entry is missing, an exception is thrown here or on the next line.
		data = (PageRequestKolumnaStory) this.getArguments().getParcelable("detalji");
		itemStoryShort = data.getStory();
		
		popuni();
		
		
		return view;
	}
	
	public void popuni(){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Each call creates a fresh holder, so calling popuni again adds a second page below the
		// first.
		UIHelper.KolumnStoryHolder holder = UIHelper.getKolumnStoryHolder(inflater);
		holder.page.init(getActivity(), itemStoryShort, inflater, options, imageLoader);
		kolumna.addView(holder.page);
	}

}
