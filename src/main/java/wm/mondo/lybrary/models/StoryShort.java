/*
 * Maps one short story element: six attributes plus the element's own text, read through Simple
 * XML and passed between components as a Parcelable.
 */
package wm.mondo.lybrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class StoryShort  implements Parcelable {

    @Text(data = true)
    public String cdata;

    @Attribute
    public long id;

    @Attribute
    public String url;

    @Attribute
    public String subcat;

    @Attribute
    public String ldpi_img;

    @Attribute
    public String mdpi_img;

    @Attribute
    public String hdpi_img;

    @Override
    public int describeContents() {
        return 0;
    }

    public StoryShort(){

    }

    public StoryShort(Parcel parcel) {
        super();
        id = parcel.readLong();
        url = parcel.readString();
        subcat = parcel.readString();
        ldpi_img = parcel.readString();
        mdpi_img = parcel.readString();
        hdpi_img = parcel.readString();
        // cdata is read last, after the attributes, to match writeToParcel; when adding a field,
        // keep both orders the same, or values land in the wrong fields.
        cdata = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeString(subcat);
        dest.writeString(ldpi_img);
        dest.writeString(mdpi_img);
        dest.writeString(hdpi_img);
        dest.writeString(cdata);
    }

    public static final Parcelable.Creator<StoryShort> CREATOR = new Parcelable.Creator<StoryShort>() {

        @Override
        public StoryShort createFromParcel(Parcel parcel) {
            return new StoryShort(parcel);
        }

        @Override
        public StoryShort[] newArray(int size) {
            return new StoryShort[size];
        }
    };
}
