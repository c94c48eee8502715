/*
 * Adapter that lists the subitems of one top-level menu item as rows in the nested list of a
 * left-menu row. Each row shows the subitem title and reacts to a tap on that title.
 */
package wm.mondo.lybrary;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import wm.mondo.lybrary.datamodel.MenuItem;
import wm.mondo.lybrary.datamodel.MenuSubitem;

public class LeftMenuSubcategoryListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	protected Activity context;
	private MenuItem menuItem;
	/**
	 * The holder is kept as a field and overwritten on every getView call, so it always refers to
	 * the most recently built row.
	 */
	private UIHelper.ItemViewHolder holder;
	
	public LeftMenuSubcategoryListAdapter(Activity context,MenuItem menuItem) {
		super();
		inflater = context.getLayoutInflater();
		this.context = context;
		this.menuItem=menuItem;	
	}

	@Override
	public int getCount() {

		// A null menuItem yields zero rows; otherwise the count is the size of its subitems list.
		return (menuItem != null) ? menuItem.subitems.size() : 0;
	}

	@Override
	public MenuSubitem getItem(int position) {
		if (menuItem != null) {
			return menuItem.subitems.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MenuSubitem menusubitem=getItem(position);
	
		holder = UIHelper.getItemViewHolder(convertView,
				inflater);
		holder.subcategory.setText(menusubitem.title);
		holder.subcategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "Subcategory clicked ", Toast.LENGTH_SHORT).show();
				
			}
		});
		
		return holder.view;
	}

	

}
