/*
 * Runs once per vote: onPreExecute shows the progress bar on the UI thread, doInBackground posts
 * the vote and reduces the outcome to a Boolean, and onPostExecute branches on it. A failed post
 * hides the bar and shows Constants.ERROR_HTTP_MESSAGE. A sent one leaves the bar visible and
 * passes pollResultUrl to the RezultatiAnketa. Being an AsyncTask, each instance can be executed
 * only once.
 */
package wm.mondo.lybrary.widgets;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MondoUtil;

/**
 * Posts one answer of a poll as a form field, then has the poll's RezultatiAnketa fetch and draw
 * the results: at once for one answer, or once the last checked box is posted for CHECK_BOX.
 */
public class PollPostAnswers extends AsyncTask<Void, Void, Boolean> {

	private final String pollID;
	private final String name;
	private final String value;
	private final ProgressBar rezultatiBar;
	private final Context context;
	private final String type;
	private final String pollResultUrl;
	private final StoryPool.RezultatiAnketa rezultati;

	public PollPostAnswers(String pollID, String name, String value, ProgressBar rezultatiBar, View view, Context context, String type, String pollResultUrl,
			StoryPool.RezultatiAnketa rezultati) {
		this.pollID = pollID;
		this.name = name;
		this.value = value;
		this.rezultatiBar = rezultatiBar;
		this.context = context;
		this.type = type;
		this.pollResultUrl = pollResultUrl;
		this.rezultati = rezultati;
	}

	@Override
	protected void onPreExecute() {
		rezultatiBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpClient httpclient = new DefaultHttpClient();
		// The poll's id is the last path segment: pollID "42" posts to MondoUtil's story URL for
		// /MobileApp/PollVote/42.
		HttpPost httppost = new HttpPost(MondoUtil.getMondoUtil().getStoryUrl("/MobileApp/PollVote/" + pollID));
		httppost.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Sends one field per task, the answer's form name and value, UTF-8 encoded as
			// application/x-www-form-urlencoded; name "answer" with value "3" sends answer=3.
			nameValuePairs.add(new BasicNameValuePair(name, value));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			// Any status but 200 counts as a failure, and so does any Throwable from building or
			// sending the request.
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		if (!sent) {
			rezultatiBar.setVisibility(View.GONE);
			Toast.makeText(context, Constants.ERROR_HTTP_MESSAGE, Toast.LENGTH_SHORT).show();
		} else if ("CHECK_BOX".equals(type)) {
			rezultati.rezultatChek(pollResultUrl);
		} else {
			rezultati.rezultat(pollResultUrl);
		}
	}
}
