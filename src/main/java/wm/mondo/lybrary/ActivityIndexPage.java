package wm.mondo.lybrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zenmero.mondoweather.FragmentVremenskaPrognoza;

import wm.mondo.lybrary.datamodel.PageRequest;
import wm.mondo.lybrary.datamodel.PageRequestBackToPage;
import wm.mondo.lybrary.datamodel.PageRequestGallery;
import wm.mondo.lybrary.datamodel.PageRequestVremenskaPrognoza;
import wm.mondo.lybrary.fragments.LeftFragment;
import wm.mondo.lybrary.fragments.MondoGalleryFragment;

/**
 * The main screen: a header in the action bar, the left menu, and the page that the last
 * Constants.REQUEST_PAGE broadcast asked for. Each page goes on the back stack under its PageName.
 */
public class ActivityIndexPage extends SherlockFragmentActivity {

	private View leftMenu;

	private final BroadcastReceiver pageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PageRequest request = intent.getParcelableExtra(Constants.PAGE);
			if (request != null) {
				openPage(request);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_page);

		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.header);
		bar.getCustomView().findViewById(R.id.left_menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLeftMenu(leftMenu.getVisibility() != View.VISIBLE);
			}
		});

		leftMenu = findViewById(R.id.left_menu);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.left_menu_frame, new LeftFragment())
					.commit();
		}

		IntentFilter filter = new IntentFilter(Constants.REQUEST_PAGE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(pageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(pageReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(pageReceiver);
		super.onDestroy();
	}

	private void showLeftMenu(boolean show) {
		leftMenu.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Routes by the request's class, since several requests answer the same PageName.
	 */
	private void openPage(PageRequest request) {
		showLeftMenu(false);
		if (request instanceof PageRequestBackToPage) {
			getSupportFragmentManager().popBackStack(((PageRequestBackToPage) request).backToPage().name(), 0);
			return;
		}
		Fragment page = null;
		if (request instanceof PageRequestVremenskaPrognoza) {
			page = new FragmentVremenskaPrognoza();
		}
		if (request instanceof PageRequestGallery) {
			page = new MondoGalleryFragment();
			Bundle arguments = new Bundle();
			arguments.putParcelable(Constants.PAGE_REQUEST_GALLERY, request);
			page.setArguments(arguments);
		}
		if (page == null) {
			Log.d("Mondo", "No page for " + request.getClass().getSimpleName());
			return;
		}
		showPage(page, request.getPage().name());
	}

	private void showPage(Fragment page, String name) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, page)
				.addToBackStack(name)
				.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		if (leftMenu.getVisibility() == View.VISIBLE) {
			showLeftMenu(false);
		} else {
			super.onBackPressed();
		}
	}
}
