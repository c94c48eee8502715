/*
 * Binds a list of TwitterData to tweet rows and handles the actions on each row. getView takes a
 * recycled or new row from TwitterHolder, fills it from the item, and wires the share, retweet,
 * favorite and reply buttons. On the last row it starts LoadTwitterTimeline with maxID; addItems
 * appends a page and moves maxID below the last id. Reply, retweet with comment and share all open
 * dialogTW. dialogTW stores its mode and tweet in adapter fields that its Tweet button reads only
 * when pressed. The network work runs in the TwitterRTAT, TwitterFVAT, TwitterReplyAT and
 * TwitterPostAT tasks.
 */
package wm.socialnetworkclub.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.testandroidapp.R;

import java.util.List;
import java.util.Vector;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import wm.android.lybrary.WMApp;
import wm.android.lybrary.network.ImageLoader;
import wm.socialnetworkclub.library.DateFormatting;
import wm.socialnetworkclub.library.SpanHTML;
import wm.socialnetworkclub.main.SNCUtil;
import wm.socialnetworkclub.model.TwitterData;
import wm.socialnetworkclub.model.TwitterUs;

public class TwitterAdapter extends BaseAdapter {

	/**
	 * Rows in display order. The constructor replaces this Vector with the caller's list, so the
	 * caller's own list is the one that addItems grows and getView reads.
	 */
	public List<TwitterData> td = new Vector<TwitterData>();
	/**
	 * Starts at 0. addItems sets it to the id of the last item minus one, and each last-row bind
	 * passes it to LoadTwitterTimeline; for example, a last id of 1000 gives 999.
	 */
	private long maxID;
	/**
	 * The load of the next page that the last row started, kept so that it runs once at a time.
	 */
	private AsyncTask<Void, Void, List<TwitterData>> nextPageLoad;
	LayoutInflater inflater;
	protected Activity context;
	private SpanHTML spanHTML=new SpanHTML();

	/**
	 * Mode of the most recent dialogTW call: 0 for reply, 1 for retweet with comment, 2 for share.
	 * It is read when the dialog's Tweet button is pressed, not when the dialog opens, so it holds
	 * the latest call's value.
	 */
	private int requestType;
	
	private String twitter_token;
	private String twitter_secret;
	private CommonsHttpOAuthConsumer httpOauthConsumer;

	private String update_data;
	private TwitterUs user;
	/**
	 * Tweet of the most recent dialogTW call. Like requestType, it is read when Tweet is pressed,
	 * and its id goes to the reply or post task.
	 */
	private TwitterData selectedTweet;
	
	private String text="";
	
