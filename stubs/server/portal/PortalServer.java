package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import replacement.Http;

/**
 * Replacement of the portal's server (Constants.BASE_STORY_URL) on loopback, answering from the
 * data files in stubs/data/portal: the menu, the story lists of the menu's URLs and their pages
 * (url + "/" + page), GetLatestContent/<root menu item id> and GetSelectedContent/<id> (a section's
 * selected stories, the URL its menu item ends with its id in), Search/<query> and its pages, and the
 * stories' images under /Images/. Lists are computed from the stored stories. A story's document
 * (GetDocument/<id>) is its article in articles/, or else computed from the stored story; the
 * documents its elements name (Image, Gallery, Video, Poll/<id>) are in media/; PollVote/<id>
 * counts a vote and PollResult/<id> counts them up (Polls); GetRelatedContent/<id> lists the other
 * stories of its sub-section. Profiles and columns are People's; a profile's related stories
 * (GetRelatedContent/<id>) are those that a search for its topic finds. Comments/<story id>,
 * RecommendLike, RecommendDislike, CommentInput and GetAntispam answer from Comments. Start it
 * alone with its main, or from a test with start(0); the app reaches it when the system property
 * "mondo.portal" holds url().
 */
public class PortalServer implements HttpHandler {

	/** Stories on one page of a menu list, and of a search. */
	private static final int LIST_PAGE = 6;
	private static final int SEARCH_PAGE = 10;

	/** The portal's own host as the stored documents' links name it (the app's default). */
	private static final String HOST = "http://portal.example";

	private final HttpServer server;
	private final File data;
	private final Polls polls;
	private final People people;
	private final Comments comments;
	private final List<Story> stories = new ArrayList<Story>();
	/** Section key -> its root menu item id and title. */
	private final Map<String, String[]> sections = new HashMap<String, String[]>();

	/** One stored story: its section (a menu key), and its sub-section's key if it has one. */
	private static class Story {
		String id, section, sub, subitem, published, edited, video, gallery, title;
		int views;
		boolean selected;
		Date date;
	}

