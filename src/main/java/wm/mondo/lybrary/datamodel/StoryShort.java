/*
 * Holds one story's summary as read by Simple XML from an element's attributes and CDATA text, and
 * carries it between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * read and write the same thirteen fields in the same order, and CREATOR rebuilds instances
 * through that constructor.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict=false)
public class StoryShort implements Parcelable {
	/**
	 * Attributes without required=false must be present in the XML, or deserialization fails;
	 * strict=false only lets unknown attributes and elements be ignored.
	 */
	@Attribute
	public long	id;

	@Attribute
	public String	subitem;

	@Attribute
	public String	rootItem;

	@Attribute
	public String	url;

	@Attribute
	public String	photo;

	@Attribute
	public String	thumbnail;

	@Attribute
	public String	publishedDate;

	@Attribute
	public String	lastEditDate;

	@Attribute
	public String	hasVideo;

	@Attribute
	public String	hasPhotoGallery;

	/**
	 * Optional, so it stays 0 when the attribute is absent.
	 */
	@Attribute(required = false)
	public long	rootMenuItemId;

	@Attribute(required = false)
	public String	webUrl;

	@Text(data = true)
	public String	cdata;

	public StoryShort() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them: longs first and eleventh,
	 * strings elsewhere. Reordering either side shifts every later value.
	 */
	public StoryShort(Parcel in) {
		super();
		id = in.readLong();

		subitem = in.readString();

		rootItem = in.readString();

		url = in.readString();

		photo = in.readString();

		thumbnail = in.readString();

		publishedDate = in.readString();

		lastEditDate = in.readString();

		hasVideo = in.readString();

		hasPhotoGallery = in.readString();

		rootMenuItemId = in.readLong();

		webUrl = in.readString();

		cdata = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);

		out.writeString(subitem);

		out.writeString(rootItem);

		out.writeString(url);

		out.writeString(photo);

		out.writeString(thumbnail);

		out.writeString(publishedDate);

		out.writeString(lastEditDate);

		out.writeString(hasVideo);

		out.writeString(hasPhotoGallery);

		out.writeLong(rootMenuItemId);

		out.writeString(webUrl);

		out.writeString(cdata);

	}

	public static final Parcelable.Creator<StoryShort>	CREATOR	= new Parcelable.Creator<StoryShort>() {

		@Override
		public StoryShort createFromParcel(Parcel in) {
			return new StoryShort(in);
		}

		@Override
		public StoryShort[] newArray(int size) {
			return new StoryShort[size];
		}
	};
}
