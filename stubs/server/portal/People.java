package portal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The portal replacement's profiles and columns, from the data file people.xml: the profile lists
 * of the menu's Profili URLs (List/profili[-<sub>]/<kind>, pages as /<page>), ProfileSearch/<query>
 * (the profiles each of whose query words begins a word of their name; a 404 when none does), the
 * columns of the menu's Kolumne URLs (List/kolumne/<kind>, also GetLatestContent/62) and of each
 * columnist (List/<columnist's key>/<kind>, its first page led by the columnist), and the documents
 * (GetDocument/<id>) of profiles, columnists and columns, with the named elements that the
 * profile and columnist pages read.
 */
class People {

	/** The root menu item id of the columns, which GetLatestContent takes. */
	private static final String COLUMNS_ROOT = "62";
	private static final int PAGE = 6;

	private final List<Element> profiles = new ArrayList<Element>();
	private final List<Element> columnists = new ArrayList<Element>();
	private final List<Element> columns = new ArrayList<Element>();

	People(File file) throws IOException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			add(root.getElementsByTagName("profile"), profiles);
			add(root.getElementsByTagName("columnist"), columnists);
			add(root.getElementsByTagName("column"), columns);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read " + file, e);
		}
	}

	private static void add(NodeList nodes, List<Element> into) {
		for (int i = 0; i < nodes.getLength(); i++) {
			into.add((Element) nodes.item(i));
		}
	}

	/** The answer to /MobileApp/<path> with the portal at host, or null when it is not about people. */
	String answer(String[] path, String host) {
		String key = path.length > 1 ? path[1] : "";
		if (path[0].equals("List") && (key.equals("profili") || key.startsWith("profili-"))) {
			List<Element> list = new ArrayList<Element>();
			for (Element p : profiles) {
				if (key.equals("profili") || key.equals(p.getAttribute("sub"))) {
					list.add(p);
				}
			}
			return contentList(PortalServer.page(list, path, 3, PAGE), host);
		} else if (path[0].equals("ProfileSearch")) {
			List<Element> found = new ArrayList<Element>();
			for (Element p : profiles) {
				boolean all = true;
				for (String word : PortalServer.words(key)) {
					boolean begins = false;
					for (String nameWord : PortalServer.words(p.getAttribute("name"))) {
						begins |= nameWord.startsWith(word);
					}
					all &= begins;
				}
				if (all) {
					found.add(p);
				}
			}
			return found.isEmpty() ? null : contentList(found, host);
		} else if ((path[0].equals("List") && key.equals("kolumne")) || (path[0].equals("GetLatestContent") && key.equals(COLUMNS_ROOT))) {
			return contentList(PortalServer.page(columns, path, path[0].equals("List") ? 3 : 2, PAGE), host);
		} else if (path[0].equals("List") && columnist(key) != null) {
			List<Element> list = new ArrayList<Element>();
			for (Element c : columns) {
				if (c.getAttribute("columnist").equals(key)) {
					list.add(c);
				}
			}
			List<Element> page = PortalServer.page(list, path, 3, PAGE);
			if (page != null && path.length <= 3) {
				page = new ArrayList<Element>(page);
				page.add(0, columnist(key));
			}
			return contentList(page, host);
		} else if (path[0].equals("GetDocument")) {
			return document(key, host);
		}
		return null;
	}

	/** The topic whose search gives a profile's related stories, or null for no such profile. */
	String topic(String id) {
		for (Element p : profiles) {
			if (p.getAttribute("id").equals(id)) {
				return p.getAttribute("topic");
			}
		}
		return null;
	}

	private Element columnist(String key) {
		for (Element c : columnists) {
			if (c.getAttribute("key").equals(key)) {
				return c;
			}
		}
		return null;
	}

	/** The title that lists show: a person's name, a column's title. */
	private static String title(Element e) {
		return e.getTagName().equals("column") ? e.getAttribute("title") : e.getAttribute("name");
	}

	/** A column's columnist, a columnist itself; null for a profile. */
	private Element author(Element e) {
		return e.getTagName().equals("column") ? columnist(e.getAttribute("columnist")) : e.getTagName().equals("columnist") ? e : null;
	}

	/**
	 * The StoryShortList XML: a profile under its sub-section with its photo, a columnist (type
	 * "columnist") and a column under the columnist's name with the columnist's photo.
	 */
	private String contentList(List<Element> list, String host) {
		if (list == null) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<contentList>\n");
		for (Element e : list) {
			Element author = author(e);
			String type = e.getTagName().equals("column") ? "article" : e.getTagName();
			String photo = host + "/Images/" + (author == null ? "profil" : "kolumnista") + ".png";
			xml.append("<item title=\"").append(attribute(title(e))).append("\" type=\"").append(type).append("\" typeId=\"1\">")
					.append("<article id=\"").append(e.getAttribute("id"))
					.append("\" subitem=\"").append(attribute(author == null ? e.getAttribute("subitem") : author.getAttribute("name")))
					.append("\" rootItem=\"").append(author == null ? "Profili" : "Kolumne")
					.append("\" url=\"/MobileApp/GetDocument/").append(e.getAttribute("id"))
					.append("\" photo=\"").append(photo).append("\" thumbnail=\"").append(photo)
					.append("\" publishedDate=\"").append(e.getAttribute("published"))
					.append("\" lastEditDate=\"").append(e.getAttribute("published"))
					.append("\" hasVideo=\"False\" hasPhotoGallery=\"False\" webUrl=\"/").append(e.getTagName()).append('/').append(e.getAttribute("id"))
					.append("\"><![CDATA[").append(title(e)).append("]]></article></item>\n");
		}
		return xml.append("</contentList>\n").toString();
	}

	/**
	 * The document of a person or column: a profile's Profession, Born, Horoscope, BIO and its
	 * Facebook, Twitter and Youtube links that it has; a columnist's BIO and E-mail; a column's
	 * text. Null for no such id.
	 */
	private String document(String id, String host) {
		List<Element> all = new ArrayList<Element>(profiles);
		all.addAll(columnists);
		all.addAll(columns);
		for (Element e : all) {
			if (!e.getAttribute("id").equals(id)) {
				continue;
			}
			StringBuilder elements = new StringBuilder();
			String[][] named = e.getTagName().equals("profile") ? new String[][] { { "profession", "Profession" }, { "born", "Born" },
					{ "horoscope", "Horoscope" }, { "facebook", "Facebook link" }, { "twitter", "Twitter link" }, { "youtube", "Youtube link" } }
					: e.getTagName().equals("columnist") ? new String[][] { { "email", "E-mail" } } : new String[0][];
			for (String[] n : named) {
				if (e.hasAttribute(n[0])) {
					elements.append(element(n[1], e.getAttribute(n[0])));
				}
			}
			String text = e.getTextContent().trim();
			elements.append(e.getTagName().equals("column") ? "<element type=\"text\">" + cdata("<p>" + text + "</p>") + "</element>" : element("BIO", text));
			Element author = author(e);
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<article id=\"" + id + "\" lastEditDate=\"" + e.getAttribute("published")
					+ "\" publishedDate=\"" + e.getAttribute("published") + "\" comments=\"0\" commentsUrl=\"/MobileApp/Comments/" + id
					+ "\" typeId=\"1\" webUrl=\"/" + e.getTagName() + "/" + id
					+ (author == null ? "" : "\" rootMenuItemId=\"" + COLUMNS_ROOT + "\" menuItemId=\"" + COLUMNS_ROOT)
					+ "\"><title>" + cdata(title(e)) + "</title><description>" + cdata(title(e)) + "</description><elements>" + elements
					+ "</elements><authors><author>" + cdata(author == null ? "Redakcija" : author.getAttribute("name")) + "</author></authors></article>";
		}
		return null;
	}

	private static String element(String name, String text) {
		return "<element type=\"text\" name=\"" + attribute(name) + "\">" + cdata(text) + "</element>";
	}

	private static String cdata(String text) {
		return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}

	private static String attribute(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
