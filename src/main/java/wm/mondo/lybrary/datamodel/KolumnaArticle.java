/*
 * Holds one article's metadata from required XML attributes, all kept as strings, and the
 * element's CDATA body in cdata. Dates, the URL fields and the hasVideo and hasPhotoGallery values
 * are not converted to other types here. Eleven strings cross the Parcel in one fixed order, and
 * the constructor and writeToParcel list them identically.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class KolumnaArticle implements Parcelable{

    @Attribute
    public String id;

    @Attribute
    public String subitem;

    @Attribute
    public String rootItem;

    @Attribute
    public String url;

    @Attribute
    public String photo;

    @Attribute
    public String thumbnail;

    @Attribute
    public String publishedDate;

    @Attribute
    public String lastEditDate;

    /**
     * This keeps the raw attribute text, as does hasPhotoGallery; no boolean conversion happens in
     * this class.
     */
    @Attribute
    public String hasVideo;

    @Attribute
    public String hasPhotoGallery;

    @Text(data = true)
    public String cdata;

    public static final Creator<KolumnaArticle> CREATOR
            = new Creator<KolumnaArticle>() {
        public KolumnaArticle createFromParcel(Parcel in) {
            return new KolumnaArticle(in);
        }

        public KolumnaArticle[] newArray(int size) {
            return new KolumnaArticle[size];
        }
    };

    public KolumnaArticle(){

    }

    /**
     * Every field is read with readString in the order written below. A new field must be inserted
     * at the same position on both sides, or every later field shifts by one.
     */
    public KolumnaArticle(Parcel in){
        id = in.readString();
        subitem = in.readString();
        rootItem = in.readString();
        url = in.readString();
        photo = in.readString();
        thumbnail = in.readString();
        publishedDate = in.readString();
        lastEditDate = in.readString();
        hasVideo = in.readString();
        hasPhotoGallery = in.readString();
        cdata = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(subitem);
        dest.writeString(rootItem);
        dest.writeString(url);
        dest.writeString(photo);
        dest.writeString(thumbnail);
        dest.writeString(publishedDate);
        dest.writeString(lastEditDate);
        dest.writeString(hasVideo);
        dest.writeString(hasPhotoGallery);
        dest.writeString(cdata);
    }

}
