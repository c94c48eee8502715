/*
 * Holds the CDATA text of a comment's text element as a single string. That string passes through
 * a Parcel unchanged in both directions.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class CommentBody implements Parcelable{

    @Text(data = true)
    public String cdata;

    public static final Creator<CommentBody> CREATOR
            = new Creator<CommentBody>() {
        public CommentBody createFromParcel(Parcel in) {
            return new CommentBody(in);
        }

        public CommentBody[] newArray(int size) {
            return new CommentBody[size];
        }
    };

    public CommentBody(){

    }

    /**
     * This is the only value in the parcel, so it pairs directly with the single writeString in
     * writeToParcel.
     */
    public CommentBody(Parcel in){
        cdata = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cdata);
    }

}
