/*
 * All navigation reaches this activity as broadcasts. pageReceiver turns each one into a fragment
 * swap in the content frame, while the left menu is a view that is only shown or hidden. A page
 * request arrives as a Parcelable PageRequest extra, and openPage picks the fragment by the
 * request's class and passes the request on. The receiver exists only between onCreate and
 * onDestroy, so requests sent outside that span are never seen. Activity results and new intents
 * are forwarded to whichever fragment fills the content frame at that moment.
 */
package wm.mondo.lybrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zenmero.mondoweather.FragmentVremenskaPrognoza;

import wm.mondo.lybrary.datamodel.PageRequest;
import wm.mondo.lybrary.datamodel.PageName;
import wm.mondo.lybrary.datamodel.PageRequestAnkete;
import wm.mondo.lybrary.datamodel.PageRequestBackToPage;
import wm.mondo.lybrary.datamodel.PageRequestGallery;
import wm.mondo.lybrary.datamodel.PageRequestCategory;
import wm.mondo.lybrary.datamodel.PageRequestCommentAddOrReplay;
import wm.mondo.lybrary.datamodel.PageRequestComments;
import wm.mondo.lybrary.datamodel.PageRequestFoto;
import wm.mondo.lybrary.datamodel.PageRequestIndex;
import wm.mondo.lybrary.datamodel.PageRequestInfo;
import wm.mondo.lybrary.datamodel.PageRequestKolumnaStory;
import wm.mondo.lybrary.datamodel.PageRequestKolumne;
import wm.mondo.lybrary.datamodel.PageRequestKolumnistiDetalji;
import wm.mondo.lybrary.datamodel.PageRequestMagazin;
import wm.mondo.lybrary.datamodel.PageRequestMobIT;
import wm.mondo.lybrary.datamodel.PageRequestNaslovna;
import wm.mondo.lybrary.datamodel.PageRequestProfili;
import wm.mondo.lybrary.datamodel.PageRequestProfiliDetalji;
import wm.mondo.lybrary.datamodel.PageRequestSearch;
import wm.mondo.lybrary.datamodel.PageRequestSocialNetworkClub;
import wm.mondo.lybrary.datamodel.PageRequestSport;
import wm.mondo.lybrary.datamodel.PageRequestStory;
import wm.mondo.lybrary.datamodel.PageRequestTelekom;
import wm.mondo.lybrary.datamodel.PageRequestTopListe;
import wm.mondo.lybrary.datamodel.PageRequestVideo;
import wm.mondo.lybrary.datamodel.PageRequestVremenskaPrognoza;
import wm.mondo.lybrary.datamodel.PageRequestZabava;
import wm.mondo.lybrary.fragments.CategoryPageFragment;
import wm.mondo.lybrary.fragments.CategoryPageKolumneFragment;
import wm.mondo.lybrary.fragments.CommentAnswerFragment;
import wm.mondo.lybrary.fragments.CommentsFragment;
import wm.mondo.lybrary.fragments.FragmentKolumnista;
import wm.mondo.lybrary.fragments.FragmentSearch;
import wm.mondo.lybrary.fragments.IndexPageFragment;
import wm.mondo.lybrary.fragments.KolumneStoryFragment;
import wm.mondo.lybrary.fragments.LeftFragment;
import wm.mondo.lybrary.fragments.MondoGalleryFragment;
import wm.mondo.lybrary.fragments.ProfileDetailsFragment;
import wm.mondo.lybrary.fragments.ProfilesFragment;
import wm.mondo.lybrary.fragments.SocialNetworkFragment;
import wm.mondo.lybrary.fragments.StoryPageFragment;
import wm.mondo.lybrary.fragments.WebPageFragment;

/**
 * The main screen: a header in the action bar, the left menu, and the page that the last
 * Constants.REQUEST_PAGE broadcast asked for. Each page goes on the back stack under its PageName.
 * A Constants.PAGE_REQUEST_WEBVIEW broadcast opens its URL in the in-app web page, and
 * Constants.ACTION_REQUEST refreshes the left menu's social-network rows.
 */
public class ActivityIndexPage extends SherlockFragmentActivity {

	/**
	 * Shown and hidden by visibility alone; the fragment inside it is added once and never
	 * replaced.
	 */
	private View leftMenu;

