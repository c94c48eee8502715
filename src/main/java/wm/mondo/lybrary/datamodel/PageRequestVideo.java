/*
 * Requests the TOURIST page for a menu item, exposed through the category interface; the item
 * alone crosses the parcel and the CREATOR rebuilds the request from it.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestVideo implements PageRequest, PageRequestCategory{

    /**
     * getPage returns this fixed value on both construction paths; it is not written to the
     * parcel.
     */
    private final PageName page = PageName.TOURIST;

    private final MenuItem item;

    public PageRequestVideo(MenuItem item) {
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
     * Reads back the single item writeToParcel writes.
     */
    private PageRequestVideo(Parcel in) {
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

    public static final Parcelable.Creator<PageRequestVideo> CREATOR
            = new Parcelable.Creator<PageRequestVideo>() {
        public PageRequestVideo createFromParcel(Parcel in) {
            return new PageRequestVideo(in);
        }

        public PageRequestVideo[] newArray(int size) {
            return new PageRequestVideo[size];
        }
    };
}
