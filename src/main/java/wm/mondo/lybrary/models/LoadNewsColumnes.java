package wm.mondo.lybrary.models;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import wm.android.lybrary.WMApp;
import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.datamodel.StoryShortList;
import wm.mondo.lybrary.fragments.CategoryPageKolumneFragment;

/**
 * Not an AsyncTask. Building an instance shows the bar and queues the request right away, on the
 * caller's thread.
 */
public class LoadNewsColumnes implements HTTPListener { 

	private Activity context;
	private BaseAdapter adapter;
	private ProgressBar progressBar;
	private String url;
	private int pageBr;

	/**
	 * True once the page has come back or its request has failed; till then the adapter starts
	 * no other load.
	 */
	public boolean finished;

	public LoadNewsColumnes(Activity context, BaseAdapter adapter, ProgressBar progressBar, String url, int pageBr) {
		this.context = context;
		this.adapter = adapter;
		this.progressBar = progressBar;
		this.url = url;
		this.pageBr = pageBr;
		
		if(progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		
		// Called directly from the constructor. It only schedules the download, so the constructor
		// does not wait for the network. Without a request no callback comes, so the bar is
		// hidden here.
		if (doInBackground() == null) {
			actionAborted(null, 0);
		}
	}
	
	protected String doInBackground() {
		// Stays null when no request is scheduled.
		String result = null;
		if(WMApp.getApp().isOnline()) {
			try {
				// The page number is appended as a path segment: url ".../columns" with pageBr 1
				// gives ".../columns/1".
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
	public void publishProgress(int bytes, long taskID) {
		
	}

	@Override
	public void actionFinished(String filePath, long taskID) {
		finished = true;
		try {
			StoryShortList storyShortList = XMLHelper.read(StoryShortList.class, filePath);
			if(progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			
			// PageAdapter2 is checked first. Any other adapter is cast to PageAdapter, and a
			// ClassCastException from that cast is caught below.
			if (adapter instanceof CategoryPageKolumneFragment.PageAdapter2) {
			((CategoryPageKolumneFragment.PageAdapter2)adapter).addItems(storyShortList);
			} else {
				((CategoryPageKolumneFragment.PageAdapter) adapter).addItems(storyShortList);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}			
		
	}

	@Override
	public void actionAborted(String description, long taskID) {
		finished = true;
		Log.d("Mondo", "Error: " + description);
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