	/**
	 * Three actions share one receiver, so the two special actions are tested first, and anything
	 * else is taken as a page request.
	 */
	private final BroadcastReceiver pageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.PAGE_REQUEST_WEBVIEW.equals(intent.getAction())) {
				// Every page change closes the menu first, as openPage does too.
				showLeftMenu(false);
				showPage(WebPageFragment.create(intent.getStringExtra("wm.mondo.WEBVIEW")), PageName.WEBVIEW.name());
				return;
			}
			if (Constants.ACTION_REQUEST.equals(intent.getAction())) {
				showSocialNetworks();
				return;
			}
			// A request broadcast without the Constants.PAGE extra gives null and is ignored.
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
		// Toggles the menu: a visible menu is hidden, and a GONE or INVISIBLE one is shown.
		bar.getCustomView().findViewById(R.id.left_menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLeftMenu(leftMenu.getVisibility() != View.VISIBLE);
			}
		});

		leftMenu = findViewById(R.id.left_menu);
		// On first start only, because after recreation the fragment manager restores both
		// fragments itself, and adding them again would put duplicates into the frames.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.left_menu_frame, new LeftFragment())
					.add(R.id.content_frame, new IndexPageFragment())
					.commit();
		}

		// Reads the stored login flags now, so the menu rows match them from the first frame.
		showSocialNetworks();

		IntentFilter filter = new IntentFilter(Constants.REQUEST_PAGE);
		filter.addAction(Constants.PAGE_REQUEST_WEBVIEW);
		filter.addAction(Constants.ACTION_REQUEST);
		// The exported flag exists from API 33 on. RECEIVER_NOT_EXPORTED accepts broadcasts only
		// from this app, and older versions use the call without a flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(pageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(pageReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(pageReceiver);
		super.onDestroy();
	}

	private void showLeftMenu(boolean show) {
		leftMenu.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The left menu's row for each network logs in while its flag in "social_network_pref" is
	 * false, else opens its feed; its logout row shows only while logged in.
	 */
	private void showSocialNetworks() {
		SharedPreferences preferences = getSharedPreferences("social_network_pref", MODE_PRIVATE);
		showSocialNetwork(preferences, Constants.FACEBOOK, R.id.left_menu_facebook, R.id.left_menu_facebook_logout);
		showSocialNetwork(preferences, Constants.TWITTER, R.id.left_menu_twitter, R.id.left_menu_twitter_logout);
		showSocialNetwork(preferences, Constants.INSTAGRAM, R.id.left_menu_instagram, R.id.left_menu_instagram_logout);
	}

	private void showSocialNetwork(SharedPreferences preferences, final String network, int rowId, int logoutId) {
		// The key is built from the network string: a network "abc" reads is_abc_logedIn. A
		// missing key counts as logged out.
		final boolean loggedIn = preferences.getBoolean("is_" + network + "_logedIn", false);
		TextView row = (TextView) findViewById(rowId);
		// Capitalises only the first letter, so "abc" becomes "Abc". network must not be empty, or
		// charAt(0) throws.
		String name = Character.toUpperCase(network.charAt(0)) + network.substring(1);
		// The logged-out text is the R.string.social_login format with the name as its argument.
		row.setText(loggedIn ? name : getString(R.string.social_login, name));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// loggedIn is fixed when the listener is made, so a tap acts on the state read at
				// the last refresh until showSocialNetworks runs again, for example on an
				// ACTION_REQUEST broadcast. The string built here is what
				// SocialNetworkFragment.create receives through openPage.
				PageManager.getPageManager().requestPage(new PageRequestSocialNetworkClub(loggedIn ? network : "login_" + network));
			}
		});
		TextView logout = (TextView) findViewById(logoutId);
		logout.setText(getString(R.string.social_logout, name));
		// Hidden while logged out, so only a logged-in network offers its logout row.
		logout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "logout_" prefix tells the club page to log the network out; it is sent
				// whatever the flag was when the row was built.
				PageManager.getPageManager().requestPage(new PageRequestSocialNetworkClub("logout_" + network));
			}
		});
	}

	/**
	 * Routes by the request's class, since several requests answer the same PageName.
	 */
	private void openPage(PageRequest request) {
		// Closes the menu for every request, including going back and requests that find no page.
		showLeftMenu(false);
		if (request instanceof PageRequestBackToPage) {
			// Pops down to the newest back-stack entry named after that PageName and keeps it on
			// screen, because flag 0 is not POP_BACK_STACK_INCLUSIVE. A name that is not on the
			// stack pops nothing.
			getSupportFragmentManager().popBackStack(((PageRequestBackToPage) request).backToPage().name(), 0);
			return;
		}
		Fragment page = null;
		if (request instanceof PageRequestVremenskaPrognoza) {
			page = new FragmentVremenskaPrognoza();
		} else if (request instanceof PageRequestSocialNetworkClub) {
			page = SocialNetworkFragment.create(((PageRequestSocialNetworkClub) request).getSocialNetwork());
		} else if (request instanceof PageRequestIndex) {
			page = new IndexPageFragment();
		} else if (request instanceof PageRequestInfo || request instanceof PageRequestSport
				|| request instanceof PageRequestZabava || request instanceof PageRequestMagazin
				|| request instanceof PageRequestMobIT || request instanceof PageRequestTopListe
				|| request instanceof PageRequestFoto || request instanceof PageRequestVideo
				|| request instanceof PageRequestTelekom || request instanceof PageRequestAnkete
				|| request instanceof PageRequestNaslovna) {
			// The cast requires every class in this branch to be a PageRequestCategory, or a
			// ClassCastException follows.
			page = new CategoryPageFragment(((PageRequestCategory) request).getMenuItem());
		} else if (request instanceof PageRequestProfili) {
			page = new ProfilesFragment(((PageRequestProfili) request).getMenuItem());
		} else if (request instanceof PageRequestKolumne) {
			page = new CategoryPageKolumneFragment(((PageRequestKolumne) request).getMenuItem());
		} else if (request instanceof PageRequestSearch) {
			// Each of these pages reads the request back from its arguments under the key given
			// here. The search page and the three detail pages share "detalji".
			page = withArgument(new FragmentSearch(), "detalji", request);
		} else if (request instanceof PageRequestProfiliDetalji) {
			page = withArgument(new ProfileDetailsFragment(), "detalji", request);
		} else if (request instanceof PageRequestKolumnistiDetalji) {
			page = withArgument(new FragmentKolumnista(), "detalji", request);
		} else if (request instanceof PageRequestKolumnaStory) {
			page = withArgument(new KolumneStoryFragment(), "detalji", request);
		} else if (request instanceof PageRequestStory) {
			// Story, gallery, comments and comment-answer pages each use their own Constants key
			// for the request.
			page = withArgument(new StoryPageFragment(), Constants.PAGE_REQUEST_STORY, request);
		} else if (request instanceof PageRequestGallery) {
			page = withArgument(new MondoGalleryFragment(), Constants.PAGE_REQUEST_GALLERY, request);
		} else if (request instanceof PageRequestComments) {
			page = withArgument(new CommentsFragment(), Constants.PAGE_REQUEST_COMMENTS, request);
		} else if (request instanceof PageRequestCommentAddOrReplay) {
			page = withArgument(new CommentAnswerFragment(), Constants.REQUEST_COMMENT_ADD_OR_REPLAY, request);
		}
		// A request class outside this chain is only logged, and the current page stays.
		if (page == null) {
			Log.d("Mondo", "No page for " + request.getClass().getSimpleName());
			return;
		}
		// The back-stack entry is named by the request's PageName, which is the name a later
		// PageRequestBackToPage pops to.
		showPage(page, request.getPage().name());
	}

	/** The page with the request as the argument under which it reads what to show. */
	private static Fragment withArgument(Fragment page, String key, PageRequest request) {
		Bundle arguments = new Bundle();
		arguments.putParcelable(key, request);
		page.setArguments(arguments);
		return page;
	}

	private void showPage(Fragment page, String name) {
		// replace removes whatever fragment fills content_frame, and addToBackStack lets Back undo
		// it. commitAllowingStateLoss lets a broadcast that arrives after onSaveInstanceState
		// still switch pages instead of throwing, but that switch may be lost if the activity is
		// then recreated.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, page)
				.addToBackStack(name)
				.commitAllowingStateLoss();
	}

	/**
	 * A result for this activity itself, such as the Facebook login's, goes to the page shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the fragment now in content_frame gets the result; a page that started the request
		// and has since been replaced receives nothing.
		Fragment page = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (page != null) {
			page.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The Twitter login's callback (app://twitter...) comes back to this single-task activity as a
	 * new intent, for the social page that started the login.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a SocialNetworkFragment on screen receives the callback, and any other page drops
		// it. super.onNewIntent does not replace getIntent(), so the callback data lives only in
		// the forwarded intent.
		Fragment page = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (page instanceof SocialNetworkFragment) {
			((SocialNetworkFragment) page).onNewIntent(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu before it pops pages; with an empty back stack, super finishes
		// the activity.
		if (leftMenu.getVisibility() == View.VISIBLE) {
			showLeftMenu(false);
		} else {
			super.onBackPressed();
		}
	}
}
