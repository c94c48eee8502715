/*
 * Holds the text of a story's TitleImageUrl element as one string, read from XML with Simple XML
 * and passed between components as a one-field Parcelable.
 */
package wm.mondo.lybrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class TitleImageUrl implements Parcelable {

    @Text(data = true)
    public String cdata;

    public TitleImageUrl() {

    }

    public TitleImageUrl(Parcel parcel) {
        super();
        // The parcel holds only this string, so reading needs no ordering beyond it; a null
        // written by writeString comes back as null.
        cdata = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cdata);
    }

    public static final Creator<TitleImageUrl> CREATOR = new Creator<TitleImageUrl>() {

        @Override
        public TitleImageUrl createFromParcel(Parcel parcel) {
            return new TitleImageUrl(parcel);
        }

        @Override
        public TitleImageUrl[] newArray(int size) {
            return new TitleImageUrl[size];
        }
    };
}
