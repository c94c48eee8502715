/*
 * Robolectric tests of a story's comments list, covering paging to the end, where replies sit and
 * how they are drawn, and like and dislike counts with their one-vote rule. They also cover the
 * header's text size at xhdpi and a vote that finishes after the user goes back. openComments,
 * comments and row are package-visible helpers that CommentAnswerFragmentTest reuses. comments
 * keeps only Comment items, so header and footer rows are skipped. row turns a comment index into
 * the child view currently drawn for it.
 */
package wm.mondo.lybrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.Screens;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.Comment;

@RunWith(RobolectricTestRunner.class)
public class CommentsFragmentTest {
	private ActivityIndexPage main;

	@Before
	public void setUp() throws Exception {
		main = Screens.openIndexPage();
	}

	/** Opens the home page's first story (3001, which has stored comments) and, from it, its comments. */
	static ListView openComments(ActivityIndexPage main) throws Exception {
		Screens.firstStoryRow(Screens.shownList(Screens.page(main).getView())).performClick();
		Screens.settle();
		main.findViewById(R.id.linearLayoutViewComments).performClick();
		Screens.settle();
		assertTrue(Screens.page(main) instanceof CommentsFragment);
		return (ListView) Screens.page(main).getView().findViewById(R.id.commetnList);
	}

	/** The comments that the list holds, in order. */
	static List<Comment> comments(ListView list) {
		List<Comment> comments = new ArrayList<Comment>();
		for (int i = 0; i < list.getCount(); i++) {
			// Header and footer rows give items that are not Comment objects, so indexes in the
			// result count comments only.
			if (list.getItemAtPosition(i) instanceof Comment) {
				comments.add((Comment) list.getItemAtPosition(i));
			}
		}
		return comments;
	}

	/** Scrolls to the list's n-th comment and answers its row. */
	static View row(ListView list, int n) throws Exception {
		// Header views come before the comments in the adapter, so their count is added to get the
		// row's position.
		int position = n + list.getHeaderViewsCount();
		list.setSelection(position);
		Screens.settle();
		// getChildAt takes an index among the visible children, so the first visible position is
		// subtracted. setSelection followed by settle brings the row on screen first; without it
		// the result could be null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a row's like or dislike button; answers the count beside it before and after. */
	private static int[] vote(View row, int button, int count) throws Exception {
		TextView shown = (TextView) row.findViewById(count);
		// The shown counts must parse as integers; any other text makes parseInt throw
		// NumberFormatException.
		int before = Integer.parseInt(shown.getText().toString());
		row.findViewById(button).performClick();
		Screens.settle();
		return new int[] { before, Integer.parseInt(shown.getText().toString()) };
	}

	@Test
	public void theCommentsLoadMoreAndCountALikeAndADislike() throws Exception {
		ListView list = openComments(main);
		assertEquals(10, comments(list).size());
		Screens.scrollToEnd(list);
		List<Comment> all = comments(list);
		assertEquals("Milica", all.get(all.size() - 1).commentName.cdata);
		// a reply follows the comment it answers, indented and without a reply button
		int reply = 0;
		// This looks for the first comment with a non-empty idReplay. If no reply exists, get
		// throws once reply passes the end.
		while (all.get(reply).idReplay.isEmpty()) {
			reply++;
		}
		// The first reply's idReplay equals the id of the comment just above it, so a reply
		// directly follows the comment it answers.
		assertEquals(String.valueOf(all.get(reply - 1).id), all.get(reply).idReplay);
		View replyRow = row(list, reply);
		assertEquals(View.GONE, replyRow.findViewById(R.id.buttonAnswer).getVisibility());
		// A positive left padding on the comment body is the reply's indentation.
		assertTrue(replyRow.findViewById(R.id.commentBody).getPaddingLeft() > 0);

		int[] likes = vote(row(list, 0), R.id.buttonPlus, R.id.comment_number_plus);
		assertEquals("Hvala što ste glasali!", ShadowToast.getTextOfLatestToast());
		int[] dislikes = vote(row(list, 1), R.id.buttonMinus, R.id.comment_number_minus);
		assertEquals(likes[0] + 1, likes[1]);
		assertEquals(dislikes[0] + 1, dislikes[1]);

		// the portal counted them: the comments opened again show the same counts
		Screens.page(main).getView().findViewById(R.id.buttonBackHeader).performClick();
		Screens.settle();
		assertTrue(Screens.page(main) instanceof StoryPageFragment);
		main.findViewById(R.id.linearLayoutViewComments).performClick();
		Screens.settle();
		list = (ListView) Screens.page(main).getView().findViewById(R.id.commetnList);
		// These counts come from the list loaded again, not from the tapped rows, so they show
		// what the portal stored.
		assertEquals(likes[1], comments(list).get(0).like);
		assertEquals(dislikes[1], comments(list).get(1).dislike);
	}

	@Test
	public void aCommentTakesOneLikeOrDislikeOnly() throws Exception {
		ListView list = openComments(main);
		int[] likes = vote(row(list, 2), R.id.buttonPlus, R.id.comment_number_plus);
		assertEquals(likes[0] + 1, likes[1]);
		// A second vote on the same comment is refused with either button, and the shown count
		// does not change.
		likes = vote(row(list, 2), R.id.buttonPlus, R.id.comment_number_plus);
		assertEquals("Već ste glasali za ovaj komentar!", ShadowToast.getTextOfLatestToast());
		assertEquals(likes[0], likes[1]);
		int[] dislikes = vote(row(list, 2), R.id.buttonMinus, R.id.comment_number_minus);
		assertEquals("Već ste glasali za ovaj komentar!", ShadowToast.getTextOfLatestToast());
		assertEquals(dislikes[0], dislikes[1]);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void theHeaderTakesItsSizeOnceALastRowDrawnTwiceLoadsItsPageOnceAndAVoteEndsAfterTheUserLeft() throws Exception {
		ListView list = openComments(main);
		TextView headline = (TextView) list.findViewById(R.id.storyHeadline);
		assertEquals(main.getResources().getInteger(R.integer.comments_story_title_font_size) * 2f, headline.getTextSize(), 0.01f);

		// Drawing the last row twice must load its next page once. The set below fails on the
		// first duplicate comment id.
		Screens.drawLastRowTwice(list);
		Screens.scrollToEnd(list);
		List<Comment> all = comments(list);
		assertEquals("Milica", all.get(all.size() - 1).commentName.cdata);
		HashSet<Integer> ids = new HashSet<Integer>();
		for (Comment comment : all) {
			assertTrue(ids.add(comment.id));
		}

		// back to the story while a like is sent
		row(list, 0).findViewById(R.id.buttonPlus).performClick();
		main.onBackPressed();
		Screens.settle();
		assertEquals("Hvala što ste glasali!", ShadowToast.getTextOfLatestToast());
		assertTrue(Screens.page(main) instanceof StoryPageFragment);
	}
}
