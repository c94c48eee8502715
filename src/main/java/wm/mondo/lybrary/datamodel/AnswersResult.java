/*
 * Wraps a list of AnswerResult entries taken from inline answer elements, which the XML mapping
 * requires to be present. Parceling writes the list as a Parcelable array. The Parcel constructor
 * casts each element back and appends it, keeping the same order.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class AnswersResult implements Parcelable{

    @ElementList(entry="answer", inline=true)
    public List<AnswerResult> answersResult = new ArrayList<AnswerResult>();

    public static final Creator<AnswersResult> CREATOR
            = new Creator<AnswersResult>() {
        public AnswersResult createFromParcel(Parcel in) {
            return new AnswersResult(in);
        }

        public AnswersResult[] newArray(int size) {
            return new AnswersResult[size];
        }
    };

    public AnswersResult(){

    }

    /**
     * Each array item is cast to AnswerResult and appended. A null array leaves the list empty.
     */
    public AnswersResult(Parcel in){
        Parcelable[] p = in.readParcelableArray(Answer.class.getClassLoader());
        if(p != null){
            for(int i = 0; i < p.length; i++){
                answersResult.add((AnswerResult) p[i]);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A typed AnswerResult array of the list's size is filled by toArray, so the parcel holds
        // the items in list order.
        Parcelable[] p = new AnswerResult[answersResult.size()];
        answersResult.toArray(p);
        dest.writeParcelableArray(p, 0);
    }

}
