/*
 * Fetches a further page of comments and appends it to the comments adapter. onPreExecute shows
 * the progress bar. The background step then schedules a download of url/pageBr with HTTPManager,
 * naming this object as the listener, and returns the empty string at once without waiting. When
 * the download ends, actionFinished parses the saved file into a Comments datamodel and passes it
 * to the adapter, while actionAborted hides the bar on failure. Offline, no request is made.
 */
package wm.mondo.lybrary.models;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import wm.android.lybrary.WMApp;
import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.fragments.CommentsFragment;

public class LoadMoreComments extends AsyncTask<Void, Void, String> implements HTTPListener {

	private long maxID;
	private Activity context;
	private CommentsFragment.CommentAdapter adapter;
	private ProgressBar progressBar;
	private String url;
	private int pageBr;
	private wm.mondo.lybrary.datamodel.Comments comments;
	
	public LoadMoreComments(Activity context, CommentsFragment.CommentAdapter adapter, ProgressBar progressBar, String url, int pageBr) {
		this.context = context;
		this.adapter = adapter;
		this.progressBar = progressBar;
		this.url = url;
		this.pageBr = pageBr;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String result = "";
		if(WMApp.getApp().isOnline()) {
			try {
					// A url of "base" with pageBr 3 requests "base/3".
					HTTPRequest task = new HTTPRequest( 0 , url + "/" + pageBr, this, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);
					task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
					HTTPManager.getHTTPManager().scheduleTask(task);
				} catch (Throwable e) {
					e.printStackTrace();
				} 
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void publishProgress(int bytes, long taskID) {}

	@Override
	public void actionFinished(String filePath, long taskID) {
		try {
			// filePath is where the download was saved; if parsing or addItems throws, the error
			// is only logged and the bar is left as it is.
			comments = XMLHelper.read(wm.mondo.lybrary.datamodel.Comments.class, filePath);
			if(progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			adapter.addItems(comments);
		} catch (Throwable e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void actionAborted(String description, long taskID) {
		progressBar.setVisibility(View.GONE);
	}
	
}
