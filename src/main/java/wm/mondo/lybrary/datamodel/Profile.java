/*
 * Maps a profile XML element with photo, thumbnail and documentUrl attributes and name and
 * profession child elements, and writes the same five values to a parcel, three strings then two
 * parcelables, which the parcel constructor reads back in that order.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Profile implements Parcelable {

    /**
     * All three attributes and both elements are required by default, so a profile lacking any of
     * them fails to deserialize.
     */
    @Attribute
    public String photo;
    @Attribute
    public String thumbnail;
    @Attribute
    public String documentUrl;
    @Element
    public Name name;
    @Element
    public Profession profession;

    /**
     * Lets Simple XML build the object before filling its fields.
     */
    public Profile() {
    }

    public Profile(Parcel in) {
        photo = in.readString();
        thumbnail = in.readString();
        documentUrl = in.readString();
        name = in.readParcelable(Name.class.getClassLoader());
        profession = in.readParcelable(Profession.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(photo);
        out.writeString(thumbnail);
        out.writeString(documentUrl);
        out.writeParcelable(name, 0);
        out.writeParcelable(profession, 0);
    }

    public static final Parcelable.Creator<Profile> CREATOR
            = new Parcelable.Creator<Profile>() {
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
