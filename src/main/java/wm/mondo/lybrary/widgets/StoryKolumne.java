/*
 * Builds a vertical story column from a story's element list. `init` looks up the page container
 * and header text views among this view's children. It then walks the elements in list order,
 * inflating one child view per recognised type and appending it, so the column follows the list
 * order. After the elements it fills the title and date. The image loader and display options
 * passed to `init` go to every image-bearing child and also overwrite the class-wide static pair.
 */
package wm.mondo.lybrary.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import wm.mondo.lybrary.R;
import wm.mondo.lybrary.SpanHTML;
import wm.mondo.lybrary.datamodel.Element;
import wm.mondo.lybrary.datamodel.Story;

public class StoryKolumne extends LinearLayout
{
	private LinearLayout pageLinearLayout;
	private Story story;
	private Context context;
	private StoryImageGallery galleryView;
	private ImageView pollView;
	private ImageView videoView;
	private ImageView imageView;
	public TextView subcatStory;
	public TextView titleStory;
	public TextView dateStory;
	private String subCategory;
	
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Defaults shared by every instance until an `init` call overwrites them: the `image_loading`
	 * drawable stands in while loading, for an empty URI and on failure, the view is reset before
	 * each load and images are cached on disk.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showStubImage(R.drawable.image_loading)
		.showImageForEmptyUri(R.drawable.image_loading)
		.showImageOnFail(R.drawable.image_loading)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.build();
	
	public StoryKolumne(Context context)
	{
		super(context);
	}
	
	/**
	 * The `findViewById` lookups need this view to already hold children with these ids, so call
	 * this only on an instance inflated from a layout containing them.
	 */
	public void init(Context context, Story story, LayoutInflater layoutInflater, DisplayImageOptions options, ImageLoader imageLoader) 
	{
		this.story=story;
		this.options = options;
		this.imageLoader = imageLoader;
		this.context = context;

		pageLinearLayout = (LinearLayout) findViewById(R.id.pageLinearLayout);	
		subcatStory = (TextView)findViewById(R.id.subcatStory);
		titleStory = (TextView)findViewById(R.id.titleStory);
		dateStory = (TextView)findViewById(R.id.dateStory);

		// Returning here also skips the title and date, so a story without elements shows an empty
		// header.
		if(story.elements == null || story.elements.elements == null) return;
        List<Element> lista = story.elements.elements;
        
        
        for(int j=0; j < lista.size(); j++)
        {
        	Element elem = lista.get(j);
	        if (elem == null || elem.type == null)  continue;
	        if ("text".equals(elem.type))
	        {
        		// Inflating with a null parent means `addView` supplies default layout params, and
        		// the charset is given inside the MIME type rather than as an encoding argument.
        		WebView webView = (WebView) layoutInflater.inflate(R.layout.story_webview, null);
        		webView.loadData(elem.cdata, "text/html; charset=utf-8", null);
        		
        		pageLinearLayout.addView(webView);
        	}
	        else if("image".equals(elem.type))
	        {
	        	StoryImage storyImage = (StoryImage)layoutInflater.inflate(R.layout.storyimage, null);
	        	storyImage.init(layoutInflater, options, imageLoader, elem.url);
	        	pageLinearLayout.addView(storyImage);
	        }
	        else if ("gallery".equals(elem.type))
	        {
	        	galleryView = (StoryImageGallery)layoutInflater.inflate(R.layout.story_gallery_view, null); 
	        	galleryView.init(context, layoutInflater, options, imageLoader, elem.url);
	        	pageLinearLayout.addView(galleryView);
	        }
	        else if ("poll".equals(elem.type))
	        {
	            StoryPool storyPool = (StoryPool)layoutInflater.inflate(R.layout.storypool, null); 
	        	storyPool.init(context, layoutInflater, options, imageLoader, elem.url);
	        	pageLinearLayout.addView(storyPool);
	        }
	        else if ("video".equals(elem.type))
	        {
	        	StoryVideo s  = (StoryVideo)layoutInflater.inflate(R.layout.storyvideo, null);
	        	s.init(layoutInflater, options, imageLoader, elem.url, context);
	        	pageLinearLayout.addView(s);
	        }
	        else if("rawhtml".equals(elem.type))
	        {
	        	StoryEntrefilet s = (StoryEntrefilet)layoutInflater.inflate(R.layout.stroyenterfilet, null);
            	s.init(layoutInflater, options, imageLoader, elem.cdata);
            	pageLinearLayout.addView(s);
	        }
        }

	    	// Only the `cdata` is checked, so `story.title` itself must be non-null.
	    	if (story.title.cdata != null)
	    	{
	    		SpanHTML sHtml = new SpanHTML();
				sHtml.getSpanHTML(story.title.cdata, titleStory);
	    		titleStory.setText(story.title.cdata);
			}
	    	if (story.publishedDate != null)
			{
	    		// The date string is shown exactly as stored, with no formatting.
	    		dateStory.setText(story.publishedDate);
			}
	}
}
