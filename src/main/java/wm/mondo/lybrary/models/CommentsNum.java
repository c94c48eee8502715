/*
 * Keeps one XML element's CDATA text as a string, read by Simple XML, and passes it through a
 * Parcel; no number is parsed here.
 */
package wm.mondo.lybrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict=false)
public class CommentsNum implements Parcelable {
	
	@Text(data=true)
	public String cdata;
	
	public CommentsNum() {
		
	}
	
	public CommentsNum(Parcel in) {
		cdata = in.readString();
	}
	
	/**
	 * Android looks up this public static CREATOR to rebuild the object, and it hands the Parcel
	 * to the Parcel constructor.
	 */
	public static final Parcelable.Creator<CommentsNum> CREATOR = new Parcelable.Creator<CommentsNum>() {
        public CommentsNum createFromParcel(Parcel in) {
            return new CommentsNum(in);
        }

        public CommentsNum[] newArray(int size) {
            return new CommentsNum[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cdata);
	}
	
}
