/*
 * Groups the comment list of a comments element with its optional antispam block; either may be
 * missing from the XML. The parcel holds the comments array first and the AntiSpam second. The
 * Parcel constructor reads them in that order before filling the list.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@org.simpleframework.xml.Element(name="comments")
@Root(strict = false)
public class Comments implements Parcelable{

    @ElementList(entry="comment", inline=true, required = false)
    public List<Comment> comments = new ArrayList<Comment>();

    @org.simpleframework.xml.Element(name="antispam", required = false)
    public AntiSpam antispam;

    public static final Creator<Comments> CREATOR
            = new Creator<Comments>() {
        public Comments createFromParcel(Parcel in) {
            return new Comments(in);
        }

        public Comments[] newArray(int size) {
            return new Comments[size];
        }
    };

    public Comments(){

    }

    public Comments(Parcel in){
        // The array must be read before the AntiSpam because writeToParcel writes it first. The
        // list is filled afterwards from the already-read array.
        Parcelable[] p = in.readParcelableArray(Comment.class.getClassLoader());
        antispam = in.readParcelable(AntiSpam.class.getClassLoader());
        if(p != null){
            for(int i = 0; i < p.length; i++){
                comments.add((Comment) p[i]);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcelable[] p = new Comment[comments.size()];
        comments.toArray(p);
        dest.writeParcelableArray(p, 0);
        // Unlike the array, the AntiSpam is written with the caller's flags. A null antispam is
        // written as null and read back as null.
        dest.writeParcelable(antispam, flags);
    }

}
