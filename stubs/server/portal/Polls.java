package portal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The portal replacement's polls: counts, in memory, the answers that PollVote/<id> receives as
 * the app's form fields ("answerR <answer>_<question>", "answerc <answer>_<poll>", or a typed
 * "answerText 1_<question>"), and computes PollResult/<id> from them and the stored poll
 * (media/Poll-<id>.xml).
 */
class Polls {
	private static final Pattern CHOICE = Pattern.compile("answer[Rc] (\\d+)_\\d+");
	private final File media;
	/** Per poll, the votes of each answer: its id, or for a text question the typed text. */
	private final Map<Long, Map<String, Integer>> votes = new HashMap<Long, Map<String, Integer>>();

	Polls(File media) {
		this.media = media;
	}

	/** Counts the answers of one posted form; null for an unknown poll or a form with none. */
	synchronized String vote(long pollId, InputStream form) throws IOException {
		Map<String, String> offered = answers(pollId);
		if (offered == null) {
			return null;
		}
		Map<String, Integer> counts = votes.get(pollId);
		if (counts == null) {
			counts = new LinkedHashMap<String, Integer>();
			votes.put(pollId, counts);
		}
		boolean counted = false;
		for (String field : new String(form.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] pair = field.split("=", 2);
			String name = URLDecoder.decode(pair[0], "UTF-8");
			String value = pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8").trim() : "";
			Matcher choice = CHOICE.matcher(value);
			String answer = choice.matches() && offered.containsKey(choice.group(1)) ? choice.group(1)
					: offered.isEmpty() && name.startsWith("answerText") && !value.isEmpty() ? value : null;
			if (answer != null) {
				Integer count = counts.get(answer);
				counts.put(answer, count == null ? 1 : count + 1);
				counted = true;
			}
		}
		return counted ? "OK" : null;
	}

	/** The poll's question with each answer's votes and share, as PollResult reads it. */
	synchronized String result(long pollId) {
		Map<String, String> answers = answers(pollId);
		if (answers == null) {
			return null;
		}
		Map<String, Integer> counts = votes.containsKey(pollId) ? votes.get(pollId) : Collections.<String, Integer>emptyMap();
		if (answers.isEmpty()) {
			for (String text : counts.keySet()) {
				answers.put(text, text);
			}
		}
		int total = 0;
		for (String answer : answers.keySet()) {
			total += counts.containsKey(answer) ? counts.get(answer) : 0;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<poll id=\"" + pollId + "\" answercount=\"" + total
				+ "\"><question><questiontext>" + cdata(question(pollId).getElementsByTagName("questiontext").item(0).getTextContent())
				+ "</questiontext><answers>");
		for (Map.Entry<String, String> answer : answers.entrySet()) {
			int count = counts.containsKey(answer.getKey()) ? counts.get(answer.getKey()) : 0;
			xml.append("<answer counter=\"").append(count).append("\" precent=\"").append(percent(count, total)).append("\">")
					.append(cdata(answer.getValue())).append("</answer>");
		}
		return xml.append("</answers></question></poll>").toString();
	}

	/** A share as the portal writes it: whole, or with two decimals after a comma ("33,33"). */
	private static String percent(int count, int total) {
		double share = total == 0 ? 0 : count * 100.0 / total;
		return share == Math.rint(share) ? String.valueOf((long) share) : String.format(Locale.ROOT, "%.2f", share).replace('.', ',');
	}

	static String cdata(String text) {
		return "<![CDATA[" + text.trim().replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}

	/** The answers a poll offers, by id (none for a text question); null for an unknown poll. */
	private Map<String, String> answers(long pollId) {
		Element question = question(pollId);
		if (question == null) {
			return null;
		}
		Map<String, String> answers = new LinkedHashMap<String, String>();
		NodeList offered = question.getElementsByTagName("answer");
		for (int i = 0; i < offered.getLength(); i++) {
			Element answer = (Element) offered.item(i);
			answers.put(answer.getAttribute("id"), answer.getTextContent().trim());
		}
		return answers;
	}

	private Element question(long pollId) {
		File file = new File(media, "Poll-" + pollId + ".xml");
		try {
			return file.isFile() ? (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("question").item(0) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
