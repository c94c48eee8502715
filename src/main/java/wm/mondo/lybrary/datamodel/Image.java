package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * An image document, alone or as an entry of an imagegallery: the picture's address, its credit
 * and, as CDATA, its description (HTML).
 */
@Root(name = "image", strict = false)
public class Image implements Parcelable {

    @Attribute
    public String src;
    @Attribute(required = false)
    public String copyRight;
    @Text(data = true, required = false)
    public String description;

    public Image() {
    }

    public Image(Parcel in) {
        src = in.readString();
        copyRight = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(src);
        out.writeString(copyRight);
        out.writeString(description);
    }

    /**
     * Lets a bundle rebuild an Image through the parcel constructor.
     */
    public static final Parcelable.Creator<Image> CREATOR
            = new Parcelable.Creator<Image>() {
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
