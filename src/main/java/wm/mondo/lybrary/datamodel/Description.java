/*
 * Adds nothing to Title but its own type. The parcel constructor defers to Title's, and CREATOR
 * builds a Description, so a lead read back from a parcel keeps this class.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;

/**
 * The article's lead as the CDATA text of its element, read and parcelled as Title is.
 */
@Root(strict = false)
public class Description extends Title {

    /**
     * SimpleXML builds instances from XML through this constructor.
     */
    public Description() {
    }

    public Description(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Description> CREATOR
            = new Parcelable.Creator<Description>() {
        public Description createFromParcel(Parcel in) {
            return new Description(in);
        }

        public Description[] newArray(int size) {
            return new Description[size];
        }
    };
}
