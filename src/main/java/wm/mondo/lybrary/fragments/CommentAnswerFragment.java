/*
 * Screen for writing a new comment on a story, or a reply to an existing comment, and posting it
 * to the portal. onCreateView unpacks the request from the arguments and fills the story preview.
 * It also adds one size offset to every text, starts the captcha image download when anti-spam
 * data came along, and wires the navigation and send buttons. Before PostComment runs in the
 * background, sending checks the fields, a one-minute wait since the last successful post and,
 * when present, the captcha hash. Only an HTTP 200 result records the post time and navigates
 * back.
 */
package wm.mondo.lybrary.fragments;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import wm.android.lybrary.Util;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MApp;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.SpanHTML;
import wm.mondo.lybrary.datamodel.AntiSpam;
import wm.mondo.lybrary.datamodel.Comment;
import wm.mondo.lybrary.datamodel.PageName;
import wm.mondo.lybrary.datamodel.PageRequestBackToPage;
import wm.mondo.lybrary.datamodel.PageRequestCommentAddOrReplay;
import wm.mondo.lybrary.datamodel.PageRequestComments;
import wm.mondo.lybrary.datamodel.Story;
import wm.socialnetworkclub.library.DateFormatting;

@SuppressLint("NewApi")
public class CommentAnswerFragment extends SherlockFragment {
	String	commentName;
	String	commentText;
	long	commentTime;
	Comment	comment;
	Story	story;
	/**
	 * Set from the request; true means a reply to comment, false a new comment on story.
	 */
	Boolean	isReplay;

	EditText										yourNameEditText;
	EditText										yourCommentEditText;

	private ImageView								captchaImage;
	private EditText								captchaText;
	private ProgressBar								captchLoadingProgress;

