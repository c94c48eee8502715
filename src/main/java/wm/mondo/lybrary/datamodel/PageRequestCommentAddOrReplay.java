/*
 * Asks for the comment-writing page, either for a new comment or, when replay is true, for a
 * reply, and carries the story, comment, subcategory and AntiSpam object with it. All five values
 * go through the parcel in one fixed order, so writeToParcel and the private parcel constructor
 * have to change together.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestCommentAddOrReplay implements PageRequest {

	private final PageName page = PageName.COMMENT_ADD;
	private final Story story;
	private final boolean replay;
	private final Comment comment;
	private final String subcategory;
	private final AntiSpam antispam;
	
	@Override
	public PageName getPage() {
		return page;
	}
	
	public PageRequestCommentAddOrReplay(final Story story, final Comment comment, final boolean replay, final String subcategory, final AntiSpam antispam) {
		this.story  = story;
		this.comment = comment;
		this.replay = replay;
		this.subcategory = subcategory;
		this.antispam = antispam;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeParcelable(story, 0);
		out.writeParcelable(comment, 0);
		// The flag travels as an int, 1 for true and 0 for false; on reading only exactly 1 counts
		// as true.
		out.writeInt(replay ? 1 : 0);
		out.writeString(subcategory);
		out.writeParcelable(antispam, flags);
	}
	
	private PageRequestCommentAddOrReplay(final Parcel in) {
		// Reads in the same order the values were written: story, comment, flag, subcategory,
		// antispam. Each nested object gets its own class loader so the parcel can instantiate it.
		this.story = in.readParcelable(Story.class.getClassLoader());
		this.comment = in.readParcelable(Comment.class.getClassLoader());
		this.replay =  in.readInt() == 1;
		this.subcategory = in.readString();
		this.antispam = in.readParcelable(AntiSpam.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<PageRequestCommentAddOrReplay> CREATOR = new Creator<PageRequestCommentAddOrReplay>() {

		@Override
		public PageRequestCommentAddOrReplay createFromParcel(final Parcel in) {
			return new PageRequestCommentAddOrReplay(in);
		}

		@Override
		public PageRequestCommentAddOrReplay[] newArray(final int size) {
			return new PageRequestCommentAddOrReplay[size];
		}
	};

	public Story getStory() {
		return story;
	}

	public boolean isReplay() {
		return replay;
	}
	
	public Comment getComment() {
		return comment;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public AntiSpam getAntispam() {
		return antispam;
	}
}
