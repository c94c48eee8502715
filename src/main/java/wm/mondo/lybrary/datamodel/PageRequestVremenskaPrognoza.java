/*
 * Requests the VREMENSKA_PROGNOZA page for a menu item and exposes it through the category
 * interface; the item is the only parcelled state, and the CREATOR rebuilds the request through
 * the private parcel constructor.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestVremenskaPrognoza implements PageRequest, PageRequestCategory {

    /**
     * Comes from the initializer, so a request rebuilt from a parcel gets the same page without
     * storing it.
     */
    private final PageName page = PageName.VREMENSKA_PROGNOZA;

    private final MenuItem item;

    public PageRequestVremenskaPrognoza(MenuItem item) {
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

    private PageRequestVremenskaPrognoza(Parcel in) {
        item = in.readParcelable(MenuItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags value 0 is passed on to the item's own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(item, 0);
    }

    public static final Parcelable.Creator<PageRequestVremenskaPrognoza> CREATOR
            = new Parcelable.Creator<PageRequestVremenskaPrognoza>() {
        public PageRequestVremenskaPrognoza createFromParcel(Parcel in) {
            return new PageRequestVremenskaPrognoza(in);
        }

        public PageRequestVremenskaPrognoza[] newArray(int size) {
            return new PageRequestVremenskaPrognoza[size];
        }
    };
}
