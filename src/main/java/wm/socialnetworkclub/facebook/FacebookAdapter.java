/*
 * Downloads a paged JSON feed of posts over HTTP and shows each post as a list row. The
 * constructor schedules the first download. `actionFinished` reads the downloaded file, parses it
 * with Gson, appends its posts to `fbFeed`, keeps the next-page URL and refreshes the list.
 * `getView` binds a row through `FacebookHolder`, hides the parts a post lacks, and when it binds
 * the last row it schedules the next page; `actionAborted` clears the in-flight flag so a later
 * bind can retry. Taps on like, comment and share go to the `Controller`, which gets the post id
 * or the whole post from the tapped view's tag.
 */
package wm.socialnetworkclub.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.testandroidapp.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import wm.android.lybrary.WMApp;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.socialnetworkclub.library.DateFormatting;
import wm.socialnetworkclub.main.Controller;
import wm.socialnetworkclub.main.SNCUtil;
import wm.socialnetworkclub.model.FacebookData;
import wm.socialnetworkclub.model.FacebookFeed;

public class FacebookAdapter extends BaseAdapter implements HTTPListener
{
	/**
	 * Holds every post received so far, across all pages; `getCount` and `getItem` read it, and
	 * `actionFinished` only ever appends to it.
	 */
	private FacebookFeed fbFeed = new FacebookFeed();
	private ProgressBar socialNetworkProgressBar;
	/**
	 * Shared by all adapters; paired with `options` below, every image it loads shows the loading
	 * drawable while pending, on an empty URL or on failure.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	protected Activity context;
	private HTTPRequest.QueueID queue;
	private LayoutInflater inflater;
	/**
	 * URL of the next page, taken from the paging block of the last response, or null after the
	 * last page. The last visible row requests it.
	 */
	private String nextPage;
	/**
	 * True from the request of nextPage until its answer or failure comes back.
	 */
	private boolean loadingNextPage;
	private Controller controller;
	
	/**
	 * `resetViewBeforeLoading` clears a recycled `ImageView` so the previous post's image does not
	 * show while the new one loads.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888)
		    .showStubImage(R.drawable.image_loading)
		    .showImageForEmptyUri(R.drawable.image_loading)
		    		.showImageOnFail(R.drawable.image_loading)  
		    		.resetViewBeforeLoading()
		    		.cacheOnDisc()
		    		.build(); 
	/**
	 * Reassigned on every `getView` call, so it only refers to the row currently being bound.
	 */
	private FacebookHolder.FBViewHolder holder;
	
