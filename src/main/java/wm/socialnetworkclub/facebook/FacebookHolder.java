/*
 * Implements the view-holder pattern for feed rows. `getFBViewHolder` returns the `FBViewHolder`
 * kept in a recycled row's tag when there is one. Otherwise it inflates `fb_list_view_item`, looks
 * up each child view once and stores the holder as the row's tag. Callers return `holder.view` as
 * the row, whether it was recycled or newly inflated.
 */
package wm.socialnetworkclub.facebook;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.testandroidapp.R;

public class FacebookHolder 
{
	public static FBViewHolder getFBViewHolder(View view,LayoutInflater inflater)
	{
		FBViewHolder fb;
		// The `instanceof` check also rejects a view whose tag holds some other object, which then
		// gets a fresh inflation instead of a failed cast.
		if(view != null && view.getTag() != null && view.getTag() instanceof FBViewHolder)
			fb = (FBViewHolder)view.getTag();
		else
		{
			// Inflated with no parent, so the item layout gets no layout params from the list
			// here.
			view = inflater.inflate(R.layout.fb_list_view_item, null);
			fb = new FBViewHolder();
			fb.fbProfileImg = (ImageView) view.findViewById(R.id.fb_profile_img);
			fb.fbUserName = (TextView) view.findViewById(R.id.fb_user_name);
			fb.fbDate = (TextView) view.findViewById(R.id.fb_date);
			fb.fbMessage = (TextView) view.findViewById(R.id.fb_message);
			fb.fbName = (TextView) view.findViewById(R.id.fb_name);
			fb.fbPostImage = (ImageView) view.findViewById(R.id.fb_post_image);
			fb.fbStory = (TextView) view.findViewById(R.id.fb_story);
			fb.fbLink = (TextView) view.findViewById(R.id.fb_link);
			fb.relativeLayoutSharedStory = (RelativeLayout) view.findViewById(R.id.relativeLayout_shared_story);
			fb.imageViewSharedStory = (ImageView) view.findViewById(R.id.imageView_shared_story);
			fb.textViewSharedStory = (TextView) view.findViewById(R.id.textView_shared_story);			
			fb.fbCommentNumber = (TextView) view.findViewById(R.id.fb_comment_number);
			fb.fbLikeNumber = (TextView) view.findViewById(R.id.fb_like_number);
			fb.fbMore = (TextView) view.findViewById(R.id.fb_more);
			fb.progresBarFacebookMore = (ProgressBar) view.findViewById(R.id.progressBar_facebook_more);
			fb.relativeLayoutLike = (RelativeLayout)view.findViewById(R.id.RelativeLayoutLike);
			fb.relativeLayoutComment = (RelativeLayout)view.findViewById(R.id.RelativeLayoutComment);
			fb.relativeLayoutShare = (RelativeLayout)view.findViewById(R.id.RelativeLayoutShare);
			fb.controls = (RelativeLayout)view.findViewById(R.id.LinearLayoutLikeAndComment);
			// Stored as the tag so that the next time this view is recycled, the check above finds
			// the holder and skips the lookups.
			view.setTag(fb);
			fb.view = view;
		}
		return fb;
	}
	/**
	 * All fields except `view` are package-private; the adapter in the same package reads and
	 * changes them directly during each bind.
	 */
	public static class FBViewHolder
	{
		public View view;		
		ImageView fbProfileImg;
		TextView fbUserName;
		TextView fbDate;
		TextView fbMessage;
		TextView fbName;
		ImageView fbPostImage;
		TextView fbStory;
		TextView fbLink;
		RelativeLayout relativeLayoutSharedStory;
		ImageView imageViewSharedStory;		
		TextView textViewSharedStory;
		TextView fbCommentNumber;
		TextView fbLikeNumber;
		TextView fbMore;
		ProgressBar progresBarFacebookMore;
		RelativeLayout relativeLayoutLike;
		RelativeLayout relativeLayoutComment;
		RelativeLayout relativeLayoutShare;
		RelativeLayout controls;
	}
}