	/**
	 * The list is used as is, not copied. The consumer is kept only for its consumer key and
	 * secret, which each action task receives.
	 */
	public TwitterAdapter(Activity context, List<TwitterData> td, CommonsHttpOAuthConsumer httpOauthConsumer) {
		this.context = context;
		this.td = td;
		inflater = context.getLayoutInflater();
		
		this.httpOauthConsumer = httpOauthConsumer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The holder tagged on convertView is reused when there is one. That is why every view
		// below is set on each bind, in both branches; otherwise a recycled row would keep the
		// previous tweet's icons and overlays.
		TwitterHolder.TwitterViewHolder holder = TwitterHolder.getTwitterViewHolder(convertView, inflater);

		final TwitterData twitterData = getItem(position);

		holder.twitterMore.setVisibility(View.GONE);

		DateFormatting dateFormatting = new DateFormatting();

		ImageLoader.getInstance().loadImage(holder.twitterProfileImg,
				null, R.drawable.image_loading,
				twitterData.getUser().getRealProfileImageUrl(), 400, 400);
		holder.twitterUserName.setText(twitterData.getUser().getName());
		holder.twitterScreenName.setText("@" + twitterData.getUser().getScreenName());
		holder.twitterDate.setText(twitterData.getFormated());

	// FAV
		if (twitterData.getIsFavorited().equalsIgnoreCase("true")) {
			holder.tw_favorite_btn.setImageResource(R.drawable.fav_active);
			holder.favorite_action.setVisibility(View.VISIBLE);
		} else {
			holder.tw_favorite_btn.setImageResource(R.drawable.fav);
			holder.favorite_action.setVisibility(View.GONE);
		}
	// RT	
		if (twitterData.getIsRetweeted().equalsIgnoreCase("true")) {
			holder.tw_rt_btn.setImageResource(R.drawable.retvit_active);
			holder.retweet_action.setVisibility(View.VISIBLE);
		} else {
			holder.tw_rt_btn.setImageResource(R.drawable.retvit);
			holder.retweet_action.setVisibility(View.GONE);
		}
	// FAV + RT	
		if (twitterData.getIsFavorited().equalsIgnoreCase("true")&&twitterData.getIsRetweeted().equalsIgnoreCase("true")) {
			holder.tw_favorite_btn.setImageResource(R.drawable.fav_active);
			holder.tw_rt_btn.setImageResource(R.drawable.retvit_active);
			holder.refav_action.setVisibility(View.VISIBLE);
		} else {
			holder.refav_action.setVisibility(View.GONE);
		}
				
		if(!SNCUtil.getSNCUtil().isSocialFeaturesEnabled())
			holder.controls.setVisibility(View.GONE);
		
		
		// The link mask is set before SpanHTML fills the message view.
		holder.twitterMessage.setAutoLinkMask(Linkify.WEB_URLS);
		spanHTML.getSpanHTML(twitterData.getText(),holder.twitterMessage);

		holder.retweetCount.setText(twitterData.getRetweetCount());
		// Appending "" makes a String, so setText(CharSequence) is used rather than the int
		// overload, which takes a resource id.
		holder.twitterFavCount.setText(twitterData.getFavoriteCount()+"");
		spanHTML.getSpanHTML(twitterData.getSource(),holder.twitterSource);

		// Share first asks where to send the tweet: to another app through the system chooser, as
		// a tweet through dialogTW mode 2, or nowhere (cancel).
		holder.tw_share_btn.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {

				  final Dialog dialogSH=new Dialog(context);
		            dialogSH.setContentView(R.layout.tw_dialog_share);
		            dialogSH.setTitle("SHARE CHOICE");
		            
		            Button share_to_other=(Button) dialogSH.findViewById(R.id.button_share_choice_oher);
		            Button share       =(Button) dialogSH.findViewById(R.id.button_share_choice_share);
		            Button cancel        =(Button) dialogSH.findViewById(R.id.button_share_choice_cancel);

		            share_to_other.setOnClickListener(new View.OnClickListener() {
		    			  @Override
		    			  public void onClick(View v) {
							  dialogSH.dismiss();
							  // The chooser gets a fixed subject and the text "SHARE " followed by
							  // the tweet text.
							  Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
							  sharingIntent.setType("text/plain");
							  String shareBody = "Insert Subject Here";
							  sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareBody);
							  String shareMessage= "SHARE "+twitterData.getText();
							  sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
							  context.startActivity(Intent.createChooser(sharingIntent, "Share tweets to other apps"));
		    			  }
		    		 });		        
		            share.setOnClickListener(new View.OnClickListener() {
		    			  @Override
		    			  public void onClick(View v) {
		    				  dialogSH.dismiss();
							  dialogTW(2, twitterData);
		    			  }
		    		 });		          
		            
		            cancel.setOnClickListener(new View.OnClickListener() {
		    			  @Override
		    			  public void onClick(View v) {
		    				  dialogSH.dismiss();
		    			  }
		    		 });		          
		            dialogSH.show();
			  }
		 });
		
		
		// The retweet dialog offers a plain retweet, which starts TwitterRTAT at once, or a
		// retweet with comment, which opens dialogTW in mode 1.
		holder.tw_rt_btn.setOnClickListener(new View.OnClickListener() {
					  @Override
					  public void onClick(View v) {

		              final Dialog dialogRT=new Dialog(context);
		            	dialogRT.setContentView(R.layout.tw_dialog_rt);
		            	dialogRT.setTitle("RT CHOICE");
		            	
		            	Button cancel        =(Button) dialogRT.findViewById(R.id.button_rt_choice_cancel);
		            	Button rt              =(Button) dialogRT.findViewById(R.id.button_rt_choise_rt);
		            	Button rt_w_comm     =(Button) dialogRT.findViewById(R.id.button_rt_choise_rt_with_comment);	            
		            	
			            cancel.setOnClickListener(new View.OnClickListener() {
			    			  @Override
			    			  public void onClick(View v) {
			    			  dialogRT.dismiss();
			    			  }
			    		 });		          
			            rt.setOnClickListener(new View.OnClickListener() {
			    			  @Override
			    			  public void onClick(View v) {
				    			  new TwitterRTAT(context, 
				    					httpOauthConsumer.getConsumerKey(),
				    					httpOauthConsumer.getConsumerSecret(),
				    					"YOUR_ACCESS_TOKEN",
				    					"YOUR_ACCESS_TOKEN_SECRET",
				    					      			  twitterData.getId()).execute();
								  // The row shows the retweeted state as soon as the task starts;
								  // the task's result does not change these views.
								  holder.tw_rt_btn.setImageResource(R.drawable.retvit_active);
								  holder.retweet_action.setVisibility(View.VISIBLE);
				    			  dialogRT.dismiss();
			    			  }
			    		 });		          
			            rt_w_comm.setOnClickListener(new View.OnClickListener() {
			    			  @Override
			    			  public void onClick(View v) {
			    				  dialogRT.dismiss();
								  dialogTW(1, twitterData);
			    			  }
			    		 });		          
			            dialogRT.show();


					  }
		 });
		
		holder.tw_favorite_btn.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  new TwitterFVAT(context, 
					httpOauthConsumer.getConsumerKey(),
					httpOauthConsumer.getConsumerSecret(),
					"YOUR_ACCESS_TOKEN",
					"YOUR_ACCESS_TOKEN_SECRET",
					      			  twitterData.getId()).execute();
				  // The favorite state is shown as soon as the task starts. TwitterFVAT reports
				  // the outcome only through a toast.
				  holder.tw_favorite_btn.setImageResource(R.drawable.fav_active);
				  holder.favorite_action.setVisibility(View.VISIBLE);
			  }
		 });

		// Reply opens dialogTW in mode 0, prefilled with the author's screen name.
		holder.reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogTW(0, twitterData);
			}
		});

		// This runs on every bind of the last row, including rebinds while scrolling. Unless the
		// load that an earlier bind started is still running, it starts a LoadTwitterTimeline with
		// the current maxID.
		if (position == td.size() - 1) {
			// The progress bar shows on the last row whether or not a load starts. It stays until
			// the row is rebound as a row that is not last.
			holder.progresBarTwitterMore.setVisibility(View.VISIBLE);

			if (WMApp.getApp().isOnline()) {
				if (nextPageLoad == null || nextPageLoad.getStatus() == AsyncTask.Status.FINISHED)
					nextPageLoad = new LoadTwitterTimeline(context, httpOauthConsumer, this, this.maxID, null).execute();
			} else {
				// When offline, this toast appears on every bind of the last row and no load
				// starts.
				Toast.makeText(this.context.getApplicationContext(),
						"Communication with service provider failed",
						Toast.LENGTH_SHORT).show();
			}
		} else{
			holder.progresBarTwitterMore.setVisibility(View.GONE);
		}
	
			return holder.view;
		}
	
	
	/**
	 * Appends a page in order, sets maxID to the new last id minus one, and rebinds the list, so
	 * the new last row asks for the next page. td must end up non-empty, because an empty list
	 * before and after makes td.get(-1) throw.
	 */
	public void addItems(List<TwitterData> newData) {
		td.addAll(newData);
		this.maxID = td.get(td.size() - 1).getId() - 1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return (td != null) ? td.size() : 0;
	}

	@Override
	public TwitterData getItem(int position) {
		return (td != null) ? td.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, not tweet ids.
		return position;
	}
	
	/**
	 * Stores the token and asks the list to rebind.
	 */
	public void addTwToken(String token) {

		this.twitter_token = token;
		this.notifyDataSetChanged();

	}
	
	/**
	 * Stores the secret and asks the list to rebind.
	 */
	public void addTwSecret(String secret) {

		this.twitter_secret = secret;
		this.notifyDataSetChanged();

	}
	
	/**
	 * Must be called before dialogTW, which reads the signed-in user's screen name and avatar from
	 * this object.
	 */
	public void addUserName(TwitterUs user) {

		this.user = user;
		this.notifyDataSetChanged();

	}	


	/**
	 * Opens the post dialog prefilled by mode: 0 gives "@" and the author's screen name, 1 gives
	 * "RT " and the text, and 2 gives "SHARE " and the text; any other mode leaves the field
	 * empty. Any error while building is caught and printed, and no dialog appears. For example, a
	 * null user makes the nick line throw before show.
	 */
	public void dialogTW(int mode, TwitterData twitterData) {
try{

		this.requestType = mode;

		final Dialog dialog=new Dialog(context);
		dialog.setContentView(R.layout.tw_dialog_post);
		dialog.setTitle("POST COMMENT");
		this.selectedTweet = twitterData;
		
		final EditText post_line=(EditText) dialog.findViewById(R.id.tw_et_post_line);
		final TextView nick   =(TextView) dialog.findViewById(R.id.tw_nick);
		nick.setText("@"+user.getTw_user().getScreenName());
		final Button dialog_btn_cancel = (Button) dialog.findViewById(R.id.tw_bttn_cancel);
		final Button dialog_btn_tweet  = (Button) dialog.findViewById(R.id.tw_bttn_tweet);
		final ImageView avatar  = (ImageView) dialog.findViewById(R.id.tw_dialog_avatar);
		ImageLoader.getInstance().loadImage(avatar, null, R.drawable.ic_launcher, user.getTw_user().getRealProfileImageUrl(),35,35);		
		final TextView word_counter   =(TextView) dialog.findViewById(R.id.tw_word_counter);
		final TextWatcher mTextEditorWatcher = new TextWatcher() 
		{ 
		  public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
		  }

		  // The counter shows 140 minus the length on each change. With 150 characters it shows
		  // -10 in the warning color; with 140 or fewer it shows black.
		  public void onTextChanged(CharSequence s, int start, int before, int count) {                               //This sets a textview to the current length 
			  word_counter.setText(String.valueOf(140-s.length()));
			  
			  if(s.length()>140)
				  word_counter.setTextColor(0xffcc2900);
			  else
				  word_counter.setTextColor(Color.BLACK);
		  }

		  public void afterTextChanged(Editable s) {
		  }
		};
		// The watcher is added before the prefill below, so the counter already counts the
		// prefilled text when the dialog opens.
		post_line.addTextChangedListener(mTextEditorWatcher);

		if(mode == 0)
		post_line.setText("@"+twitterData.getUser().getScreenName());
		if(mode == 1)
		post_line.setText("RT "+twitterData.getText());
		if(mode == 2)
		post_line.setText("SHARE "+twitterData.getText());
		
		update_data = post_line.getText()+"";

		dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  dialog.dismiss();
			  }
		 });

		dialog_btn_tweet.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  // Text is sent only at 140 characters or fewer; longer text leaves the dialog
				  // open and sends nothing. Mode 0 replies through TwitterReplyAT, and the other
				  // modes post through TwitterPostAT, both with the selected tweet's id.
				  if(requestType==0&& post_line.length()<=140){
					  new TwitterReplyAT(context, 
						httpOauthConsumer.getConsumerKey(),
						httpOauthConsumer.getConsumerSecret(),
						"YOUR_ACCESS_TOKEN",
						"YOUR_ACCESS_TOKEN_SECRET",
						selectedTweet.getId(),
						""+post_line.getText()).execute();
					  dialog.dismiss();
				  }else{
					  if(post_line.length()<=140){
					  new TwitterPostAT(context, 
								httpOauthConsumer.getConsumerKey(),
								httpOauthConsumer.getConsumerSecret(),
								"YOUR_ACCESS_TOKEN",
								"YOUR_ACCESS_TOKEN_SECRET",
								selectedTweet.getId(),
								""+post_line.getText()).execute();
						  dialog.dismiss();
					  }
				  }
			  }
		 });
		
		
		dialog.show();
}catch(Throwable t){t.printStackTrace();};
	}

	
	
	/**
	 * Open URL in browser
	 */
	View.OnClickListener listenerStoryImageLink = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// The view's tag must be a String holding the URL; a tag of another type fails the
			// cast.
			i.setData(Uri.parse((String) v.getTag()));
			v.getContext().startActivity(i);

		}
	};

}
