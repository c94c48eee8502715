/*
 * Inherits both the text mapping and the parcel form from this package's Title, and the Parcel
 * constructor just delegates. The class keeps its own CREATOR so that unparcelling builds a
 * CategoryName and not a Title.
 */
package wm.mondo.lybrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;

/**
 * Wraps the CDATA text of a Category element, as Story reads and parcels it; read and parcelled as
 * a Title is.
 */
@Root(strict = false)
public class CategoryName extends Title {

    public CategoryName() {
    }

    public CategoryName(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<CategoryName> CREATOR = new Parcelable.Creator<CategoryName>() {

        @Override
        public CategoryName createFromParcel(Parcel parcel) {
            return new CategoryName(parcel);
        }

        @Override
        public CategoryName[] newArray(int size) {
            return new CategoryName[size];
        }
    };
}
