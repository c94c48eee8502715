/*
 * Shows the first picture of a story's image gallery as a tappable preview. init stores the
 * loader, options and context, wires the click handler and schedules the download of the gallery
 * XML. actionFinished parses it into an ImageGallery kept in a field and loads the first image.
 * Tapping the preview then asks the PageManager for a full gallery page built from that same
 * parsed object.
 */
package wm.mondo.lybrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.ImageGallery;
import wm.mondo.lybrary.datamodel.PageRequestGallery;

public class StoryImageGallery extends LinearLayout implements HTTPListener {

	Context context;
	ImageView imageView;
	TextView description;
	ImageGallery imageGallery;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	LayoutInflater layoutInflater;

	public StoryImageGallery(Context context) {
		super(context);
	}

	public StoryImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Context c, LayoutInflater layoutInflater,
			DisplayImageOptions options, ImageLoader imageLoader, String url) {

		this.options = options;
		this.imageLoader = imageLoader;
		this.layoutInflater = layoutInflater;
		this.context = c;

		imageView = (ImageView) findViewById(R.id.gallery_imageView);
		// Center-crop fills the preview frame, trimming whichever sides overflow.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// onImageClick is set by a field initializer, so it is assigned before any constructor
		// body runs and is non-null here.
		imageView.setOnClickListener(onImageClick);
		description = (TextView) findViewById(R.id.image_gallery_description);

		try {

			// An empty url skips the download; a null one throws here and is only printed by the
			// catch.
			if (!url.equalsIgnoreCase("")) {

				HTTPRequest task = new HTTPRequest(0, MondoUtil
						.getMondoUtil().getStoryUrl(url), this,
						HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);

				task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
				HTTPManager.getHTTPManager().scheduleTask(task);
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void publishProgress(int percent, long source) {
	}

	@Override
	public void actionAborted(String message, long source) {
	}

	@Override
	public void actionFinished(String path, long source) {

		try {

			imageGallery = XMLHelper.read(ImageGallery.class, path);

			if (imageGallery != null && imageGallery.images != null
					&& imageLoader != null) {

				// Only the first entry is shown; an empty list makes get(0) throw, which the catch
				// prints, leaving the preview blank.
				if (imageGallery.images.get(0).src != null
						&& !"".equals(imageGallery.images.get(0).src)) {
					imageLoader.displayImage(imageGallery.images.get(0).src,
							imageView, options);
				}
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	OnClickListener onImageClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Before the download finishes, or after it fails, imageGallery is null and a tap does
			// nothing.
			if (imageGallery != null && imageGallery.images != null) {

				PageManager.getPageManager().requestPage(
						new PageRequestGallery(imageGallery));
			}
		}
	};
}
