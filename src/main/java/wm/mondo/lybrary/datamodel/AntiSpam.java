/*
 * Carries a captcha challenge read from an antispam element. The image source and a token field
 * name come from attributes. fromStory has no XML annotation, so it is set only in code or
 * restored from a parcel.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@org.simpleframework.xml.Element(name="antispam")
@Root(strict = false)
public class AntiSpam implements Parcelable{

    public boolean fromStory;

    @Attribute(name="src")
    public String image;

    @Attribute(name="captcha_token_field")
    public String captchaMd5;

    public static final Creator<AntiSpam> CREATOR
            = new Creator<AntiSpam>() {
        public AntiSpam createFromParcel(Parcel in) {
            return new AntiSpam(in);
        }

        public AntiSpam[] newArray(int size) {
            return new AntiSpam[size];
        }
    };

    public AntiSpam(){

    }

    public AntiSpam(Parcel in){
        image = in.readString();
        captchaMd5 = in.readString();
        // The boolean travels as an int. 1 means true and any other value means false, matching
        // the 1/0 written below.
        fromStory = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(captchaMd5);
        dest.writeInt(fromStory ? 1 : 0);
    }

}
