/*
 * Runs a search for searchData and appends one page of matching stories to the search adapter.
 * onPreExecute shows the progress bar. The background step, when online, schedules a download with
 * HTTPManager naming this object as listener, and always returns the empty string, which
 * onPostExecute ignores. Results arrive through actionFinished, which parses the file into a
 * StoryShortList, hides the bar and appends it; actionAborted hides the bar when the request
 * fails.
 */
package wm.mondo.lybrary.models;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import wm.android.lybrary.WMApp;
import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.datamodel.StoryShortList;
import wm.mondo.lybrary.fragments.FragmentSearch;

public class LoadSearch extends AsyncTask<Void, Void, String> implements HTTPListener {

	private long maxID;
	private Activity context;
	private FragmentSearch.MondoPageSearchAdapter adapter;
	private ProgressBar progressBar;
	private String searchData;
	/**
	 * Placed after the encoded query in the request path.
	 */
	int page;

	/**
	 * Argument order differs from the other loaders: searchData and progressBar come before page
	 * and adapter.
	 */
	public LoadSearch(Activity context, String searchData, ProgressBar progressBar, int page, FragmentSearch.MondoPageSearchAdapter adapter){
		this.context = context;
		this.adapter = adapter;
		this.searchData = searchData;
		this.progressBar = progressBar;
		this.page =page;

		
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
		// Offline, nothing is scheduled, so neither listener callback runs.
		if(WMApp.getApp().isOnline()) {
			try {
				
				// The same server as the first page, searchData URI-encoded as there, followed by
				// the page: "rome" with page 2 ends in "/Search/rome/2".
				HTTPRequest task = new HTTPRequest( 0 , MondoUtil.getMondoUtil().getStoryUrl("/MobileApp/Search/"+Uri.encode(searchData)+"/"+page), this, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);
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
		
		
		
	}

	@Override
	public void publishProgress(int bytes, long taskID) {
	}

	@Override
	public void actionFinished(String filePath, long taskID) {
		
			try {
				// If parsing or addItems throws, the error is only logged and this page adds
				// nothing.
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
		 if (progressBar != null) {
			 progressBar.setVisibility(View.GONE);
		 }
	
	}
}
