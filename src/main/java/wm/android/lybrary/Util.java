/*
 * A process-wide singleton that WMApp.onCreate sets up once with the application context; getUtil
 * returns null until then. The constructor makes the http subdirectory of the app's cache
 * directory. The instance then answers density questions from the current display metrics and
 * copies streams into files.
 */
package wm.android.lybrary;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screen density and the download cache directory, set up once by WMApp.
 */
public class Util {
	private static Util instance = null;
	private final Context context;
	private final File casheDir;

	private Util(Context context) {
		this.context = context;
		casheDir = new File(context.getCacheDir(), "http");
		// mkdirs also makes any missing parent and does nothing when the directory already exists.
		casheDir.mkdirs();
	}

	public static void init(Context context) {
		// Later calls keep the first context, so only the first caller's context is ever used.
		if (instance == null) {
			instance = new Util(context);
		}
	}

	public static Util getUtil() {
		return instance;
	}

	public File getCasheDir() {
		return casheDir;
	}

	public int getDensityDpi() {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public float DPToPixels(float dp) {
		// Example: 16 dp at density 1.5 gives 24 pixels; the result is not rounded.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public boolean isInternetURL(String path) {
		return path != null && (path.startsWith("http://") || path.startsWith("https://"));
	}

	public void copy(File pathFile, InputStream instream) throws IOException {
		FileOutputStream out = new FileOutputStream(pathFile);
		try {
			byte[] buffer = new byte[4096];
			int read;
			// read returns -1 only at end of stream, and each pass writes just the bytes read, so
			// a final read of 100 bytes writes 100, not 4096.
			while ((read = instream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			// Both streams are closed even when a read or write throws, so the caller gives up
			// instream to this method.
			out.close();
			instream.close();
		}
	}

	/**
	 * Hands a finished download that has no listener to whoever registered for its URL as the
	 * broadcast action; the file's path travels under "path".
	 */
	public static void sendData(Context context, String path, String url) {
		// The URL itself is the action, so a receiver must register an IntentFilter for that exact
		// URL string.
		Intent intent = new Intent(url);
		intent.putExtra("path", path);
		context.sendBroadcast(intent);
	}
}
