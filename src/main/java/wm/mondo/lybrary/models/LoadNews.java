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
import wm.mondo.lybrary.datamodel.StoryShortList;
import wm.mondo.lybrary.fragments.CategoryPageFragment;

/**
 * Loads one page of stories and appends it to the adapter. The data comes back through the
 * HTTPListener callbacks, not through the AsyncTask result.
 */
public class LoadNews extends AsyncTask<Void, Void, String> implements HTTPListener {

	private long maxID;
	private Activity context;
	private CategoryPageFragment.MondoPageAdapter adapter;
	private ProgressBar progressBar;
	private String url;
	private int pageBr;

	/**
	 * True once the page has come back or its request has failed; till then the adapter starts
	 * no other load.
	 */
	public boolean finished;

	public LoadNews(Activity context, CategoryPageFragment.MondoPageAdapter adapter, ProgressBar progressBar, String url, int pageBr) {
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
		// Stays null when no request is scheduled.
		String result = null;
		if(WMApp.getApp().isOnline()) {
			try {
				// The page number is appended as a path segment: url ".../news" with pageBr 3
				// gives ".../news/3".
				HTTPRequest task = new HTTPRequest( 0 , url + "/" +pageBr, this, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);
				task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
				HTTPManager.getHTTPManager().scheduleTask(task);
				result = "";
				} catch (Throwable e) {
					e.printStackTrace();
				} 
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Without a request no callback comes, so the bar is hidden here.
		if(result == null) {
			actionAborted(null, 0);
		}
	}

	@Override
	public void publishProgress(int bytes, long taskID) {
	}

	@Override
	public void actionFinished(String filePath, long taskID) {
		finished = true;
		try {
			// The bar is hidden once the page has come back; actionAborted hides it when the
			// request fails.
			StoryShortList storyShortList = XMLHelper.read(StoryShortList.class, filePath);
			if(progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			adapter.addItems(storyShortList);
		} catch (Throwable e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void actionAborted(String description, long taskID) {
		finished = true;
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