	private AntiSpam								antiSpam;
	/**
	 * Holds comments_timemils, the time of the last successful post, shared across fragment
	 * instances through the app's default preferences.
	 */
	SharedPreferences								sett		= PreferenceManager.getDefaultSharedPreferences(MApp.getMApp());
	/**
	 * Pixel text sizes, filled in onCreateView before any view is sized.
	 */
	private float									nameOfTheCommentAutor_font_size;
	private float									commentOfAutor_font_size;
	private float									answer_to_font_size;
	private float									your_name_font_size;
	private float									your_comment_font_size;
	private float									fill_the_fields_font_size;
	private float									attention_font_size;
	private float									comments_answer_story_subcategory_font_size;
	private float									comments_answer_story_title_font_size;
	private float									comments_answer_story_content_size;
	private float									comments_answer_story_date_font_size;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.comment_answer, null);
		Bundle bundleComments = getArguments();
		// The arguments must carry this Parcelable under this key; its story, comment, reply flag
		// and anti-spam data drive the rest of the screen.
		PageRequestCommentAddOrReplay dataFromWebsite = bundleComments.getParcelable("wm.mondo.request_comment_add_or_replay");
		story = dataFromWebsite.getStory();
		comment = dataFromWebsite.getComment();
		isReplay = dataFromWebsite.isReplay();
		antiSpam = dataFromWebsite.getAntispam();

		final String subcategory = dataFromWebsite.getSubcategory();
		final DateFormatting dateFormating = new DateFormatting();
		// Each size is an integer resource taken as dp and converted to pixels, which is why the
		// setTextSize calls below use COMPLEX_UNIT_PX.
		nameOfTheCommentAutor_font_size = Util.getUtil().DPToPixels(getResources().getInteger(R.integer.nameOfTheCommentAutor_font_size));
		commentOfAutor_font_size = Util.getUtil().DPToPixels(getResources().getInteger(R.integer.commentOfAutor_font_size));
		answer_to_font_size = Util.getUtil().DPToPixels(getResources().getInteger(R.integer.answer_to_font_size));
		your_name_font_size = Util.getUtil().DPToPixels(getResources().getInteger(R.integer.your_name_font_size));
		your_comment_font_size = Util.getUtil().DPToPixels(getResources().getInteger(R.integer.your_comment_font_size));
		fill_the_fields_font_size = Util.getUtil().DPToPixels(getResources().getInteger(R.integer.fill_the_fields_font_size));
		attention_font_size = Util.getUtil().DPToPixels(getResources().getInteger(R.integer.attention_font_size));
		comments_answer_story_subcategory_font_size = Util.getUtil().DPToPixels(getResources().getInteger(R.integer.comments_answer_story_subcategory_font_size));
		comments_answer_story_title_font_size = Util.getUtil().DPToPixels(getResources().getInteger(R.integer.comments_answer_story_title_font_size));
		comments_answer_story_content_size = Util.getUtil().DPToPixels(getResources().getInteger(R.integer.comments_answer_story_content_size));
		comments_answer_story_date_font_size = Util.getUtil().DPToPixels(getResources().getInteger(R.integer.comments_answer_story_date_font_size));

		// This offset is added to each pixel size below; for example, a 16 px base plus an offset
		// of 4 gives 20 px.
		final float seekSize = MondoUtil.getStoryFontSize(0.0F);

		TextView nameOfTheCommentAutor = (TextView) view.findViewById(R.id.name_of_comment_autor);
		TextView commentOfAutor = (TextView) view.findViewById(R.id.comment_of_autor);
		TextView textViewAddNewComment = (TextView) view.findViewById(R.id.textViewAddNewComment_1);
		View invisible1 = view.findViewById(R.id.invisible1);
		// A reply shows the quoted comment's author and HTML body and hides the new-comment
		// heading; a new comment hides the quote block instead.
		if (isReplay) {
			nameOfTheCommentAutor.setText(comment.commentName.cdata.trim());
			commentOfAutor.setText(Html.fromHtml(comment.commentBody.cdata));
			textViewAddNewComment.setVisibility(View.GONE);
		}
		else {
			invisible1.setVisibility(View.GONE);
			commentOfAutor.setVisibility(View.GONE);

		}

		TextView answer_to = (TextView) view.findViewById(R.id.answer_to);
		TextView your_name = (TextView) view.findViewById(R.id.your_name);
		TextView your_comment = (TextView) view.findViewById(R.id.your_comment);
		TextView fill_the_fields = (TextView) view.findViewById(R.id.fill_the_fields);
		TextView attention = (TextView) view.findViewById(R.id.attention);

		TextView storyCategory = (TextView) view.findViewById(R.id.storyCategoryAnswer);
		TextView storyHeadline = (TextView) view.findViewById(R.id.storyHeadlineAnswer);
		TextView storyDate = (TextView) view.findViewById(R.id.storyDateAnswer);

		TextView storyContent = (TextView) view.findViewById(R.id.storyContentAnswer);
		Button buttonBackToCommentsAnswer = (Button) view.findViewById(R.id.buttonBackToCommentsAnswer);
		Button buttonBackToStoryAnswer = (Button) view.findViewById(R.id.buttonBackToStoryAnswer);
		Button buttonQuitComment = (Button) view.findViewById(R.id.buttonQuitComment);
		Button buttonSendComment = (Button) view.findViewById(R.id.buttonSendComment);

		yourNameEditText = (EditText) view.findViewById(R.id.your_name_editText);
		yourCommentEditText = (EditText) view.findViewById(R.id.your_comment_editText);
		yourCommentEditText.setSelection(0);

		captchaImage = (ImageView) view.findViewById(R.id.captcha_image);
		captchaText = (EditText) view.findViewById(R.id.captcha_answer);
		captchLoadingProgress = (ProgressBar) view.findViewById(R.id.captch_loading_progress);

		// The captcha image path from the anti-spam data is appended to the portal host, which is
		// read from the mondo.portal system property with a built-in default. Without anti-spam
		// data the captcha controls are hidden.
		if (antiSpam != null) {
			String host = System.getProperty("mondo.portal", "http://portal.example");
			Log.d("Portal", host + antiSpam.image + " " + antiSpam.captchaMd5 + " " + antiSpam.image);
			new DownloadImageTask(captchaImage).execute(host + antiSpam.image);
		}
		else {
			captchaImage.setVisibility(View.GONE);
			captchaText.setVisibility(View.GONE);
		}

		nameOfTheCommentAutor.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameOfTheCommentAutor_font_size + seekSize);
		commentOfAutor.setTextSize(TypedValue.COMPLEX_UNIT_PX, commentOfAutor_font_size + seekSize);
		answer_to.setTextSize(TypedValue.COMPLEX_UNIT_PX, answer_to_font_size + seekSize);
		your_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, your_name_font_size + seekSize);
		your_comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, your_comment_font_size + seekSize);
		fill_the_fields.setTextSize(TypedValue.COMPLEX_UNIT_PX, fill_the_fields_font_size + seekSize);
		attention.setTextSize(TypedValue.COMPLEX_UNIT_PX, attention_font_size + seekSize);

		storyCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, comments_answer_story_subcategory_font_size + seekSize);
		storyHeadline.setTextSize(TypedValue.COMPLEX_UNIT_PX, comments_answer_story_title_font_size + seekSize);
		storyDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, comments_answer_story_date_font_size + seekSize);
		storyContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, comments_answer_story_content_size + seekSize);

		buttonBackToCommentsAnswer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A reply goes back to the comments page already on the stack; a new comment asks
				// for a fresh comments page for this story and subcategory.
				if (isReplay) {
					PageManager.getPageManager().requestPage(new PageRequestBackToPage(PageName.COMMENTS));
				}
				else {
					PageManager.getPageManager().requestPage(new PageRequestComments(story, subcategory));
				}

			}
		});

		// Back-to-story and quit both return to the story page.
		buttonBackToStoryAnswer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageManager.getPageManager().requestPage(new PageRequestBackToPage(PageName.STORY));

			}
		});

		buttonQuitComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageManager.getPageManager().requestPage(new PageRequestBackToPage(PageName.STORY));
			}
		});

		buttonSendComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields must be non-empty before anything else is checked.
				if (yourNameEditText.getText().toString().equals("") || yourCommentEditText.getText().toString().equals("")) {
					Toast toastD = Toast.makeText(getActivity(), "Niste popunili sva obavezna polja!", Toast.LENGTH_LONG);
					toastD.show();
				}
				else {
					// The stored time defaults to 0, so the first post is never blocked. After a
					// post at time T, another is allowed only once the clock passes T plus 60000
					// ms.
					commentTime = sett.getLong("comments_timemils", 0);
					// at most one comment per minute
					if (commentTime + 60 * 1000 < System.currentTimeMillis()) {
						if (antiSpam != null) {
							// The captcha is checked locally first, so a wrong answer never
							// reaches the network.
							if (testCacptcha(antiSpam.captchaMd5)) {
								PostComment postComment = new PostComment();
								postComment.execute();
							}
							else {
								Toast.makeText(getActivity(), R.string.captcha_fail, Toast.LENGTH_LONG).show();
							}
						}
						else {
							PostComment postComment = new PostComment();
							postComment.execute();
						}
					}
					else {
						Toast toastD = Toast.makeText(getActivity(), "Pokušajte ponovo za jedan minut", Toast.LENGTH_LONG);
						toastD.show();
					}

				}

			}
		});

		storyCategory.setText(subcategory.toUpperCase());
		storyHeadline.setText(Html.fromHtml(story.title.cdata));
		storyDate.setText(dateFormating.formatMondoStoryDate(story.publishedDate, story.lastEditDate));
		storyContent.setText(Html.fromHtml(story.description.cdata));
		SpanHTML sHtml = new SpanHTML();
		sHtml.getSpanHTML(story.description.cdata, storyContent);

		return view;

	}

	/**
	 * Rebuilds the expected hash from the typed answer plus Constants.CAPTCHA_SEED and compares it
	 * with the server's. Any exception, including a null server hash, yields false.
	 */
	private boolean testCacptcha(String originalHash) {
		try {
			// The server hash may carry dashes and upper case; for example, AB-CD becomes abcd so
			// it can match the lowercase hex produced below.
			String fixOriginalHash = originalHash.replaceAll("-", "").toLowerCase();
			String plaintext = captchaText.getText() + Constants.CAPTCHA_SEED;
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.reset();
			m.update(plaintext.getBytes());
			byte[] digest = m.digest();
			// Signum 1 keeps the digest positive. toString(16) drops leading zeros, so a digest
			// starting with byte 0x0A yields 31 digits, which the loop pads back to 32.
			BigInteger bigInt = new BigInteger(1, digest);
			String hashtext = bigInt.toString(16);

			while (hashtext.length() < 32) {
				hashtext = "0" + hashtext;
			}

			Log.d("Portal", "Original hash: " + fixOriginalHash + " Calculated hash: " + hashtext);

			return fixOriginalHash.equals(hashtext);
		}
		catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView	bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		/**
		 * Runs on the UI thread before the download and shows the spinner that onPostExecute
		 * hides.
		 */
		@Override
		protected void onPreExecute() {
			captchLoadingProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// Any failure to open or decode leaves bitmap null, which onPostExecute passes to the
			// ImageView, clearing it.
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
			}
			catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Hides the spinner even when the download failed.
			captchLoadingProgress.setVisibility(View.GONE);
			bmImage.setImageBitmap(result);
		}
	}

	/**
	 * Posts the form to the comment endpoint and returns the HTTP status code as text, or an empty
	 * string when no response came back.
	 */
	private class PostComment extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = null;
			HttpPost httppost = new HttpPost(MondoUtil.getMondoUtil().getStoryUrl("/MobileApp/CommentInput"));
			httppost.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
			try {
				// The document id is the fourth slash-separated segment of commentsUrl. For
				// example, /Comments/List/123 splits into an empty string, Comments, List and 123,
				// giving 123. Fewer segments throw, and the catch below turns that into an empty
				// result.
				String mondo_code = "" + story.commentsUrl;
				String commentsArray[] = mondo_code.split("/");
				mondo_code = commentsArray[3];

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("DocMeniID", "" + mondo_code));
				nameValuePairs.add(new BasicNameValuePair("CommentText", yourCommentEditText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("AuthorName", yourNameEditText.getText().toString()));
				// CommID marks the post as a reply to that comment.
				if (isReplay) {
					nameValuePairs.add(new BasicNameValuePair("CommID", "" + comment.id));
				}
				// The portal checks the typed captcha word against the token that came with its image.
				if (antiSpam != null) {
					nameValuePairs.add(new BasicNameValuePair("CaptchaToken", antiSpam.captchaMd5));
					nameValuePairs.add(new BasicNameValuePair("CaptchaAnswer", captchaText.getText().toString()));
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				// Execute HTTP Post Request
				response = httpclient.execute(httppost);

			}
			catch (Throwable e) {
				e.printStackTrace();
			}

			// A null response covers any exception thrown before or during execute.
			if (response == null) {
				return "";
			}
			// Any status other than 200 is reported as an error in onPostExecute.
			return "" + response.getStatusLine().getStatusCode();
		}

		@Override
		protected void onPostExecute(String result) {
			// The toasts take the app's context: the user may have left this page while the post ran.
			if (result.equals("200")) {

				// Because the time is recorded only here, failed posts do not start the one-minute
				// wait.
				SharedPreferences.Editor editor = sett.edit();
				editor.putLong("comments_timemils", System.currentTimeMillis());
				editor.commit();

				Toast toast = Toast.makeText(MApp.getMApp(), "Komentar uspešno poslat", Toast.LENGTH_LONG);
				toast.show();

				PageName backPage = PageName.COMMENTS;
				// Without anti-spam data, or when fromStory is false, the user returns to the
				// comments page.
				if (antiSpam != null && antiSpam.fromStory) {
					backPage = PageName.STORY;
				}
				
				PageManager.getPageManager().requestPage(new PageRequestBackToPage(backPage));
			}
			else {
				Toast toast = Toast.makeText(MApp.getMApp(), "Greška! Pokušajte ponovo", Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

}
