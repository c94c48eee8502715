package wm.mondo.lybrary.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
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
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.Video;

public class StoryVideo extends LinearLayout implements HTTPListener {

	ImageView videoView;
	TextView description;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	LayoutInflater layoutInflater;
	LinearLayout storyImageLayout;
	Video video;
	Context context;

	public StoryVideo(Context context) {
		super(context);
	}

	public StoryVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The layout must already hold video_view and video_description. An empty url leaves the tile
	 * with no text or thumbnail, and taps do nothing because video stays null.
	 */
	public void init(LayoutInflater layoutInflater, DisplayImageOptions options, ImageLoader imageLoader, String url,Context context) {
		
		this.context=context;
		this.options = options;
		this.imageLoader = imageLoader;
		this.layoutInflater = layoutInflater;
		videoView = (ImageView) findViewById(R.id.video_view);
		videoView.setOnClickListener(onVideoClick);
		description = (TextView) findViewById(R.id.video_description);
		try {
			if (!url.equalsIgnoreCase("")) {
				 HTTPRequest task = new HTTPRequest(0,MondoUtil.getMondoUtil().getStoryUrl(url), this, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);
				task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
				HTTPManager.getHTTPManager().scheduleTask(task);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void publishProgress(int progress, long requestID) {
	}

	@Override
	public void actionFinished(String path, long requestID) {
		// Any parse or display error is only printed, and the tile keeps whatever it showed
		// before.
		try {
			video = XMLHelper.read(Video.class, path);
			if (video != null) {
				if (video.copyRight != null)
					description.setText(Html.fromHtml(video.copyRight));
				// The thumbnail loads only when there is both a playable src and a photo url, and
				// an ImageLoader was given to init.
				if (!TextUtils.isEmpty(video.src) && imageLoader != null && !TextUtils.isEmpty(video.photo))
					imageLoader.displayImage(video.photo, videoView, options);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionAborted(String error, long requestID) {
	}

	
	/**
	 * video is filled only once the download is parsed; until then a tap does nothing. Types other
	 * than youtube and mp4 do nothing on tap.
	 */
	OnClickListener onVideoClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 if (video == null)
				 return;
			 Intent i = new Intent(Intent.ACTION_VIEW);
			 // A youtube video opens from its url alone, leaving the system to pick a handler.
			 if(video.type!=null && video.type.equalsIgnoreCase("youtube")){
				 i.setData(Uri.parse(video.src));
				 context.startActivity(i);
			 }else if(video.type!=null && video.type.equalsIgnoreCase("mp4")){
				 // An mp4 video also sets the video/mp4 MIME type, so the chooser offers video
				 // players for the file.
				 i.setDataAndType(Uri.parse(video.src), "video/mp4");
				 context.startActivity(i);				 
			 }
			
		}
	};
}
