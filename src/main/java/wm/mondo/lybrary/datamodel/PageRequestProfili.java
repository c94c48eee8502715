/*
 * Asks for the PROFILI page for one menu item and parcels only that item.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestProfili implements PageRequest, PageRequestCategory {

	private final PageName page = PageName.PROFILI;
	private final MenuItem item;
	
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestProfili(final MenuItem item) {
		this.item  = item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// Any extra field has to be written here and read at the same position in the parcel
		// constructor.
		out.writeParcelable(item, 0);
	}
	
	private PageRequestProfili(final Parcel in) {
		// Restores the item with MenuItem's class loader; the page comes from the field
		// initialiser, not the parcel.
		this.item = in.readParcelable(MenuItem.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<PageRequestProfili> CREATOR = new Creator<PageRequestProfili>() {

		@Override
		public PageRequestProfili createFromParcel(final Parcel in) {
			return new PageRequestProfili(in);
		}

		@Override
		public PageRequestProfili[] newArray(final int size) {
			return new PageRequestProfili[size];
		}
	};

	@Override
	public MenuItem getMenuItem() {
		return item;
	}
}
