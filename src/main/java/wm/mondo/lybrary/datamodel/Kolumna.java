/*
 * Represents one entry of a content list. title, type and typeId are required attributes, and the
 * article child becomes a KolumnaArticle. It parcels the three strings and then the nested
 * article, and the Parcel constructor restores them in that order.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Kolumna implements Parcelable{

    @Attribute
    public String title;

    @Attribute
    public String type;

    @Attribute
    public String typeId;

    @org.simpleframework.xml.Element(name = "article")
    public KolumnaArticle article;

    public static final Creator<Kolumna> CREATOR
            = new Creator<Kolumna>() {
        public Kolumna createFromParcel(Parcel in) {
            return new Kolumna(in);
        }

        public Kolumna[] newArray(int size) {
            return new Kolumna[size];
        }
    };

    public Kolumna(){

    }

    /**
     * The field order here must match writeToParcel. The nested article is read last with its own
     * class loader.
     */
    public Kolumna(Parcel in){
        title = in.readString();
        type = in.readString();
        typeId = in.readString();
        article = in.readParcelable(KolumnaArticle.class.getClassLoader());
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
        dest.writeParcelable(article, 0);
    }

}
