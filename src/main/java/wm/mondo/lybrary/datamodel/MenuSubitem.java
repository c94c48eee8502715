/*
 * Describes one submenu entry: a title plus three URL strings, all from required attributes. The
 * entry is carried through a Parcel as four strings in a fixed order.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MenuSubitem implements Parcelable{

    public static final Creator<MenuSubitem> CREATOR
            = new Creator<MenuSubitem>() {
        public MenuSubitem createFromParcel(Parcel in) {
            return new MenuSubitem(in);
        }

        public MenuSubitem[] newArray(int size) {
            return new MenuSubitem[size];
        }
    };

    @Attribute
    public String title;

    @Attribute
    public String selectedUrl;

    @Attribute
    public String mostPopularUrl;

    @Attribute
    public String newUrl;

    public MenuSubitem(){

    }

    /**
     * Reads title, selectedUrl, mostPopularUrl and newUrl in the order writeToParcel writes them.
     * Swapping either side would mix up the URLs, since all four are plain strings.
     */
    public MenuSubitem(Parcel in){
        title = in.readString();
        selectedUrl = in.readString();
        mostPopularUrl = in.readString();
        newUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(selectedUrl);
        dest.writeString(mostPopularUrl);
        dest.writeString(newUrl);
    }

}
