/*
 * Builds or reuses the view holder for a tweet row. getTwitterViewHolder returns the holder tagged
 * on a recycled view. Otherwise it inflates twitter_list_view_item, looks up each child view once
 * and tags the new view with its holder, so TwitterAdapter.getView skips findViewById when a row
 * is reused. holder.view is the row that getView returns, for new and reused rows alike.
 */
package wm.socialnetworkclub.twitter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.testandroidapp.R;

public class TwitterHolder {

	public static TwitterViewHolder getTwitterViewHolder(View convertView, LayoutInflater inflater) {
		
		TwitterViewHolder holder=null;
		
		// A missing tag, or a tag of another type, leads to a fresh row rather than a failed cast.
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof TwitterViewHolder) {
			holder = (TwitterViewHolder) convertView.getTag();
		} else {
			// The row is inflated without a parent, so the root's layout_ attributes are not
			// applied.
			View view = inflater.inflate(R.layout.twitter_list_view_item, null);
			
			holder = new TwitterViewHolder();
			holder.twitterProfileImg = (ImageView) view.findViewById(R.id.twitter_profile_img);
			holder.twitterUserName = (TextView) view.findViewById(R.id.twitter_user_name);
			holder.twitterScreenName = (TextView) view.findViewById(R.id.twitter_screen_name);
			holder.twitterDate = (TextView) view.findViewById(R.id.twitter_date);
			holder.twitterMessage = (TextView) view.findViewById(R.id.twitter_message);
			holder.retweetCount = (TextView) view.findViewById(R.id.retweet_count);
			holder.twitterFavCount = (TextView) view.findViewById(R.id.fav_count);
			holder.twitterSource = (TextView) view.findViewById(R.id.twitter_source);
			
			holder.reply = (ImageView) view.findViewById(R.id.img_post);
			holder.tw_favorite_btn = (ImageView) view.findViewById(R.id.tw_favorite_btn);
			holder.favorite_action = (ImageView) view.findViewById(R.id.image_favorit_action);
			holder.tw_rt_btn = (ImageView) view.findViewById(R.id.img_rt);
			holder.retweet_action = (ImageView) view.findViewById(R.id.image_retweet_action);
			holder.refav_action= (ImageView) view.findViewById(R.id.image_refav_action);
			
			
			holder.tw_share_btn = (ImageView) view.findViewById(R.id.img_share);
			holder.twitterMore = (TextView) view.findViewById(R.id.twitter_more);
			holder.progresBarTwitterMore = (ProgressBar) view.findViewById(R.id.progressBarTwitterMore);
			holder.controls=(RelativeLayout) view.findViewById(R.id.relativeLayoutcontrols);
						
			// The tag lets the first branch find this holder when the row comes back as
			// convertView.
			view.setTag(holder);
			holder.view = view;
		}

		return holder;
	}

	/**
	 * The fields are package-private, so TwitterAdapter in this package reads them directly. Each
	 * one stays null if the layout lacks its id.
	 */
	public static class TwitterViewHolder {

		public View view;
		
		ImageView twitterProfileImg;
		TextView twitterUserName;
		TextView twitterScreenName;
		TextView twitterDate;
		TextView twitterMessage;
		TextView retweetCount;
		TextView twitterFavCount;
		TextView twitterSource;
		
		ImageView reply;
		ImageView tw_rt_btn;
		ImageView tw_favorite_btn;
		ImageView tw_share_btn;
		
		ImageView favorite_action;
		ImageView retweet_action;
		ImageView refav_action;
		
		TextView twitterMore;
		ProgressBar progresBarTwitterMore;
		
		RelativeLayout tw_controls;
		RelativeLayout controls;
	}
}
