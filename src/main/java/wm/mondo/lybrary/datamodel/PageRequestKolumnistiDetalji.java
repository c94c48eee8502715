/*
 * Asks for the KOLUMNE_DETALJI page for one Kolumne object and parcels only that object.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestKolumnistiDetalji implements PageRequest {

	private final PageName page = PageName.KOLUMNE_DETALJI;
	
	/**
	 * Returns the Kolumne given to the constructor or read from the parcel.
	 */
	public Kolumne getKolumne() {
		return kolumne;
	}

	private final Kolumne kolumne;
	
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestKolumnistiDetalji(final Kolumne kolumne) {
		this.kolumne  = kolumne;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// One value out, one value in: the parcel constructor must read the Kolumne in this same
		// position.
		out.writeParcelable(kolumne, 0);
	}
	
	private PageRequestKolumnistiDetalji(final Parcel in) {
		// Uses Kolumne's class loader so the nested Parcelable can be instantiated on reading.
		this.kolumne = in.readParcelable(Kolumne.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<PageRequestKolumnistiDetalji> CREATOR = new Creator<PageRequestKolumnistiDetalji>() {

		@Override
		public PageRequestKolumnistiDetalji createFromParcel(final Parcel in) {
			return new PageRequestKolumnistiDetalji(in);
		}

		@Override
		public PageRequestKolumnistiDetalji[] newArray(final int size) {
			return new PageRequestKolumnistiDetalji[size];
		}
	};
}
