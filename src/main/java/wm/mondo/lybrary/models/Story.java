/*
 * Maps one full story element from XML through the Simple XML framework and carries it between
 * Android components as a Parcelable. Each named child element fills one wrapper field, and strict
 * = false lets parsing skip unknown elements. The Parcel constructor and writeToParcel must handle
 * the fields in the same order, id first, because a Parcel stores values only by position; CREATOR
 * is how Android rebuilds a Story from that data.
 */
package wm.mondo.lybrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Story implements Parcelable {

    /**
     * id has no annotation, so XML parsing leaves it at 0; it keeps only a value set in code and
     * carried through the parcel.
     */
    public long id;

    @Element(name = "Title")
    public Title title;

    @Element(name = "TitleImageUrl")
    public TitleImageUrl titleImageUrl;

    @Element(name = "Category")
    public CategoryName categoryName;

    @Element(name = "SubCategory")
    public SubCategoryName subCategoryName;

    @Element(name = "CommentsNum")
    public CommentsNum commentsNum;

    @Element(name = "Date")
    public StoryDate storyDate;

    @Element(name = "Url")
    public StoryUrl storyUrl;

    @Element(name = "Lead")
    public StoryLead storyLead;

    @Element(name = "Body")
    public StoryBody storyBody;

    public Story() {
          super();
    }

    public Story(Parcel parcel) {
          super();
           id = parcel.readLong();
           // Each nested value is read with its own class's loader so that its CREATOR can be
           // found.
           title = parcel.readParcelable(Title.class.getClassLoader());
           titleImageUrl = parcel.readParcelable(TitleImageUrl.class.getClassLoader());
           categoryName = parcel.readParcelable(CategoryName.class.getClassLoader());
           subCategoryName = parcel.readParcelable(SubCategoryName.class.getClassLoader());
           commentsNum = parcel.readParcelable(CommentsNum.class.getClassLoader());
           storyDate = parcel.readParcelable(StoryDate.class.getClassLoader());
           storyUrl = parcel.readParcelable(StoryUrl.class.getClassLoader());
           storyLead = parcel.readParcelable(StoryLead.class.getClassLoader());
           storyBody = parcel.readParcelable(StoryBody.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
       public void writeToParcel(Parcel dest, int flags) {
           dest.writeLong(id);
           dest.writeParcelable(title, 0);
           dest.writeParcelable(titleImageUrl, 0);
           dest.writeParcelable(categoryName, 0);
           dest.writeParcelable(subCategoryName, 0);
           dest.writeParcelable(commentsNum, 0);
           dest.writeParcelable(storyDate, 0);
           dest.writeParcelable(storyUrl, 0);
           dest.writeParcelable( storyLead, 0);
           dest.writeParcelable(storyBody, 0);
       }

       public static final Parcelable.Creator<Story> CREATOR = new Parcelable.Creator<Story>() {

          @Override
          public Story createFromParcel(Parcel parcel) {
             return new Story(parcel);
          }

          @Override
          public Story[] newArray(int size) {
             return new Story[size];
          }
       };
}
