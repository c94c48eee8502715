/*
 * A scrolling story page that builds its body from a story's elements and fills a header around
 * it. Callers first use the `init` overload that takes a `LayoutInflater` to store the inflater,
 * short-story list, position, font offset, controller and image loader. `create` then finds the
 * subcategory, builds the page through `init(Story, ...)`, wires the like button and applies font
 * sizes. Text elements become web views wrapped in an HTML page whose link colour follows the
 * story's menu category. Each one is kept in `webViews` with its HTML as the tag, so
 * `setWebViewFontSize` can reload it later.
 */
package wm.mondo.lybrary.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

import wm.android.lybrary.Util;
import wm.mondo.lybrary.MondoLinksWebClient;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.UIHelper;
import wm.mondo.lybrary.datamodel.Author;
import wm.mondo.lybrary.datamodel.Element;
import wm.mondo.lybrary.datamodel.Menu;
import wm.mondo.lybrary.datamodel.MenuItem;
import wm.mondo.lybrary.datamodel.Story;
import wm.mondo.lybrary.datamodel.StoryShortList;
import wm.socialnetworkclub.library.DateFormatting;
import wm.socialnetworkclub.main.Controller;

public class StoryLoayoutContainer extends ScrollView {
	private LayoutInflater layoutInflater;
	private Context context;
	public TextView subcatStory;
	public TextView titleStory;
	public TextView dateStory;
	public TextView autorLabel;
	public TextView LeadStory;
	public TextView numberOfCommentsBottom;
	public TextView autori;
	public TextView textViewDateCommentNumber;
	public LikeButtonContainer likeButtonContainer;
	/**
	 * Holds every text web view created by `init`, in element order, and is the only set
	 * `setWebViewFontSize` resizes.
	 */
	private Vector<WebView> webViews = new Vector<WebView>();
	private ProgressBar progress;
	public WebView webView;
	private StoryShortList storyShortList;
	/**
	 * Index into `storyShortList.shortStories` that `create` uses to look up the subcategory.
	 */
	private int position;
	/**
	 * Pixel offset added to every base font size in `create`.
	 */
	private float seekSize;
	private Controller controller;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LinearLayout pageLinearLayout;
	
	DateFormatting dateFormating = new DateFormatting();
	
	public StoryLoayoutContainer(Context _context) {
		super(_context);
	}

	public StoryLoayoutContainer(Context _context, AttributeSet _attr) {
		super(_context, _attr);
	}

