package wm.android.lybrary.network;

/**
 * Represent interface for listening http operations
 */
public interface HTTPListener extends HTTPProgressListener{

	/**
	 * Called when task is finished succesfuly, and  gives access to downloaded file path
	 * @param path
	 * @param requestID
	 */
	void actionFinished(String path, long requestID);
	/**
	 * Called when download is aborted, and  gives access to error and  id of request
	 * @param exception
	 * @param requestID 
	 */
	void actionAborted(String exception, long requestID);
}
