/*
 * Holds the text of a story's Date element as one string, read from XML with Simple XML and passed
 * between components as a one-field Parcelable.
 */
package wm.mondo.lybrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class StoryDate implements Parcelable {

    @Text(data = true)
    public String cdata;

    public StoryDate() {

    }

    public StoryDate(Parcel parcel) {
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

    public static final Parcelable.Creator<StoryDate> CREATOR = new Parcelable.Creator<StoryDate>() {

        @Override
        public StoryDate createFromParcel(Parcel parcel) {
            return new StoryDate(parcel);
        }

        @Override
        public StoryDate[] newArray(int size) {
            return new StoryDate[size];
        }
    };
}
