/*
 * Shows one story's header above a list of its comments, loads the comment pages and related
 * stories over HTTP, and posts like or dislike votes. onCreateView fills the header from the
 * PageRequestComments argument. Creating CommentAdapter schedules the first comments download as
 * task 0, and initRelatedContent schedules related content as task 1; each result arrives in its
 * own listener's actionFinished. The fragment and adapter share antiSpam, pageBr, the progress bar
 * and the header panels, and later pages are appended through addItems. Votes run in
 * PostLikeOrDislike and are recorded in default shared preferences under the comment id, so a
 * comment voted on before is refused locally.
 */
package wm.mondo.lybrary.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import wm.android.lybrary.Util;
import wm.android.lybrary.WMApp;
import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MApp;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.SpanHTML;
import wm.mondo.lybrary.UIHelper;
import wm.mondo.lybrary.datamodel.AntiSpam;
import wm.mondo.lybrary.datamodel.Comment;
import wm.mondo.lybrary.datamodel.Comments;
import wm.mondo.lybrary.datamodel.ItemStoryShort;
import wm.mondo.lybrary.datamodel.PageName;
import wm.mondo.lybrary.datamodel.PageRequestBackToPage;
import wm.mondo.lybrary.datamodel.PageRequestCommentAddOrReplay;
import wm.mondo.lybrary.datamodel.PageRequestComments;
import wm.mondo.lybrary.datamodel.PageRequestStory;
import wm.mondo.lybrary.datamodel.Story;
import wm.mondo.lybrary.datamodel.StoryShortList;
import wm.mondo.lybrary.models.LoadMoreComments;
import wm.mondo.lybrary.widgets.BottomToolBarListener;
import wm.socialnetworkclub.library.DateFormatting;

