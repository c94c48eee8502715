/*
 * Holds the text of a story's SubCategory element as one string, read from XML with Simple XML and
 * passed between Android components as a one-field Parcelable.
 */
package wm.mondo.lybrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class SubCategoryName  implements Parcelable {

    /**
     * With data = true, Simple XML writes this text as a CDATA section when serializing; parsing
     * takes the element's text either way.
     */
    @Text(data = true)
    public String cdata;

    public SubCategoryName() {

    }

    public SubCategoryName(Parcel parcel) {
        super();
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

    public static final Parcelable.Creator<SubCategoryName> CREATOR = new Parcelable.Creator<SubCategoryName>() {

        @Override
        public SubCategoryName createFromParcel(Parcel parcel) {
            return new SubCategoryName(parcel);
        }

        @Override
        public SubCategoryName[] newArray(int size) {
            return new SubCategoryName[size];
        }
    };
}
