/*
 * Holds one XML element's CDATA text, read by Simple XML, and passes it between Android components
 * as a Parcelable of that single string.
 */
package wm.mondo.lybrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict=false)
public class CommentBody implements Parcelable {
	
	@Text(data=true)
	public String cdata;
	
	public CommentBody() {
		
	}
	
	public CommentBody(Parcel in) {
		cdata = in.readString();
	}
	
	public static final Parcelable.Creator<CommentBody> CREATOR = new Parcelable.Creator<CommentBody>() {
        public CommentBody createFromParcel(Parcel in) {
            return new CommentBody(in);
        }

        public CommentBody[] newArray(int size) {
            return new CommentBody[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor must read fields back in this order, so a new field needs a
		// matching write and read.
		dest.writeString(cdata);
	}
}
