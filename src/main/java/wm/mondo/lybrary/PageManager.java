/*
 * Lazily created singleton that holds the current menu and sends page requests as application-wide
 * broadcasts. It also finds menu items by name in that menu.
 */
package wm.mondo.lybrary;

import android.content.Intent;

import wm.mondo.lybrary.datamodel.Menu;
import wm.mondo.lybrary.datamodel.MenuItem;
import wm.mondo.lybrary.datamodel.PageName;
import wm.mondo.lybrary.datamodel.PageRequest;

public class PageManager {
	private static PageManager pageManager = null;
	/**
	 * The menu starts as an empty Menu rather than null and stays that way until setMondoMenu
	 * replaces it.
	 */
	private Menu mondoMenu = new Menu();
	public static PageManager getPageManager() {
		if (pageManager == null) {
			pageManager = new PageManager();
		}

		return pageManager;
	}

	public void requestPage(PageRequest page) {
		Intent i = new Intent(Constants.REQUEST_PAGE);
		// putExtra accepts the PageRequest only if it is Serializable or Parcelable; receivers
		// read it under Constants.PAGE.
		i.putExtra(Constants.PAGE, page);
		MApp.getMApp().sendBroadcast(i);
	}

	public void openPage(PageName page) {

	}

	public Menu getMondoMenu() {
		return mondoMenu;
	}

	public void setMondoMenu(Menu mondoMenu) {
		this.mondoMenu = mondoMenu;
	}
	
	public MenuItem getMenuItem(String name){
		return mondoMenu.getItem(name);
	}

}
