/*
 * Asks for the KOLUMNE_STORY page for a single Story and parcels just that story.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestKolumnaStory implements PageRequest {

	private final PageName page = PageName.KOLUMNE_STORY;
	private final Story story;
	
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestKolumnaStory(Story story) {
		this.story  = story;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// Only the story goes into the parcel; the page is a constant restored by the field
		// initialiser.
		out.writeParcelable(story, 0);
	}
	
	private PageRequestKolumnaStory(final Parcel in) {
		// Mirrors writeToParcel; Story's class loader is passed so the nested Parcelable can be
		// created, and a null story reads back as null.
		this.story = in.readParcelable(Story.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<PageRequestKolumnaStory> CREATOR = new Creator<PageRequestKolumnaStory>() {

		@Override
		public PageRequestKolumnaStory createFromParcel(final Parcel in) {
			return new PageRequestKolumnaStory(in);
		}

		@Override
		public PageRequestKolumnaStory[] newArray(final int size) {
			return new PageRequestKolumnaStory[size];
		}
	};

	public Story getStory() {
		return story;
	}
}
