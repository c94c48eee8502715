package wm.android.lybrary.network;

/**
 * Represent interface for listening progress of HTTPService
 */
public interface HTTPProgressListener {
	/** 
	 * Called for any change of progress for the HTTPRequest task, progress is in  %,   
	 * @param progress - current progress in %
	 * @param requestID 
	 */
	void publishProgress(int progress, long requestID);
}
