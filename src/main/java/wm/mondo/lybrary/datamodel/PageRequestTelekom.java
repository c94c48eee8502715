/*
 * Requests the TELEKOM_SRBIJA_VESTI page for a menu item, exposed through the category interface;
 * the parcel holds only the item, and the CREATOR rebuilds the request from it.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestTelekom implements PageRequest, PageRequestCategory {

    /**
     * Restored by the initializer after unparcelling, so writeToParcel skips it.
     */
    private final PageName page = PageName.TELEKOM_SRBIJA_VESTI;

    private final MenuItem item;

    public PageRequestTelekom(MenuItem item) {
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
     * Must read the single parcelable writeToParcel writes; a null item reads back as null.
     */
    private PageRequestTelekom(Parcel in) {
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

    public static final Parcelable.Creator<PageRequestTelekom> CREATOR
            = new Parcelable.Creator<PageRequestTelekom>() {
        public PageRequestTelekom createFromParcel(Parcel in) {
            return new PageRequestTelekom(in);
        }

        public PageRequestTelekom[] newArray(int size) {
            return new PageRequestTelekom[size];
        }
    };
}
