/*
 * Asks for the IT_MOB page for one menu item and, as a PageRequestCategory, exposes that item; it
 * is all the parcel holds.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestMobIT implements PageRequest, PageRequestCategory {

	private final PageName page = PageName.IT_MOB;
	private final MenuItem item;
	
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestMobIT(final MenuItem item) {
		this.item  = item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// Writes the item alone; the fixed page needs no parcel space.
		out.writeParcelable(item, 0);
	}
	
	private PageRequestMobIT(final Parcel in) {
		// Reads back that item; a null item written above reads back as null.
		this.item = in.readParcelable(MenuItem.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<PageRequestMobIT> CREATOR = new Creator<PageRequestMobIT>() {

		@Override
		public PageRequestMobIT createFromParcel(final Parcel in) {
			return new PageRequestMobIT(in);
		}

		@Override
		public PageRequestMobIT[] newArray(final int size) {
			return new PageRequestMobIT[size];
		}
	};

	@Override
	public MenuItem getMenuItem() {
		return item;
	}
}
