/*
 * Wraps the inline list of item elements under a contentList root and passes it through a Parcel
 * as an array of ItemStoryShort. Writing turns the list into an array, and reading appends each
 * array entry back to the list in the same order.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="contentList",strict=false)
public class StoryShortList implements Parcelable {
	
	@ElementList(entry="item",inline=true)
	public List<ItemStoryShort> shortStories = new ArrayList<ItemStoryShort>();
	
	public StoryShortList() {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public StoryShortList(Parcel in){
		
		// The item class's loader is needed to unparcel the entries; a null array leaves the list
		// empty rather than failing.
		Parcelable[] oParcelable = in.readParcelableArray(ItemStoryShort.class.getClassLoader());
		if(oParcelable != null) {
			for(int i=0;i< oParcelable.length;i++) {
				shortStories.add((ItemStoryShort)oParcelable[i]);
			}
		}
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		ItemStoryShort [] arrItems = new ItemStoryShort[shortStories.size()];
		shortStories.toArray(arrItems);
		
		out.writeParcelableArray(arrItems, 0);
	}
	
	public static final Parcelable.Creator<StoryShortList>	CREATOR	= new Parcelable.Creator<StoryShortList>() {

		@Override
		public StoryShortList createFromParcel(Parcel in) {
			return new StoryShortList(in);
		}

		@Override
		public StoryShortList[] newArray(int size) {
			return new StoryShortList[size];
		}
	};


}
