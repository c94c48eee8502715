/*
 * A bound Android service that owns five worker threads, one per fixed queue id, created in
 * onCreate and stopped in onDestroy. Callers reach it through the binder and scheduleTask. That
 * method routes a request to its named queue or, for ANY_AVAILABLE, to an idle or least loaded
 * worker.
 */
package wm.android.lybrary.network;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import wm.android.lybrary.network.HTTPRequest.QueueID;

/**
 *         HTTPService controls HTPPThreadWorker threads and delegate task, upload and
 *         donload to them.
 */
public class HTTPService extends Service {

	private final HTTPServiceBinder mBinder = new HTTPServiceBinder();
	/**
	 * Keyed by queue id. ANY_AVAILABLE has no entry, so scheduleTask resolves it instead of
	 * looking it up.
	 */
	private final HashMap<QueueID, HTPPThreadWorker> workers = new HashMap<QueueID, HTPPThreadWorker>();

	public class HTTPServiceBinder extends Binder {
		HTTPService getService() {
			return HTTPService.this;
		}
	}

	public HTTPService() {
		super();
	}

	@Override
	public void onCreate() {
		addWorker(QueueID.FIRST);
		addWorker(QueueID.SECOND);
		addWorker(QueueID.THIRD);
		addWorker(QueueID.FOURTH);
		addWorker(QueueID.FIFTH);
	}
	
	private void addWorker(QueueID queueID) {
		HTPPThreadWorker mHTPPWorker = new HTPPThreadWorker("WM Download Manager ID:" + queueID, queueID);
		mHTPPWorker.start();
		workers.put(queueID, mHTPPWorker);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		for(HTPPThreadWorker mHTPPWorker : workers.values()) {
			mHTPPWorker.stop();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public synchronized void scheduleTask(HTTPRequest task) {
		// Takes the first idle worker in map iteration order. Only when no worker is idle does the
		// sort run: pending counts 3, 1, 2 pick the worker with 1.
		if(QueueID.ANY_AVAILABLE.equals(task.getQueueID())) {
			Vector<HTPPThreadWorker> workersSort = new Vector<HTPPThreadWorker>();
			for(HTPPThreadWorker mHTPPWorker: workers.values()) {
				workersSort.add(mHTPPWorker);
				if(mHTPPWorker.isNotBisy()) {
					mHTPPWorker.scheduleTask(task);
					return;
				}
			} 
			Collections.sort(workersSort);
			workersSort.get(0).scheduleTask(task);
		} else {
			HTPPThreadWorker mHTPPWorker = workers.get(task.getQueueID());
			mHTPPWorker.scheduleTask(task);
		}
		
		
	}

}
