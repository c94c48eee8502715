/*
 * Simple XML puts the element's character data into cdata; unlike the datamodel Title, the text
 * here is required. Parcelling writes and reads that one string in the same order. CategoryName
 * reuses this mapping and parcel form through super.
 */
package wm.mondo.lybrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Wraps the CDATA text of a Title element, as Story reads and parcels it.
 */
@Root(strict = false)
public class Title implements Parcelable {

    @Text(data = true)
    public String cdata;

    public Title() {
    }

    public Title(Parcel parcel) {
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

    public static final Parcelable.Creator<Title> CREATOR = new Parcelable.Creator<Title>() {

        @Override
        public Title createFromParcel(Parcel parcel) {
            return new Title(parcel);
        }

        @Override
        public Title[] newArray(int size) {
            return new Title[size];
        }
    };
}
