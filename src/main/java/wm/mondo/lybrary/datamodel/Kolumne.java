/*
 * Maps the contentList root element to its required inline item entries, each a Kolumna. The
 * entries are parceled as an array that the Parcel constructor turns back into the list in the
 * same order.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "contentList", strict = false)
public class Kolumne implements Parcelable {

    @ElementList(entry="item", inline=true)
    public List<Kolumna> item = new ArrayList<Kolumna>();

    public static final Creator<Kolumne> CREATOR
            = new Creator<Kolumne>() {
        public Kolumne createFromParcel(Parcel in) {
            return new Kolumne(in);
        }

        public Kolumne[] newArray(int size) {
            return new Kolumne[size];
        }
    };

    public Kolumne() {

    }

    public Kolumne(Parcel in) {
        // A null array leaves the list empty. Otherwise each entry is cast to Kolumna and
        // appended.
        Parcelable[] p = in.readParcelableArray(Kolumna.class.getClassLoader());
        if(p != null){
            for(int i = 0; i < p.length; i++){
                item.add( (Kolumna)p[i]);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Kolumna array is sized to the list, so toArray fills it in place before it is
        // written.
        Parcelable[] p = new Kolumna[item.size()];
        item.toArray(p);
        dest.writeParcelableArray(p, 0);
    }
}
