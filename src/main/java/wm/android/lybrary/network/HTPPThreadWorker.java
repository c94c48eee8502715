/*
 * Runs HTTP tasks one at a time on its own background HandlerThread and reports results through a
 * Handler made on the constructing thread. scheduleTask counts the task, queues it and sends one
 * message. The looper's callback polls one task per message, runs fetch for downloads, and posts
 * progress, finish or abort to the task's listener. The pending counter is shared between callers
 * and the worker thread, and drives isNotBisy and compareTo, which HTTPService uses to pick a
 * worker. start must run before scheduleTask, since the download handler exists only after it.
 */
package wm.android.lybrary.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import wm.android.lybrary.IDGenerator;
import wm.android.lybrary.IOUtils;
import wm.android.lybrary.Util;
import wm.android.lybrary.WMApp;

/**
 *         HTTPService contains HTPPThreadWorker objects that perform actual download
 *         and upload tasks
 */
public class HTPPThreadWorker implements Comparable<HTPPThreadWorker> {

	/**
	 * Created in start on the worker looper; it is null before that, so scheduleTask needs start
	 * to have run first.
	 */
	private Handler downloadHandler;
	private HandlerThread thread;
	private Looper looper;
	private String name;
	/**
	 * Bound to the looper of the thread that constructs the worker, so every listener callback is
	 * posted there and never runs on the worker thread.
	 */
	private final Handler handlerUI;
	/**
	 * Counts tasks scheduled but not yet finished. It is raised in scheduleTask and lowered only
	 * after the task has run, so a running task still counts as pending.
	 */
	private final AtomicLong pendingTasks = new AtomicLong(0);

	private ConcurrentLinkedQueue<HTTPRequest> tasks;

	public HTPPThreadWorker(String name, final HTTPRequest.QueueID idWorker) {
		tasks = new ConcurrentLinkedQueue<HTTPRequest>();
		this.name = name;
		handlerUI = new Handler();
	}

	public void start() {
		thread = new HandlerThread(name, android.os.Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		// getLooper waits until the new thread has prepared its looper, so the handler below is
		// not built on a null looper.
		looper = thread.getLooper();
		downloadHandler = new Handler(looper, download);
	}

	public void stop() {
		thread.quit();
	}

	public String getName() {
		return name;
	}

	public void scheduleTask(HTTPRequest task) {
		// Counted before the message is sent, so a worker just chosen by HTTPService already looks
		// busy to the next scheduling call.
		pendingTasks.incrementAndGet();
		tasks.add(task);
		Message message = new Message();
		message.obj = 1;
		// One message per queued task; each handled message makes the callback poll one task.
		downloadHandler.sendMessage(message);
	}

	public boolean isNotBisy() {
		return pendingTasks.get() == 0;
	}

	public long inQueue() {
		return pendingTasks.get();
	}

	private String download(HTTPRequest task) throws ClientProtocolException, IOException, WMHttpException {
		return fetch(task);

	}

	private void upload(HTTPRequest task) {

	}

	// download ACTIONS
	private Handler.Callback download = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Messages are handled one at a time on the worker thread, so tasks run in queue order
			// and never overlap within one worker.
			if (!tasks.isEmpty()) {
				doDownload();
				// Decremented even when the download failed, because doDownload catches every
				// download error itself.
				pendingTasks.decrementAndGet();
			}
			return true;
		}

