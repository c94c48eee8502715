package portal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The portal replacement's comments, kept in memory from comments/<story id>.xml: Comments/<story
 * id> and its pages (newest comment first, each followed by its replies, oldest first), the likes
 * and dislikes that RecommendLike/<id> and RecommendDislike/<id> count, the comments and replies
 * that CommentInput stores once their captcha is solved, and the captchas of GetAntispam: the
 * images images/captcha-<n>.png in turn, each with the token the app checks, the MD5 of the answer
 * that captcha.txt gives for it followed by the seed the app shares (captcha.txt's first line).
 */
class Comments {
	private static final int PAGE = 10;
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<String> captcha;
	private int nextId, nextCaptcha;

	private static class Comment {
		int id, story, replyTo, like, dislike;
		String date, platform, name, text;
	}

	Comments(File data) throws IOException {
		captcha = Files.readAllLines(new File(data, "captcha.txt").toPath(), StandardCharsets.UTF_8);
		File[] files = new File(data, "comments").listFiles();
		try {
			for (File file : files) {
				NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("comment");
				for (int i = 0; i < list.getLength(); i++) {
					Element e = (Element) list.item(i);
					Comment c = new Comment();
					c.id = Integer.parseInt(e.getAttribute("id"));
					c.story = Integer.parseInt(file.getName().replace(".xml", ""));
					c.replyTo = e.getAttribute("idReplay").isEmpty() ? 0 : Integer.parseInt(e.getAttribute("idReplay"));
					c.like = Integer.parseInt(e.getAttribute("like"));
					c.dislike = Integer.parseInt(e.getAttribute("dislike"));
					c.date = e.getAttribute("date");
					c.platform = e.getAttribute("platform");
					c.name = e.getElementsByTagName("title").item(0).getTextContent();
					c.text = e.getElementsByTagName("text").item(0).getTextContent();
					comments.add(c);
					nextId = Math.max(nextId, c.id + 1);
				}
			}
		} catch (Exception e) {
			throw new IOException("Cannot read the comments", e);
		}
	}

	/** Page `page` of the story's comments, the first with a captcha; null, for a 404, past the last page. */
	synchronized String list(int story, int page) {
		List<Comment> rows = new ArrayList<Comment>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment c = comments.get(i);
			if (c.story == story && c.replyTo == 0) {
				rows.add(c);
				for (Comment reply : comments) {
					if (reply.replyTo == c.id) {
						rows.add(reply);
					}
				}
			}
		}
		int from = (page - 1) * PAGE;
		if (page < 1 || (page > 1 && from >= rows.size())) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<comments>\n");
		for (Comment c : rows.subList(from, Math.min(from + PAGE, rows.size()))) {
			xml.append("<comment id=\"").append(c.id).append("\" date=\"").append(c.date).append("\" like=\"").append(c.like)
					.append("\" dislike=\"").append(c.dislike).append("\" idReplay=\"").append(c.replyTo == 0 ? "" : c.replyTo)
					.append("\" platform=\"").append(c.platform).append("\"><title>").append(Polls.cdata(c.name))
					.append("</title><text>").append(Polls.cdata(c.text)).append("</text></comment>\n");
		}
		return xml.append(page == 1 ? antispam() : "").append("</comments>\n").toString();
	}

	/** The next captcha's image and token. */
	synchronized String antispam() {
		int n = nextCaptcha++ % (captcha.size() - 1) + 1;
		return "<antispam src=\"/Images/captcha-" + n + ".png\" captcha_token_field=\"" + token(n) + "\"/>\n";
	}

	/** Captcha n's token: the MD5 of its word and the seed, in hex pairs joined by "-". */
	private String token(int n) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest((captcha.get(n) + captcha.get(0)).getBytes(StandardCharsets.UTF_8));
			StringBuilder token = new StringBuilder();
			for (byte b : md5) {
				token.append(token.length() > 0 ? "-" : "").append(String.format("%02X", b));
			}
			return token.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A posted form: RecommendLike/<id> or RecommendDislike/<id> counts a vote on a comment;
	 * CommentInput stores a comment (DocMeniID, AuthorName, CommentText; CommID for a reply, under
	 * the comment it answers) whose CaptchaAnswer is the word of the captcha whose token is
	 * CaptchaToken. Null, for a 404, when there is no such comment, a field is empty or the captcha
	 * is not solved.
	 */
	synchronized String post(String[] path, Map<String, String> form) {
		if (path[0].startsWith("Recommend")) {
			for (Comment c : comments) {
				if (c.id == Integer.parseInt(path[1])) {
					c.like += path[0].equals("RecommendLike") ? 1 : 0;
					c.dislike += path[0].equals("RecommendDislike") ? 1 : 0;
					return "OK";
				}
			}
			return null;
		}
		Comment c = new Comment();
		c.story = Integer.parseInt(form.get("DocMeniID"));
		c.name = form.get("AuthorName");
		c.text = form.get("CommentText");
		for (Comment answered : comments) {
			if (String.valueOf(answered.id).equals(form.get("CommID")) && answered.story == c.story) {
				c.replyTo = answered.replyTo == 0 ? answered.id : answered.replyTo;
			}
		}
		int solved = captcha.indexOf(form.get("CaptchaAnswer"));
		if (c.name == null || c.name.trim().isEmpty() || c.text == null || c.text.trim().isEmpty()
				|| (form.containsKey("CommID") && c.replyTo == 0) || solved < 1 || !token(solved).equals(form.get("CaptchaToken"))) {
			return null;
		}
		c.id = nextId++;
		c.date = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
		c.platform = "WAP";
		comments.add(c);
		return "OK";
	}
}
