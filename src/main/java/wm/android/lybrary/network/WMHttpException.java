/*
 * Carries the failed response's status code beside the message, so a handler can tell, say, 404
 * from 500.
 */
package wm.android.lybrary.network;

/**
 * A download that ended with an HTTP status other than 200.
 */
public class WMHttpException extends Exception {
	private final int status;

	public WMHttpException(String message, int status) {
		super(message);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
