/*
 * Helpers that release an HttpClient's connections or close a file stream, printing any failure
 * instead of throwing it.
 */
package wm.android.lybrary.network;

import java.io.FileInputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;

public class HttpUtil {
	public static void closeQuietly(HttpClient httpClient) {
		if (httpClient != null) {
			try {
				ClientConnectionManager con = httpClient.getConnectionManager();
				if (con != null) {
					// Shutting down the connection manager frees the client's connections; a null
					// manager is skipped.
					con.shutdown();
				}
			} catch (Throwable e) {
				// probably can't close, check the logs
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(FileInputStream input) {
		if (input != null) {
			if (input != null) {
				try {
					input.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

}
