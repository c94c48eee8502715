package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A profile's name as the CDATA text of its element.
 */
@Root(strict = false)
public class Name implements Parcelable {

    @Text(data = true, required = false)
    public String cdata;

    public Name() {
    }

    public Name(Parcel in) {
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

    public static final Parcelable.Creator<Name> CREATOR
            = new Parcelable.Creator<Name>() {
        public Name createFromParcel(Parcel in) {
            return new Name(in);
        }

        public Name[] newArray(int size) {
            return new Name[size];
        }
    };
}
