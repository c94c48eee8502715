/*
 * Captures the default handler when constructed, so it must be created before being installed as
 * the default; made after, it would capture itself and call itself without end.
 */
package wm.mondo.lybrary.widgets;

import android.util.Log;

/**
 * Logs a crash, then hands it on to the handler that was in place before.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("Mondo", "Uncaught exception in " + thread.getName(), ex);
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
