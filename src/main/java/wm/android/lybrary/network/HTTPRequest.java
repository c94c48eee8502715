package wm.android.lybrary.network;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 *         A single http requests that queues in HTTPService for using HTTPManager 
 */
public class HTTPRequest {

	private String url;
	private TaskRequest task;
	private HashMap<String, String> headers;
	/**
	 * Held weakly, so the listener can be collected while the request waits in a queue. Callers
	 * must keep their own strong reference; otherwise progress and results are dropped, and a
	 * finished download goes to Util.sendData.
	 */
	private WeakReference<HTTPListener> listener = null;
	private boolean useCashe = false;
	/**
	 * Milliseconds added to the cached file's modification time; only read when useCashe is true.
	 */
	private long casheValidTime = 0;
	private final QueueID queueID;
	private long requestID = 0;

	/**
	 * DownloadTask that you have to submit for execute
	 * 
	 * @param headers
	 *            - additional headers for http request
	 * @param url
	 *            - http string formated to download
	 * @param listener
	 *            - to listen progress and succes or failure
	 * @param task
	 */
	public HTTPRequest(long requestID, String url, HTTPListener listener, HashMap<String, String> headers, TaskRequest task) {
		this.requestID = requestID;
		this.url = url;
		this.task = task;
		this.headers = headers;
		this.listener = new WeakReference<HTTPListener>(listener);
		// Without an explicit queue, HTTPService places the request on any worker.
		this.queueID = QueueID.ANY_AVAILABLE;
	}
	
	
	public HTTPRequest(long requestID, String url, HTTPListener listener, HashMap<String, String> headers, TaskRequest task, QueueID queueID) {
		this.requestID = requestID;
		this.url = url;
		this.task = task;
		this.headers = headers;
		this.listener = new WeakReference<HTTPListener>(listener);
		this.queueID = queueID;
	}
	

	/**
	 * DownloadTask that you have to submit for execute
	 * 
	 * @param url
	 *            - http string formated to download
	 * @param listener
	 *            - to listen progress and succes or failure
	 * @param task
	 */
	public HTTPRequest(long requestID, String url, HTTPListener listener, TaskRequest task) {
		this.requestID = requestID;
		this.url = url;
		this.task = task;
		// headers stays null here; fetch then sends no extra headers.
		this.listener = new WeakReference<HTTPListener>(listener);
		this.queueID = QueueID.ANY_AVAILABLE;
	}
	
	
	public HTTPRequest(long requestID, String url, HTTPListener listener, TaskRequest task, QueueID queueID) {
		this.requestID = requestID;
		this.url = url;
		this.task = task;
		this.listener = new WeakReference<HTTPListener>(listener);
		this.queueID = queueID;
	}

	/**
	 * A new value replaces an earlier one under the same key. A map passed to a constructor is
	 * changed in place.
	 */
	public void addHeader(String key, String value) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		headers.put(key, value);
	}
	
	public HTTPListener getHTTPListener() {
		return listener.get();
	}

	public String getUrl() {
		return url;
	}
	
	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public TaskRequest getTaskRequest() {
		return task;
	}
	
	public long getRequestID() {
		return requestID;
	}

	/**
	 * Takes an int, widened into the long field.
	 */
	public void setRequestID(int requestID) {
		this.requestID = requestID;
	}

	public boolean isUseCashe() {
		return useCashe;
	}

	public void setUseCashe(boolean useCashe) {
		this.useCashe = useCashe;
	}

	public long getCasheValidTime() {
		return casheValidTime;
	}

	public void setCasheValidTime(long casheValidTime) {
		this.casheValidTime = casheValidTime;
	}
	
	public QueueID getQueueID() {
		return queueID;
	}
	
	/**
	 * DOWNLOAD/UPLOAD
	 */
	public static enum TaskRequest {
		DOWNLOAD, UPLOAD;
	}
	/**
	 * Defines queue id  
	 */
	public enum QueueID {
		/**
		 * ANY_AVAILABLE has no worker of its own; HTTPService creates one worker for each of the
		 * other five.
		 */
		ANY_AVAILABLE, FIRST, SECOND, THIRD, FOURTH, FIFTH;
	}

}
