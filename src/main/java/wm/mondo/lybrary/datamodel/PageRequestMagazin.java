/*
 * Asks for the MAGAZIN page for one menu item; the item is the only value sent through its parcel.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestMagazin implements PageRequest, PageRequestCategory {

	private final PageName page = PageName.MAGAZIN;
	private final MenuItem item;
	
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestMagazin(final MenuItem item) {
		this.item  = item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// Not writing the page is enough because the initialiser sets it for every instance,
		// including parcelled ones.
		out.writeParcelable(item, 0);
	}
	
	private PageRequestMagazin(final Parcel in) {
		// Counterpart of writeToParcel, reading the one MenuItem back with its class loader.
		this.item = in.readParcelable(MenuItem.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<PageRequestMagazin> CREATOR = new Creator<PageRequestMagazin>() {

		@Override
		public PageRequestMagazin createFromParcel(final Parcel in) {
			return new PageRequestMagazin(in);
		}

		@Override
		public PageRequestMagazin[] newArray(final int size) {
			return new PageRequestMagazin[size];
		}
	};

	@Override
	public MenuItem getMenuItem() {
		return item;
	}
}
