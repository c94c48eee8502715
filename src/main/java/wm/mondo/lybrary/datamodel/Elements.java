/*
 * Wraps a required list of Element entries from inline element tags. The list travels through a
 * Parcel as an array and is rebuilt in the same order on read.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Elements implements Parcelable{

    @ElementList(entry="element", inline=true)
    public List<Element> elements = new ArrayList<Element>();

    public static final Creator<Elements> CREATOR
            = new Creator<Elements>() {
        public Elements createFromParcel(Parcel in) {
            return new Elements(in);
        }

        public Elements[] newArray(int size) {
            return new Elements[size];
        }
    };

    public Elements(){

    }

    public Elements(Parcel in){
        // A null array leaves the list empty. Otherwise each item is cast back to Element and
        // appended in array order.
        Parcelable[] p = in.readParcelableArray(Element.class.getClassLoader());
        if(p != null){
            for(int i = 0; i < p.length; i++){
                elements.add((Element) p[i]);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The typed array is sized to the list, so toArray fills it in place and the parcel gets
        // the elements in list order.
        Parcelable[] p = new Element[elements.size()];
        elements.toArray(p);
        dest.writeParcelableArray(p, 0);
    }

}
