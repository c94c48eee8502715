/*
 * Wraps the CDATA text of one XML element read by Simple XML, with strict=false so unknown
 * children are skipped, and carries that text across Android components as a Parcelable string.
 */
package wm.mondo.lybrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict=false)
public class CommentName implements Parcelable  {
	
	@Text(data=true)
	public String cdata;
	
	/**
	 * Simple XML builds the object through this no-argument constructor before it fills cdata.
	 */
	public CommentName() {
		
	}
	
	public CommentName(Parcel in) {
		cdata = in.readString();
	}
	
	public static final Parcelable.Creator<CommentName> CREATOR = new Parcelable.Creator<CommentName>() {
        public CommentName createFromParcel(Parcel in) {
            return new CommentName(in);
        }

        public CommentName[] newArray(int size) {
            return new CommentName[size];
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
