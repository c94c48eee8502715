/*
 * Every attribute and the text are optional, so an element missing any of them reads with that
 * field null instead of failing. The four strings go into the parcel and come back out in one
 * fixed order: type, name, url, cdata.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One element of an article: its type (text, image, gallery, poll, video, rawhtml), the name that
 * profiles and columnists give their text elements, the url of the document it shows, and its
 * CDATA content.
 */
@Root(strict = false)
public class Element implements Parcelable {

    @Attribute(required = false)
    public String type;
    @Attribute(required = false)
    public String name;
    @Attribute(required = false)
    public String url;
    @Text(data = true, required = false)
    public String cdata;

    /**
     * SimpleXML builds instances from XML through this constructor.
     */
    public Element() {
    }

    public Element(Parcel in) {
        // Must mirror writeToParcel exactly; parcel strings carry no names, so a reordered read
        // would swap values silently, putting name into type, for example.
        type = in.readString();
        name = in.readString();
        url = in.readString();
        cdata = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type);
        out.writeString(name);
        out.writeString(url);
        out.writeString(cdata);
    }

    public static final Parcelable.Creator<Element> CREATOR
            = new Parcelable.Creator<Element>() {
        public Element createFromParcel(Parcel in) {
            return new Element(in);
        }

        public Element[] newArray(int size) {
            return new Element[size];
        }
    };
}
