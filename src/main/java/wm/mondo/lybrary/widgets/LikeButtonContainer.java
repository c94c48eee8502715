/*
 * Fetches a share count for a story link and shows it in a child TextView; init starts the
 * download, and actionFinished, called back by the HTTP layer with the downloaded file path,
 * writes the result.
 */
package wm.mondo.lybrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.FBLike;
import wm.socialnetworkclub.main.SNCUtil;

public class LikeButtonContainer extends LinearLayout implements HTTPListener {

	TextView numberOfLikes;
	FBLike fbLike;

	public LikeButtonContainer(Context context) {
		super(context);
	}

	public LikeButtonContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run after the layout children exist, since it looks up numberOfLikesBottom; the
	 * response is cached and reused for three minutes (3 * 60 * 1000 = 180000 ms).
	 */
	public void init(String url) {
		numberOfLikes = (TextView) findViewById(R.id.numberOfLikesBottom);

		String likeUrl = SNCUtil.FACEBOOK_API + "/method/fql.query?query=select+total_count+from+link_stat+where+url=%22"
				+ MondoUtil.getMondoUtil().getStoryUrl(url) + "%22";
		HTTPRequest task = new HTTPRequest(1L, likeUrl, this,
				HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.FOURTH);
		task.setCasheValidTime(3 * 60 * 1000);
		task.setUseCashe(true);
		HTTPManager.getHTTPManager().scheduleTask(task);
	}

	@Override
	public void publishProgress(int percent, long source) {
	}

	/**
	 * An aborted download leaves the current text as it is.
	 */
	@Override
	public void actionAborted(String message, long source) {
	}

	@Override
	public void actionFinished(String path, long source) {
		fbLike = XMLHelper.read(FBLike.class, path);
		// An answer that is not a count (an error, or nothing) leaves the shown count as it is.
		if (fbLike != null && fbLike.link_stat.total_count.cdata != null
				&& fbLike.link_stat.total_count.cdata.matches("\\d+")) {

			// Counts below 1000 are shown as they are; larger ones are divided by 1000 with
			// integer division, so 2500 shows as 2K and 999 as 999.
			if (Integer.parseInt(fbLike.link_stat.total_count.cdata) < 1000) {
				numberOfLikes
						.setText(fbLike.link_stat.total_count.cdata);
			} else {
				int like = (Integer.parseInt(fbLike.link_stat.total_count.cdata)) / 1000;
				numberOfLikes.setText(like + "K");
			}
		}
	}
}
