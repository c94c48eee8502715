/*
 * Sends a story search request for one query and shows the outcome in the list, progress bar and
 * empty-results label given to the constructor. Calling execute runs onPreExecute, which shows the
 * progress bar, and then doInBackground, which schedules a download on HTTPManager with this
 * object as its listener. HTTPManager then calls actionFinished with the downloaded file's path,
 * or actionAborted, and both hide the progress bar. storyShortList holds the parsed results of the
 * last finished search.
 */
package wm.mondo.lybrary.models;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import wm.android.lybrary.WMApp;
import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.datamodel.StoryShortList;
import wm.mondo.lybrary.fragments.FragmentSearch;

/**
 * Runs a story search. Results come back through the HTTPListener callbacks, not through
 * doInBackground's return value, so onPostExecute only ends a search that was not sent.
 */
public class SearchTask extends AsyncTask<Void, Void, String> implements HTTPListener {

    private String searchData;
    private View view;
    private StoryShortList storyShortList;
    private Activity context;
    private ListView searchList;
    private ProgressBar progress;
    private TextView noResults;

    /**
     * Keeps references to the caller's views, which every later step changes through visibility or
     * adapter calls, so they must stay the views on screen while the search runs.
     */
    public SearchTask(Activity ctx, String searchData, ListView searchList, ProgressBar progress, TextView noResults) {
        context = ctx;
        this.searchData = searchData;
        this.searchList = searchList;
        this.progress = progress;
        this.noResults = noResults;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progress.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Void... params) {

        progress.setVisibility(View.VISIBLE);

        String result = "";
        // When offline, no request is scheduled and the method returns null.
        if (WMApp.getApp().isOnline()){
            try {
                // The query is appended to the search path as given, so searchData "rome" asks
                // getStoryUrl for "/MobileApp/Search/rome"; request id 0 is also the id
                // onPostExecute passes to actionAborted.
                HTTPRequest task = new HTTPRequest(0, MondoUtil.getMondoUtil().getStoryUrl("/MobileApp/Search/" + searchData), this, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);
                task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
                HTTPManager.getHTTPManager().scheduleTask(task);
            } catch (Throwable t) {
                // A failure while building or scheduling the request is only printed; result stays
                // the empty string, so onPostExecute does not call actionAborted.
                t.printStackTrace();
            }
        } else {
            result = null;
        }

        // Otherwise this is the empty string, because the search results only arrive in
        // actionFinished.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // A search not sent while offline ends as a failed one does.
        if (result == null) {
            actionAborted(null, 0);
        }
    }

    @Override
    public void publishProgress(int percent, long requestID) {
    }

    @Override
    public void actionFinished(String filePath, long id) {
        try {
            // Parses the downloaded XML file into a StoryShortList; the adapter is set before the
            // emptiness check, so even a null or empty result replaces the list's previous
            // contents.
            storyShortList = XMLHelper.read(StoryShortList.class, filePath);

            searchList.setAdapter(new FragmentSearch.MondoPageSearchAdapter(context, storyShortList, searchList));

            progress.setVisibility(View.GONE);

            if(storyShortList==null || storyShortList.shortStories==null || storyShortList.shortStories.size()==0) {
                noResults.setVisibility(View.VISIBLE);
            }

        }catch (Exception ex)  {
            ex.printStackTrace();
        }
    }

    @Override
    public void actionAborted(String error, long id) {
        progress.setVisibility(View.GONE);

        noResults.setVisibility(View.VISIBLE);
    }
}
