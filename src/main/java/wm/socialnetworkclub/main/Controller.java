/*
 * Runs a social-network screen for Facebook, Twitter and Instagram. A host activity builds one
 * Controller, calls initialize with a mode string, and forwards its lifecycle callbacks to it:
 * start, stop, resume, new intent, activity result and saved state. The mode decides whether to
 * show a feed, start a sign-in, or clear stored credentials. Login flags and tokens are kept in
 * the private preference file social_network_pref, and the feed loaders check them before building
 * or reattaching list adapters. Facebook likes, comments and shares go through the SDK session,
 * while Twitter and Instagram work is handed to helper tasks that all receive the same OAuth
 * consumer.
 */
package wm.socialnetworkclub.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.testandroidapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.json.JSONException;
import org.json.JSONObject;

import wm.android.lybrary.network.HTTPRequest;
import wm.socialnetworkclub.facebook.FacebookAdapter;
import wm.socialnetworkclub.instagram.InstagramAdapter;
import wm.socialnetworkclub.instagram.InstagramApp;
import wm.socialnetworkclub.instagram.InstagramData;
import wm.socialnetworkclub.instagram.LoadInstagramTimeLine;
import wm.socialnetworkclub.instagram.StartInstagramAuthentication;
import wm.socialnetworkclub.model.FacebookData;
import wm.socialnetworkclub.model.TwitterData;
import wm.socialnetworkclub.twitter.LoadTwitterTimeline;
import wm.socialnetworkclub.twitter.StartTwitterAuthorisation;
import wm.socialnetworkclub.twitter.TwitterAdapter;
import wm.socialnetworkclub.twitter.TwitterAuthorisation;

/**
 * Holds the views looked up from the host layout, the Facebook session and the cached list
 * adapters. Each adapter is built once and reused whenever its feed is shown again. Only the
 * Facebook adapters are ever set back to null, by the Facebook logout mode and by one login path.
 */
public class Controller {
	private Activity context;
	private View viewSocialNetwork;
	/**
	 * Cached Facebook session, taken from the active session in initialize and replaced by
	 * ifFaceBookSession and onClickFacebookLogin; the comment, like and share entry points check
	 * it and do nothing at all when it is null.
	 */
	private Session session;
	private Bundle savedInstanceState;
	TextView textViewChooseAccount;
	private Dialog dialogFBComment, dialogFBSharePost;
	RelativeLayout relativeLayoutAddAccount, relativeLayoutRemove, menuTextChoose, twitterLogin, menuTextSettings,
			facebookLogin;
	RelativeLayout  relativeLayoutSettings, relativeLayoutRemoveAccount;
	EditText editTextWriteComment, editTextWritePostComment;
	Button buttonRemoveAccount, buttonPostComment, buttonSharePost;
	/**
	 * Read permissions used whenever the Facebook session is opened; each call to initialize
	 * appends read_stream to this list.
	 */
	private List<String> permissions = new ArrayList<String>();
	private Session.StatusCallback statusCallback;
	private View popupView;
	public PopupWindow popupWindowAddFBComment;
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions", "publish_stream", "read_stream");
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private boolean pendingPublishReauthorization = false;
	/**
	 * Post that the comment dialog is currently for; getDialogFBComment sets it and
	 * postCommentOnClickListener reads it when the post button is pressed.
	 */
	private String postId;
	private LayoutInflater layoutInflater;
	private Button buttonSocialNetwork;
	private Button buttonGetFeed;
	private Button buttonGetMyWall;
	private ListView listViewSocialNetwork;
	private ProgressBar socialNetworkProgressBar;
	private FacebookAdapter facebookAdapterFeed;
	private FacebookAdapter facebookAdapterMyWall;
	private FacebookData fbData;

	View popupViewLogin;
	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private OAuthProvider httpOauthprovider;
	/**
	 * List handed to the Twitter adapter; getTwitterFeed makes a new one on each call, but only
	 * the list from the first call reaches the adapter.
	 */
	private List<TwitterData> td;
	private TwitterAdapter twitterAdapter;
	
	private InstagramAdapter instagramAdapter;
	private SharedPreferences socialNetworkSharedPreferences;
	private List<InstagramData.Data> instagramItems;
	private InstagramApp mApp;
	/**
	 * Only stores its arguments. Most other methods use fields that only initialize sets, so
	 * initialize has to run first.
	 */
	public Controller(Activity context, View viewSocialNetwork, Bundle savedInstanceState) {
		this.context = context;
		this.viewSocialNetwork = viewSocialNetwork;
		this.savedInstanceState = savedInstanceState;
	}

