/*
 * SimpleXML fills id from an attribute and cdata from the element's text. The Parcelable half lets
 * an answer travel in bundles with its raw text kept.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One answer a poll offers, its text as CDATA.
 */
@Root(strict = false)
public class Answer implements Parcelable {

    /**
     * Required, so an answer element without id makes the whole read fail.
     */
    @Attribute
    public long id;
    @Text(data = true)
    private String cdata;

    public Answer() {
    }

    public Answer(Parcel in) {
        // Reads id and then cdata, the order writeToParcel writes them in; changing one side alone
        // garbles both fields.
        id = in.readLong();
        cdata = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(cdata);
    }

    /**
     * The text trimmed and with its HTML markup taken out, as AnswerResult gives it.
     */
    public String getCdata() {
        // Example: "  <b>Yes</b> " trims to "<b>Yes</b>" and comes back as "Yes", while the stored
        // cdata stays as read.
        return cdata == null ? null : Html.fromHtml(cdata.trim()).toString();
    }

    public static final Parcelable.Creator<Answer> CREATOR
            = new Parcelable.Creator<Answer>() {
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}