	private PortalServer(int port, File data) throws IOException {
		this.data = data;
		polls = new Polls(new File(data, "media"));
		comments = new Comments(data);
		readStories(new File(data, "stories.xml"));
		people = new People(new File(data, "people.xml"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/MobileApp/", this);
		server.createContext("/Images/", this);
		server.start();
	}

	/** Starts on the given port (0 for any free one), serving stubs/data/portal. */
	public static PortalServer start(int port) throws IOException {
		return new PortalServer(port, new File("stubs/data/portal"));
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void readStories(File file) throws IOException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			NodeList list = root.getElementsByTagName("section");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				sections.put(e.getAttribute("key"), new String[] { e.getAttribute("id"), e.getAttribute("title") });
			}
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			list = root.getElementsByTagName("story");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				Story s = new Story();
				s.id = e.getAttribute("id");
				s.section = e.getAttribute("section");
				s.sub = e.getAttribute("sub");
				s.subitem = e.getAttribute("subitem");
				s.published = e.getAttribute("published");
				s.edited = e.getAttribute("edited");
				s.video = e.getAttribute("video");
				s.gallery = e.getAttribute("gallery");
				s.views = Integer.parseInt(e.getAttribute("views"));
				s.selected = Boolean.parseBoolean(e.getAttribute("selected"));
				s.title = e.getTextContent();
				s.date = format.parse(s.published);
				stories.add(s);
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read " + file, e);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().getPath();
		byte[] body = null;
		String type = "text/xml; charset=utf-8";
		try {
			if (uri.startsWith("/Images/")) {
				body = Files.readAllBytes(new File(data, "images/" + new File(uri).getName()).toPath());
				type = "image/png";
			} else {
				String[] path = uri.substring("/MobileApp/".length()).split("/");
				boolean post = exchange.getRequestMethod().equals("POST");
				String xml = path[0].equals("PollVote") && post ? polls.vote(Long.parseLong(path[1]), exchange.getRequestBody())
						: path[0].matches("Recommend(Like|Dislike)|CommentInput") && post ? comments.post(path, Http.params(exchange))
						: answer(path);
				body = xml == null ? null : xml.getBytes(StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			body = null;
		} catch (RuntimeException e) {
			body = null;
		}
		if (body == null) {
			body = "Not found".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, body.length);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
		}
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The answer to /MobileApp/<path>, or null for none. */
	private String answer(String[] path) throws IOException {
		String person = people.answer(path, url());
		if (person != null) {
			return person;
		} else if (path[0].equals("GetRelatedContent") && people.topic(path[1]) != null) {
			return contentList(page(search(people.topic(path[1])), path, 2, LIST_PAGE), false);
		} else if (path[0].equals("GetMenu")) {
			return new String(Files.readAllBytes(new File(data, "menu.xml").toPath()), StandardCharsets.UTF_8);
		} else if (path[0].equals("List")) {
			return contentList(page(list(path[1], path[2]), path, 3, LIST_PAGE), path[1].equals("naslovna"));
		} else if (path[0].equals("GetLatestContent") || path[0].equals("GetSelectedContent")) {
			for (Map.Entry<String, String[]> section : sections.entrySet()) {
				if (section.getValue()[0].equals(path[1])) {
					String kind = path[0].equals("GetLatestContent") ? "new" : "selected";
					return contentList(page(list(section.getKey(), kind), path, 2, LIST_PAGE), false);
				}
			}
		} else if (path[0].equals("Search")) {
			return contentList(page(search(path[1]), path, 2, SEARCH_PAGE), false);
		} else if (path[0].equals("GetDocument")) {
			return article(path[1]);
		} else if (path[0].matches("Image|Gallery|Video|Poll")) {
			return stored(new File(data, "media/" + path[0] + "-" + Long.parseLong(path[1]) + ".xml"));
		} else if (path[0].equals("PollResult")) {
			return polls.result(Long.parseLong(path[1]));
		} else if (path[0].equals("GetRelatedContent")) {
			for (Story s : stories) {
				if (s.id.equals(path[1])) {
					List<Story> related = list(s.sub.isEmpty() ? s.section : s.sub, "new");
					related.remove(s);
					return contentList(page(related, path, 2, LIST_PAGE), false);
				}
			}
		} else if (path[0].equals("Comments")) {
			return comments.list(Integer.parseInt(path[1]), path.length > 2 ? Integer.parseInt(path[2]) : 1);
		} else if (path[0].equals("GetAntispam")) {
			return comments.antispam();
		}
		return null;
	}

	/**
	 * A story's document: its article in articles/, else one computed from the stored story (its
	 * title as the lead and the text); null for an unknown story.
	 */
	private String article(String id) throws IOException {
		File file = new File(data, "articles/" + Long.parseLong(id) + ".xml");
		if (file.isFile()) {
			return stored(file);
		}
		for (Story s : stories) {
			if (s.id.equals(id)) {
				String root = sections.get(s.section)[0];
				return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<article id=\"" + s.id + "\" lastEditDate=\"" + s.edited
						+ "\" publishedDate=\"" + s.published + "\" comments=\"0\" commentsUrl=\"/MobileApp/Comments/" + s.id
						+ "\" typeId=\"1\" webUrl=\"/a" + s.id + "/" + s.section + ".html\" rootMenuItemId=\"" + root + "\" menuItemId=\"" + root
						+ "\"><title>" + Polls.cdata(s.title) + "</title><description>" + Polls.cdata(s.title)
						+ "</description><elements><element type=\"text\">" + Polls.cdata("<p>" + s.title + ".</p>")
						+ "</element></elements><authors><author>Redakcija</author></authors></article>";
			}
		}
		return null;
	}

	/**
	 * A stored document as the portal would send it: the links to its own host that it holds lead
	 * to this replacement. Null when there is no such document.
	 */
	private String stored(File file) throws IOException {
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace(HOST, url()) : null;
	}

	/**
	 * The stories of a menu key ("naslovna" for all, a section or a sub-section) in the order of
	 * its kind: "new" newest first, "popular" most viewed first, "selected" the selected ones,
	 * newest first.
	 */
	private List<Story> list(String key, String kind) {
		List<Story> list = new ArrayList<Story>();
		for (Story s : stories) {
			if ((key.equals("naslovna") || key.equals(s.section) || key.equals(s.sub))
					&& (!kind.equals("selected") || s.selected)) {
				list.add(s);
			}
		}
		Collections.sort(list, new Comparator<Story>() {
			@Override
			public int compare(Story a, Story b) {
				return b.date.compareTo(a.date);
			}
		});
		if (kind.equals("popular")) {
			Collections.sort(list, new Comparator<Story>() {
				@Override
				public int compare(Story a, Story b) {
					return b.views - a.views;
				}
			});
		}
		return list;
	}

	/** The stories, newest first, each of whose query words begins a word of their title. */
	private List<Story> search(String query) {
		List<Story> found = new ArrayList<Story>();
		for (Story s : list("naslovna", "new")) {
			boolean all = true;
			for (String word : words(query)) {
				boolean begins = false;
				for (String titleWord : words(s.title)) {
					begins |= titleWord.startsWith(word);
				}
				all &= begins;
			}
			if (all) {
				found.add(s);
			}
		}
		return found;
	}

	static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
			if (!word.isEmpty()) {
				words.add(word);
			}
		}
		return words;
	}

	/**
	 * Page path[index] (1 when the path has none) of the list; null, for a 404, past the last
	 * page. A first page may be empty.
	 */
	static <T> List<T> page(List<T> list, String[] path, int index, int size) {
		int page = path.length > index ? Integer.parseInt(path[index]) : 1;
		int from = (page - 1) * size;
		if (page < 1 || (page > 1 && from >= list.size())) {
			return null;
		}
		return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
	}

	/**
	 * The StoryShortList XML of the stories. On the home page's lists each story names its
	 * section's root menu item, whose latest content the story page then shows.
	 */
	private String contentList(List<Story> list, boolean withRoot) {
		if (list == null) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<contentList>\n");
		for (Story s : list) {
			String[] section = sections.get(s.section);
			xml.append("<item title=\"").append(attribute(s.title)).append("\" type=\"article\" typeId=\"1\">")
					.append("<article id=\"").append(s.id)
					.append("\" subitem=\"").append(attribute(s.subitem))
					.append("\" rootItem=\"").append(attribute(section[1]))
					.append("\" url=\"/MobileApp/GetDocument/").append(s.id)
					.append("\" photo=\"/Images/").append(s.section).append(".png")
					.append("\" thumbnail=\"/Images/").append(s.section).append(".png")
					.append("\" publishedDate=\"").append(s.published)
					.append("\" lastEditDate=\"").append(s.edited)
					.append("\" hasVideo=\"").append(s.video)
					.append("\" hasPhotoGallery=\"").append(s.gallery)
					.append(withRoot ? "\" rootMenuItemId=\"" + section[0] : "")
					.append("\" webUrl=\"/").append(s.section).append('/').append(s.id)
					.append("\"><![CDATA[").append(s.title).append("]]></article></item>\n");
		}
		return xml.append("</contentList>\n").toString();
	}

	private static String attribute(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws IOException {
		PortalServer portal = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Portal replacement at " + portal.url());
	}
}
