/*
 * A poll widget that fills itself from downloaded XML, takes a vote and then shows the results in
 * place of the answer controls. init looks up the child views and registers a broadcast receiver
 * keyed to the poll id. If that id is in the voted list in shared preferences, init fetches the
 * results at once; if not, it downloads the poll definition. actionFinished builds controls for
 * the question type and wires the vote button. That button submits through RezultatiAnketa and
 * records the poll id. Results from LoadResults, RezultatiAnketa or the broadcast all end in
 * drawResults. init must run after the layout's children exist, because every field it sets is
 * used later.
 */
package wm.mondo.lybrary.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import wm.android.lybrary.WMApp;
import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.Poll;
import wm.mondo.lybrary.datamodel.PollResult;

public class StoryPool extends LinearLayout implements HTTPListener,
		RadioGroup.OnCheckedChangeListener {

	private Poll poll;

	private LinearLayout anketa;
	private LinearLayout rezultat;

	private TextView pitanjeRes;
	private TextView ukupno_glasova;
	private LinearLayout elementi;
	private LinearLayout rezultati;
	private Context context;
	private CheckBox odgovor_cb;
	private CheckBox[] ch;
	private RadioButton odgovor;
	private EditText odgovor_et;
	private ProgressBar procenti;
	private TextView text_procenti;
	private TextView text_odgovor;
	private TextView text_ukupno;

	private String url;
	private Button btnGlasaj;
	private ProgressBar rezultatiBar;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private LayoutInflater layoutInflater;
	private RadioGroup storyPoolGroup;
	private RadioButton radioB;
	private TextView pitanje;
	private View view;
	
	/**
	 * Handles broadcasts on the per-poll action built in init and draws the result file named by
	 * the intent's "path" extra. It is registered in init and unregistered on detach.
	 */
	private  final BroadcastReceiver dataHandler = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			drawResults(intent.getExtras().getString("path"));
		}
	};
	private String par="";

	private LoadResults results;


	public StoryPool(Context context) {
		super(context);

	}

	public StoryPool(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			WMApp.getApp().unregisterReceiver(dataHandler);
		}catch (IllegalArgumentException e) {
		}
	}

	/**
	 * With an empty url only the view lookups run: no receiver is registered and nothing is
	 * downloaded. Each findViewById assumes the inflated layout holds that id.
	 */
	public void init(Context context, LayoutInflater layoutInflater,DisplayImageOptions options, ImageLoader imageLoader, String url) {
		this.options = options;
		this.imageLoader = imageLoader;
		this.layoutInflater = layoutInflater;
		this.url = url;
		this.context = context;
		
		storyPoolGroup = (RadioGroup)findViewById(R.id.radio_group);
		pitanje = (TextView)findViewById(R.id.poll_pitanje);
		btnGlasaj = (Button)findViewById(R.id.poll_glasaj);
		
		anketa = (LinearLayout)findViewById(R.id.poll_dugmici);
		rezultat = (LinearLayout)findViewById(R.id.linear_rezultati);
		elementi = (LinearLayout)findViewById(R.id.story_polllayout);
		// The results panel and its spinner stay hidden until a vote is sent or the poll is found
		// in the voted list.
		rezultat.setVisibility(View.GONE);
		rezultatiBar = (ProgressBar) findViewById(R.id.rezultatibar);
		rezultatiBar.setVisibility(View.GONE);
		
		rezultati = (LinearLayout)findViewById(R.id.progress_poll_result);
		
		pitanjeRes = (TextView)findViewById(R.id.poll_result_pitanje);
		ukupno_glasova = (TextView) findViewById(R.id.poll_result_ukupno_glasova);

		if (!url.equalsIgnoreCase("")) {

			// The poll id is the text after the last slash, so ".../Poll/42" gives "42". A url
			// with no slash gives the whole url, because lastIndexOf returns -1.
			String pollId=url.substring(url.lastIndexOf("/")+1);
			// comma-separated ids of polls already voted in
			SharedPreferences sp = context.getSharedPreferences("mondo_poll", Context.MODE_PRIVATE);
			String pollIds=sp.getString("poll", "");
			
			Log.d("Mondo", pollIds+"="+pollId);
			// The action is the "mondo.news" system property (or its default), plus the result
			// path and the poll id. The sender must build the same string for dataHandler to fire.
			IntentFilter resultFilter = new IntentFilter(System.getProperty("mondo.news", "http://news.example") + "/MobileApp/PollResult/"+pollId);
			// On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED; older
			// versions use the two-argument call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				WMApp.getApp().registerReceiver(dataHandler, resultFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				WMApp.getApp().registerReceiver(dataHandler, resultFilter);
			}
			Log.d("Mondo","Register listener for: http://news.example"+url);
			// A leading comma makes every stored id comma-wrapped, so a list "12,42," becomes
			// ",12,42," and matches ",42,", while poll "2" does not match "12".
			if(("," + pollIds).contains("," + pollId + ",")){
				anketa.setVisibility(View.GONE);
				elementi.setVisibility(View.GONE);
				rezultat.setVisibility(View.VISIBLE);
				pitanjeRes.setVisibility(View.GONE);
				ukupno_glasova.setVisibility(View.GONE);
				rezultatiBar.setVisibility(View.VISIBLE);
				// LoadResults schedules the results download in its constructor, with request id
				// 7.
				results = new LoadResults("/MobileApp/PollResult/" + pollId);
			}else {			
				try {
					// Request id 0 is the id actionFinished checks before parsing the file as a
					// Poll.
					HTTPRequest task = new HTTPRequest(0, MondoUtil
							.getMondoUtil().getStoryUrl(url), this, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);
					task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
					HTTPManager.getHTTPManager().scheduleTask(task);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

		}
		
	}

	@Override
	public void publishProgress(int progress, long requestID) {
	}

	@Override
	public void actionFinished(String path, long requestID) {
		String pitanjeStr;
		if (requestID == 0) {
			poll = XMLHelper.read(Poll.class, path);			
			if (poll != null) {
				// The question text can hold &quot; entities, which are turned back into quotes.
				pitanjeStr = poll.question.questiontext.cdata.trim().replace("&quot;", "\"");
				pitanje.setText(pitanjeStr);

				// TEXT_AREA and TEXT_BOX both inflate the same polltextarea layout into
				// odgovor_et.
				if (poll.question.type.equalsIgnoreCase("TEXT_AREA")) {
					odgovor_et = (EditText) layoutInflater.inflate(R.layout.polltextarea, null);
					elementi.addView(odgovor_et);
				}
				
				if (poll.question.type.equalsIgnoreCase("TEXT_BOX")) {
					odgovor_et = (EditText) layoutInflater.inflate(R.layout.polltextarea, null);
					elementi.addView(odgovor_et);
				}
				
				if (poll.question.answers.answers.size() != 0) {
					if(poll.question.type.equalsIgnoreCase("CHECK_BOX")){
						// ch holds one box per answer in answer order, so ch[i] lines up with
						// answer i in the click handler and in kolikoChekiranih.
						ch = new CheckBox[poll.question.answers.answers.size()];
						for ( int i = 0; i < poll.question.answers.answers.size(); i++) {
							ch[i] = (CheckBox) layoutInflater.inflate(R.layout.pollcheckbox,null);
							ch[i].setId(i);
							ch[i].setText(poll.question.answers.answers.get(i).getCdata());
							elementi.addView(ch[i]);
							checkNo = ch[i].getId();
						}
					}
					for (int i = 0; i < poll.question.answers.answers.size(); i++)
					{						
						if (poll.question.type.equalsIgnoreCase("RADIO_BUTTON")) {							
								radioB = (RadioButton) layoutInflater.inflate(R.layout.poolbutton,null);
								// Each radio id is its answer position. The click handler still
								// finds the chosen answer by comparing text, not by id.
								radioB.setId(i);
								radioB.setText(poll.question.answers.answers.get(i).getCdata());
								storyPoolGroup.addView(radioB);														
						}						
					}
				}
			}
		}

		btnGlasaj.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// posalji becomes the number of checked boxes plus one, because kolikoChekiranih
				// counts from 1. For example, two checked boxes give 3.
				posalji=kolikoChekiranih();
				

				// With nothing checked the group returns -1 (View.NO_ID) and findViewById gives
				// null, so the radio branch below sends nothing.
				int selectedId = storyPoolGroup.getCheckedRadioButtonId();
				radioB = (RadioButton) findViewById(selectedId);
				if (poll != null) {
					// A text answer is sent only when its trimmed text is non-empty. The field
					// name joins "answerText 1_" with the question id.
					if(poll.question.type.equalsIgnoreCase("TEXT_AREA") && odgovor_et.getText().toString().trim().length() > 0){
						String id = poll.question.id+"";
						String name = "answerText 1_"+id;
						String value =odgovor_et.getText()+"";
						
						anketa.setVisibility(View.GONE);
						elementi.setVisibility(View.GONE);
						rezultat.setVisibility(View.VISIBLE);
						pitanjeRes.setVisibility(View.GONE);
						ukupno_glasova.setVisibility(View.GONE);
						
						// Both text kinds pass "TEXT_BOX" as the type.
						new RezultatiAnketa(poll.id+"",name,value,rezultatiBar,view,context,"TEXT_BOX",poll.pollResultUrl);
					}
					if(poll.question.type.equalsIgnoreCase("TEXT_BOX") && odgovor_et.getText().toString().trim().length() > 0){
						String id = poll.question.id+"";
						String name = "answerText 1_"+id;
						String value =odgovor_et.getText()+"";
						
						anketa.setVisibility(View.GONE);
						elementi.setVisibility(View.GONE);
						rezultat.setVisibility(View.VISIBLE);
						pitanjeRes.setVisibility(View.GONE);
						ukupno_glasova.setVisibility(View.GONE);
						
						new RezultatiAnketa(poll.id+"",name,value,rezultatiBar,view,context,"TEXT_BOX",poll.pollResultUrl);
					}
					for (int i = 0; i < poll.question.answers.answers.size(); i++)
					{						
						if (poll.question.type.equalsIgnoreCase("RADIO_BUTTON")) {
							if(radioB!=null){
								// The selected radio is matched to an answer by its shown text.
								// The value then joins that answer's id and the question id, e.g.
								// "answerR 7_3".
								if (radioB.getText().equals(poll.question.answers.answers.get(i).getCdata())){
									
									long id_odgovora = poll.question.answers.answers.get(i).id;
									long id_ankete = poll.question.id;
									String name = "answerR";
									String value = "answerR "+id_odgovora+"_"+id_ankete;
									
									anketa.setVisibility(View.GONE);
									elementi.setVisibility(View.GONE);
									rezultat.setVisibility(View.VISIBLE);
									
									new RezultatiAnketa(poll.id+"",name,value,rezultatiBar,view,context,"RADIO_BUTTON",poll.pollResultUrl);
									rezultatiBar.setVisibility(View.VISIBLE);
								}
							}
						}
						// Each checked box starts its own RezultatiAnketa, so three checked boxes
						// send three answers. Here the id after the underscore is poll.id, not the
						// question id.
						if (poll.question.type.equalsIgnoreCase("CHECK_BOX")) {
							if (ch[i].getText().equals(poll.question.answers.answers.get(i).getCdata()) && ch[i].isChecked()){
								kolikoChekiranih();
								long id_odgovora = poll.question.answers.answers.get(i).id;
								long id_ankete = poll.id;
								String name = "answerc "+id_odgovora+"_"+id_ankete;
								String value = "answerc "+id_odgovora+"_"+id_ankete;
								
								anketa.setVisibility(View.GONE);
								elementi.setVisibility(View.GONE);
								rezultat.setVisibility(View.VISIBLE);
								new RezultatiAnketa(poll.id+"",name,value,rezultatiBar,view,context,"CHECK_BOX",poll.pollResultUrl);
							}					
						}
					}
					// remember that this poll has been voted in, if an answer was sent: each
					// branch that sends one shows the results in place of the controls
					SharedPreferences sp = context.getSharedPreferences("mondo_poll", Context.MODE_PRIVATE);
					String pollIds=sp.getString("poll", "");
					// A visible results panel is the sign that some branch sent an answer. The id
					// is appended with a trailing comma to keep the "a,b," form that the contains
					// check in init needs.
					if(rezultat.getVisibility() == View.VISIBLE && !("," + pollIds).contains("," + poll.id + ",")){						
							pollIds=pollIds+poll.id+",";
							sp.edit().putString("poll", pollIds).commit();
					}	
					
					return ;
					
					
				}
		
			}
			// Counts checked boxes whose text matches their answer, starting from 1. For any type
			// other than CHECK_BOX, or when poll is null, it returns 1.
			private int kolikoChekiranih() {
				int br = 1;
				if(poll!=null){
					if (poll.question.type.equalsIgnoreCase("CHECK_BOX")) {
						
						for (int i = 0; i < poll.question.answers.answers.size(); i++) {
							if (ch[i].getText().equals(poll.question.answers.answers.get(i).getCdata())){
								if(ch[i].isChecked()){
									br++;
								}
							}					
						}
					}
				}
				return br;
			}
		});
		
	}

	@Override
	public void actionAborted(String error, long requestID) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	/**
	 * Fetches results for a poll already in the voted list. Every finished download, whatever its
	 * request id, is passed to drawResults.
	 */
	class LoadResults implements HTTPListener {

		private PollResult pollRes;

		public LoadResults(String url) {
			try {
				if (!url.equalsIgnoreCase("")) {					
					 HTTPRequest task = new HTTPRequest(7,MondoUtil.getMondoUtil().getStoryUrl(url), this, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);
					task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
					HTTPManager.getHTTPManager().scheduleTask(task);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		public void publishProgress(int progress, long requestID) {
		}

		@Override
		public void actionFinished(String path, long requestID) {
			drawResults(path);
		}

		@Override
		public void actionAborted(String error, long requestID) {
		}

	}
	/**
	 * For each answer it appends an answer label, a 0–100 bar, a percent label and a count label
	 * to rezultati, then sets the question text and the total. The spinner is hidden last.
	 */
	private void drawResults(final String path){
		try{
			PollResult pollRes = XMLHelper.read(PollResult.class, path);					
				if(pollRes!=null){
					int br =1;
					 for (int i = 0; i < pollRes.questionResult.answersResult.answersResult
					 		.size(); i++) {
							text_odgovor = (TextView)layoutInflater.inflate(R.layout.poll_result_answer,null);
							text_odgovor.setText(pollRes.questionResult.answersResult.answersResult.get(i).getCdata());
							
							rezultati.addView(text_odgovor);
							// Percents arrive with a decimal comma, which is swapped for a point
							// so parseDouble accepts it. "33,33" gives 33.33, and the cast
							// truncates it to 33 for the bar.
							String pr = pollRes.questionResult.answersResult.answersResult.get(i).precent.replace(',', '.');
						    
							double pro = Double.parseDouble(pr);							
							int proc = (int)pro;
							
							procenti = (ProgressBar)layoutInflater.inflate(R.layout.poll_progress,null);
							procenti.setMax(100);
							procenti.setProgress(proc);
							rezultati.addView(procenti);
							
							text_procenti = (TextView)layoutInflater.inflate(R.layout.poll_result_percent,null);
							// The label is cut to two decimals by comma position. With the comma
							// at index 2 and length over 4, "33,333" becomes "33,33%". With the
							// comma at index 1 and length over 3, "5,123" becomes "5,12%". A value
							// with no comma is shown whole. Other shapes add no percent label for
							// that row.
							if(pollRes.questionResult.answersResult.answersResult.get(i).precent.indexOf(",")==2 && pollRes.questionResult.answersResult.answersResult.get(i).precent.length()>4){
								String res = pollRes.questionResult.answersResult.answersResult.get(i).precent.substring(0,5);
								text_procenti.setText(res+"%");
								rezultati.addView(text_procenti);
							}
							if(pollRes.questionResult.answersResult.answersResult.get(i).precent.indexOf(",")==1 && pollRes.questionResult.answersResult.answersResult.get(i).precent.length()>3){
								String res = pollRes.questionResult.answersResult.answersResult.get(i).precent.substring(0,4);
								text_procenti.setText(res+"%");
								rezultati.addView(text_procenti);
							}
							if (!pollRes.questionResult.answersResult.answersResult.get(i).precent.contains(",")){
								text_procenti.setText(pollRes.questionResult.answersResult.answersResult.get(i).precent+"%");
							  	rezultati.addView(text_procenti);
							 }
						 	
						 	text_ukupno = (TextView)layoutInflater.inflate(R.layout.poll_result_answer_count,null);
						 	text_ukupno.setText("("+pollRes.questionResult.answersResult.answersResult.get(i).counter+")");
						 	
						 	rezultati.addView(text_ukupno);
						 	// br starts at 1, so the first row gets the lighter 0xFFF8F8F8 and the
						 	// rows alternate from there.
						 	if(br%2==1){
						 		text_odgovor.setBackgroundColor(0xFFF8F8F8);
						 		text_procenti.setBackgroundColor(0xFFF8F8F8);
						 		text_ukupno.setBackgroundColor(0xFFF8F8F8);
						 	}else{
						 		text_odgovor.setBackgroundColor(0xFFF0F0F0);
						 		text_procenti.setBackgroundColor(0xFFF0F0F0);
						 		text_ukupno.setBackgroundColor(0xFFF0F0F0);
						 	}
						 	br++;
					 }
					 pitanjeRes.setText(pollRes.questionResult.questiontextResult.getCdata().trim());
					 
					 ukupno_glasova.setText("Ukupno glasova: "+pollRes.answercount);
					 rezultatiBar.setVisibility(View.GONE);
			 }
				}catch(Exception e ){
					e.printStackTrace();
				}
			}
	
	private int checkNo=0;
	/**
	 * poslao starts at 1 and is compared with posalji in rezultatChek.
	 */
	private int posalji=0,poslao=1;

	/**
	 * Sends one answer and then loads the poll results into this widget. The constructor starts
	 * PollPostAnswers at once, passing this object as its callback.
	 */
	public class RezultatiAnketa implements HTTPListener{

		private PollResult pollRes;

		public RezultatiAnketa(String pollID,String name,String value, ProgressBar rezultatiBar,View view,Context context,String type,String pollResultUrl){
			new PollPostAnswers(pollID,name,value,rezultatiBar,view,context,type,pollResultUrl,this).execute();
			}
		

		
		/**
		 * Downloads the results at pollResultUrl with request id 0. An empty url schedules
		 * nothing.
		 */
		public void rezultat(String pollResultUrl) {

			try {
				
				if (!pollResultUrl.equalsIgnoreCase("")) {								
					 HTTPRequest task = new HTTPRequest(0,MondoUtil.getMondoUtil().getStoryUrl(pollResultUrl), this, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);
					task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
					HTTPManager.getHTTPManager().scheduleTask(task);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
		}	
		/**
		 * Each call adds one to poslao, and the results download runs only when poslao reaches
		 * posalji. With two checked boxes posalji is 3, so the first call makes poslao 2 and the
		 * second call makes it 3 and fetches.
		 */
		public void rezultatChek(String pollResultUrl) {
				poslao++;
			if(posalji == poslao){	
				
				try {
					
					if (!pollResultUrl.equalsIgnoreCase("")) {												
						 HTTPRequest task = new HTTPRequest(0,MondoUtil.getMondoUtil().getStoryUrl(pollResultUrl), this, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE);
						task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
						HTTPManager.getHTTPManager().scheduleTask(task);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}	

			
		@Override
		public void publishProgress(int progress, long requestID) {
		}

		@Override
		public void actionFinished(String path, long requestID) {
			drawResults(path);	
			
		}

		@Override
		public void actionAborted(String error, long requestID) {
		}
	}
}
