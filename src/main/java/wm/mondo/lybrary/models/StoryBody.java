/*
 * Holds the text of a story's Body element, read from XML with Simple XML and passed between
 * Android components as a Parcelable made of one string.
 */
package wm.mondo.lybrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class StoryBody implements Parcelable {

    /**
     * With data = true, Simple XML writes this text as a CDATA section when serializing; parsing
     * takes the element's text either way.
     */
    @Text(data = true)
    public String cdata;

    public StoryBody() {

    }

    public StoryBody(Parcel parcel) {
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

    public static final Parcelable.Creator<StoryBody> CREATOR = new Parcelable.Creator<StoryBody>() {

        @Override
        public StoryBody createFromParcel(Parcel parcel) {
            return new StoryBody(parcel);
        }

        @Override
        public StoryBody[] newArray(int size) {
            return new StoryBody[size];
        }
    };
}
