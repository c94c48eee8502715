/*
 * Holds one answer's result as read from XML. A count and a percent string come from attributes,
 * and text comes from the element's CDATA body. The three values travel through a Parcel in a
 * fixed order (counter, precent, cdata), which the Parcel constructor and writeToParcel must keep
 * in step. getCdata hands out a cleaned copy and leaves the stored text unchanged.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class AnswerResult implements Parcelable{

    @Attribute
    public long counter;

    @Attribute
    public String precent;

    @Text(data = true)
    private String cdata;

    public static final Creator<AnswerResult> CREATOR
            = new Creator<AnswerResult>() {
        public AnswerResult createFromParcel(Parcel in) {
            return new AnswerResult(in);
        }

        public AnswerResult[] newArray(int size) {
            return new AnswerResult[size];
        }
    };

    public AnswerResult(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * would load values into the wrong fields.
     */
    public AnswerResult(Parcel in){
        counter = in.readLong();
        precent = in.readString();
        cdata = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(counter);
        dest.writeString(precent);
        dest.writeString(cdata);
    }

    /**
     * A non-null value is trimmed and stripped of HTML markup; the field keeps the text as read.
     * Null stays null.
     */
    public String getCdata() {
        if(cdata != null)
           return Html.fromHtml(cdata.trim()).toString();
        return cdata;
    }

    public void setCdata(String cdata) {
        this.cdata = cdata;
    }

}
