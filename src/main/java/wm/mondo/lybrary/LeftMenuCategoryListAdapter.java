/*
 * Adapter that fills the left navigation menu with one row per top-level menu item, taken from the
 * menu held by the PageManager singleton. Each row shows the item's title and nests its own
 * subcategory adapter. Tapping a title rotates the row's toggle icon. If the title matches a known
 * category, the tap also broadcasts a page request for that category through PageManager.
 */
package wm.mondo.lybrary;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import wm.mondo.lybrary.datamodel.Menu;
import wm.mondo.lybrary.datamodel.MenuItem;
import wm.mondo.lybrary.datamodel.PageRequestAnkete;
import wm.mondo.lybrary.datamodel.PageRequestFoto;
import wm.mondo.lybrary.datamodel.PageRequestInfo;
import wm.mondo.lybrary.datamodel.PageRequestKolumne;
import wm.mondo.lybrary.datamodel.PageRequestMagazin;
import wm.mondo.lybrary.datamodel.PageRequestMobIT;
import wm.mondo.lybrary.datamodel.PageRequestProfili;
import wm.mondo.lybrary.datamodel.PageRequestSport;
import wm.mondo.lybrary.datamodel.PageRequestTopListe;
import wm.mondo.lybrary.datamodel.PageRequestVideo;
import wm.mondo.lybrary.datamodel.PageRequestZabava;

public class LeftMenuCategoryListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	protected Activity context;
	/**
	 * The menu is captured once in the constructor, so a later PageManager.setMondoMenu call with
	 * a new Menu is not seen by this adapter.
	 */
	private Menu menu;

	public LeftMenuCategoryListAdapter(Activity context) {
		super();
		inflater = context.getLayoutInflater();
		this.context = context;
		menu = PageManager.getPageManager().getMondoMenu();
		// The constructor logs every top-level title at error level under the tag
		// "ActivitySplash". This loop needs the PageManager menu to be non-null.
		for(int i=0;i<menu.items.size();i++){
			Log.e("ActivitySplash",""+menu.items.get(i).title);
		}
	}

	@Override
	public int getCount() {

		// A null menu yields zero rows; otherwise the count is the number of top-level items.
		return (menu != null) ? menu.items.size() : 0;
	}

	@Override
	public MenuItem getItem(int position) {
		if (menu != null) {
			return menu.items.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they identify a row only while the menu stays unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MenuItem menuItem = getItem(position);

		// UIHelper builds or reuses the row holder from convertView. The row returned at the end
		// is holder.view.
		final UIHelper.EListViewHolder holder = UIHelper.getEListViewHolder(convertView, inflater);
		holder.text.setText(menuItem.title);
		// The animation is loaded on each getView call and shared only by that row's click
		// listener.
		final Animation rotate = AnimationUtils.loadAnimation(context,
				R.anim.rotate_picture);
		holder.text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rotation runs on every tap, including taps on titles that match no category
				// below.
				holder.expandableToggleButton.startAnimation(rotate);

				// Titles are compared ignoring case against fixed category names. The menu item
				// sent with the request is looked up again by its canonical name instead of
				// reusing menuItem. A title such as "info" therefore requests PageRequestInfo
				// built from getMenuItem("Info"). Titles that match no branch send no request.
				if (menuItem.title.equalsIgnoreCase("info")) {
					PageManager.getPageManager().requestPage(
							new PageRequestInfo(PageManager.getPageManager()
									.getMenuItem("Info")));
				} else if (menuItem.title.equalsIgnoreCase("Sport")) {
					PageManager.getPageManager().requestPage(
							new PageRequestSport(PageManager.getPageManager()
									.getMenuItem("Sport")));
				} else if (menuItem.title.equalsIgnoreCase("Zabava")) {
					PageManager.getPageManager().requestPage(
							new PageRequestZabava(PageManager.getPageManager()
									.getMenuItem("Zabava")));
				}

				else if (menuItem.title.equalsIgnoreCase("Magazin")) {
					PageManager.getPageManager().requestPage(
							new PageRequestMagazin(PageManager.getPageManager()
									.getMenuItem("Magazin")));
				}

				else if (menuItem.title.equalsIgnoreCase("Mob&IT")) {
					PageManager.getPageManager().requestPage(
							new PageRequestMobIT(PageManager.getPageManager()
									.getMenuItem("Mob&IT")));
				}

				else if (menuItem.title.equalsIgnoreCase("Profili")) {
					PageManager.getPageManager().requestPage(
							new PageRequestProfili(
									PageManager.getPageManager().getMenuItem(
											"Profili")));
				}
				// Kolumne
				else if (menuItem.title.equalsIgnoreCase("Kolumne")) {
					PageManager.getPageManager().requestPage(
							new PageRequestKolumne(
									PageManager.getPageManager().getMenuItem(
											"Kolumne")));
				}
				// Ankete
				else if (menuItem.title.equalsIgnoreCase("Ankete")) {
					PageManager.getPageManager().requestPage(
							new PageRequestAnkete(
									PageManager.getPageManager().getMenuItem(
											"Ankete")));
				}
				// Top Liste
				else if (menuItem.title.equalsIgnoreCase("Top Liste")) {
					PageManager.getPageManager().requestPage(
							new PageRequestTopListe(
									PageManager.getPageManager().getMenuItem(
											"Top Liste")));
				} else if (menuItem.title.equalsIgnoreCase("Foto")) {

					PageManager.getPageManager().requestPage(
							new PageRequestFoto(PageManager.getPageManager()
									.getMenuItem("Foto")));
				}

				else if (menuItem.title.equalsIgnoreCase("Video")) {

					PageManager.getPageManager().requestPage(
							new PageRequestVideo(PageManager.getPageManager()
									.getMenuItem("Video")));
				}

				else if (menuItem.title.equalsIgnoreCase("Video")) {
					PageManager.getPageManager().requestPage(
							new PageRequestVideo(PageManager.getPageManager()
									.getMenuItem("Video")));

				}

			}
		});

		// Each getView call builds a new subcategory adapter for this item's subitems and binds it
		// to the row's nested list.
		LeftMenuSubcategoryListAdapter itemlistadapter = new LeftMenuSubcategoryListAdapter(
				context, menuItem);
		holder.listViewExpandableItem.setAdapter(itemlistadapter);
		return holder.view;
	}
}
