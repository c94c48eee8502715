/*
 * Loads bitmaps into ImageView widgets in the background and serves repeat requests from a static
 * cache of soft references. loadImage on the singleton sends each request to one of two worker
 * threads. One fetches web URLs. The other reads files, including web images that IDGenerator
 * already maps to a stored path. Each worker waits on a condition until a task is queued, decodes
 * the bitmap and posts it to a Handler whose callback caches it and shows it only if the view
 * still asks for that path. initialise must run before getInstance returns a non-null loader.
 */
package wm.android.lybrary.network;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import wm.android.lybrary.IDGenerator;
import wm.android.lybrary.IOUtils;
import wm.android.lybrary.R;
import wm.android.lybrary.Util;

public class ImageLoader {

	// Cache of loaded bitmaps by path
	private static HashMap<String, SoftReference<Bitmap>> cash = new HashMap<String, SoftReference<Bitmap>>();

	private static Handler.Callback callback = new Handler.Callback() {
		public boolean handleMessage(Message mes) {
			boolean result = false;
			MSG o = (MSG) mes.obj;
			 // Only the first bitmap for a path is stored. If the key already exists, even with a
			 // cleared reference, the new bitmap is still shown but is not cached.
			 if(!cash.containsKey(o.path)){
				 cash.put(o.path, new SoftReference<Bitmap>(o.bitmap));
			 }
			// If the view was tagged with another path after this task was queued, the bitmap
			// stays cached but is not shown, and the callback returns false.
			if (!isCanceled(o.path, o.image)) {
				if (o.progress != null && !isCanceled(o.path, o.progress)) {
					o.progress.setVisibility(View.GONE);
				}
				if (o.image.getVisibility() != View.VISIBLE) {
					o.image.setVisibility(View.VISIBLE);
				}
				// A time of 300 gives a 300 ms fade-in that holds its end state. A time of 0 or -1
				// shows the bitmap at once.
				if (o.time > 0) {
					Animation anim = AnimationUtils.loadAnimation(o.image.getContext(), android.R.anim.fade_in);
					anim.setDuration(o.time);
					anim.setFillAfter(true);
					o.image.setAnimation(anim);
				}
				o.image.setImageBitmap(o.bitmap);
				result = true;
			}
			return result;

		}
	};

	private static final Handler handlerUI = new Handler(callback);

	private static ImageLoader instance = null;

	private static class MSG {
		ImageView image;
		Bitmap bitmap;
		String path;
		ProgressBar progress;
		protected int time;
	}

	private static class Task {

		/**
		 * Weak references let a discarded view be collected while its task waits. run skips a task
		 * whose image is gone.
		 */
		private final WeakReference<ImageView> refImage;
		private final WeakReference<ProgressBar> refProgres;
		private int time = -1;
		private String path;
		private String taskNameDebug;
		private int maxWidth = -1;

		private Task(ImageView image, ProgressBar progres, String path, String taskNameDebug, int time, int maxWidth) {
			refImage = new WeakReference<ImageView>(image);
			refProgres = new WeakReference<ProgressBar>(progres);
			this.path = path;
			this.time = time;
			this.maxWidth = maxWidth;
			this.taskNameDebug = taskNameDebug;
		}

	}

	private Worker workerLoadLocal = new Worker(false);
	private Worker workerLoadHttp = new Worker(true);

	int count = 0;

	private class Worker implements Runnable {

		private Thread thread;
		// Each worker has its own queue, so a web task never reaches the local worker.
		private ConcurrentLinkedQueue<Task> tasks = new ConcurrentLinkedQueue<Task>();
		final Lock lock = new ReentrantLock();
		final Condition empty = lock.newCondition();
		/**
		 * This flag is read only at the top of the loop. After stop, a waiting worker wakes, may
		 * handle one more queued task, and then exits.
		 */
		public boolean working = true;
		private final boolean httpLoader;

		Worker(boolean httpLoader) {
			this.httpLoader = httpLoader;
		}

		private void start() {
			// name is set in the constructor before initialise calls start, so both worker threads
			// get the same name.
			thread = new Thread(this, name);
			thread.start();
		}

		private void stop() {
			lock.lock();
			working = false;
			empty.signal();
			lock.unlock();
		}

