/*
 * Represents one list item that wraps a StoryShort article. title, type and typeId are optional
 * attributes and stay null when missing, while the article child element is required. The parcel
 * holds the three strings followed by the nested StoryShort. The Parcel constructor reads them
 * back in that order.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ItemStoryShort implements Parcelable{

    public static final Creator<ItemStoryShort> CREATOR
            = new Creator<ItemStoryShort>() {
        public ItemStoryShort createFromParcel(Parcel in) {
            return new ItemStoryShort(in);
        }

        public ItemStoryShort[] newArray(int size) {
            return new ItemStoryShort[size];
        }
    };

    @Attribute(required = false)
    public String title;

    @Attribute(required = false)
    public String type;

    @Attribute(required = false)
    public String typeId;

    @org.simpleframework.xml.Element(name = "article")
    public StoryShort storyShort;

    public ItemStoryShort(){

    }

    /**
     * Reads in writeToParcel's order, with the nested StoryShort last after the three strings. A
     * null storyShort written as null is read back as null.
     */
    public ItemStoryShort(Parcel in){
        title = in.readString();
        type = in.readString();
        typeId = in.readString();
        storyShort = in.readParcelable(StoryShort.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(typeId);
        dest.writeParcelable(storyShort, 0);
    }

}
