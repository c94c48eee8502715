/*
 * Holds the text of a story's Lead element as one string, read from XML with Simple XML and passed
 * between components as a one-field Parcelable.
 */
package wm.mondo.lybrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class StoryLead  implements Parcelable {

    /**
     * With data = true, Simple XML writes this text inside CDATA when serializing, so markup in
     * the lead is kept as plain text.
     */
    @Text(data = true)
    public String cdata;

    public StoryLead() {

    }

    public StoryLead(Parcel parcel) {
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

    public static final Parcelable.Creator<StoryLead> CREATOR = new Parcelable.Creator<StoryLead>() {

        @Override
        public StoryLead createFromParcel(Parcel parcel) {
            return new StoryLead(parcel);
        }

        @Override
        public StoryLead[] newArray(int size) {
            return new StoryLead[size];
        }
    };
}
