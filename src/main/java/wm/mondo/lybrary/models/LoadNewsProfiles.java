/*
 * Loads one page of profile stories without HTTPManager. The background step makes a blocking GET
 * of url/pageBr with Apache HttpClient and returns the whole response body. onPostExecute, on the
 * UI thread, parses that string with Simple XML into a StoryShortList and appends it to the
 * adapter; a parse or adapter error is only logged. Offline, or when the request throws, the
 * result stays the empty string.
 */
package wm.mondo.lybrary.models;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import wm.android.lybrary.WMApp;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.datamodel.StoryShortList;
import wm.mondo.lybrary.fragments.ProfilesFragment;

public class LoadNewsProfiles extends AsyncTask<Void, Void, String> {

	private Activity context;
	private ProfilesFragment.PageAdapter adapter;
	private ProgressBar progressBar;
	private String url;
	private int pageBr;

	public LoadNewsProfiles(Activity context, ProfilesFragment.PageAdapter adapter, ProgressBar progressBar, String url, int pageBr) {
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
		boolean online = WMApp.getApp().isOnline();
		try{
			if(online) {
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(url+ "/" +pageBr);
				try { 
					PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					// The agent is the constant with the app's versionName appended; if the
					// package lookup fails the request is still sent, without this agent set.
					request.getParams().setParameter(CoreProtocolPNames.USER_AGENT, Constants.MONDO_USER_AGENT_VALUE+ pInfo.versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				HttpResponse response = client.execute(request);
				// Reads the full body into memory as a string; a failure here leaves result empty.
				result = EntityUtils.toString(response.getEntity()); 
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}			  
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			Serializer serializer = new Persister();
			StoryShortList storyShortList = serializer.read(StoryShortList.class, result);
			adapter.addItems(storyShortList);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Outside the try, so the bar is hidden whether or not parsing succeeded.
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

	}
}
