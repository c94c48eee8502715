/*
 * Hosts one Controller for the page and forwards the fragment's lifecycle, saved state, activity
 * results and new intents to it. create stores the network string in the arguments. The first
 * onCreateView builds the view and the Controller and starts the requested action; later calls
 * reuse both. Controller exists only after that first onCreateView, which the fragment lifecycle
 * runs before onStart.
 */
package wm.mondo.lybrary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.R;
import wm.socialnetworkclub.main.Controller;

/**
 * The social-network page: its Controller shows a network's feed, or logs in or out of it, as the
 * request's string says (Constants.FACEBOOK, LOGIN_FACEBOOK, LOGOUT_FACEBOOK, ...).
 */
public class SocialNetworkFragment extends SherlockFragment {

	private Controller controller;
	private View view;

	/**
	 * The string goes in the arguments rather than a field, so it survives the system recreating
	 * the fragment.
	 */
	public static SocialNetworkFragment create(String socialNetwork) {
		SocialNetworkFragment page = new SocialNetworkFragment();
		Bundle args = new Bundle();
		args.putString(Constants.PAGE, socialNetwork);
		page.setArguments(args);
		return page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Back from a page opened over this one finds it as it was, rather than logging in or out
		// again.
		if (view == null) {
			view = inflater.inflate(R.layout.social_network_page, null);
			controller = new Controller(getActivity(), view, savedInstanceState);
			// The Facebook session must be active before initialize, whose login and logout use it.
			controller.ifFaceBookSession();
			controller.initialize(getArguments().getString(Constants.PAGE));
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// A reused view may still be attached to the container it had before. A View takes only
		// one parent, so it is detached above before being returned.
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		controller.onActivityStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		controller.onActivityResume();
	}

	@Override
	public void onStop() {
		controller.onActivityStop();
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (controller != null) {
			controller.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		controller.onActivityResult(requestCode, resultCode, data);
	}

	/** A new intent of the activity, such as the Twitter login's callback. */
	public void onNewIntent(Intent intent) {
		controller.onNewIntent(intent);
	}
}
