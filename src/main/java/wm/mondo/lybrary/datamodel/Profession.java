/*
 * Only a type marker over Title: parcelling writes and reads the single cdata string through
 * Title. Its own CREATOR makes unparcelling rebuild a Profession rather than use the inherited
 * Title creator.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;

/**
 * A profile's profession as the CDATA text of its element, read and parcelled as Title is.
 */
@Root(strict = false)
public class Profession extends Title {

    public Profession() {
    }

    public Profession(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Profession> CREATOR
            = new Parcelable.Creator<Profession>() {
        public Profession createFromParcel(Parcel in) {
            return new Profession(in);
        }

        public Profession[] newArray(int size) {
            return new Profession[size];
        }
    };
}
