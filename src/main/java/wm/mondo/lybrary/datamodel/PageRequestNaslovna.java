/*
 * Carries one menu item as a PageRequestCategory and reports the page fixed by its field
 * initialiser; its parcel holds only the item.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestNaslovna implements PageRequest, PageRequestCategory {

	private final PageName page = PageName.INFO;
	private final MenuItem item;
	
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestNaslovna(final MenuItem item) {
		this.item  = item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// The page is left out of the parcel because the initialiser restores it on the reading
		// side.
		out.writeParcelable(item, 0);
	}
	
	private PageRequestNaslovna(final Parcel in) {
		// Reads the single MenuItem in the order written, using its class loader.
		this.item = in.readParcelable(MenuItem.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<PageRequestNaslovna> CREATOR = new Creator<PageRequestNaslovna>() {

		@Override
		public PageRequestNaslovna createFromParcel(final Parcel in) {
			return new PageRequestNaslovna(in);
		}

		@Override
		public PageRequestNaslovna[] newArray(final int size) {
			return new PageRequestNaslovna[size];
		}
	};

	@Override
	public MenuItem getMenuItem() {
		return item;
	}
}
