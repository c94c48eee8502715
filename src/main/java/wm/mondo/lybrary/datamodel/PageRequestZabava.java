/*
 * Requests the ZABAVA page for a menu item, returned through the category interface; only the item
 * goes into a parcel, and the CREATOR reads it back into a new request.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestZabava implements PageRequest, PageRequestCategory {

    private final PageName page = PageName.ZABAVA;

    private final MenuItem item;

    public PageRequestZabava(MenuItem item) {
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
     * Must match writeToParcel exactly: one parcelable, read with the MenuItem class loader, with
     * a null item restored as null.
     */
    private PageRequestZabava(Parcel in) {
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

    public static final Parcelable.Creator<PageRequestZabava> CREATOR
            = new Parcelable.Creator<PageRequestZabava>() {
        public PageRequestZabava createFromParcel(Parcel in) {
            return new PageRequestZabava(in);
        }

        public PageRequestZabava[] newArray(int size) {
            return new PageRequestZabava[size];
        }
    };
}
