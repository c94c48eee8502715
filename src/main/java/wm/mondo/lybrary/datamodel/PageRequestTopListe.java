/*
 * Requests the TOP_LISTE page for a menu item and hands that item out through the category
 * interface; only the item is written to a parcel, and the CREATOR turns it back into a request.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestTopListe implements PageRequest, PageRequestCategory {

    private final PageName page = PageName.TOP_LISTE;

    private final MenuItem item;

    public PageRequestTopListe(MenuItem item) {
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
     * Mirrors writeToParcel: one parcelable read with the MenuItem class loader, with null staying
     * null; the page comes from the field initializer instead.
     */
    private PageRequestTopListe(Parcel in) {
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

    public static final Parcelable.Creator<PageRequestTopListe> CREATOR
            = new Parcelable.Creator<PageRequestTopListe>() {
        public PageRequestTopListe createFromParcel(Parcel in) {
            return new PageRequestTopListe(in);
        }

        public PageRequestTopListe[] newArray(int size) {
            return new PageRequestTopListe[size];
        }
    };
}
