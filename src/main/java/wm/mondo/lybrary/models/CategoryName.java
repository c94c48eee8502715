package wm.mondo.lybrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Wraps the CDATA text of a Category element, as Story reads and parcels it.
 */
@Root(strict = false)
public class CategoryName implements Parcelable {

    @Text(data = true)
    public String cdata;

    public CategoryName() {
    }

    public CategoryName(Parcel parcel) {
        cdata = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cdata);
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
