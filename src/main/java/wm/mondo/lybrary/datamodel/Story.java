/*
 * Maps an article XML element to a story. The id, dates, comment count and URL, type, optional web
 * URL and menu ids come from attributes; title, description and an elements child come from child
 * elements, alongside an authors list. The same fields go through an Android parcel, where the
 * parcel constructor must read them in the order writeToParcel writes them.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Element(name = "article")
@Root(strict = false)
public class Story implements Parcelable {

    /**
     * Attributes without required = false must be present, so an article missing id, dates,
     * comments, commentsUrl or typeId fails to deserialize; unknown attributes and elements are
     * skipped.
     */
    @Attribute
    public long id;
    @Attribute
    public String lastEditDate;
    @Attribute
    public String publishedDate;
    @Attribute
    public long comments;
    @Attribute
    public String commentsUrl;
    @Attribute
    public String typeId;
    /**
     * Optional: this stays null when absent, and the parcel then carries a null string.
     */
    @Attribute(required = false)
    public String webUrl;
    @Element
    public Title title;
    @Element
    public Description description;
    @Element
    public Elements elements;
    @Attribute(required = false)
    public String rootMenuItemId;
    @Attribute(required = false)
    public String menuItemId;

    /**
     * Not inline, so the authors are read from inside a wrapping authors element.
     */
    @ElementList
    public List<Author> authors = new ArrayList<>();

    public Story() {
    }

    /**
     * Thirteen reads in exactly the order writeToParcel writes them: long, four strings, long,
     * string, three parcelables, two strings, the authors list. A new field must go into the same
     * spot in both methods.
     */
    public Story(Parcel in) {
        id = in.readLong();
        lastEditDate = in.readString();
        publishedDate = in.readString();
        comments = in.readLong();
        commentsUrl = in.readString();
        typeId = in.readString();
        webUrl = in.readString();
        title = in.readParcelable(Title.class.getClassLoader());
        description = in.readParcelable(Description.class.getClassLoader());
        elements = in.readParcelable(Elements.class.getClassLoader());
        rootMenuItemId = in.readString();
        menuItemId = in.readString();
        // readList appends into the existing list, which works here because the parcel constructor
        // starts from the empty initializer list.
        in.readList(authors, Author.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(lastEditDate);
        out.writeString(publishedDate);
        out.writeLong(comments);
        out.writeString(commentsUrl);
        out.writeString(typeId);
        out.writeString(webUrl);
        out.writeParcelable(title, 0);
        out.writeParcelable(description, 0);
        out.writeParcelable(elements, 0);
        out.writeString(rootMenuItemId);
        out.writeString(menuItemId);
        out.writeList(authors);
    }

    public static final Parcelable.Creator<Story> CREATOR
            = new Parcelable.Creator<Story>() {
        public Story createFromParcel(Parcel in) {
            return new Story(in);
        }

        public Story[] newArray(int size) {
            return new Story[size];
        }
    };
}
