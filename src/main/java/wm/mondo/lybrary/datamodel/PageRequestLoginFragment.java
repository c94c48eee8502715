/*
 * Asks for the ULOGUJ_SE page and carries no data, so writing and reading its parcel are both
 * empty.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestLoginFragment implements PageRequest {

	private final PageName page = PageName.ULOGUJ_SE;
	
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestLoginFragment() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing; the page comes from the field initialiser.
	 */
	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		
	}
	
	/**
	 * Must stay empty as long as writeToParcel is, or it would read bytes meant for the next
	 * value.
	 */
	private PageRequestLoginFragment(final Parcel in) {
		
	}
	
	public static final Parcelable.Creator<PageRequestLoginFragment> CREATOR = new Creator<PageRequestLoginFragment>() {

		@Override
		public PageRequestLoginFragment createFromParcel(final Parcel in) {
			return new PageRequestLoginFragment(in);
		}

		@Override
		public PageRequestLoginFragment[] newArray(final int size) {
			return new PageRequestLoginFragment[size];
		}
	};
}
