/*
 * Carries a search query and a menu item as a request for the SEARCH page, and lets both cross an
 * Android parcel through writeToParcel and the CREATOR, which rebuild them in the same order.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestSearch implements PageRequest {

    /**
     * The field initializer sets this on both construction paths, so it is never written to the
     * parcel.
     */
    private final PageName page = PageName.SEARCH;

    private final String search;
    private final MenuItem item;

    public String getSearch() {
        return search;
    }

    public PageRequestSearch(String search, MenuItem item) {
        this.search = search;
        this.item = item;
    }

    @Override
    public PageName getPage() {
        return page;
    }

    /**
     * Reads the string first and the menu item second, matching writeToParcel; swapping either
     * order misreads the parcel.
     */
    private PageRequestSearch(Parcel in) {
        search = in.readString();
        item = in.readParcelable(MenuItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(search);
        out.writeParcelable(item, 0);
    }

    public static final Parcelable.Creator<PageRequestSearch> CREATOR
            = new Parcelable.Creator<PageRequestSearch>() {
        public PageRequestSearch createFromParcel(Parcel in) {
            return new PageRequestSearch(in);
        }

        public PageRequestSearch[] newArray(int size) {
            return new PageRequestSearch[size];
        }
    };
}
