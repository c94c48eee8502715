/*
 * Asks for the INFO page for one menu item, carrying that item as the only value in its parcel.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestInfo implements PageRequest, PageRequestCategory {

	private final PageName page = PageName.INFO;
	private final MenuItem item;
	
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestInfo(final MenuItem item) {
		this.item  = item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// Page is not written because the field initialiser supplies it again on the reading side.
		out.writeParcelable(item, 0);
	}
	
	private PageRequestInfo(final Parcel in) {
		// Reads the one MenuItem written above; its class loader lets the parcel create the
		// object.
		this.item = in.readParcelable(MenuItem.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<PageRequestInfo> CREATOR = new Creator<PageRequestInfo>() {

		@Override
		public PageRequestInfo createFromParcel(final Parcel in) {
			return new PageRequestInfo(in);
		}

		@Override
		public PageRequestInfo[] newArray(final int size) {
			return new PageRequestInfo[size];
		}
	};

	@Override
	public MenuItem getMenuItem() {
		return item;
	}
}
