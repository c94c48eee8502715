/*
 * Enumerates the pages a PageRequest can name and makes each constant Parcelable by writing just
 * its ordinal. Since ordinals follow declaration position, inserting, removing or reordering a
 * constant changes which page an existing parcel decodes to.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public enum PageName implements Parcelable {
	NASLOVNA,
	INFO,
	SPORT,
	ZABAVA,
	MAGAZIN,
	IT_MOB,
	PROFILI,
	PROFILI_DETALJI,
	ANKETE,
	TOURIST,
	KOLUMNE_DETALJI,
	TOP_LISTE,
	FOTO,
	VIDEO,
	VREMENSKA_PROGNOZA,
	TELEKOM_SRBIJA_VESTI,
	M_MARKET,
	KORISNIK,
	MOJ_TELEKOM,
	ODJAVI_SE,
	ULOGUJ_SE,
	DRUSTVENE_MREZE,
	FACEBOOK,
	TWITTER,
	INSTAGRAM,
	STORY,
	INDEX,
	STANJE_NA_RACUNU,
	SHOP,
	WEB_SMS,
	MARKET,
	COMMENTS,
	COMMENT_ADD,
	BACK_TO_PAGE,
	KOLUMNE_STORY,
	GALLERY,
	WEBVIEW,
	SEARCH;
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ordinal());
	}
	
	public static final Parcelable.Creator<PageName> CREATOR = new Creator<PageName>() {
		@Override
		public PageName createFromParcel(Parcel source) {
			// The int is used as an index into values(), so anything outside 0 to 37 throws
			// ArrayIndexOutOfBoundsException rather than the RuntimeException of getEnumForID.
			return PageName.values()[source.readInt()];
		}
		@Override
		public PageName[] newArray(int size) {
			return new PageName[size];
		}
	};
	
	public static PageName getEnumForID(int id) {
		for (PageName p : PageName.values()) {
			if (p.ordinal() == id) {
				return p;
			}
		}
		throw new RuntimeException("Enum not found!");
	}
}
