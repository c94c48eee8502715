package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request that opens the PROFILI_DETALJI page for one story item. The page is a constant per class
 * and is never parcelled; only profil crosses the parcel.
 */
public class PageRequestProfiliDetalji implements PageRequest {

    private final PageName page = PageName.PROFILI_DETALJI;

    private final ItemStoryShort profil;

    public ItemStoryShort getProfil() {
        return profil;
    }

    public PageRequestProfiliDetalji(ItemStoryShort profil) {
        this.profil = profil;
    }

    @Override
    public PageName getPage() {
        return page;
    }

    /**
     * Rebuilds profil from the parcel. It must read exactly what writeToParcel writes, in the same
     * order.
     */
    private PageRequestProfiliDetalji(Parcel in) {
        profil = in.readParcelable(Kolumna.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(profil, 0);
    }

    public static final Parcelable.Creator<PageRequestProfiliDetalji> CREATOR
            = new Parcelable.Creator<PageRequestProfiliDetalji>() {
        public PageRequestProfiliDetalji createFromParcel(Parcel in) {
            return new PageRequestProfiliDetalji(in);
        }

        public PageRequestProfiliDetalji[] newArray(int size) {
            return new PageRequestProfiliDetalji[size];
        }
    };
}
