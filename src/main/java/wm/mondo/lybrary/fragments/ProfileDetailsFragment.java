/*
 * Shows one profile: photo, name, profession, birth date, horoscope, an HTML biography and social
 * links, plus an overflow menu for sharing and font size and a bottom toolbar of related stories.
 * onCreateView binds the views and builds the popup menu. It then schedules two HTTPManager
 * downloads, id 0 for the profile story and id 1 for related content. actionFinished branches on
 * that id and parses the downloaded XML into a Story or a StoryShortList. The menu button belongs
 * to the activity's action bar, so onResume shows it and onPause hides it. The isOpenMenu flag
 * tracks whether the popup is showing; it is cleared by the popup's dismiss listener and wherever
 * the code dismisses the popup directly.
 */
package wm.mondo.lybrary.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import wm.android.lybrary.Util;
import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.ItemStoryShort;
import wm.mondo.lybrary.datamodel.Kolumna;
import wm.mondo.lybrary.datamodel.Kolumne;
import wm.mondo.lybrary.datamodel.PageRequestProfiliDetalji;
import wm.mondo.lybrary.datamodel.PageRequestStory;
import wm.mondo.lybrary.datamodel.Story;
import wm.mondo.lybrary.datamodel.StoryShortList;
import wm.mondo.lybrary.widgets.BottomToolBarListener;

