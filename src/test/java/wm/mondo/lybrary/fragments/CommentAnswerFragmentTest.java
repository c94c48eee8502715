/*
 * Robolectric tests of the comment form, which opens from a story's add button, from the comments
 * header or from a comment's answer button. tapSend fills the name, text and captcha fields and
 * taps send. It reads the right captcha word from captcha.txt using the digits of the antispam
 * image name. send adds Screens.settle so the post and its toast finish first. The tests check
 * where a posted comment or reply lands in the comments list, and the refusals for an empty field,
 * a wrong captcha and a second post within a minute. They also check the text size at xhdpi and
 * that a post started before leaving still ends with its toast.
 */
package wm.mondo.lybrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.Screens;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.Comment;
import wm.mondo.lybrary.datamodel.PageRequestCommentAddOrReplay;

@RunWith(RobolectricTestRunner.class)
public class CommentAnswerFragmentTest {
	private ActivityIndexPage main;

	@Before
	public void setUp() throws Exception {
		main = Screens.openIndexPage();
	}

	/**
	 * Fills the shown form and taps its send button. The captcha is answered with the word that
	 * its image shows (captcha.txt gives each image's word), or with a wrong one.
	 */
	private void tapSend(String name, String text, boolean rightCaptcha) throws Exception {
		assertTrue(Screens.page(main) instanceof CommentAnswerFragment);
		View form = Screens.page(main).getView();
		// The form's request comes from its fragment arguments, so it carries the antispam image
		// that the page was opened with.
		PageRequestCommentAddOrReplay request = Screens.page(main).getArguments().getParcelable(Constants.REQUEST_COMMENT_ADD_OR_REPLAY);
		// All non-digits are stripped from the image name, and the number left picks a zero-based
		// line of captcha.txt. For example, a name like "captcha_12" gives 12, which reads the
		// thirteenth line. A name with no digits makes parseInt throw.
		int image = Integer.parseInt(request.getAntispam().image.replaceAll("\\D", ""));
		assertNotNull(((ImageView) form.findViewById(R.id.captcha_image)).getDrawable());
		((TextView) form.findViewById(R.id.your_name_editText)).setText(name);
		((TextView) form.findViewById(R.id.your_comment_editText)).setText(text);
		((TextView) form.findViewById(R.id.captcha_answer))
				.setText(rightCaptcha ? Files.readAllLines(Paths.get("stubs/data/portal/captcha.txt")).get(image) : "abcde");
		// tapSend only taps and does not settle. This lets a test leave the form while the post is
		// still running.
		form.findViewById(R.id.buttonSendComment).performClick();
	}

	/** Fills the shown form, sends it and lets the post end. */
	private void send(String name, String text, boolean rightCaptcha) throws Exception {
		tapSend(name, text, rightCaptcha);
		Screens.settle();
	}

	@Test
	public void aCommentAddedFromTheStoryIsPostedAndListedFirst() throws Exception {
		Screens.firstStoryRow(Screens.shownList(Screens.page(main).getView())).performClick();
		Screens.settle();
		main.findViewById(R.id.imageViewAddComment).performClick();
		Screens.settle();
		send("Marko Marković", "Dolazimo svi, vidimo se kod bine!", true);
		assertEquals("Komentar uspešno poslat", ShadowToast.getTextOfLatestToast());
		// A successful post made from the story returns the user to the story page.
		assertTrue(Screens.page(main) instanceof StoryPageFragment);

		main.findViewById(R.id.linearLayoutViewComments).performClick();
		Screens.settle();
		Comment first = CommentsFragmentTest.comments((ListView) Screens.page(main).getView().findViewById(R.id.commetnList)).get(0);
		assertEquals("Marko Marković", first.commentName.cdata);
		assertEquals("Dolazimo svi, vidimo se kod bine!", first.commentBody.cdata);
		// An empty idReplay marks a top-level comment, not a reply.
		assertEquals("", first.idReplay);
	}

