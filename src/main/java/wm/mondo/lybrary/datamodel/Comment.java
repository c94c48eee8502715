/*
 * Models one comment parsed from XML. The id, date, like and dislike counts, and reply reference
 * come from required attributes, and platform comes from an optional one. The title and text child
 * elements are held as CommentName and CommentBody. Parceling writes the plain fields first and
 * the two nested objects last. The Parcel constructor reads them back in that same order, so both
 * must change together.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Comment implements Parcelable{

    @Attribute
    public int id;

    @Attribute
    public String date;

    @Attribute
    public int like;

    @Attribute
    public int dislike;

    @Attribute
    public String idReplay;

    @Attribute(name="platform", required = false)
    public String platform;

    @org.simpleframework.xml.Element(name="title")
    public CommentName commentName;

    @org.simpleframework.xml.Element(name="text")
    public CommentBody commentBody;

    public static final Creator<Comment> CREATOR
            = new Creator<Comment>() {
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    public Comment(){

    }

    /**
     * Reads in the order writeToParcel writes: id, date, like, dislike, idReplay, platform, then
     * the name and body objects.
     */
    public Comment(Parcel in){
        id = in.readInt();
        date = in.readString();
        like = in.readInt();
        dislike = in.readInt();
        idReplay = in.readString();
        platform = in.readString();
        commentName = in.readParcelable(CommentName.class.getClassLoader());
        commentBody = in.readParcelable(CommentBody.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(date);
        dest.writeInt(like);
        dest.writeInt(dislike);
        dest.writeString(idReplay);
        dest.writeString(platform);
        // The nested objects go after all plain fields, with flags 0. readParcelable in the
        // constructor expects them at this position and in this order.
        dest.writeParcelable(commentName, 0);
        dest.writeParcelable(commentBody, 0);
    }

}
