/*
 * Lists the sort orders offered for news and lets each one cross Android parcels as its ordinal
 * int, so the declaration order must stay the same for a parcel's writer and reader.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public enum OrderNews implements Parcelable {
	LATEST, MOST_POPULAR, MOST_COMMENTED;
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ordinal());
	}
	
	public static final Parcelable.Creator<OrderNews> CREATOR = new Creator<OrderNews>() {
		@Override
		public OrderNews createFromParcel(Parcel source) {
			// Indexes values() with the raw int, so a number outside 0 to 2 throws
			// ArrayIndexOutOfBoundsException.
			return OrderNews.values()[source.readInt()];
		}
		@Override
		public OrderNews[] newArray(int size) {
			return new OrderNews[size];
		}
	};
	
	public static OrderNews getEnumForID(int id) {
		for (OrderNews p : OrderNews.values()) {
			if (p.ordinal() == id) {
				return p;
			}
		}
		throw new RuntimeException("Enum not found!");
	}
}
