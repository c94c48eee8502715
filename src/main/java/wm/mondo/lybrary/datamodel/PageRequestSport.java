/*
 * Requests the SPORT page for a menu item and exposes that item through the category interface;
 * only the item is parcelled, and the CREATOR rebuilds the request from it.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestSport implements PageRequest, PageRequestCategory {

    private final PageName page = PageName.SPORT;

    private final MenuItem item;

    public PageRequestSport(MenuItem item) {
        this.item = item;
    }

    @Override
    public PageName getPage() {
        return page;
    }

    @Override
    public MenuItem getMenuItem() {
        return item;
    }

    /**
     * Reads the one parcelable that writeToParcel writes, using the MenuItem class loader so its
     * CREATOR can be found; a null item reads back as null.
     */
    private PageRequestSport(Parcel in) {
        item = in.readParcelable(MenuItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(item, 0);
    }

    public static final Parcelable.Creator<PageRequestSport> CREATOR
            = new Parcelable.Creator<PageRequestSport>() {
        public PageRequestSport createFromParcel(Parcel in) {
            return new PageRequestSport(in);
        }

        public PageRequestSport[] newArray(int size) {
            return new PageRequestSport[size];
        }
    };
}
