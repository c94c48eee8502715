/*
 * Image-loading listener that keeps a progress bar and a target image in step with the loading
 * state. The views are held through weak references, so the listener itself does not keep them
 * reachable. On start, the image shows the loading drawable and the progress bar appears. Failure
 * and completion hide the progress bar; failure also puts the loading drawable back.
 */
package wm.mondo.lybrary;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;

public class MondoImageLoaderListener extends SimpleImageLoadingListener {

	WeakReference<ImageView> imageViewRef;
	WeakReference<ProgressBar> progressBarRef;
	/**
	 * This flag defaults to false, which lets onLoadingStarted show the progress bar.
	 */
	boolean cachedImageExist;

	public MondoImageLoaderListener(ImageView imageView,
			ProgressBar progerssBar) {
		super();
		this.imageViewRef = new WeakReference<ImageView>(imageView);
		this.progressBarRef = new WeakReference<ProgressBar>(progerssBar);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		ProgressBar progerssBar = progressBarRef.get();
		if (progerssBar != null) {
			if (!cachedImageExist) {
				// The progress bar is shown only when cachedImageExist is false.
				progerssBar.setVisibility(View.VISIBLE);
			}
		}
		ImageView imageView=imageViewRef.get();
		imageView.setImageResource(R.drawable.image_loading);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		ProgressBar progerssBar = progressBarRef.get();
		if (progerssBar != null) {
			// INVISIBLE hides the bar but keeps its layout space, so the row does not shift.
			progerssBar.setVisibility(View.INVISIBLE);
		}
		ImageView imageView=imageViewRef.get();
		imageView.setImageResource(R.drawable.image_loading);
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		ProgressBar progerssBar = progressBarRef.get();
		if (progerssBar != null) {
			progerssBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

}