		public void loadImage(final ImageView image, final ProgressBar progres, final int defaultImage,
				final String path, final String nameTaskDebug, final int time, final int maxWidth) {
			SoftReference<Bitmap> soft = cash.get(path);
			Bitmap bitmap = null; 
			
			if (soft != null) {
				bitmap = soft.get();
				// A cleared reference is dropped here, and the code falls through to a fresh load
				// below.
				if (bitmap == null) {
					cash.remove(path);
				} else {
					// Mark the view so a pending load for an older path is treated as canceled
					image.setTag(R.id.download_tag_url, path);
					if (image.getVisibility() != View.VISIBLE) {
						image.setVisibility(View.VISIBLE);
					}
					if (progres != null) {
						progres.setVisibility(View.GONE);
					}
					image.setImageBitmap(bitmap);
				}
			}

			if (bitmap == null) {
				if (defaultImage != 0) {
					image.setImageResource(defaultImage);
				}
				// The tag is set before queueing so the callback's isCanceled matches this path.
				// The progress bar is tagged too, so it is hidden only if it still belongs to this
				// load.
				image.setTag(R.id.download_tag_url, path);
				if (progres != null) {
					progres.setTag(R.id.download_tag_url, path);
					progres.setVisibility(ProgressBar.VISIBLE);
				}
				// The task is added from a short-lived thread, so the caller never takes the
				// worker's lock. signal wakes the worker if it is waiting in await.
				new Thread(new Runnable() {
					public void run() {
						try {
							lock.lock();
							tasks.add(new Task(image, progres, path, nameTaskDebug, time, maxWidth));
							empty.signal();
						} finally {
							lock.unlock();
						}
					}
				}).start();
			}
		}

		@Override
		public void run() {
			while (true) {
				if (!working) {
					break;
				}
				Task task = null;
				try {
					lock.lock();

					// poll can still return null after an interrupt or after stop. The loop then
					// simply goes round again.
					if (tasks.isEmpty()) {

						try {
							empty.await();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					task = tasks.poll();

				} finally {
					lock.unlock();
				}
				if (task != null) {

					ImageView image = task.refImage.get();
					if (image != null) {
						ProgressBar progress = task.refProgres.get();
						final String path = task.path;

						Bitmap bitmap = null;
						if (httpLoader) {
							bitmap = IOUtils.getBitmapFromWeb(path, task.maxWidth);
						} else {
							final String pathLoad;
							// A web URL reaches the local worker only when IDGenerator already
							// knows it, so it is read from the mapped path.
							if ( Util.getUtil().isInternetURL(path)) { 
								pathLoad = IDGenerator.getIDGenerator().getPath(path);
							} else {
								pathLoad = path;
							}
							
							bitmap = IOUtils.getBitmapFromApsolutePath(pathLoad);
						}

						// A null bitmap sends no message, so the default image and the visible
						// progress bar stay as they are.
						if (bitmap != null) {
							Message mss = new Message();
							MSG msg = new MSG();
							msg.time = task.time;
							msg.image = image;
							msg.bitmap = bitmap;
							msg.path = path;
							msg.progress = progress;
							mss.obj = msg;
							handlerUI.sendMessage(mss);
						}
					}
				}

			}
		}

	}

	private String name;

	/**
	 * A view with no tag returns null here, which counts as canceled.
	 */
	private static boolean isCanceled(String path, ImageView image) {

		Object url = image.getTag(R.id.download_tag_url);
		return !path.equals(url);
	}

	private static boolean isCanceled(String path, final ProgressBar progres) {
		Object url = progres.getTag(R.id.download_tag_url);
		return !path.equals(url);
	}

	/**
	 * 
	 * @param image
	 * @param progres
	 * @param defaultImage -
	 *            resource id
	 * @param path
	 * @param time
	 *            - fade-in duration, no animation if not positive
	 * @param maxWidth - Maximum width for picture, used only for WEB
	 */
	public void loadImage(ImageView image, ProgressBar progres, int defaultImage, String path, int time, int maxWidth) {

		// For example, a web URL that IDGenerator does not know goes to the HTTP worker. A known
		// URL, or any file path, goes to the local worker.
		if (Util.getUtil().isInternetURL(path) && (!IDGenerator.getIDGenerator().containsKey(path))) {
			workerLoadHttp.loadImage(image, progres, defaultImage, path, "", time, maxWidth);
		} else {
			workerLoadLocal.loadImage(image, progres, defaultImage, path, "", time, maxWidth);
		}
	}

	private ImageLoader(String name) {
		super();
		this.name = name;
	}

	/**
	 * Call this to initialize the loader
	 * 
	 * @param name - name of the worker threads
	 */
	public static void initialise(String name) {
		// Later calls keep the first instance and ignore their name argument.
		if (instance == null) {
			instance = new ImageLoader(name);
			instance.start();
		}
	}

	private void start() {
		workerLoadLocal.start();
		workerLoadHttp.start();
	}

	/**
	 * instance stays set after this, so initialise will not start new workers.
	 */
	public void stop() {
		workerLoadLocal.stop();
		workerLoadHttp.stop();
	}

	/**
	 * Call this to access instance
	 */
	public static ImageLoader getInstance() {
		return instance;
	}
	
	/**
	 * Views already showing the bitmap keep it. The next loadImage for this path loads it again.
	 */
	public void remove(String path) {
		cash.remove(path);
	}

}
