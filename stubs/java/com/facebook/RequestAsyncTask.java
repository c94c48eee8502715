package com.facebook;

import android.os.AsyncTask;

/**
 * Stand-in for the Facebook SDK 3.x (not served): sends a Request in the background and calls its
 * callback on the main thread.
 */
public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {

	private final Request request;

	/**
	 * One request only; the SDK's task runs a batch and gives a list of responses.
	 */
	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		return request.send();
	}

	@Override
	protected void onPostExecute(Response response) {
		request.complete(response);
	}
}
