/*
 * Inline means the subitem elements sit directly inside the item, with no wrapping list element
 * around them. The list starts empty, so an item built with no subitems has an empty list.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A top-level menu entry: the four attributes of a MenuSubitem, and its inline subitem entries.
 */
@Root(strict = false)
public class MenuItem extends MenuSubitem {

    /**
     * Hides MenuSubitem's CREATOR, so unparcelling through MenuItem.CREATOR gives a MenuItem
     * complete with its subitems.
     */
    public static final Creator<MenuItem> CREATOR
            = new Creator<MenuItem>() {
        public MenuItem createFromParcel(Parcel in) {
            return new MenuItem(in);
        }

        public MenuItem[] newArray(int size) {
            return new MenuItem[size];
        }
    };

    @ElementList(entry = "subitem", inline = true, required = false)
    public List<MenuSubitem> subitems = new ArrayList<MenuSubitem>();

    public MenuItem() {

    }

    public MenuItem(Parcel in) {
        // The MenuSubitem fields come first through super and the list after them, matching
        // writeToParcel; readTypedList fills the existing list.
        super(in);
        in.readTypedList(subitems, MenuSubitem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList writes the count and then each subitem, which MenuSubitem.CREATOR
        // rebuilds on the way back.
        dest.writeTypedList(subitems);
    }
}
