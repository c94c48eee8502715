package wm.mondo.lybrary.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.Image;

public class StoryImage extends RelativeLayout implements HTTPListener {

	ImageView imageView;
	TextView description;
	Image image;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	LayoutInflater layoutInflater;
	LinearLayout pageLinearLayout;
	RelativeLayout storyImageLayout;

	public StoryImage(Context context) {
		super(context);
	}

	public StoryImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(LayoutInflater layoutInflater, DisplayImageOptions options, ImageLoader imageLoader, String url) {

		this.options = options;
		this.imageLoader = imageLoader;
		this.layoutInflater = layoutInflater;
		imageView = (ImageView) findViewById(R.id.image_story);
		description = (TextView) findViewById(R.id.image_description);
		storyImageLayout = (RelativeLayout) findViewById(R.id.story_img);

		// A null url throws on the comparison below and is only printed by the catch, so no
		// request is made; an empty url also skips the request.
		try {

			if (!url.equalsIgnoreCase("")) {

				Log.e("URL", "" + MondoUtil.getMondoUtil().getStoryUrl(url));
				// The url is resolved through MondoUtil.getStoryUrl, and the request goes to any
				// free queue with the app's user agent.
				HTTPRequest task = new HTTPRequest(0, MondoUtil.getMondoUtil()
						.getStoryUrl(url), this, HTTPRequest.TaskRequest.DOWNLOAD,
						HTTPRequest.QueueID.ANY_AVAILABLE);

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

			image = XMLHelper.read(Image.class, path);
			if (image != null) {

				if (image.copyRight != null
						&& !"".equalsIgnoreCase(image.copyRight)) {
					description.setText(Html
							.fromHtml(image.copyRight));
				} else {

					description.setVisibility(View.GONE);
				}

				// The loader and options come from init, so if init never ran, this callback shows
				// no image.
				if (image.src != null && !"".equals(image.src)
						&& imageView != null && options != null
						&& imageLoader != null) {
					imageLoader.displayImage(image.src, imageView, options);
				}
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}

	}
}
