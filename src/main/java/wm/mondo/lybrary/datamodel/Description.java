package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * The article's description as the CDATA text of its element.
 */
@Root(strict = false)
public class Description implements Parcelable {

    @Text(data = true, required = false)
    public String cdata;

    public Description() {
    }

    public Description(Parcel in) {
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

    public static final Parcelable.Creator<Description> CREATOR
            = new Parcelable.Creator<Description>() {
        public Description createFromParcel(Parcel in) {
            return new Description(in);
        }

        public Description[] newArray(int size) {
            return new Description[size];
        }
    };
}
