/*
 * Requests the STORY page for one short story item together with a short story list; both objects
 * travel through the parcel in a fixed order, and the CREATOR rebuilds the request through the
 * private parcel constructor.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestStory implements PageRequest {

    private final PageName page = PageName.STORY;

    private final ItemStoryShort itemStoryShort;
    private final StoryShortList storyShortList;

    public ItemStoryShort getItemStoryShort() {
        return itemStoryShort;
    }

    public StoryShortList getStoryShortList() {
        return storyShortList;
    }

    public PageRequestStory(ItemStoryShort itemStoryShort, StoryShortList storyShortList) {
        this.itemStoryShort = itemStoryShort;
        this.storyShortList = storyShortList;
    }

    @Override
    public PageName getPage() {
        return page;
    }

    /**
     * Reads the item first and the list second, the order writeToParcel uses; each read uses its
     * own class loader so the right CREATOR is found, and a null written for either reads back as
     * null.
     */
    private PageRequestStory(Parcel in) {
        itemStoryShort = in.readParcelable(ItemStoryShort.class.getClassLoader());
        storyShortList = in.readParcelable(StoryShortList.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(itemStoryShort, 0);
        out.writeParcelable(storyShortList, 0);
    }

    public static final Parcelable.Creator<PageRequestStory> CREATOR
            = new Parcelable.Creator<PageRequestStory>() {
        public PageRequestStory createFromParcel(Parcel in) {
            return new PageRequestStory(in);
        }

        public PageRequestStory[] newArray(int size) {
            return new PageRequestStory[size];
        }
    };
}