	/**
	 * Needs layoutInflater from the other init. The progress bar is shown here and hidden once the
	 * elements are added and the header is filled.
	 */
	public void init(Story story, DisplayImageOptions options,
			ImageLoader imageLoader, String subCategory) {
		this.options = options;
		this.imageLoader = imageLoader;

		pageLinearLayout = (LinearLayout)findViewById(R.id.pageLinearLayout);	
		progress = (ProgressBar) findViewById(R.id.story_page_prog);
		progress.setVisibility(View.VISIBLE);
		subcatStory = (TextView) findViewById(R.id.subcatStory);
		titleStory = (TextView) findViewById(R.id.titleStory);
		dateStory = (TextView) findViewById(R.id.dateStory);
		autori = (TextView) findViewById(R.id.autori);
		autorLabel = (TextView) findViewById(R.id.authors_label);
		textViewDateCommentNumber = (TextView) findViewById(R.id.textViewDateCommentNumber);
		numberOfCommentsBottom = (TextView) findViewById(R.id.numberOfCommentsBottom);
		LeadStory = (TextView) findViewById(R.id.textViewLeadStory);
		likeButtonContainer = (LikeButtonContainer) findViewById(R.id.likeButtonID);
		
		// Returning here skips the whole header and leaves the progress bar shown above visible.
		if (story.elements == null || story.elements.elements == null)
			return;
		List<Element> lista = story.elements.elements;
	
		for (int j = 0; j < lista.size(); j++) {
			Element elem = lista.get(j);
			
			if (elem == null || elem.type == null)
				continue;
			
			if ("text".equals(elem.type)) {
				webView = (WebView) layoutInflater.inflate(R.layout.story_webview, null);
				webView.setWebViewClient(new MondoLinksWebClient(false,getContext()));
				webView.getSettings().setDefaultTextEncodingName("utf-8");
				// `kategorija` ends up as the title of the last menu item whose `selectedUrl` ends
				// in "/" plus `rootMenuItemId`. For id 12, ".../12" matches but ".../112" does
				// not. If nothing matches, the empty string goes to `getHeaderColor`. Any item
				// with a non-null title must have a non-null `selectedUrl`.
				Menu menus = PageManager.getPageManager().getMondoMenu();
	        	String kategorija = "";
	        	
	        	for(MenuItem mi : menus.items)
	        	{
		        	if (mi.title != null && mi.selectedUrl.endsWith("/"+story.rootMenuItemId))
		        	{
		        		kategorija = mi.title;
		        	}
	        	}
	        	String color = UIHelper.getHeaderColor(kategorija, subCategory);
				// The style sets the link colour and hides elements of class
				// `livescoreTablicaClanak`, and the element's `cdata` is inserted into the body
				// as-is.
				String html = "<html><head><style type=\"text/css\">a:link {color:" + color + ";}.livescoreTablicaClanak {display: none;}" + "</style></head>";
				html += "<body>";
				html += elem.cdata;
				html += "</body></html>";
				webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				webView.setFocusableInTouchMode(false);
	    		webView.setFocusable(false);
	    		// The full HTML is kept as the tag so `setWebViewFontSize` can reload the same
	    		// document after changing the size.
	    		webView.setTag(html);
				pageLinearLayout.addView(webView);
		    	webViews.add(webView);	  			
	        }
	        else if("image".equals(elem.type))	{
	        	StoryImage storyImage = (StoryImage)layoutInflater.inflate(R.layout.storyimage, null);
	        	storyImage.init(layoutInflater, options, imageLoader, elem.url);
	        	pageLinearLayout.addView(storyImage);
	        } else if ("gallery".equals(elem.type))	{
	        	StoryImageGallery  galleryView = (StoryImageGallery)layoutInflater.inflate(R.layout.story_gallery_view, null); 
	        	galleryView.init(context, layoutInflater, options, imageLoader, elem.url);
	        	pageLinearLayout.addView(galleryView);	   
	        } else if ("poll".equals(elem.type)) {
	            StoryPool storyPool = (StoryPool)layoutInflater.inflate(R.layout.storypool, null); 
	        	storyPool.init(context, layoutInflater, options, imageLoader, elem.url);
	        	pageLinearLayout.addView(storyPool);
	        } else if ("video".equals(elem.type)) {
	        	StoryVideo s  = (StoryVideo)layoutInflater.inflate(R.layout.storyvideo, null);
	        	s.init(layoutInflater, options, imageLoader, elem.url, context);
	        	pageLinearLayout.addView(s);
	        } else if("rawhtml".equals(elem.type))
	        {
	        	StoryEntrefilet s = (StoryEntrefilet)layoutInflater.inflate(R.layout.stroyenterfilet, null);
            	s.init(layoutInflater, options, imageLoader, elem.cdata);
            	pageLinearLayout.addView(s);
	        }
		}
			
			// Author names are joined with ", ", so two authors A and B give "A, B". When
			// `authors` is null, neither author view's visibility is touched.
			StringBuilder allAuthors = new StringBuilder(); 
			if(story.authors != null)
			{
				for(Author autElem : story.authors)
				{
					if ( allAuthors.length()  > 0) allAuthors.append(", ");
					allAuthors.append(autElem.getName());
				}
				if (story.authors.size() > 0)
				{
					autorLabel.setVisibility(View.VISIBLE);
					autori.setText(allAuthors.toString());
				}
				else
				{
					autori.setVisibility(View.GONE);
					autorLabel.setVisibility(View.GONE);
				}
			}
			// `subCategory` must be non-null; `create` passes an empty string when no match is
			// found.
			subcatStory.setText(subCategory.toUpperCase(Locale.getDefault()));
	    		
			if (story.title.cdata != null)
			{
				titleStory.setText(Html.fromHtml(story.title.cdata));
			}
			if (story.publishedDate != null)
			{
				dateStory.setText(dateFormating.formatMondoStoryDate(story.publishedDate, story.lastEditDate));
			}

			// The top counter always shows the raw count. The bottom one stays as laid out when
			// the count is 0, shows counts under 1000 in full (999 gives "999") and truncates
			// larger ones to thousands (1500 gives "1K", 25300 gives "25K").
			textViewDateCommentNumber.setText(""+story.comments);
			
			if( story.comments != 0)
			{
				if(story.comments < 1000)
				{
					numberOfCommentsBottom.setText(""+story.comments);
				} else  {
					int comments = (int)story.comments/1000;
					numberOfCommentsBottom.setText(""+comments+"K");
				}
			}
			// `story.description` must be non-null here, since its `cdata` is read without a
			// check.
			LeadStory.setText(Html.fromHtml(story.description.cdata));
			// The progress bar is hidden only after every element and header field has been set.
			progress.setVisibility(View.GONE);
	}