@SuppressLint("NewApi")
public class ProfileDetailsFragment extends SherlockFragment implements HTTPListener, View.OnClickListener, BottomToolBarListener {
	private LinearLayout bio,web, popupLayout;
	private ImageView menuButton, facebook,twitter,youtube;
	private View view;
	private ListView spisakKolumni;
	private static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by all instances: the kolumnisti_default drawable is shown while loading, for an
     * empty URI and on failure; the view is cleared before each load, and results are cached on
     * disk.
     */
    private  static DisplayImageOptions options =  new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888).showStubImage(R.drawable.kolumnisti_default)
   			 .showImageForEmptyUri(R.drawable.kolumnisti_default).showImageOnFail(R.drawable.kolumnisti_default)
   			 .resetViewBeforeLoading().cacheOnDisc().build();
    private RelativeLayout prog;
    private TextView imeProfila, profesija,datum, horoskop;
    private WebView biografija , social;
    private ImageView slikaProfila;
    private String url_facebook, url_twitter,url_yt;
    private PageRequestProfiliDetalji data;
    private ItemStoryShort profil;
    private Kolumne kol = new Kolumne();
    private Kolumna src;
    private Story story;
    private  LayoutInflater inflater;
    private TextView profesijaLabel,rodjenLable, horoskopLabel;

	private PopupWindow popupWindow;
	private View popupView;
	/**
	 * Toggled by menuClick to decide between showing and dismissing the popup.
	 */
	private boolean isOpenMenu = false;
    private TextView datumKolumne;

	private BottomToolBar storyBottomToolBar;
	private LayoutInflater layoutInflater;
	private LinearLayout seekBarLayout;
	private SeekBar fontSeekBar;
	float seekSize = MondoUtil.getStoryFontSize(0f);
	private StoryShortList storyShortList;
    
	@Override
	public void onResume() {
		super.onResume();
		// The button sits in the action bar's custom view, outside this fragment's layout, so it
		// is visible only while this fragment is resumed.
		menuButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		menuButton.setVisibility(View.GONE);
		menuButton.setOnClickListener(menuClick);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        layoutInflater=inflater;
        view = inflater.inflate(R.layout.frag_poznata_licnost, container, false);
       
        // The fragment must be created with a PageRequestProfiliDetalji under the key "detalji";
        // otherwise data is null and the next lines throw.
        data = (PageRequestProfiliDetalji)this.getArguments().getParcelable("detalji");
        this.inflater = inflater;
        profil = data.getProfil();
        
        slikaProfila = (ImageView)view.findViewById(R.id.profil_slika);
        imeProfila = (TextView)view.findViewById(R.id.ime_profila);
        profesija = (TextView)view.findViewById(R.id.profil_profesija);
        horoskop =(TextView)view.findViewById(R.id.profil_horoskop);
        datum =(TextView)view.findViewById(R.id.profil_datum);
        biografija = (WebView)view.findViewById(R.id.bio);
        biografija.getSettings().setDefaultTextEncodingName("utf-8");
        social = (WebView)view.findViewById(R.id.profil_social);
        imeProfila.setText(data.getProfil().title);
        facebook = (ImageView)view.findViewById(R.id.button_facebook);
        twitter = (ImageView)view.findViewById(R.id.button_twitter);
        youtube = (ImageView)view.findViewById(R.id.button_youtube);
        bio = (LinearLayout)view.findViewById(R.id.info_profil);
        web = (LinearLayout)view.findViewById(R.id.profil_web);
        prog = (RelativeLayout)view.findViewById(R.id.progressbio);
        profesijaLabel= (TextView)view.findViewById(R.id.profesija_label);
        rodjenLable= (TextView)view.findViewById(R.id.rodjen_label);
        horoskopLabel= (TextView)view.findViewById(R.id.horoskop_label);
        // No load is started when the profile has no photo, so the image view keeps its layout
        // content.
        if(data.getProfil().storyShort.photo!=null){
        		imageLoader.displayImage(MondoUtil.getMondoUtil().getStoryUrl(data.getProfil().storyShort.photo), slikaProfila, options);
        }
        
        // The action bar's custom view must contain menu_button; otherwise this line throws a
        // NullPointerException.
        menuButton = (ImageView)getSherlockActivity().getSupportActionBar().getCustomView().findViewById(R.id.menu_button);        
        menuButton.setOnClickListener(menuClick);
        popupView = inflater.inflate(R.layout.overflow_menu, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupLayout = (LinearLayout)popupView.findViewById(R.id.overflow_layout);
		

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				isOpenMenu = false;
				
			}
		});
		
		// Each string serves as both the button tag and the label. onClick compares tags with
		// equalsIgnoreCase, so the uppercased label text does not affect matching.
		String[] values = {"Podeli","Font"};
		for (int i = 0; i < values.length; i++) {
			Button b  = (Button) inflater.inflate(R.layout.subcategory_button, null);
			b.setTag(values[i]);
			b.setOnClickListener(this);
			b.setText(values[i].toUpperCase());
			popupLayout.addView(b);
		}

		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_social_network_background_clicked));
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every outside touch is consumed, whether or not the popup is dismissed.
				boolean consumed = false;
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{				
					Rect r1 = new Rect();
					
					menuButton.getGlobalVisibleRect(r1);
					
					int loc[] = new int[4];
					popupWindow.getContentView().getLocationOnScreen(loc);
					
					// The button's screen rectangle is shifted by the popup's screen position, so
					// it can be compared with the event's x coordinate. A touch with y above 0 or
					// x below 0 also dismisses the popup.
					if( event.getY() > 0 || event.getX() < 0 || ( (r1.left - loc[0]) >= event.getX()  &&  (r1.right - loc[0]) <= event.getX()))
					{
						popupWindow.dismiss();
						isOpenMenu = false;
					
					}
					consumed = true;
				}
				return consumed;
			}
		});
		
		
        // Schedules request 0. Its result fills the fields bound above, so this call must come
        // after those lookups.
        popuniListu();
        
	
        storyBottomToolBar =(BottomToolBar) view.findViewById(R.id.storyBottomToolBar);
        
        // Hidden until request 1 returns at least one related story.
        storyBottomToolBar.setVisibility(View.GONE);
        
       
        
        // Scheduled only after storyBottomToolBar is assigned, because the id 1 branch of
        // actionFinished uses that field.
        initRelatedContent();
	  return view;
	  
	}
	
	
	private void initRelatedContent() {
		HTTPRequest kolumneRequest;
		try {
			// Request id 1 routes the response to the related-content branch of actionFinished;
			// the URL is built from the profile story's id.
			kolumneRequest = new HTTPRequest(1, MondoUtil.getMondoUtil().getStoryUrl("/MobileApp/GetRelatedContent/" + profil.storyShort.id), this,
					 HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);
			 kolumneRequest.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
			
			 HTTPManager.getHTTPManager().scheduleTask(kolumneRequest);
		} catch (Throwable e) {
			e.printStackTrace();
			Toast.makeText(getActivity().getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
		}
		
		 
	}


	public void onClick(View v) {
		// Any menu entry closes the popup before its action runs.
		popupWindow.dismiss();
		isOpenMenu = false;
		// Concatenating with "" turns a null tag into the string "null", so the comparisons below
		// cannot throw.
		String dugme = "" + v.getTag();
		
		if (dugme.equalsIgnoreCase("Podeli")) {
			
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			String shareSubject = "";
			String shareMessage = "";
			// Sharing works only after request 0 has produced a story with a title and a web URL;
			// otherwise the click does nothing beyond closing the menu.
			if (story != null && story.title.cdata != null) {
				shareSubject = "Mondo: " + story.title.cdata;
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
				if (story.webUrl != null) {
					
					// For a title "X" the subject is "Mondo: X" and the message is "Mondo: X  - "
					// followed by the full story URL.
					shareMessage = shareSubject + "  - " + MondoUtil.getMondoUtil().getStoryUrl(story.webUrl);
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
					
					startActivity(Intent.createChooser(shareIntent, "Podeli"));
				}
			}

		} else if (dugme.equalsIgnoreCase("Font")) {
		// setuje se velicina fonta
				
				seekBarLayout = (LinearLayout) layoutInflater.inflate(R.layout.font_bar,null);
				
				fontSeekBar = (SeekBar) seekBarLayout.findViewById(R.id.fontSeekBar);
				// The seek bar position is the saved offset plus 5, and its range is 0 to 10, so
				// offsets run from -5 to 5. A saved offset of 2 gives progress 7.
				fontSeekBar.setProgress( (int) MondoUtil.getStoryFontSize(0) + 5 );
				
				fontSeekBar.setMax( 10 );
				
				fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
						
								// Reverses the shift: progress 7 gives an offset of 2, which is
								// saved and added to every base size below.
								float size = progress-5;
								seekSize =size;
								MondoUtil.saveStoryFontSize(size);
								float story_subcategory_font_size = Util.getUtil().DPToPixels(getResources().getInteger(R.integer.story_subcategory_font_size));
								float story_title_font_size = Util.getUtil().DPToPixels(getResources().getInteger(R.integer.story_title_font_size));
								// Unlike the other base sizes, this value is not converted to
								// pixels, because it goes to WebSettings.setDefaultFontSize and
								// not to a TextView size in pixels.
								float story_content_font_size = getResources().getInteger(R.integer.story_content_font_size);
								float story_date_font_size = Util.getUtil().DPToPixels(getResources().getInteger(R.integer.story_date_font_size));
								float story_lead_font_size = Util.getUtil().DPToPixels(getResources().getInteger(R.integer.story_lead_font_size));
								
								
								// COMPLEX_UNIT_PX, because the base sizes were already converted
								// from DP to pixels.
								imeProfila.setTextSize(TypedValue.COMPLEX_UNIT_PX, story_title_font_size + size);
								profesija.setTextSize(TypedValue.COMPLEX_UNIT_PX, story_subcategory_font_size + size);
								horoskop.setTextSize(TypedValue.COMPLEX_UNIT_PX, story_subcategory_font_size + size);
								datum.setTextSize(TypedValue.COMPLEX_UNIT_PX, story_subcategory_font_size + size);
								setWebViewFontSize( (int) (story_content_font_size + size) , biografija);
								
								profesijaLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, story_subcategory_font_size + size);
								rodjenLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, story_subcategory_font_size + size);
								horoskopLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, story_subcategory_font_size + size);
					}
				});
				
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				
				alert.setTitle("Font");
				alert.setMessage("Podesi velicinu");
				alert.setView(seekBarLayout);

				// OK only closes the dialog; each change was already applied and saved in
				// onProgressChanged.
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				
				AlertDialog alertDialog = alert.create();
				
				alertDialog.show();
		}
	}
	
	 /**
	  * Sets the WebView's default font size, then reloads the HTML kept in the view's tag so the
	  * new size takes effect. The tag is set when request 0 delivers the BIO element. The reload
	  * uses loadData, whereas the first load used loadDataWithBaseURL.
	  */
	 public void setWebViewFontSize(int font, WebView webView ){
    	    WebSettings webSettings = webView.getSettings();
    	    webSettings.setDefaultFontSize(font);
    	    // the tag holds the loaded HTML; nothing to reload before it is set
    	    if (webView.getTag() == null) {
    	    	return;
    	    }
    	    String data = (String) webView.getTag();
		webView.loadData(data, "text/html;charset=utf-8", null);
		webView.invalidate();
    	}
	 
	 
	 /**
	  * Toggles the popup. It opens 50 pixels to the right of the button's left edge, just below
	  * the button.
	  */
	 View.OnClickListener menuClick = new View.OnClickListener() {
			
			public void onClick(View view) {
				Log.d("Mondo", "Is showing: " + isOpenMenu);
				if (isOpenMenu) {
					isOpenMenu = false;
					popupWindow.dismiss();
				} else {
					isOpenMenu = true;
					popupWindow.showAsDropDown(menuButton, 50, 0);
				}
			}
		};
    
	private void popuniListu(){
       	HTTPRequest kolumneRequest;
		try {
			// Request id 0 fetches the profile story from the profile's own URL; actionFinished
			// parses it as a Story.
			kolumneRequest = new HTTPRequest(0, MondoUtil.getMondoUtil().getStoryUrl(profil.storyShort.url), this, HTTPRequest.TaskRequest.DOWNLOAD,
					HTTPRequest.QueueID.ANY_AVAILABLE);
			kolumneRequest.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
			HTTPManager.getHTTPManager().scheduleTask(kolumneRequest);
		} catch (Throwable e) {
			e.printStackTrace();
			Toast.makeText(getActivity().getApplicationContext(), "Greška u konekciji.", Toast.LENGTH_SHORT).show();
		}
    }
    

	/**
	 * Progress is ignored; the prog overlay stays visible until a story is parsed.
	 */
	public void publishProgress(int progress, long requestID) {
	}

	public void actionFinished(String path, long requestID) {
		
		// If XMLHelper.read returns null, nothing changes: the progress overlay stays, and sharing
		// keeps doing nothing.
		if(requestID == 0){
			story =  XMLHelper.read(Story.class, path);
		 if(story != null){
			 prog.setVisibility(View.GONE);
			 
			 
			 // Element names are matched case-insensitively. If a name appears twice, the later
			 // element overwrites the earlier value. Each social button becomes visible only when
			 // its link element is present.
			 for (int i = 0; i < story.elements.elements.size(); i++) {
				 
				 if(story.elements.elements.get(i).name.equalsIgnoreCase("Profession")){
					 profesija.setText(""+story.elements.elements.get(i).cdata.trim());
					 
				 }
				 if(story.elements.elements.get(i).name.equalsIgnoreCase("Born")){
					 datum.setText(""+story.elements.elements.get(i).cdata.trim());
					 
				 }
				 if(story.elements.elements.get(i).name.equalsIgnoreCase("Horoscope")){
					 horoskop.setText(""+story.elements.elements.get(i).cdata.trim());
					 
				 }
				 if(story.elements.elements.get(i).name.equalsIgnoreCase("BIO")){
					 biografija.loadDataWithBaseURL(null, story.elements.elements.get(i).cdata.trim(), "text/html", "utf-8", null);
					 // The trimmed HTML is stored in the tag so setWebViewFontSize can reload it
					 // after a font change.
					 biografija.setTag(story.elements.elements.get(i).cdata.trim());
					 
				 }
				 if(story.elements.elements.get(i).name.equalsIgnoreCase("Facebook link")){
					 url_facebook = story.elements.elements.get(i).cdata;
					 facebook.setVisibility(View.VISIBLE);
					 
				 }
				 if(story.elements.elements.get(i).name.equalsIgnoreCase("Twitter link")){
					 url_twitter = story.elements.elements.get(i).cdata;
					 twitter.setVisibility(View.VISIBLE);
					 
				 }
				 if(story.elements.elements.get(i).name.equalsIgnoreCase("Youtube link")){
					url_yt = story.elements.elements.get(i).cdata;
					 youtube.setVisibility(View.VISIBLE);
				 }
			 }
			 
			 // Each listener loads its link into the social WebView and reveals it, only when that
			 // link was found above.
			 facebook.setOnClickListener(new View.OnClickListener() {
			
					public void onClick(View v) {
							if(url_facebook!=null){
								social.setVisibility(View.VISIBLE);
					social.loadUrl(""+url_facebook);
					}
			
					}
				});
			 
			 
			 twitter.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if(url_twitter!=null){
		
							social.setVisibility(View.VISIBLE);
						social.loadUrl(""+url_twitter);
						}
						
					}
				});
			 
			 youtube.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if(url_yt!=null){
							social.setVisibility(View.VISIBLE);
					
						social.loadUrl(""+url_yt);
					}
					}

				});
			 
				

		 }
			
		}
		else if (requestID==1)
		{
			
			storyShortList = XMLHelper.read(StoryShortList.class, path);
			
			// The toolbar is shown only when the list has at least one story. Registering this
			// fragment as the listener routes selections to setCurrentStory.
			if (  null != storyShortList   &&   storyShortList.shortStories.size() > 0  ) {
				
				
				storyBottomToolBar.setVisibility(View.VISIBLE);
				storyBottomToolBar.setCategorys(storyShortList);
				storyBottomToolBar.setBottomToolBarListener(this);
				
				storyBottomToolBar.init("");
			} 
			
			
		}
	}
	
	


	/**
	 * Aborted requests are ignored: the progress overlay stays, or the related toolbar stays
	 * hidden.
	 */
	public void actionAborted(String reason, long requestID) {
		
	}

	@Override
	public void setCurrentStory(ItemStoryShort itemStoryShort) {
		// Opens the chosen related story, passing the whole related list along with it.
		PageManager.getPageManager().requestPage(new PageRequestStory(itemStoryShort, storyShortList));
        
	}
	
}
