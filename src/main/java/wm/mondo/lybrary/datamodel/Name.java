/*
 * Adds no fields of its own: both constructors hand off to Title. The separate CREATOR exists so
 * that a parcel read back yields a Name and not a plain Title.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;

/**
 * A profile's name as the CDATA text of its element, read and parcelled as Title is.
 */
@Root(strict = false)
public class Name extends Title {

    public Name() {
    }

    public Name(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Name> CREATOR
            = new Parcelable.Creator<Name>() {
        public Name createFromParcel(Parcel in) {
            return new Name(in);
        }

        public Name[] newArray(int size) {
            return new Name[size];
        }
    };
}
