/*
 * Holds one element's text, read and written as CDATA by Simple XML, with unknown attributes
 * ignored, and passes that single string through a parcel via writeToParcel and the CREATOR.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class SSOfulname implements Parcelable {

    @Text(data = true)
    public String cdata;

    @Override
    public int describeContents() {
        return 0;
    }

    public SSOfulname() {
    }

    /**
     * Reads the one string writeToParcel writes; null stays null.
     */
    public SSOfulname(Parcel in) {
        cdata = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cdata);
    }

    public static final Parcelable.Creator<SSOfulname> CREATOR
            = new Parcelable.Creator<SSOfulname>() {
        public SSOfulname createFromParcel(Parcel in) {
            return new SSOfulname(in);
        }

        public SSOfulname[] newArray(int size) {
            return new SSOfulname[size];
        }
    };
}
