/*
 * Holds the items of a menu element, read from inline item tags, and lets callers look one up by
 * title. The items are parceled as a typed array and restored in list order by the Parcel
 * constructor.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@org.simpleframework.xml.Element(name="menu")
@Root(strict = false)
public class Menu implements Parcelable {
    public static final String MENU_ITEM_NASLOVNA = "Naslovna";

    public static final Creator<Menu> CREATOR
            = new Creator<Menu>() {
        public Menu createFromParcel(Parcel in) {
            return new Menu(in);
        }

        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };

    @ElementList(entry="item", inline=true,name = "item")
    public List<MenuItem> items = new ArrayList<MenuItem>();

    public Menu() {

    }

    public Menu(Parcel in) {
        // A null array from the parcel leaves the menu without items.
        Parcelable[] p = in.readParcelableArray(MenuItem.class.getClassLoader());
        if (p != null) {
            for (int i = 0; i < p.length; i++) {
                items.add((MenuItem) p[i]);
            }
        }
    }

    /**
     * Finds the specified MenuItem
     */
    public MenuItem getItem(String title) {
        for(MenuItem i : items){
            if (title.equals(i.title)) return i;
        }
        throw new RuntimeException("Unknown menu item");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The MenuItem array is sized to the list, so toArray fills it in place and the parcel
        // gets every item in order.
        Parcelable[] p = new MenuItem[items.size()];
        items.toArray(p);
        dest.writeParcelableArray(p, 0);
    }
}
