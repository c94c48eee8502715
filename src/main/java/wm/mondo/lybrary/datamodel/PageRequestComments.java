/*
 * Asks for the comments page of one story, tagged with a subcategory string, and parcels both: the
 * story first, then the string.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestComments implements PageRequest {

	private final PageName page = PageName.COMMENTS;
	private final Story story;
	private final String subcategory;
	
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestComments(final Story story, final String subcategory) {
		this.story  = story;
		this.subcategory = subcategory;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// This order is the contract with the parcel constructor; reading the string before the
		// story would misinterpret the bytes.
		out.writeParcelable(story, 0);
		out.writeString(subcategory);
	}
	
	private PageRequestComments(final Parcel in) {
		this.story = in.readParcelable(Story.class.getClassLoader());
		// A null subcategory written by writeString reads back as null.
		this.subcategory = in.readString();
	}
	
	public static final Parcelable.Creator<PageRequestComments> CREATOR = new Creator<PageRequestComments>() {

		@Override
		public PageRequestComments createFromParcel(final Parcel in) {
			return new PageRequestComments(in);
		}

		@Override
		public PageRequestComments[] newArray(final int size) {
			return new PageRequestComments[size];
		}
	};

	public Story getStory() {
		return story;
	}

	public String getSubcategory() {
		return subcategory;
	}
}