	@Test
	public void aReplyIsPostedUnderItsCommentAndTheCommentsComeBack() throws Exception {
		ListView list = CommentsFragmentTest.openComments(main);
		Screens.scrollToEnd(list);
		List<Comment> comments = CommentsFragmentTest.comments(list);
		int dragan = 0;
		// This is a linear search for Dragan's comment. If none is listed, get throws
		// IndexOutOfBoundsException once dragan passes the end.
		while (!comments.get(dragan).commentName.cdata.equals("Dragan")) {
			dragan++;
		}
		CommentsFragmentTest.row(list, dragan).findViewById(R.id.buttonAnswer).performClick();
		Screens.settle();
		View form = Screens.page(main).getView();
		assertEquals("Dragan", ((TextView) form.findViewById(R.id.name_of_comment_autor)).getText().toString());
		assertEquals("Ko su izvođači? Nigdje ne piše.", ((TextView) form.findViewById(R.id.comment_of_autor)).getText().toString());
		send("Jovana", "Pet izvođača, piše u članku.", true);
		assertEquals("Komentar uspešno poslat", ShadowToast.getTextOfLatestToast());

		// back on the comments, read again: the reply is the last under Dragan's, and more loads on
		list = (ListView) Screens.page(main).getView().findViewById(R.id.commetnList);
		Screens.scrollToEnd(list);
		// The list is scrolled twice so that every remaining page loads, which leaves Milica as
		// the last comment.
		Screens.scrollToEnd(list);
		comments = CommentsFragmentTest.comments(list);
		assertEquals("Milica", comments.get(comments.size() - 1).commentName.cdata);
		int reply = dragan + 1;
		// Starting just after Dragan, reply moves forward while the next comment has a non-empty
		// idReplay, so it stops on the last reply in Dragan's thread. For example, with Dragan at
		// 4 and replies at 5 and 6, reply stops at 6.
		while (reply + 1 < comments.size() && !comments.get(reply + 1).idReplay.isEmpty()) {
			reply++;
		}
		assertEquals("Pet izvođača, piše u članku.", comments.get(reply).commentBody.cdata);
		// A reply's idReplay holds its parent comment's id as text.
		assertEquals(String.valueOf(comments.get(dragan).id), comments.get(reply).idReplay);
	}

	@Test
	public void theFormRefusesAnEmptyFieldAWrongCaptchaAndASecondPostWithinAMinute() throws Exception {
		CommentsFragmentTest.openComments(main);
		Screens.page(main).getView().findViewById(R.id.buttonAddCommentHeader).performClick();
		Screens.settle();
		// A refused send leaves the form shown, so the next send fills the same form again.
		send("", "Bez imena", true);
		assertEquals("Niste popunili sva obavezna polja!", ShadowToast.getTextOfLatestToast());
		send("Petar", "Pogrešan kod", false);
		assertEquals(main.getString(R.string.captcha_fail), ShadowToast.getTextOfLatestToast());
		send("Petar", "Prvi komentar", true);
		assertEquals("Komentar uspešno poslat", ShadowToast.getTextOfLatestToast());

		Screens.page(main).getView().findViewById(R.id.buttonAddCommentHeader).performClick();
		Screens.settle();
		send("Petar", "Drugi komentar", true);
		// The second post within a minute is refused, and the form stays open instead of returning
		// to the comments.
		assertEquals("Pokušajte ponovo za jedan minut", ShadowToast.getTextOfLatestToast());
		assertTrue(Screens.page(main) instanceof CommentAnswerFragment);
		Screens.page(main).getView().findViewById(R.id.buttonBackToCommentsAnswer).performClick();
		Screens.settle();
		List<Comment> comments = CommentsFragmentTest.comments((ListView) Screens.page(main).getView().findViewById(R.id.commetnList));
		assertEquals("Prvi komentar", comments.get(0).commentBody.cdata);
		// None of the refused texts reached the portal, so the reloaded list contains none of
		// them.
		for (Comment comment : comments) {
			assertFalse(comment.commentBody.cdata.matches("Bez imena|Pogrešan kod|Drugi komentar"));
		}
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void theFormsTextTakesItsSizeOnceAndItsPostEndsAfterTheUserLeft() throws Exception {
		CommentsFragmentTest.openComments(main);
		Screens.page(main).getView().findViewById(R.id.buttonAddCommentHeader).performClick();
		Screens.settle();
		TextView yourName = (TextView) Screens.page(main).getView().findViewById(R.id.your_name);
		// At xhdpi the density is 2, and getTextSize returns pixels. The expected value is the
		// resource integer times 2, which shows the size was applied once; applying it twice would
		// give times 4. For example, 14 gives 28 pixels.
		assertEquals(main.getResources().getInteger(R.integer.your_name_font_size) * 2f, yourName.getTextSize(), 0.01f);

		// back to the comments while the post runs
		tapSend("Petar", "Šaljem pa odlazim.", true);
		// Back is pressed before settling, so the post completes after the form is gone, and its
		// toast must still appear.
		main.onBackPressed();
		Screens.settle();
		assertEquals("Komentar uspešno poslat", ShadowToast.getTextOfLatestToast());
		assertTrue(Screens.page(main) instanceof CommentsFragment);
	}
}
