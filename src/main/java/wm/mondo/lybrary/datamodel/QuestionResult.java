/*
 * Maps a question element to its questiontext and answers children, and parcels the two as
 * parcelables, text first and answers second, in both writeToParcel and the parcel constructor.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class QuestionResult implements Parcelable {

    /**
     * Both children are required, so a missing one fails the read; unknown content is skipped
     * because the root is not strict.
     */
    @Element(name = "questiontext")
    public QuestiontextResult questiontextResult;
    @Element(name = "answers")
    public AnswersResult answersResult;

    @Override
    public int describeContents() {
        return 0;
    }

    public QuestionResult() {

    }

    /**
     * Uses each child's class loader so that child's CREATOR resolves.
     */
    public QuestionResult(Parcel in) {
        questiontextResult = in.readParcelable(QuestiontextResult.class.getClassLoader());
        answersResult = in.readParcelable(AnswersResult.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(questiontextResult, 0);
        out.writeParcelable(answersResult, 0);
    }

    public static final Parcelable.Creator<QuestionResult> CREATOR
            = new Parcelable.Creator<QuestionResult>() {
        public QuestionResult createFromParcel(Parcel in) {
            return new QuestionResult(in);
        }

        public QuestionResult[] newArray(int size) {
            return new QuestionResult[size];
        }
    };
}