	/**
	 * Sets up shared state and views, then acts on the mode string, which is matched
	 * case-insensitively. FACEBOOK, TWITTER and instagram show feeds, the login_ modes start
	 * sign-in, and the logout_ modes clear stored credentials and send the ACTION_REQUEST
	 * broadcast. Any other value does only the setup.
	 */
	public void initialize(String socialNetwork) {

		permissions.add("read_stream");
		statusCallback = new FacebookSessionStatusCallback();
		socialNetworkSharedPreferences = context.getSharedPreferences("social_network_pref",
				Context.MODE_PRIVATE);

		// May be null when no Facebook session is active yet; ifFaceBookSession creates and
		// activates one in that case.
		session = Session.getActiveSession();

		layoutInflater = (LayoutInflater) context.getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// The popup's content is its own inflation of the comment layout, so its widgets are
		// separate from the ones inside dialogFBComment below.
		popupView = layoutInflater.inflate(R.layout.facebook_comment_dialog, null);
		buttonSocialNetwork = (Button) viewSocialNetwork.findViewById(R.id.button_social_network);

		buttonGetFeed = (Button) viewSocialNetwork.findViewById(R.id.button_get_feed);
		popupWindowAddFBComment = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindowAddFBComment.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.button_social_network_background_clicked));
		 popupWindowAddFBComment.setOutsideTouchable(true);
		 // Because outside touches are enabled, a tap outside the popup arrives here as
		 // ACTION_OUTSIDE. That tap dismisses the popup and is consumed, and every other touch is
		 // passed on to the popup.
		 popupWindowAddFBComment.setTouchInterceptor(new OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
		            	popupWindowAddFBComment.dismiss();
		                return true;
		            }
		            return false;
		        }
		    });

		// Only the Facebook and Twitter rows of the login layout are kept, so updateFacebookView
		// and the Twitter login code can set click listeners on them.
		popupViewLogin = layoutInflater.inflate(R.layout.social_network_login_layout, null);
		facebookLogin = (RelativeLayout) popupViewLogin.findViewById(R.id.RelativeLayoutFacebook);
		twitterLogin = (RelativeLayout) popupViewLogin.findViewById(R.id.RelativeLayoutTwitter);
		listViewSocialNetwork = (ListView) viewSocialNetwork
				.findViewById(R.id.SocialNetworkFragmentListView);
		socialNetworkProgressBar = (ProgressBar) viewSocialNetwork.findViewById(R.id.progressBar1);
		// Starts hidden; the same bar is passed to the Facebook adapters, the Twitter loaders and
		// TwitterAuthorisation.
		socialNetworkProgressBar.setVisibility(View.GONE);

		// The feed button starts out with the Facebook listener; the TWITTER mode and onNewIntent
		// replace it with getTwitterFeedOnClickListener.
		buttonGetFeed.setOnClickListener(getFacebookFeedOnClickListener);
		buttonGetMyWall = (Button) viewSocialNetwork.findViewById(R.id.button_my_wall);
		buttonGetMyWall.setOnClickListener(getFacebookMyWallOnClickListener);
		// Comment dialog. Its post button sends the typed text to the postId that
		// getDialogFBComment stored just before showing it.
		dialogFBComment = new Dialog(context);
		dialogFBComment.setContentView(R.layout.facebook_comment_dialog);
		dialogFBComment.setTitle("Ostavi komentar:");
		editTextWriteComment = (EditText) dialogFBComment.findViewById(R.id.write_comment);
		buttonPostComment = (Button) dialogFBComment.findViewById(R.id.buttonPostComment);
		buttonPostComment.setOnClickListener(postCommentOnClickListener);

		// This one consumer object is passed to every Twitter and Instagram helper created in this
		// class.
		httpOauthConsumer = new CommonsHttpOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY",
				"YOUR_TWITTER_CONSUMER_SECRET");
		// All three endpoints share SNCUtil.TWITTER_API as their base, with /oauth/request_token,
		// /oauth/access_token and /oauth/authorize appended.
		httpOauthprovider = new DefaultOAuthProvider(SNCUtil.TWITTER_API + "/oauth/request_token",
				SNCUtil.TWITTER_API + "/oauth/access_token", SNCUtil.TWITTER_API + "/oauth/authorize");
		// Marks the feed button as selected and the wall button as not, then loads the feed. If
		// the stored Facebook flag is false, getFacebookFeed shows a not-logged-in toast instead
		// of loading.
		if ("FACEBOOK".equalsIgnoreCase(socialNetwork)) {
			buttonGetFeed.setBackgroundResource(R.drawable.button_facebook_feed_background_clicked);
			buttonGetFeed.setTextColor(context.getResources().getColor(R.color.black));
			buttonGetMyWall.setTextColor(context.getResources().getColor(R.color.white));
			buttonGetMyWall.setBackgroundResource(R.drawable.button_facebook_feed_background);
			this.getFacebookFeed();
			buttonSocialNetwork.setText("FACEBOOK");
		} 
		else if ("TWITTER".equalsIgnoreCase(socialNetwork)) {
			// The feed loads before the click listener is swapped; the new listener only affects
			// later taps.
			this.getTwitterFeed();
			buttonGetFeed.setOnClickListener(getTwitterFeedOnClickListener);
			buttonGetMyWall.setVisibility(View.GONE);
			buttonGetFeed.setBackgroundResource(R.drawable.button_twitter_feed_background_clicked);
			buttonGetFeed.setTextColor(context.getResources().getColor(R.color.black));
			buttonSocialNetwork.setText("TWITTER");
		} else if ("login_facebook".equalsIgnoreCase(socialNetwork)) {
			// The login result comes back through onActivityResult, which stores the token and
			// loads the feed.
			this.onClickFacebookLogin();
			buttonSocialNetwork.setText("FACEBOOK");
		} else if ("login_twitter".equalsIgnoreCase(socialNetwork)) {
			new StartTwitterAuthorisation(context, httpOauthConsumer, httpOauthprovider).execute();
			buttonSocialNetwork.setText("TWITTER");
		} else if ("logout_facebook".equalsIgnoreCase(socialNetwork)) {
			// This local variable shadows the field. An open session is closed and its token
			// cleared, then the stored token and flag are removed, so isFacebookLoggedInAlready
			// returns false from then on.
			Session session = Session.getActiveSession();
			if (session.isOpened()) {
				onClickFacebookLogout();
			}
			SharedPreferences.Editor editor = context.getSharedPreferences("social_network_pref",
					Context.MODE_PRIVATE).edit();
			editor.remove("facebook_access_token");
			editor.remove("is_facebook_logedIn");
			editor.commit();

			// Dropping the cached feed adapter and setting a null adapter empties the list. The
			// next getFacebookFeed then builds a new adapter from the token stored at that time.
			this.facebookAdapterFeed = null;
			listViewSocialNetwork.setAdapter(facebookAdapterFeed);
			buttonSocialNetwork.setText("FACEBOOK");
			Toast.makeText(context.getApplicationContext(), "Facebook nalog je uklonjen",
					Toast.LENGTH_SHORT).show();
			// The same broadcast follows each logout mode and a successful Facebook login in
			// onActivityResult.
			Intent i = new Intent("wm.mondo.ACTION_REQUEST");
			context.sendBroadcast(i);
		} else if ("logout_twitter".equalsIgnoreCase(socialNetwork)) {
			// Removes the stored Twitter key, secret and flag and empties the list; see
			// logoutFromTwitter.
			this.logoutFromTwitter();
			buttonSocialNetwork.setText("TWITTER");
			Intent i = new Intent("wm.mondo.ACTION_REQUEST");
			context.sendBroadcast(i);
		}
		else if("login_instagram".equalsIgnoreCase(socialNetwork)){
			new StartInstagramAuthentication(context, instagramAdapter, httpOauthConsumer);
			buttonSocialNetwork.setText("INSTAGRAM");
			// Instagram shows a single list, so both feed-switch buttons are hidden.
			buttonGetFeed.setVisibility(View.GONE);
			buttonGetMyWall.setVisibility(View.GONE);
			getInstagramFeed();
		}
		else if("instagram".equalsIgnoreCase(socialNetwork)){
			getInstagramFeed();
			buttonSocialNetwork.setText("INSTAGRAM");
			buttonGetFeed.setVisibility(View.GONE);
			buttonGetMyWall.setVisibility(View.GONE);
			
		}
		else if ("logout_instagram".equalsIgnoreCase(socialNetwork)) {
			// An InstagramApp is built here only to call resetAccessToken. The stored Instagram
			// token and login flag are then removed as well.
			mApp = new InstagramApp(context, "YOUR_INSTAGRAM_CLIENT_ID", "YOUR_INSTAGRAM_CLIENT_SECRET",
					"instagram://connect", instagramAdapter, httpOauthConsumer);
			mApp.resetAccessToken();
			SharedPreferences.Editor editor = context.getApplicationContext()
					.getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).edit();
			editor.remove("instagram_access_token");
			editor.remove("is_instagram_logedIn");
			editor.commit();
			Intent i = new Intent("wm.mondo.ACTION_REQUEST");
			context.sendBroadcast(i);
		}
	}

	public Session getSession() {
		return session;
	}

	/**
	 * The status callback only rewires the Facebook login row; see FacebookSessionStatusCallback.
	 */
	public Session.StatusCallback getStatusCallback() {
		return statusCallback;
	}

	/**
	 * Checks isShowing first, so calling it while the popup is already hidden does nothing;
	 * onActivityStop calls it.
	 */
	public void dismissPopupWindow() {
		if(popupWindowAddFBComment.isShowing()){
			popupWindowAddFBComment.dismiss();
		}
		
	}

	public boolean isPopupWindowShowing() {
		return popupWindowAddFBComment.isShowing();
	}

	/**
	 * Shows the comment dialog and stores postId only when the cached session is open. A closed
	 * session gets a notice and a login attempt instead, and a null session does nothing.
	 */
	public void getDialogFBComment(String postId, RelativeLayout relativeLayoutComment) {
		if (session != null) {
			if (session.isOpened()) {
				dialogFBComment.show();
				this.postId = postId;
			} else {
				Toast.makeText(context, "Morate se reautorizovati kako biste mogli da pošaljete komentar", Toast.LENGTH_LONG)
						.show();
				this.onClickFacebookLogin();
			}
		}
	}

	/**
	 * Returns false at the first element of subset that is missing from superset; an empty subset
	 * gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Posts an og.likes action for url, using the active session rather than the cached field.
	 * With a null session nothing happens; with a session that is not open, the user gets a notice
	 * and a login attempt.
	 */
	public void likeUrl(String url) {
		Session session = Session.getActiveSession();
		if (session != null) {

			if (session.isOpened()) {
				Bundle postParams = new Bundle();
				postParams.putString("object", url);

				Request.Callback callback = new Request.Callback() {
					public void onCompleted(Response response) {
						// Success is reported only when there is no error and the response holds a
						// JSON graph object; an empty graph object shows nothing at all.
						if (response.getError() == null) {
							if (response.getGraphObject() == null
									|| response.getGraphObject().getInnerJSONObject() == null) {
					
							} else {
								JSONObject graphResponse = response.getGraphObject()
										.getInnerJSONObject();
								try {
									graphResponse.getString("id");
								} catch (JSONException e) {
						
									e.printStackTrace();
								}
								FacebookRequestError error = response.getError();
								if (error != null) {
									Toast.makeText(context, error.getErrorMessage(),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, "Lajkovali ste post!", Toast.LENGTH_LONG)
											.show();
									Log.d("", "like response = " + response.toString());
								}
							}
						} else {
							// Error code 3501 gets its own toast, and every other error code gets
							// the generic failure toast.
							if (response.getError().getErrorCode() != 3501) {
								Toast.makeText(context, "Operacija neuspešna", Toast.LENGTH_LONG).show();

							} else {
								Toast.makeText(context, "Post je već lajkovan!", Toast.LENGTH_LONG)
										.show();
							}

						}
					}
				};

				// The request runs on a RequestAsyncTask, and its callback is invoked with the
				// Response once the request completes.
				Request request = new Request(session, "me/og.likes", postParams, HttpMethod.POST,
						callback);

				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();

			} else {
				Toast.makeText(context, "Niste ulogovani", Toast.LENGTH_LONG).show();
				onClickFacebookLogin();
			}

		}
	}

	/**
	 * Opens a feed dialog preloaded with the post's name, description and link, each added only
	 * when it is non-null. For example, a post with a link but no name or description passes only
	 * the link. The result toast tells apart a post that was published, a cancel and any other
	 * error.
	 */
	public void publishShareDialog(FacebookData fbData) {
		if (session != null) {

			if (session.isOpened()) {
				Bundle params = new Bundle();
				if (fbData.getName() != null) {
					params.putString("name", fbData.getName());
				}
				if (fbData.getDescription() != null) {
					params.putString("description", fbData.getDescription());
				}
				if (fbData.getLink() != null) {
					params.putString("link", fbData.getLink());
				}
				Log.d("", "Type = " + fbData.getType());
				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(context,
						Session.getActiveSession(), params)).setOnCompleteListener(new OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error == null) {
							// The story was posted if a post id came back
							final String postId = values.getString("post_id");
							if (postId != null) {
								Toast.makeText(context, "Podelili ste post", Toast.LENGTH_SHORT)
										.show();
							} else {
								// User clicked the Cancel button
								Toast.makeText(context.getApplicationContext(),
										"Objava obustavljena", Toast.LENGTH_SHORT).show();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Toast.makeText(context.getApplicationContext(), "Objava obustavljena",
									Toast.LENGTH_SHORT).show();
						} else {
							// Generic, ex: network error
							Toast.makeText(context.getApplicationContext(), "Error posting story",
									Toast.LENGTH_SHORT).show();
						}

					}

				}).build();
				feedDialog.show();

			} else {
				Toast.makeText(context, "Niste ulogovani", Toast.LENGTH_LONG).show();
				onClickFacebookLogin();
			}

		}

	}

	/**
	 * Posts message to postId/comments through the active session. The callback reports success
	 * only when there is no error and a graph object comes back, and both error branches show the
	 * same failure toast. It is reached from the comment dialog, which getDialogFBComment opens
	 * only for an open session.
	 */
	public void publishComment(String postId, String message) {
		Bundle params = new Bundle();
		params.putString("message", message);
		Request.Callback callback = new Request.Callback() {
			public void onCompleted(Response response) {
				if (response.getError() == null) {
					if (response.getGraphObject() == null
							|| response.getGraphObject().getInnerJSONObject() == null) {
						
					} else {

						FacebookRequestError error = response.getError();
						if (error != null) {
							Toast.makeText(context, error.getErrorMessage(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "Komentar uspešno poslat!", Toast.LENGTH_LONG).show();
						}
					}
				} else {
					if (response.getError().getErrorCode() != 3501) {
						Toast.makeText(context, "Operacija neuspešna", Toast.LENGTH_LONG).show();
						
					} else {
						Toast.makeText(context, "Operacija neuspešna", Toast.LENGTH_LONG).show();
					}
				}
			}
		};

		// The comment edge is postId plus /comments; for a post id P the request goes to
		// P/comments with a message parameter.
		Request request = new Request(Session.getActiveSession(), postId + "/comments", params,
				HttpMethod.POST, callback);

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();

	}

	/**
	 * Posts an empty body to fBPostId/likes. Unlike likeUrl, it checks the cached session field
	 * but sends the request with the active session. Its callback handles error code 3501 the same
	 * way likeUrl does.
	 */
	public void likePost(String fBPostId) {
		if (session != null) {
			if (session.isOpened()) {
				Request.Callback callback = new Request.Callback() {
					public void onCompleted(Response response) {
						if (response.getError() == null) {
							if (response.getGraphObject() == null
									|| response.getGraphObject().getInnerJSONObject() == null) {
							
							} else {
								FacebookRequestError error = response.getError();
								if (error != null) {
									Toast.makeText(context, error.getErrorMessage(),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, "Lajkovali ste post!", Toast.LENGTH_LONG)
											.show();
								}
							}
						} else {
							if (response.getError().getErrorCode() != 3501) {
								Toast.makeText(context, "Operacija neuspešna", Toast.LENGTH_LONG).show();
								
							} else {
								Toast.makeText(context, "Post je već lajkovan!", Toast.LENGTH_LONG)
										.show();
							}
						}
					}
				};

				Request request = new Request(Session.getActiveSession(), fBPostId + "/likes", null,
						HttpMethod.POST, callback);

				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			} else {
				Toast.makeText(context, "Ulogujte se još jednom", Toast.LENGTH_LONG).show();
				onClickFacebookLogin();
			}

		}
	}

	/**
	 * Acts only when no session is cached. It first tries to restore a session from the saved
	 * state, storing its token when it has one, and otherwise creates a new session. That session
	 * is made active and opened for read with SSO suppressed when its state is
	 * CREATED_TOKEN_LOADED, meaning a cached token was found.
	 */
	public void ifFaceBookSession() {
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(context, null, statusCallback, savedInstanceState);
				if (session != null && session.getAccessToken() != null) {
					SharedPreferences.Editor editor = context.getApplicationContext()
							.getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).edit();
					editor.putString("facebook_access_token", session.getAccessToken());
					editor.commit();
				}
			}
			if (session == null) {
				session = new Session(context);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(context).setPermissions(permissions)
						.setCallback(statusCallback)
						.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO));
			}
		}
	}

	/**
	 * Pairs with onActivityStop: the status callback is added to the active session on start and
	 * removed on stop. Both calls need an active session to exist, for example one made by
	 * ifFaceBookSession.
	 */
	public void onActivityStart() {
		Session.getActiveSession().addCallback(statusCallback);
	}

	public void onActivityStop() {
		this.dismissPopupWindow();
		Session.getActiveSession().removeCallback(statusCallback);
	}

	/**
	 * Passes the result to the active session first, so its token is updated before it is read. A
	 * non-empty token is stored together with the logged-in flag, the feed is loaded and the
	 * buttons switch to the Facebook feed view; an empty token only shows a failure toast.
	 */
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
		Session.getActiveSession().onActivityResult(context, aRequestCode, aResultCode, aIntent);

		if (!Session.getActiveSession().getAccessToken().equals("")) {
			SharedPreferences.Editor editor = context.getApplicationContext()
					.getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).edit();
			editor.putString("facebook_access_token", Session.getActiveSession().getAccessToken());
			editor.putBoolean("is_facebook_logedIn", true);
			editor.commit();

			Toast.makeText(context.getApplicationContext(), "You are logged in to Facebook",
					Toast.LENGTH_SHORT).show();

			// Must run after the commit above, because getFacebookFeed checks is_facebook_logedIn
			// before loading anything.
			this.getFacebookFeed();
			buttonGetMyWall.setVisibility(View.VISIBLE);
			buttonGetMyWall.setBackgroundResource(R.drawable.button_facebook_feed_background);
			buttonGetMyWall.setTextColor(context.getResources().getColor(R.color.white));
			buttonGetFeed.setBackgroundResource(R.drawable.button_facebook_feed_background_clicked);
			buttonGetFeed.setTextColor(context.getResources().getColor(R.color.black));
			buttonGetFeed.setOnClickListener(getFacebookFeedOnClickListener);
			buttonSocialNetwork.setText("FACEBOOK");
			popupWindowAddFBComment.dismiss();
			Intent i = new Intent("wm.mondo.ACTION_REQUEST");
			context.sendBroadcast(i);
		} else {
			Toast.makeText(context.getApplicationContext(), "Communication with service provider failed",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Writes the active session into the bundle that ifFaceBookSession later restores through
	 * savedInstanceState.
	 */
	public void onSaveInstanceState(Bundle outInstanceState) {
		Session session = Session.getActiveSession();
		Session.saveSession(session, outInstanceState);
	}

	/**
	 * If the active session is not open, the Facebook row in the login layout is wired to start
	 * login; an open session leaves the row's listener unchanged.
	 */
	public void updateFacebookView() {
		Session session = Session.getActiveSession();
		if (session.isOpened()) {

		} else {
			facebookLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickFacebookLogin();
				}
			});
		}
	}

	/**
	 * A session that is neither open nor closed, such as a newly created one, is opened for read
	 * in place and the field is refreshed. An open or closed session goes through
	 * openActiveSession with login UI allowed. Both cached Facebook adapters are then dropped, so
	 * the feeds are rebuilt with the new token.
	 */
	private void onClickFacebookLogin() {
		Session session = Session.getActiveSession();

		if (!session.isOpened() && !session.isClosed()) {
			Session.OpenRequest open = new Session.OpenRequest(context).setCallback(statusCallback);
			open.setPermissions(permissions).setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
			session.openForRead(open);
			this.session = Session.getActiveSession();
		} else {
			Session.openActiveSession(context, true, statusCallback, permissions);
			this.facebookAdapterFeed = null;
			facebookAdapterMyWall = null;
		}
	}

	/**
	 * Closing and clearing the token leaves the session closed, so a later onClickFacebookLogin
	 * takes the openActiveSession path.
	 */
	private void onClickFacebookLogout() {
		Session session = Session.getActiveSession();

		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * Every session state change only calls updateFacebookView; the state and the exception are
	 * not looked at.
	 */
	private class FacebookSessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateFacebookView();
		}
	}

	/**
	 * Sends the typed text to the stored postId, then clears the field and closes the dialog.
	 * Empty text shows a notice and keeps the dialog open.
	 */
	private OnClickListener postCommentOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String postMessage = editTextWriteComment.getText().toString();
			if (!postMessage.equals("") && postMessage != null) {
				publishComment(postId, postMessage);
				editTextWriteComment.setText("");
				dialogFBComment.dismiss();
			} else {
				Toast.makeText(context, "Popunite komentar polje!", Toast.LENGTH_LONG).show();
			}

		}
	};

	/**
	 * Both Facebook listeners swap the selected look between the feed and wall buttons before
	 * loading. The feed and the wall each keep their own cached adapter, so switching back reuses
	 * the existing adapter.
	 */
	private OnClickListener getFacebookFeedOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			buttonGetFeed.setBackgroundResource(R.drawable.button_facebook_feed_background_clicked);
			buttonGetFeed.setTextColor(context.getResources().getColor(R.color.black));
			buttonGetMyWall.setTextColor(context.getResources().getColor(R.color.white));
			buttonGetMyWall.setBackgroundResource(R.drawable.button_facebook_feed_background);
			getFacebookFeed();

		}
	};
	private OnClickListener getFacebookMyWallOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			buttonGetFeed.setBackgroundResource(R.drawable.button_facebook_feed_background);
			buttonGetFeed.setTextColor(context.getResources().getColor(R.color.white));
			buttonGetMyWall.setTextColor(context.getResources().getColor(R.color.black));
			buttonGetMyWall.setBackgroundResource(R.drawable.button_facebook_feed_background_clicked);
			getFacebookMyWall();

		}
	};

	private OnClickListener getTwitterFeedOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getTwitterFeed();
		}
	};

	/**
	 * Starts Twitter sign-in only when the is_mondo_logedin flag is stored as true; otherwise it
	 * shows a notice.
	 */
	private OnClickListener loginTwitterOnClickListener = new OnClickListener() {

		public void onClick(View v) {

			if (isMondoLoggedInAlready()){
			new StartTwitterAuthorisation(context, httpOauthConsumer, httpOauthprovider).execute();
			} else {
				Toast.makeText(context.getApplicationContext(), "Ulogujte se prvo na svoj Telekom nalog", Toast.LENGTH_SHORT).show();
			}

		}
	};
	
	/**
	 * Given to TwitterAuthorisation in onNewIntent along with the login row.
	 */
	private OnClickListener logoutTwitterOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			logoutFromTwitter();
		}
	};

	/**
	 * Needs the stored Facebook flag. It builds the home-feed URL from the stored token with a
	 * limit of 10, so a token T gives FACEBOOK_GRAPH + /me/home?access_token=T&limit=10.
	 */
	private void getFacebookFeed() {
		if (isFacebookLoggedInAlready()) {
			String accessToken = context.getApplicationContext()
					.getSharedPreferences("social_network_pref", Context.MODE_PRIVATE)
					.getString("facebook_access_token", "");
			String fbNews = SNCUtil.FACEBOOK_GRAPH + "/me/home?access_token=" + accessToken + "&limit=10";
			
			
			// The consent dialog appears only when is_mondo_logedin is true, is_more_msisdn is
			// false and consent has not been recorded yet. The consent flag is written right after
			// show() returns, so the dialog appears at most once, even if the user closes it with
			// the no button.
			if(isMondoLogedIn() && !isMoreMsisdn() && !isUserAceptedPermision())
			{
				final Dialog dialog_permision= new Dialog(context);
				dialog_permision.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_permision.setContentView(R.layout.dialog_sso);
				
				ImageView btn_ac = (ImageView) dialog_permision.findViewById(R.id.sso_bttn_yes);
				ImageView btn_d_ac = (ImageView) dialog_permision.findViewById(R.id.sso_bttn_no);
				
				btn_ac.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SharedPreferences.Editor editor = context.getSharedPreferences("social_network_pref",
								Context.MODE_PRIVATE).edit();
						// Accepting marks Facebook as logged in and sends the SSO broadcast before
						// closing the dialog.
						editor.putBoolean("is_facebook_logedIn", true);
						editor.commit();
						
						String facebook_access_token = context.getSharedPreferences("social_network_pref", 
								Context.MODE_PRIVATE).getString("facebook_access_token","");
						
						
						Intent i = new Intent("wm.mondo.SSO");
						context.sendBroadcast(i);
						
						dialog_permision.dismiss();
						
					}
				});
				
				btn_d_ac.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog_permision.dismiss();
						
					}
				});
				
				dialog_permision.show();
			
			
				
				SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).edit();
				editor.putBoolean("is_user_acepted_permision", true);
				editor.commit();
				
			}
			
			// The adapter is built with the URL from the first call that reaches this point. Later
			// calls reuse it even if the stored token has changed, until a login or logout path
			// sets it back to null.
			if (facebookAdapterFeed == null) {
				facebookAdapterFeed = new FacebookAdapter(context, HTTPRequest.QueueID.ANY_AVAILABLE, fbNews,
						socialNetworkProgressBar, this);
			}
			listViewSocialNetwork.setAdapter(facebookAdapterFeed);
		} else {
			Toast.makeText(context.getApplicationContext(), "You are not logged in!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Works like getFacebookFeed but uses /me/feed with a limit of 20 and its own cached adapter,
	 * and shows no consent dialog.
	 */
	private void getFacebookMyWall() {
		if (isFacebookLoggedInAlready()) {
			String accessToken = context.getApplicationContext()
					.getSharedPreferences("social_network_pref", Context.MODE_PRIVATE)
					.getString("facebook_access_token", "");
			String fbMyWall = SNCUtil.FACEBOOK_GRAPH + "/me/feed?access_token=" + accessToken
					+ "&limit=20";

			if (facebookAdapterMyWall == null) {
				facebookAdapterMyWall = new FacebookAdapter(context, HTTPRequest.QueueID.ANY_AVAILABLE,
						fbMyWall, socialNetworkProgressBar, this);
			}
			listViewSocialNetwork.setAdapter(facebookAdapterMyWall);
		} else {
			Toast.makeText(context.getApplicationContext(), "You are not logged in!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This flag reader and the ones below each read one boolean from social_network_pref and
	 * return false when the key is missing.
	 */
	private boolean isFacebookLoggedInAlready() {
		boolean isFacebookLoggedIn = context.getSharedPreferences("social_network_pref",
				Context.MODE_PRIVATE).getBoolean("is_facebook_logedIn", false);
		return isFacebookLoggedIn;
	}
	
	private boolean isUserAceptedPermision(){
		boolean isUserAceptedPermision = context.getSharedPreferences("social_network_pref",
				Context.MODE_PRIVATE).getBoolean("is_user_acepted_permision", false);
		
		return isUserAceptedPermision;
	}
	
	/**
	 * Reads the same is_mondo_logedin key as isMondoLoggedInAlready.
	 */
	private boolean isMondoLogedIn(){
		boolean isMondoLogedIn = context.getSharedPreferences("social_network_pref", Context.MODE_PRIVATE)
				.getBoolean("is_mondo_logedin", false);
		return isMondoLogedIn;
	}
	
	private boolean isMoreMsisdn(){
		boolean isMoreMsisdn = context.getSharedPreferences("social_network_pref", Context.MODE_PRIVATE)
				.getBoolean("is_more_msisdn", false);
		return isMoreMsisdn;
	}

	/**
	 * Closes the comment popup every time the activity resumes, whether or not it is showing.
	 */
	public void onActivityResume() {		
		popupWindowAddFBComment.dismiss();
	}

	public void onNewIntent(Intent intent) {
		Uri uri = intent.getData();
		if (uri != null && uri.toString().startsWith("app://twitter")) {
			new TwitterAuthorisation(context, httpOauthConsumer, httpOauthprovider, uri, twitterLogin, logoutTwitterOnClickListener, socialNetworkProgressBar).execute();
			buttonGetFeed.setOnClickListener(getTwitterFeedOnClickListener);
			buttonGetMyWall.setVisibility(View.GONE);
			buttonGetFeed.setBackgroundResource(R.drawable.button_twitter_feed_background_clicked);
			buttonSocialNetwork.setText("TWITTER");
			popupWindowAddFBComment.dismiss();
			listViewSocialNetwork.setAdapter(null);

		}
	}

	/**
	 * When logged in, the first call builds the adapter on a new list, attaches it and starts a
	 * timeline load with 0L. Later calls only reattach the existing adapter and start no new load.
	 */
	private void getTwitterFeed() {
		if (isTwitterLoggedInAlready()) {
			td = new ArrayList<TwitterData>();
			if(twitterAdapter == null){
			twitterAdapter = new TwitterAdapter(
					context, td, httpOauthConsumer);
			listViewSocialNetwork
					.setAdapter(twitterAdapter);

			new LoadTwitterTimeline(context, httpOauthConsumer, twitterAdapter,
					0L, socialNetworkProgressBar).execute();
			}
			else
			{
				listViewSocialNetwork
				.setAdapter(twitterAdapter);
			}
		} else {
			Toast.makeText(context.getApplicationContext(), "You are not logged in!", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isTwitterLoggedInAlready() {
		// return twitter login status from Shared Preferences
		boolean isTwitterLogedIn = context.getSharedPreferences("social_network_pref",
				Context.MODE_PRIVATE).getBoolean("is_twitter_logedIn", false);
		return isTwitterLogedIn;
	}

	/**
	 * Removes the stored user key, secret and login flag, empties the list and rewires the login
	 * row to the login listener. twitterAdapter is kept, so getTwitterFeed after a new login
	 * reattaches it instead of building a new one.
	 */
	private void logoutFromTwitter() {
		// Clear the twitter entries in the shared preferences
		SharedPreferences.Editor editor = context.getSharedPreferences("social_network_pref",
				Context.MODE_PRIVATE).edit();
		editor.remove("user_key");
		editor.remove("user_secret");
		editor.remove("is_twitter_logedIn");
		editor.commit();
		
		listViewSocialNetwork.setAdapter(null);
		twitterLogin.setOnClickListener(loginTwitterOnClickListener);

		Toast.makeText(context.getApplicationContext(), "Logged out from twitter", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sets the login listener only when no Twitter login is stored; with a stored login, the row's
	 * listener is left as it is.
	 */
	public void twitterLoginStatus() {
		if (!isTwitterLoggedInAlready()) {
			twitterLogin.setOnClickListener(loginTwitterOnClickListener);
		}

	}

	private boolean isMondoLoggedInAlready() {
		boolean isMondoLogedIn = context.getSharedPreferences("social_network_pref",
				Context.MODE_PRIVATE).getBoolean("is_mondo_logedin", false);
		return isMondoLogedIn;
	}
	
	/**
	 * No login flag is checked here. As with Twitter, the adapter and the first load happen only
	 * once, and instagramItems reaches the adapter only then.
	 */
	public void getInstagramFeed(){
		
		instagramItems=new ArrayList<InstagramData.Data>();
		
				
			// The first call starts LoadInstagramTimeLine with an empty string argument; later
			// calls only put the cached adapter back on the list.
			if(instagramAdapter == null){
				instagramAdapter= new InstagramAdapter(context,instagramItems, httpOauthConsumer, listViewSocialNetwork);
				listViewSocialNetwork.setAdapter(instagramAdapter);
				new LoadInstagramTimeLine(context, httpOauthConsumer, instagramAdapter, "").execute();
				}
				else
				{
					listViewSocialNetwork.setAdapter(instagramAdapter);
				}
		
	}
	
	/**
	 * Reads is_instagram_logedIn and returns false when it is missing; the logout_instagram mode
	 * removes this key along with the stored token.
	 */
	private boolean isInstagramLoggedInAlready() {
		boolean isInstagramLoggedIn = context.getSharedPreferences("social_network_pref",
				Context.MODE_PRIVATE).getBoolean("is_instagram_logedIn", false);
		return isInstagramLoggedIn;
	}

}