public class CommentsFragment extends SherlockFragment implements
		BottomToolBarListener, HTTPListener {
	/**
	 * Taken from the page request in onCreateView and read by every click handler and request
	 * built afterwards, including the comment form, reply and vote paths.
	 */
	private Story story;
	private String subcategory;
	/**
	 * Number of the next comments page to ask for. Page 1 comes from the adapter's first download,
	 * so this starts at 2 and addItems raises it after each appended page.
	 */
	private int pageBr = 2;
	private ListView commentList;
	/**
	 * Filled by the adapter when the first comments page arrives and handed to the add-comment
	 * form. Until then it holds whatever it held before, null on a fresh fragment.
	 */
	private AntiSpam antiSpam;
	/**
	 * Related stories from task 1, kept so setCurrentStory can pass the whole list on with the
	 * chosen story.
	 */
	private StoryShortList storyShortList;
	private ProgressBar commentsProgressBar;
	private BottomToolBar storyBottomToolBar;
	private ImageView dottedLine;
	private LinearLayout noCommentsPanel;
	private RelativeLayout commentsNumber;
	private float comments_story_subcategory_font_size;
	private float comments_story_title_font_size;
	private float comments_story_content_size;
	private float comments_story_date_font_size;
	private float comments_story_commentsTextView_font_size;
	private float comments_story_commentQuantity_font_size;
	DateFormatting dateFormating;
	/**
	 * Vote record: the key is the comment id as a string, and any non-empty value means a vote
	 * from this install already succeeded.
	 */
	SharedPreferences sharedPref = PreferenceManager
			.getDefaultSharedPreferences(MApp.getMApp());

	/**
	 * The fragment arguments must hold a PageRequestComments under
	 * "wm.mondo.page_request_comments"; its story and subcategory feed the header and all later
	 * requests.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View result = inflater.inflate(R.layout.comments, null);
		PageRequestComments comments = getArguments().getParcelable(
				"wm.mondo.page_request_comments");
		story = comments.getStory();
		subcategory = comments.getSubcategory();

		View header = inflater.inflate(R.layout.comment_header, null);

		// Each header size is an integer resource in dp turned into pixels, then the same
		// sizeChange offset is added, which is why setTextSize below uses COMPLEX_UNIT_PX.
		comments_story_subcategory_font_size = Util
				.getUtil()
				.DPToPixels(
						getResources().getInteger(
								R.integer.comments_story_subcategory_font_size));
		comments_story_title_font_size = Util
				.getUtil()
				.DPToPixels(
						getResources().getInteger(
								R.integer.comments_story_title_font_size));
		comments_story_content_size = Util
				.getUtil()
				.DPToPixels(
						getResources().getInteger(
								R.integer.comments_story_content_size));
		comments_story_date_font_size = Util
				.getUtil()
				.DPToPixels(
						getResources().getInteger(
								R.integer.comments_story_date_font_size));
		comments_story_commentsTextView_font_size = Util
				.getUtil()
				.DPToPixels(
						getResources()
								.getInteger(
										R.integer.comments_story_commentsTextView_font_size));
		comments_story_commentQuantity_font_size = Util
				.getUtil()
				.DPToPixels(
						getResources()
								.getInteger(
										R.integer.comments_story_commentQuantity_font_size));
		float sizeChange = MondoUtil.getStoryFontSize(0.0F);

		dateFormating = new DateFormatting();
		commentsProgressBar = (ProgressBar) result
				.findViewById(R.id.commentsProgressBar);

		commentsNumber = (RelativeLayout) header
				.findViewById(R.id.comments_number);
		noCommentsPanel = (LinearLayout) header
				.findViewById(R.id.no_comments_panel);
		dottedLine = (ImageView) header.findViewById(R.id.dotted_line);

		TextView storyCategory = (TextView) header
				.findViewById(R.id.storyCategory);
		TextView storyHeadline = (TextView) header
				.findViewById(R.id.storyHeadline);
		TextView storyDate = (TextView) header.findViewById(R.id.storyDate);
		TextView storyContent = (TextView) header
				.findViewById(R.id.storyContent);
		TextView commentsTextView = (TextView) header
				.findViewById(R.id.commentsTextView);
		TextView commentQuantity = (TextView) header
				.findViewById(R.id.commentQuantity);

		Button buttonAddCommentHeader = (Button) header
				.findViewById(R.id.buttonAddCommentHeader);
		Button buttonBackHeader = (Button) header
				.findViewById(R.id.buttonBackHeader);

		storyCategory.setText(subcategory.toUpperCase(Locale.getDefault()));
		storyHeadline.setText(Html.fromHtml(story.title.cdata));
		// The date text is built from both the published and the last-edit dates of the story.
		storyDate.setText(dateFormating.formatMondoStoryDate(
				story.publishedDate, story.lastEditDate));
		SpanHTML sHtml = new SpanHTML();
		sHtml.getSpanHTML(story.description.cdata, storyContent);
		commentQuantity.setText(story.comments + " )");

		storyCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				comments_story_subcategory_font_size + sizeChange);
		storyHeadline.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				comments_story_title_font_size + sizeChange);
		storyDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				comments_story_date_font_size + sizeChange);
		storyContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				comments_story_content_size + sizeChange);
		commentsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				comments_story_commentsTextView_font_size + sizeChange);
		commentQuantity.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				comments_story_commentQuantity_font_size + sizeChange);

		View footer = inflater.inflate(R.layout.comment_footer, null);
		Button buttonAddCommentFooter = (Button) footer
				.findViewById(R.id.buttonAddCommentFooter);
		Button buttonBackFooter = (Button) footer
				.findViewById(R.id.buttonBackFooter);

		commentList = (ListView) result.findViewById(R.id.commetnList);
		// Header and footer are added before setAdapter, because older Android versions throw if
		// they are added to a ListView that already has an adapter.
		commentList.addHeaderView(header);

		// The story's own comment count chooses the first state. A count of 0 hides the footer
		// buttons and shows the no-comments panel; the adapter can later switch to the count panel
		// if comments do arrive, but never back.
		if (story.comments != 0) {
			commentList.addFooterView(footer);
			commentsNumber.setVisibility(View.VISIBLE);
			noCommentsPanel.setVisibility(View.GONE);
			dottedLine.setVisibility(View.GONE);
		}
		else {
			dottedLine.setVisibility(View.VISIBLE);
			commentsNumber.setVisibility(View.GONE);
			noCommentsPanel.setVisibility(View.VISIBLE);
		}

		// Building the adapter schedules the first comments download right away. A view made again
		// (back from the comment form) loads from the first page, so more starts at page 2 again.
		pageBr = 2;
		// The URL passed here is kept by the adapter and reused for every later page request.
		commentList.setAdapter(new CommentAdapter(getActivity(),
				HTTPRequest.QueueID.ANY_AVAILABLE,
				MondoUtil.getMondoUtil().getStoryUrl(story.commentsUrl)));

		// antiSpam is read when the button is clicked, not when the listener is made, so it sees
		// the value the adapter stored after the first page loaded.
		View.OnClickListener clickAddComment = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleReq(story, null, false, subcategory, antiSpam);
			}
		};

		// Both back buttons ask the page manager for the STORY page; this fragment does not close
		// itself.
		View.OnClickListener clickBackToStory = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageManager
						.getPageManager()
						.requestPage(
								new PageRequestBackToPage(
										PageName.STORY));
			}
		};

		buttonBackHeader.setOnClickListener(clickBackToStory);
		buttonBackFooter.setOnClickListener(clickBackToStory);
		buttonAddCommentFooter.setOnClickListener(clickAddComment);
		buttonAddCommentHeader.setOnClickListener(clickAddComment);

		storyBottomToolBar = (BottomToolBar) result
				.findViewById(R.id.storyBottomToolBar);
		// The related-stories toolbar stays hidden unless task 1 returns at least one story.
		storyBottomToolBar.setVisibility(View.GONE);
		initRelatedContent();

		return result;
	}

	/**
	 * Uses task id 1 so the fragment's actionFinished can tell this download from the comments
	 * download, which uses 0. Any Throwable while building or scheduling the request is caught and
	 * shown as a short toast instead of crashing the view.
	 */
	@SuppressWarnings("deprecation")
	private void initRelatedContent() {
		try {
			Log.e("", "/MobileApp/GetRelatedContent/" + story.id);
			HTTPRequest task = new HTTPRequest(1L, MondoUtil.getMondoUtil()
					.getStoryUrl("/MobileApp/GetRelatedContent/" + story.id),
					this, HTTPRequest.TaskRequest.DOWNLOAD,
					HTTPRequest.QueueID.ANY_AVAILABLE);
			task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
			HTTPManager.getHTTPManager().scheduleTask(task);
		} catch (Throwable e) {
			e.printStackTrace();
			Toast.makeText(getActivity().getApplicationContext(),
					"Greška u konekciji.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the comment form. A new comment passes no comment and replay false; the answer button
	 * passes the row's comment and true.
	 */
	private void handleReq(Story story, Comment backToComment, boolean replay,
			String subcategory, AntiSpam antispam) {
		PageManager.getPageManager().requestPage(
				new PageRequestCommentAddOrReplay(story, backToComment, replay,
						subcategory, antispam));
	}

	/**
	 * Called by the bottom toolbar when a related story is picked; the related list goes along so
	 * the story page can show it too.
	 */
	@Override
	public void setCurrentStory(ItemStoryShort itemStory) {
		PageManager.getPageManager().requestPage(
				new PageRequestStory(itemStory, storyShortList));
	}

	@Override
	public void publishProgress(int progress, long taskID) {
	}

	@Override
	public void actionFinished(String httpResult, long taskID) {
		// Only the related-content task is handled here. A null parse result or an empty list
		// leaves the toolbar hidden.
		if (taskID == 1L) {
			storyShortList = XMLHelper.read(StoryShortList.class, httpResult);
			if ((storyShortList != null) && (storyShortList.shortStories.size() > 0)) {
				storyBottomToolBar.setVisibility(View.VISIBLE);
				storyBottomToolBar.setCategorys(storyShortList);
				storyBottomToolBar.setBottomToolBarListener(this);
				storyBottomToolBar.init("");
			}
		}
	}

	@Override
	public void actionAborted(String error, long taskID) {
	}

	/**
	 * Holds all loaded comments in one Comments object. It listens for its own first download, and
	 * keeps the comments URL and the running LoadMoreComments task for paging.
	 */
	public class CommentAdapter extends BaseAdapter implements HTTPListener {
		private Comments comments = null;
		private LoadMoreComments loadMoreComments;

		/**
		 * The clicked view's tag is the row's comment, set in getView, and the antispam data
		 * passed along is the one from the loaded comments.
		 */
		View.OnClickListener buttonAnswer = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Comment comment = (Comment) v.getTag();
				handleReq(story, comment, true, subcategory,
						CommentAdapter.this.comments.antispam);
			}
		};

		protected transient Activity context;
		LayoutInflater inflater;
		private String url;

		/**
		 * Schedules the first page at once with task id 0. The list reports no rows until
		 * actionFinished has parsed the answer.
		 */
		private CommentAdapter(Activity context, HTTPRequest.QueueID queue, String url) {
			this.context = context;
			this.url = url;
			inflater = context.getLayoutInflater();
			HTTPRequest task = new HTTPRequest(0L, url, this,
					HTTPRequest.TaskRequest.DOWNLOAD, queue);
			task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
			HTTPManager.getHTTPManager().scheduleTask(task);
		}

		@Override
		public int getCount() {
			// Returning 0 before the first page arrives also keeps getView from ever reading a
			// null comments object.
			return comments != null ? comments.comments.size() : 0;
		}

		@Override
		public Comment getItem(int position) {
			return comments != null ? comments.comments.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final UIHelper.CommentHolder holder = UIHelper.getCommentHolder(
					convertView, inflater, buttonAnswer);
			Comment comment = getItem(position);

			holder.buttonAnswer.setTag(comment);

			LinearLayout body = (LinearLayout) holder.view
					.findViewById(R.id.commentBody);

			// An empty idReplay marks a top-level comment. Replies are indented by
			// comment_answer_margin and lose their answer button, so replies can't be answered.
			// Padding is set in both branches because rows are recycled.
			if (comment.idReplay.toString().length() == 0) {
				holder.buttonAnswer.setVisibility(View.VISIBLE);
				body.setPadding(0, 0, 0, 0);
			} else {
				holder.buttonAnswer.setVisibility(View.GONE);
				int marginLeft = CommentsFragment.this.getResources()
						.getDimensionPixelOffset(R.dimen.comment_answer_margin);
				body.setPadding(marginLeft, 0, 0, 0);
			}

			// The text is decoded twice. The first pass turns entity-escaped markup such as
			// "&lt;b&gt;" into "<b>", and the second renders it.
			holder.commentAutorName.setText(Html.fromHtml(Html.fromHtml(
					comment.commentName.cdata.trim()).toString()));
			holder.commentDate.setText(comment.date);
			holder.commentContent.setText(Html.fromHtml(Html.fromHtml(
					comment.commentBody.cdata).toString()));
			holder.comment_number_plus.setText(Integer.toString(comment.like));
			holder.comment_number_minus.setText(Integer
					.toString(comment.dislike));

			// The platform is compared without case, so "wap" also shows the phone icon; any other
			// value, null included, shows the PC icon.
			if ("WAP".equalsIgnoreCase(comment.platform)) {
				holder.platformIcon.setImageResource(R.drawable.phone);
			} else {
				holder.platformIcon.setImageResource(R.drawable.pc);
			}

			holder.buttonPlus.setTag(comment);
			// Tag and listener are set again on every call because a recycled row may have shown
			// another comment. A missing preference key reads back as "", which means this comment
			// has not been voted on yet.
			holder.buttonPlus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Comment comment = (Comment) v.getTag();

					String commentID = sharedPref.getString(
							Integer.toString(comment.id), "");
					if ("".equals(commentID)) {
						new PostLikeOrDislike(comment, holder.comment_number_plus)
								.execute(new Boolean[] { Boolean.valueOf(true) });
					}
					else {
						Toast.makeText(getActivity(),
								"Već ste glasali za ovaj komentar!",
								Toast.LENGTH_LONG).show();
					}
				}
			});

			holder.buttonMinus.setTag(comment);
			// Same check as the plus button, but it sends a dislike and raises the minus counter.
			holder.buttonMinus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Comment comment = (Comment) v.getTag();
					String commentID = sharedPref.getString(
							Integer.toString(comment.id), "");
					if ("".equals(commentID)) {
						new PostLikeOrDislike(comment, holder.comment_number_minus)
								.execute(new Boolean[] { Boolean.valueOf(false) });
					}
					else {
						Toast.makeText(getActivity(),
								"Već ste glasali za ovaj komentar!",
								Toast.LENGTH_LONG).show();
					}
				}
			});
			// Loading the next page starts when the last row is drawn, at least 9 comments are held
			// and no page has been asked for that is still loading or was the last. A shorter first
			// page is taken to be the whole list. The page number sent is pageBr, which addItems
			// raises after each appended page.
			if ((position == this.comments.comments.size() - 1)
					&& (this.comments.comments.size() >= 9) && loadMoreComments == null) {

				// provjeriti dal je data conekcrija
				if(WMApp.getApp().isOnline()){
					// The shared progress bar is hidden before it is handed to LoadMoreComments
					// together with the URL and current page number.
					commentsProgressBar.setVisibility(View.GONE);
					loadMoreComments = new LoadMoreComments(this.context,
					this, commentsProgressBar, this.url, pageBr);
					loadMoreComments.execute(new Void[0]);
				} else {
					// Nothing is scheduled while offline, and loadMoreComments stays null, so the
					// next time the last row is drawn the check runs again.
					Toast.makeText(this.context.getApplicationContext(),
							"Greška u konekciji.", Toast.LENGTH_SHORT).show();
				}
				
			}
			return holder.view;
		}

		@Override
		public void publishProgress(int progress, long taskID) {
		}

		@SuppressWarnings("deprecation")
		@Override
		public void actionFinished(String httpResult, long taskID) {
			// Stores the parsed page, passes its antispam data to the fragment, and switches to
			// the count panel only if at least one comment came back. The progress bar is hidden
			// in every case, and the list is invalidated so it rebuilds from the new data.
			if (taskID == 0L) {
				this.comments = XMLHelper.read(Comments.class, httpResult);
				Log.d("Mondo", "Comentari su: " + comments);
				if (this.comments != null) {
					antiSpam = this.comments.antispam;
				} 
				if ((comments != null) && (comments.comments != null)
						&& (comments.comments.size() > 0)) {
					commentsNumber.setVisibility(View.VISIBLE);
					noCommentsPanel.setVisibility(View.GONE);
					dottedLine.setVisibility(View.GONE);
				}
				commentsProgressBar.setVisibility(View.GONE);
				notifyDataSetInvalidated();
			}
		}

		/**
		 * Only the spinner is hidden; the list stays empty and the header keeps the panel chosen
		 * in onCreateView.
		 */
		@Override
		public void actionAborted(String httpResult, long taskID) {
			commentsProgressBar.setVisibility(View.GONE);
		}

		/**
		 * The first page must already be loaded, because this appends to the existing list. A page
		 * of fewer than 9 comments is the last, as a short first page is, so no more are loaded.
		 */
		public void addItems(Comments comments) {
			for (int i = 0; i < comments.comments.size(); i++) {
				this.comments.comments.add(comments.comments.get(i));
			}
			if (comments.comments.size() >= 9) {
				loadMoreComments = null;
			}
			notifyDataSetChanged();
			// Raised even after a short final page. For example, after page 2 is appended, pageBr
			// goes from 2 to 3 for the next request.
			CommentsFragment.this.pageBr += 1;
		}
	}

	/**
	 * Sends one vote for one comment off the main thread. countHolder is the row's counter to
	 * raise when the server accepts the vote.
	 */
	private class PostLikeOrDislike extends AsyncTask<Boolean, Void, String> {
		Comment comment;
		private TextView countHolder;
		public PostLikeOrDislike(Comment cm, TextView countHolder) {
			comment = cm;
			this.countHolder = countHolder;
		}

		@Override
		protected String doInBackground(Boolean... data) {
			// true sends a like, false a dislike. For comment id 57 and true, the URL is
			// getStoryUrl("/MobileApp/RecommendLike/") followed by "57".
			Boolean isLike = data[0];
			HttpPost httppost = null;
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = null;
			if (isLike) {
				httppost = new HttpPost(MondoUtil.getMondoUtil().getStoryUrl(
						"/MobileApp/RecommendLike/")
						+ comment.id);
			} else {
				httppost = new HttpPost(MondoUtil.getMondoUtil().getStoryUrl(
						"/MobileApp/RecommendDislike/")
						+ comment.id);
			}
			httppost.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);
			try {
				// Execute HTTP Post Request
				response = httpclient.execute(httppost);
				Log.d("Mondo", "Glasao za........");
			} catch (Throwable e) {
				Log.d("Mondo", "Glasao za........puko");
				e.printStackTrace();
			}
			// The response stays null when execute threw, so "" is returned; otherwise the status
			// code is returned as text, such as "200".
			if (response == null) {
				return "";
			}
			return "" + response.getStatusLine().getStatusCode();
		}

		@Override
		protected void onPostExecute(String result) {
			// The vote is only remembered and the shown count only raised on an HTTP 200. Any
			// other status, or the empty string from a failed request, lets the user try again.
			// The toasts take the app's context: the user may have left this page meanwhile.
			if("200".equalsIgnoreCase(result)){
			    SharedPreferences.Editor editor = sharedPref.edit();
			    editor.putString(Integer.toString(comment.id), Integer.toString(comment.id));
			    editor.commit();
			    if (countHolder != null) {
					try {
						// The counter is read back from the view and raised by one, so "4" becomes
						// "5". Text that isn't a number is left as it is.
						int i = Integer.parseInt(countHolder.getText().toString());
						++i;
						countHolder.setText(String.valueOf(i));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(MApp.getMApp(), "Hvala što ste glasali!",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(MApp.getMApp(),
						"Greska! Pokušajte ponovo", Toast.LENGTH_LONG).show();
			}
		}
	}
}
