/*
 * Carries one menu item as a PageRequestCategory and reports the fixed page set in its field
 * initialiser; only the item goes into its parcel.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestKolumne implements PageRequest, PageRequestCategory {

	private final PageName page = PageName.TOURIST;
	private final MenuItem item;
	
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestKolumne(final MenuItem item) {
		this.item  = item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// The page is not parcelled, since each new instance gets it again from the initialiser.
		out.writeParcelable(item, 0);
	}
	
	private PageRequestKolumne(final Parcel in) {
		// Reads the single MenuItem that writeToParcel wrote.
		this.item = in.readParcelable(MenuItem.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<PageRequestKolumne> CREATOR = new Creator<PageRequestKolumne>() {

		@Override
		public PageRequestKolumne createFromParcel(final Parcel in) {
			return new PageRequestKolumne(in);
		}

		@Override
		public PageRequestKolumne[] newArray(final int size) {
			return new PageRequestKolumne[size];
		}
	};

	@Override
	public MenuItem getMenuItem() {
		return item;
	}
}
