/*
 * Holds a poll read from a poll XML element, with its id and answercount attributes and a nested
 * question, and carries the same data across an Android parcel in a fixed order: two longs, then
 * the question.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
@Element(name = "poll")
public class PollResult implements Parcelable {

    /**
     * Required attributes: Simple XML fails the read when one is missing, while unknown attributes
     * and elements are ignored because the root is not strict.
     */
    @Attribute
    public long id;
    @Attribute
    public long answercount;
    @Element(name = "question")
    public QuestionResult questionResult;

    @Override
    public int describeContents() {
        return 0;
    }

    public PollResult() {

    }

    public PollResult(Parcel in) {
        id=in.readLong();
        answercount=in.readLong();
        questionResult=in.readParcelable(QuestionResult.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeLong(answercount);
        out.writeParcelable(questionResult,0);
    }

    public static final Parcelable.Creator<PollResult> CREATOR
            = new Parcelable.Creator<PollResult>() {
        public PollResult createFromParcel(Parcel in) {
            return new PollResult(in);
        }

        public PollResult[] newArray(int size) {
            return new PollResult[size];
        }
    };
}