	/**
	 * When offline, only `controller` is set and a toast is shown; `context`, `inflater`, `queue`
	 * and the progress bar stay unset and no request is scheduled.
	 */
	public FacebookAdapter(Activity context,HTTPRequest.QueueID queue,String url,ProgressBar socialNetworkProgressBar,
			Controller controller)
	{	
		this.controller = controller;
		if(WMApp.getApp().isOnline())
		{
			this.context = context;
			this.inflater = context.getLayoutInflater();
			this.queue = queue;
			this.socialNetworkProgressBar = socialNetworkProgressBar;
			// Shown until `actionFinished` hides it after a page arrives.
			this.socialNetworkProgressBar.setVisibility(View.VISIBLE);
			// The first page and later pages both use request id 0; `actionFinished` does not tell
			// them apart and appends either way.
			HTTPRequest task = new HTTPRequest(0, url, this, HTTPRequest.TaskRequest.DOWNLOAD, queue);
			HTTPManager.getHTTPManager().scheduleTask(task); 
		}else
		Toast.makeText(context.getApplicationContext(), "Communication with service provider failed", Toast.LENGTH_SHORT).show();
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{		
		holder = FacebookHolder.getFBViewHolder(convertView, this.inflater);
		FacebookData data = getItem(position);
		holder.relativeLayoutLike.setTag(data.getId());
		holder.relativeLayoutComment.setTag(data.getId());
		holder.relativeLayoutShare.setTag(data);
		// Every part is first made visible and its image and tags are cleared, because a recycled
		// row keeps the GONE states and tags of the post it showed before; the branches below then
		// hide only what this post lacks.
		holder.fbProfileImg.setImageDrawable(null);
		holder.fbProfileImg.setVisibility(View.VISIBLE);
		holder.fbUserName.setVisibility(View.VISIBLE);
		holder.fbDate.setVisibility(View.VISIBLE);
		holder.fbMessage.setVisibility(View.VISIBLE);
		holder.fbName.setVisibility(View.VISIBLE);
		holder.fbStory.setVisibility(View.VISIBLE);
		holder.fbLink.setVisibility(View.VISIBLE);
		holder.relativeLayoutSharedStory.setVisibility(View.VISIBLE);
		holder.imageViewSharedStory.setVisibility(View.VISIBLE);
		holder.textViewSharedStory.setVisibility(View.VISIBLE);
		holder.fbPostImage.setImageDrawable(null);
		holder.fbPostImage.setVisibility(View.VISIBLE);
		holder.fbPostImage.setTag(null);
		holder.relativeLayoutSharedStory.setTag(null);
		holder.fbCommentNumber.setVisibility(View.VISIBLE);
		holder.fbLikeNumber.setVisibility(View.VISIBLE);	
		holder.relativeLayoutShare.setVisibility(View.VISIBLE);		
			String profileID = data.getFrom().getId();
			// For sender id "123" this gives the graph base followed by "/123/picture?type=large".
			String profileImgURL=SNCUtil.FACEBOOK_GRAPH+"/"+profileID+"/picture?type=large";
			
			DateFormatting df = new DateFormatting();
			imageLoader.displayImage(profileImgURL, holder.fbProfileImg, options, null);
			holder.fbUserName.setText(data.getFrom().getName());
			holder.fbDate.setText(df.formatDate(data.getUpdatedTime()));
				
			if(data.getMessage() != null)
				holder.fbMessage.setText(data.getMessage());
			else
				holder.fbMessage.setVisibility(View.GONE);
			if(data.getName() != null)
				holder.fbName.setText(data.getName());
			else
				holder.fbName.setVisibility(View.GONE);
			if(data.getStory() != null)
					holder.fbStory.setText(data.getStory());
			else
				holder.fbStory.setVisibility(View.GONE);
			
			
			if(data.getLink() != null)
			{
				holder.fbLink.setText(data.getLink());
				// These tags are what `listenerStoryImageLink` opens; with no link they stay null
				// and a tap does nothing.
				holder.fbPostImage.setTag(data.getLink());
				holder.relativeLayoutSharedStory.setTag(data.getLink());
			}
			else
				holder.fbLink.setVisibility(View.GONE);				
			

			
			if(data.getPictureURL() != null)
			{
				String pictureUrl = data.getPictureURL();
				// Facebook CDN thumbnails end in "_s.jpg"; swapping to "_n.jpg" loads the larger image
				if(!data.getPictureURL().contains("external.") && data.getPictureURL().contains(".ak.fbcdn") && data.getPictureURL().endsWith("_s.jpg" ))
				{	
					// For a URL ending "abc_s.jpg", dropping the last 5 characters leaves "abc_",
					// and appending "n.jpg" gives "abc_n.jpg". The image is then shown large and
					// opens the link on tap, so the link text, name and shared-story block are
					// hidden.
					pictureUrl = data.getPictureURL().substring(0, data.getPictureURL().length()-5)+"n.jpg";
					imageLoader.displayImage(pictureUrl, holder.fbPostImage, options, null);
					holder.fbPostImage.setMinimumHeight(400);
					holder.fbPostImage.setOnClickListener(listenerStoryImageLink);
					holder.fbLink.setVisibility(View.GONE);
					holder.fbName.setVisibility(View.GONE);
					holder.relativeLayoutSharedStory.setVisibility(View.GONE);
				}else
				{
					// Any other picture is shown as a 400x400 thumbnail in the shared-story block
					// through the project's own loader, with the post name as its caption instead
					// of in `fbName`.
					wm.android.lybrary.network.ImageLoader.getInstance().loadImage(holder.imageViewSharedStory, null,
							R.drawable.image_loading, pictureUrl, 400, 400);
					holder.relativeLayoutSharedStory.setOnClickListener(listenerStoryImageLink);
					if(data.getName() != null)
					{
						holder.textViewSharedStory.setText(data.getName());
						holder.fbName.setVisibility(View.GONE);
					}else
					{
						holder.textViewSharedStory.setVisibility(View.GONE);
						holder.fbName.setVisibility(View.GONE);
					}
					
					holder.fbLink.setVisibility(View.GONE);
					holder.fbPostImage.setVisibility(View.GONE);
				}
			}else
			{
				holder.fbPostImage.setVisibility(View.GONE);
				holder.relativeLayoutSharedStory.setVisibility(View.GONE);
			}				
			if(data.getComments() != null)
			{
				// Shows how many comment entries this response carried for the post.
				if(data.getComments().getCommentsData() != null)
					holder.fbCommentNumber.setText(Integer.toString(data.getComments().getCommentsData().size()));
			}else
				holder.fbCommentNumber.setVisibility(View.GONE);
			if(data.getLikes() != null)
				holder.fbLikeNumber.setText(Integer.toString(data.getLikes().getCount()));
			else
				holder.fbLikeNumber.setVisibility(View.GONE);
		
		// Binding the last row requests nextPage, while there is one and it is not already
		// requested. actionFinished then appends that page and advances nextPage.
		if(position == fbFeed.getData().size()-1 && nextPage != null)
		{
			holder.progresBarFacebookMore.setVisibility(View.VISIBLE);
			// While offline and with no request pending, each bind of the last row shows the toast
			// again.
			if(!loadingNextPage && WMApp.getApp().isOnline())
			{
				loadingNextPage = true;
				HTTPRequest task = new HTTPRequest(0, nextPage, FacebookAdapter.this, HTTPRequest.TaskRequest.DOWNLOAD, queue);
				HTTPManager.getHTTPManager().scheduleTask(task);
			}else if(!loadingNextPage)
				Toast.makeText(context.getApplicationContext(), "Communication with service provider failed", Toast.LENGTH_SHORT).show();
		}else
		{	
			holder.fbMore.setVisibility(View.GONE);
			holder.progresBarFacebookMore.setVisibility(View.GONE);
		}
		// New listeners are made on every bind, but each reads the tag at click time, so a
		// recycled row always acts on the post it currently shows.
		holder.relativeLayoutLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				controller.likePost((String)v.getTag());
			}
		});
		holder.relativeLayoutComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				controller.getDialogFBComment((String) v.getTag(), (RelativeLayout) v);	
			}
		});
		// Only link and video posts offer sharing; for the others the share control is hidden.
		if("link".equalsIgnoreCase(data.getType()) || "video".equalsIgnoreCase(data.getType()))
		{
			holder.relativeLayoutShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.publishShareDialog((FacebookData) v.getTag());	
				}
			});
		}else
		{
			holder.relativeLayoutShare.setVisibility(View.GONE);
		}
				
		// Runs after the per-post settings, so disabling social features hides the like, comment
		// and share controls on every row.
		if(!SNCUtil.getSNCUtil().isSocialFeaturesEnabled())
			holder.controls.setVisibility(View.GONE);
		return holder.view;
	}

	@Override
	public int getCount() 
	{
		// The row count grows by one page each time `actionFinished` appends.
		return fbFeed != null?fbFeed.getData().size():0;
	}

	@Override
	public FacebookData getItem(int position) 
	{
		return fbFeed != null?fbFeed.getData().get(position):null;
	}

	@Override
	public long getItemId(int position) 
	{
		// Using the position as the id holds up because posts are only ever appended, never
		// reordered or removed.
		return position;
	}

	@Override
	public void publishProgress(int progress, long requestID) 
	{
		
	}

	@Override
	public void actionFinished(String path, long requestID)
	{		
		String jstring = "";
		try
        {                               
			File myFile = new File(path);         
	        FileInputStream fIn = new FileInputStream(myFile); 
	        BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
	        String aBuffer = ""; 
	        String aDataRow = "";
	                           
	        // `readLine` drops the line breaks, so the rows are joined directly; the JSON parses
	        // the same without them.
	        while ((aDataRow = myReader.readLine()) != null) 
	        {                  
	          aBuffer += aDataRow;
	        }
	        jstring = aBuffer;
	        myReader.close();
        }catch (Exception e) {
			e.printStackTrace();
		}
		Gson gson = new Gson();
		FacebookFeed fb = gson.fromJson(jstring, FacebookFeed.class);
		
		// Appending keeps the order: with 25 posts shown, the next page's first post becomes row
		// 25.
		for(int i=0;i < fb.getData().size();i++)
			fbFeed.getData().add(fb.getData().get(i));
		// The last page comes without a paging block.
		nextPage = fb.getPaging() != null ? fb.getPaging().getNext() : null;
		// Clearing the flag lets the new last row request the following page when it is bound.
		loadingNextPage = false;
		socialNetworkProgressBar.setVisibility(View.GONE);
		// The list then calls `getView` again, including for the new last row, which drives the
		// next request.
		notifyDataSetChanged();
	}
	
	View.OnClickListener listenerStoryImageLink = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			if(v.getTag() != null)
			{
				if(v.getTag().toString().startsWith("http://www.youtube"))
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse((String)v.getTag()));
					v.getContext().startActivity(i);
				}else
				{
					Intent ii = new Intent("wm.mondo.page_request_webview");
					ii.putExtra("wm.mondo.WEBVIEW",v.getTag().toString());
					context.sendBroadcast(ii);
				}
			}
			
		}
	};

	@Override
	public void actionAborted(String error, long requestID)
	{
		// Clears the flag so the next bind of the last row schedules `nextPage` again.
		loadingNextPage = false;
	}
}
