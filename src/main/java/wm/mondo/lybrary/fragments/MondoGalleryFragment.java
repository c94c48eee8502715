package wm.mondo.lybrary.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.astuetz.viewpager.extensions.IndicatorLineView;
import com.huewu.lib.view.PZSImageGalleryView;
import com.huewu.lib.view.PZSImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.ImageGallery;
import wm.mondo.lybrary.datamodel.PageRequestGallery;

/**
 * Used to show an Image Gallery or Slideshow
 */
public class MondoGalleryFragment extends SherlockFragment {

    private IndicatorLineView mLine;
    private ViewPager mViewPager;
    
    protected View headerView;
    /**
     * Static, so it is shared by every instance of this fragment and its adapters; creating
     * another gallery fragment replaces the gallery that any earlier adapter reads.
     */
    static ImageGallery imageGallery;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gallery_activity_line, null);
        
        // The fragment must be created with arguments holding this key; without arguments
        // getArguments() returns null, and a missing key leaves data null, so either case fails
        // with a NullPointerException.
        PageRequestGallery data = (PageRequestGallery)getArguments().getParcelable("wm.mondo.page_request_gallery");
        // Assigned before setAdapter, because the pager can call getCount right away and getCount
        // reads this field.
        imageGallery = data.getImageGallery();        
        
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(new SamplePagerAdapter());

        mLine = (IndicatorLineView) rootView.findViewById(R.id.line);
        mLine.setLineColor(Color.parseColor("#ff6600"));
        // Called after the adapter is set, so the indicator line follows the pager's pages.
        mLine.setViewPager(mViewPager) ;

        return rootView;
    }

    class SamplePagerAdapter extends PagerAdapter {
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisc().build();

        public SamplePagerAdapter() {}

        @Override
        public int getCount() {
            // One page per image; an empty list gives a pager with no pages.
            return imageGallery.images.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
              // get image gallery view
        	LayoutInflater inflater = getActivity().getLayoutInflater();
            View myView = inflater.inflate(R.layout.gallery_image_view, container, false);

            PZSImageGalleryView imgGalleryView = (PZSImageGalleryView) myView.findViewById(R.id.gallery);
              
            imgGalleryView.setBackgroundColor(Color.BLACK);
            imgGalleryView.setBgColor();
            final PZSImageView pzsImageView = imgGalleryView.getPZSImageView();
            pzsImageView.setBackgroundColor(Color.BLACK);
            
            String imageURL = imageGallery.images.get(position).src;
            
            // set header
              TextView header = (TextView) imgGalleryView.getHeader();
              
              StringBuilder text = new StringBuilder();
              
              // The description is HTML converted with Html.fromHtml; appending it to a
              // StringBuilder keeps only the characters, so markup such as bold or links is lost
              // in the header.
              if(imageGallery.images.get(position).description!=null&&imageGallery.images.get(position).description.length()>0){
            	 text.append(Html.fromHtml(imageGallery.images.get(position).description));
              }
              
              if(imageGallery.images.get(position).copyRight!=null&&imageGallery.images.get(position).copyRight.length()>0){
              	if (text.length()>0) text.append(" - ");
              	text.append(getString(R.string.izvor)).append(" ").append(imageGallery.images.get(position).copyRight); 
              }
              
              header.setText(text.toString());
              
            // load the image with the universal image loader
            imageLoader.displayImage(imageURL, pzsImageView, new ImageLoadingListener() {
				
				// The image view is hidden when loading starts. Only onLoadingComplete shows it
				// again, because the failure and cancel callbacks are empty.
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// hide the image until it is loaded
					pzsImageView.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					//set Bitmap
					pzsImageView.setVisibility(View.VISIBLE);
					// The image is not shown until this callback runs with the decoded bitmap.
					pzsImageView.setImageBitmap(loadedImage);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
            

            // The inflated page itself is the key object returned to the pager; isViewFromObject
            // compares it by identity, and destroyItem removes the same view.
            container.addView(myView, 0);
            return myView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
