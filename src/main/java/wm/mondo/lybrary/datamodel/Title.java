/*
 * Simple XML puts the element's character data, CDATA included, into cdata; with required=false,
 * an element without text leaves it null. The parcel form is that one string, written and read in
 * the same order. Name and Profession reuse both by calling super and giving their own CREATOR.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * The article's title as the CDATA text of its element.
 */
@Root(strict = false)
public class Title implements Parcelable {

    @Text(data = true, required = false)
    public String cdata;

    public Title() {
    }

    public Title(Parcel in) {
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

    public static final Parcelable.Creator<Title> CREATOR
            = new Parcelable.Creator<Title>() {
        public Title createFromParcel(Parcel in) {
            return new Title(in);
        }

        public Title[] newArray(int size) {
            return new Title[size];
        }
    };
}
