/*
 * An immutable holder: the constructor keeps only the title and the new-stories URL, and the
 * getters return exactly those.
 */
package wm.mondo.lybrary.models;

/**
 * A choice of the subcategory popup: its title and the menu URL of its newest stories. The
 * popular and selected URLs it is given are not shown by any page.
 */
public class Subcategory {

	private String title;
	private String newUrl;

	public Subcategory(String title, String newUrl, String mostPopularUrl, String selectedUrl) {
		this.title = title;
		this.newUrl = newUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getNewUrl() {
		return newUrl;
	}
}