	/**
	 * Changing the default font size alone leaves already rendered text unchanged, so each view
	 * reloads the HTML stored in its tag to redraw at the new size.
	 */
	public void setWebViewFontSize(int fontSize) {
		for (WebView v : webViews) {
			v.getSettings().setDefaultFontSize(fontSize);
			
			String html = (String)v.getTag();
			v.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
 			v.invalidate();
		}
	}
		
	/**
	 * Must run before `create`: `create` reads `storyShortList`, `position`, `seekSize` and
	 * `controller`, and `init(Story, ...)` inflates through `layoutInflater`.
	 */
	public void init(LayoutInflater lInflater,
					Context mContext,
					StoryShortList storyShortList,
					int position, 
					float seekSize, 
					Controller controller,
					DisplayImageOptions options,
					ImageLoader imageLoader) {
		context = mContext;
		layoutInflater = lInflater;
		this.storyShortList = storyShortList;
		this.position = position;
		context = mContext;
		this.seekSize = seekSize;
		this.controller = controller;
		this.options = options;
		this.imageLoader = imageLoader;
	}
	
	public void create(final Story story) {
		String subCategory = "";
		
        // Every pass checks the entry at `position`, not at `i`. The subcategory is therefore that
        // entry's `subitem` when its id equals `story.id` and stays empty otherwise; the loop only
        // repeats the same check once per list entry.
        for(int i=0; i< storyShortList.shortStories.size(); i++)
        {
        	if (storyShortList.shortStories.get(position).storyShort.id == story.id)
        	{
        		subCategory = storyShortList.shortStories.get(position).storyShort.subitem;
        	}
        }

		this.init(story, options, imageLoader, subCategory);
        // Clicking converts the story's web URL through `MondoUtil` and hands the result to the
        // controller's like action.
        likeButtonContainer.init(story.webUrl);
		
		likeButtonContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = MondoUtil.getMondoUtil().getStoryUrl(story.webUrl);
				controller.likeUrl(url);
			}
		});

		// set font size to views
		float story_subcategory_font_size = Util.getUtil().DPToPixels(
				getResources().getInteger(R.integer.story_subcategory_font_size));
		float story_title_font_size = Util.getUtil().DPToPixels(
				getResources().getInteger(R.integer.story_title_font_size));
		// The web view's default font size is in CSS pixels, which are already density-independent.
		float story_content_font_size = getResources().getInteger(R.integer.story_content_font_size);
		float story_date_font_size = Util.getUtil().DPToPixels(
				getResources().getInteger(R.integer.story_date_font_size));
		float story_lead_font_size =  Util.getUtil().DPToPixels(
				getResources().getInteger(R.integer.story_lead_font_size));
		float story_date_comment_number =  Util.getUtil().DPToPixels(
				getResources().getInteger(R.integer.story_date_comment_number));
		
		subcatStory.setTextSize(TypedValue.COMPLEX_UNIT_PX, seekSize + story_subcategory_font_size);
		titleStory.setTextSize(TypedValue.COMPLEX_UNIT_PX, seekSize + story_title_font_size);
		dateStory.setTextSize(TypedValue.COMPLEX_UNIT_PX, seekSize + story_date_font_size);
		LeadStory.setTextSize(TypedValue.COMPLEX_UNIT_PX, seekSize + story_lead_font_size);
		textViewDateCommentNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, seekSize + story_date_comment_number);
		// The offset is added to the CSS pixel size and truncated, so 16 plus a `seekSize` of 2.5
		// gives 18.
		setWebViewFontSize((int) (seekSize +  story_content_font_size));
	}

}
