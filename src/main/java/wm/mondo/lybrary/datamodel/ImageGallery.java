/*
 * Wraps the image entries of an imagegallery element as a required list of Image. The list is
 * written to a Parcel as a typed array and rebuilt from that array in the same order by the Parcel
 * constructor.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@org.simpleframework.xml.Element(name="imagegallery")
@Root(strict = false)
public class ImageGallery implements Parcelable{

    @ElementList(entry="image", inline=true)
    public List<Image> images = new ArrayList<Image>();

    public static final Creator<ImageGallery> CREATOR
            = new Creator<ImageGallery>() {
        public ImageGallery createFromParcel(Parcel in) {
            return new ImageGallery(in);
        }

        public ImageGallery[] newArray(int size) {
            return new ImageGallery[size];
        }
    };

    public ImageGallery(){

    }

    public ImageGallery(Parcel in){
        // A null array leaves the gallery empty. Otherwise each entry is cast back to Image and
        // appended.
        Parcelable[] p = in.readParcelableArray(Image.class.getClassLoader());
        if(p != null){
            for(int i = 0; i < p.length; i++){
                images.add((Image) p[i]);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Image array is sized to the list, so toArray fills this array rather than allocating
        // a new one.
        Parcelable[] p = new Image[images.size()];
        images.toArray(p);
        dest.writeParcelableArray(p, 0);
    }

}
