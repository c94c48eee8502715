/*
 * Holds a question's CDATA text and parcels it as one string; the getter turns the stored HTML
 * into plain text.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class QuestiontextResult implements Parcelable {

    @Text(data = true)
    private String cdata;

    public QuestiontextResult() {

    }

    public QuestiontextResult(Parcel in) {
        cdata = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cdata);
    }

    public static final Parcelable.Creator<QuestiontextResult> CREATOR
            = new Parcelable.Creator<QuestiontextResult>() {
        public QuestiontextResult createFromParcel(Parcel in) {
            return new QuestiontextResult(in);
        }

        public QuestiontextResult[] newArray(int size) {
            return new QuestiontextResult[size];
        }
    };

    /**
     * Trims the text, renders it with Html.fromHtml and stores the plain result back in cdata, so
     * later writeToParcel calls send the converted text and each further call converts again; for
     * example " <b>Yes</b> " becomes "Yes".
     */
    public String getCdata() {
        if (cdata != null) {
            cdata = Html.fromHtml(cdata.trim()).toString();

        }
        return cdata;
    }

    public void setCdata(String cdata) {
        this.cdata = cdata;
    }
}