		private void doDownload() {
			HTTPRequest task = tasks.poll();
			HTTPRequest.TaskRequest request = task.getTaskRequest();
			// A task with no request type is dropped without any listener callback.
			if (request != null) {
				switch (request) {
					case DOWNLOAD:
						try{
							callListenerActionFinished(download(task), task);
						} catch (WMHttpException we) {
							we.printStackTrace();
							// HTTP errors pass the server status; any other failure is passed with
							// status -1.
							callListenerActionAborted(we.getMessage(), task, we.getStatus());
						} catch (Throwable e) {
							e.printStackTrace();
							callListenerActionAborted(e.getMessage(), task, -1);
						}

						break;
					case UPLOAD:
						upload(task);
						break;
				}
			}
		}
	};

	public String fetch(HTTPRequest task) throws ClientProtocolException, IOException, WMHttpException {
		boolean isUseCashe = task.isUseCashe();
		long casheValidTime = task.getCasheValidTime(); // in ms
		HashMap<String, String> headers = task.getHeaders();
		String address = task.getUrl();

		File pathFile = IDGenerator.getIDGenerator().createPathFile(address);

		// Cache hit when the file is still fresh. With lastModified 1000, a valid time of 60000
		// and now 31000, 61000 > 31000, so the stored path is returned without a request. A valid
		// time of 0 never hits for a file written in the past.
		if (isUseCashe && pathFile.exists()) {
			long now = System.currentTimeMillis();
			if (pathFile.lastModified() + casheValidTime > now) {
				publishProgress(100, task);
				return pathFile.getAbsolutePath();
			}
		}

		HttpClient httpclient;
		URI uri = URI.create(address);
		HttpParams httpParameters = new BasicHttpParams();
		// Only the connect timeout is set here, in ms. No read timeout is set.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		HttpGet httpRequest = new HttpGet(uri);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				httpRequest.setHeader(header.getKey(), header.getValue());
			}
		}
		httpclient = new DefaultHttpClient(httpParameters);

		try {
			HttpResponse response = httpclient.execute(httpRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 becomes a WMHttpException, which doDownload reports
			// through callListenerActionAborted with that status.
			if (statusCode != HttpStatus.SC_OK) {
				throw new WMHttpException(response.getStatusLine().getReasonPhrase(), statusCode);
			}

			HttpEntity entity = response.getEntity();

			// BufferedHttpEntity reads a non-repeatable or unknown-length body into memory, so the
			// length used for progress is the real byte count.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream instream = bufHttpEntity.getContent();

			double contentLength = bufHttpEntity.getContentLength();

			save(pathFile, instream, contentLength, task);
		} finally {
			IOUtils.closeGracefully(httpclient);
		}
		// Gives listeners a closing 100 once the file is complete, before the path is returned.
		publishProgress(100, task);

		return pathFile.getAbsolutePath();
	}
	/**
	 * Writes in 4 KB chunks and posts progress after each chunk: 8192 of 16384 bytes gives 50.
	 * A failure deletes the partial file and is thrown on, so fetch ends the task as aborted.
	 */
	public void save(File pathFile, InputStream instream, double contentLength, HTTPRequest task) throws IOException {
		FileOutputStream outStream = null;

		try {
			outStream = new FileOutputStream(pathFile);
			final byte[] buffer = new byte[1024 * 4];
			int read;
			double totalWriten = 0;
			while ((read = instream.read(buffer)) != -1) {
				outStream.write(buffer, 0, read);
				totalWriten += read;

				final double progress = (totalWriten / contentLength) * 100;

				publishProgress((int) progress, task);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			pathFile.delete();
			throw e;
		} finally {
			// Both streams are closed whether or not writing failed. Close errors are only
			// printed, so they don't replace the write result.
			if (instream != null) {
				try {
					instream.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (outStream != null) {
				try {
					outStream.flush();
					outStream.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Does nothing when the weakly held listener has been collected; otherwise the call runs on
	 * handlerUI's thread.
	 */
	private void publishProgress(final int progress, final HTTPRequest task) {
		final HTTPListener listener = task.getHTTPListener();
		if (listener != null) {
			Runnable run = new Runnable() {
				@Override
				public void run() {
					listener.publishProgress(progress,task.getRequestID());
				}
			};
			handlerUI.post(run);
		}
	}

	private void callListenerActionFinished(final String path, final HTTPRequest task) {
		final HTTPListener listener = task.getHTTPListener();
		if (listener == null) {
			Log.d("Mondo", "Listener je nullllll");
			// With no listener, the saved path and the URL are handed to Util.sendData with the
			// application object.
			Util.sendData(WMApp.getApp(), path, task.getUrl());
		} else {
			Runnable run = new Runnable() {
				@Override
				public void run() {
					listener.actionFinished(path, task.getRequestID());
				}
			};
			handlerUI.post(run);
		}
	}

	private void callListenerActionAborted(final String error, final HTTPRequest task, int status) {
		final HTTPListener listener = task.getHTTPListener();
		if (listener == null) {
			Log.d("Mondo", "Listener callListenerActionAborted je nullllll");
		} else {
			Runnable run = new Runnable() {
				@Override
				public void run() {
					listener.actionAborted(error, task.getRequestID());
				}
			};
			handlerUI.post(run);
		}
	}

	@Override
	public int compareTo(HTPPThreadWorker another) {
		long anotherCount = another.pendingTasks.get();
		long myCount = pendingTasks.get();
		return myCount > anotherCount ? 1 : myCount < anotherCount ? -1 : 0;
	}

}
