/*
 * Holds the text content of an XML element, written as CDATA when serialized, and parcels it as a
 * single string.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class Questiontext implements Parcelable {

    /**
     * This is the text body of the element itself, not a child element; a null value written to
     * the parcel reads back as null.
     */
    @Text(data = true)
    public String cdata;

    public Questiontext() {
    }

    public Questiontext(Parcel in) {
        cdata = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cdata);
    }

    public static final Parcelable.Creator<Questiontext> CREATOR
            = new Parcelable.Creator<Questiontext>() {
        public Questiontext createFromParcel(Parcel in) {
            return new Questiontext(in);
        }

        public Questiontext[] newArray(int size) {
            return new Questiontext[size];
        }
    };
}
