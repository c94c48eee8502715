package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for the Facebook SDK 3.x (not served): a Graph API request, sent with the session's
 * access token to the Graph host, which is read through the setting "facebook.graph" whose
 * default is that host. An answer that is not an object, such as "true", comes back as the
 * object {"FACEBOOK_NON_JSON_RESULT": true}, as the SDK gives it.
 */
public class Request {

	static final String GRAPH = System.getProperty("facebook.graph", "https://graph.facebook.com");

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	/**
	 * Requests here run only through RequestAsyncTask or send; the SDK's executeAsync and
	 * executeAndWait are not in this stub.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/**
	 * Sends the request and reads the answer, on the calling thread.
	 */
	Response send() {
		try {
			StringBuilder form = new StringBuilder();
			if (session != null && session.getAccessToken().length() > 0) {
				form.append("access_token=").append(URLEncoder.encode(session.getAccessToken(), "UTF-8"));
			}
			for (String key : parameters.keySet()) {
				form.append(form.length() > 0 ? "&" : "").append(key).append('=')
						.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(GRAPH + "/" + graphPath).openConnection();
			connection.setRequestMethod(httpMethod.name());
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				body.write(buffer, 0, read);
			}
			in.close();
			Object value = new JSONTokener(body.toString("UTF-8")).nextValue();
			JSONObject json = value instanceof JSONObject ? (JSONObject) value
					: new JSONObject().put("FACEBOOK_NON_JSON_RESULT", value);
			// Only an "error" object marks a failure here; the SDK also reads the older error_code
			// and error_msg keys.
			JSONObject error = json.optJSONObject("error");
			if (error != null) {
				return new Response(null, new FacebookRequestError(error.optInt("code"), error.optString("message")));
			}
			return new Response(new GraphObject(json), null);
		} catch (Exception e) {
			return new Response(null, new FacebookRequestError(-1, String.valueOf(e)));
		}
	}

	void complete(Response response) {
		if (callback != null) {
			callback.onCompleted(response);
		}
	}
}
