/*
 * Universal Image Loader asks createConnection for each network image. The override takes the
 * connection the base class builds and adds one request header to it. The header is set here,
 * before anything reads from the connection, since a connected HttpURLConnection rejects new
 * request properties.
 */
package wm.mondo.lybrary;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Image downloader that sends the portal's User-Agent with every image request.
 */
public class MondoImageDownloader extends BaseImageDownloader {

	public MondoImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection createConnection(String url) throws IOException {
		HttpURLConnection conn = super.createConnection(url);
		conn.setRequestProperty(Constants.MONDO_USER_AGENT_KEY, Constants.MONDO_USER_AGENT_VALUE);
		return conn;
	}
}
