/*
 * Asks for the INDEX page; it holds no state besides its fixed page, so its parcel form is empty.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestIndex implements PageRequest {

	private final PageName page = PageName.INDEX;
	
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestIndex() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		
	}
	
	/**
	 * Reads nothing, matching the empty write; reading here would consume bytes that belong to
	 * whatever follows in the parcel.
	 */
	private PageRequestIndex(final Parcel in) {
		
	}
	
	public static final Parcelable.Creator<PageRequestIndex> CREATOR = new Creator<PageRequestIndex>() {

		@Override
		public PageRequestIndex createFromParcel(final Parcel in) {
			return new PageRequestIndex(in);
		}

		@Override
		public PageRequestIndex[] newArray(final int size) {
			return new PageRequestIndex[size];
		}
	};
}
