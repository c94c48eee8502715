/*
 * Asks for the FOTO page for one menu item and parcels only that item, implementing both
 * PageRequest and PageRequestCategory.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestFoto implements PageRequest, PageRequestCategory {

	private final PageName page = PageName.FOTO;
	private final MenuItem item;
	
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestFoto(final MenuItem item) {
		this.item  = item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// The fixed page value is not written, since the field initialiser sets it again when the
		// parcel constructor runs.
		out.writeParcelable(item, 0);
	}
	
	private PageRequestFoto(final Parcel in) {
		// Reads back the single MenuItem, using its class loader to instantiate it.
		this.item = in.readParcelable(MenuItem.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<PageRequestFoto> CREATOR = new Creator<PageRequestFoto>() {

		@Override
		public PageRequestFoto createFromParcel(final Parcel in) {
			return new PageRequestFoto(in);
		}

		@Override
		public PageRequestFoto[] newArray(final int size) {
			return new PageRequestFoto[size];
		}
	};

	@Override
	public MenuItem getMenuItem() {
		return item;
	}
}
