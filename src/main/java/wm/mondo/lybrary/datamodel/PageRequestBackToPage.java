/*
 * Asks to go back to a given page, keeping the target as its constant name and carrying that
 * string across parcels.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestBackToPage implements PageRequest {

	private final PageName page = PageName.BACK_TO_PAGE;
	private final String backToPage;
	
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestBackToPage(final PageName backToPage) {
		// name() is called on the argument, so a null page throws NullPointerException here.
		this.backToPage = backToPage.name();
	}

	public PageName backToPage() {
		// Converts the stored name back; valueOf throws IllegalArgumentException if the string
		// matches no PageName constant and NullPointerException if it is null.
		return PageName.valueOf(backToPage);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(backToPage);
	}
	
	private PageRequestBackToPage(final Parcel in) {
		this.backToPage = in.readString();
	}
	
	public static final Parcelable.Creator<PageRequestBackToPage> CREATOR = new Creator<PageRequestBackToPage>() {

		@Override
		public PageRequestBackToPage createFromParcel(final Parcel in) {
			return new PageRequestBackToPage(in);
		}

		@Override
		public PageRequestBackToPage[] newArray(final int size) {
			return new PageRequestBackToPage[size];
		}
	};
}
