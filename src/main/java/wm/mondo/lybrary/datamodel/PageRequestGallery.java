/*
 * Asks for the GALLERY page for one ImageGallery and carries that gallery as the only parcelled
 * value.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestGallery implements PageRequest {

	private final PageName page = PageName.GALLERY;
	private ImageGallery imageGallery;
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestGallery(ImageGallery imageGallery) {
		this.imageGallery  = imageGallery;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// Writes only the gallery; the page constant is restored by the field initialiser rather
		// than read from the parcel.
		out.writeParcelable(imageGallery, 0);
	}
	
	private PageRequestGallery(final Parcel in) {
		// Pairs with writeToParcel; a gallery written as null comes back as null.
		this.imageGallery = in.readParcelable(ImageGallery.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<PageRequestGallery> CREATOR = new Creator<PageRequestGallery>() {

		@Override
		public PageRequestGallery createFromParcel(final Parcel in) {
			return new PageRequestGallery(in);
		}

		@Override
		public PageRequestGallery[] newArray(final int size) {
			return new PageRequestGallery[size];
		}
	};

	public ImageGallery getImageGallery() {
		return imageGallery;
	}

}
