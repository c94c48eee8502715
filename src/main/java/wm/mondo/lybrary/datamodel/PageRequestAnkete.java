/*
 * Asks for the ANKETE page on behalf of one menu item and sends that item, and nothing else,
 * through a parcel.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestAnkete implements PageRequest, PageRequestCategory {

	private final PageName page = PageName.ANKETE;
	private final MenuItem item;
	
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestAnkete(final MenuItem item) {
		this.item  = item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// Only the item is written; page comes from the field initialiser, so the parcel
		// constructor rebuilds it without reading anything for it.
		out.writeParcelable(item, 0);
	}
	
	private PageRequestAnkete(final Parcel in) {
		// Must read the same single value writeToParcel wrote; the MenuItem class loader lets the
		// parcel create the nested object.
		this.item = in.readParcelable(MenuItem.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<PageRequestAnkete> CREATOR = new Creator<PageRequestAnkete>() {

		@Override
		public PageRequestAnkete createFromParcel(final Parcel in) {
			return new PageRequestAnkete(in);
		}

		@Override
		public PageRequestAnkete[] newArray(final int size) {
			return new PageRequestAnkete[size];
		}
	};

	@Override
	public MenuItem getMenuItem() {
		return item;
	}
}
