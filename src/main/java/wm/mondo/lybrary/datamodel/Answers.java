/*
 * Wraps a list of Answer entries read from inline answer elements. The list is optional in the XML
 * and stays empty when absent. For parceling, the list is flattened to a Parcelable array and
 * rebuilt item by item, so list order survives the round trip.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Answers implements Parcelable{

    @ElementList(entry="answer", inline=true, required=false)
    public List<Answer> answers = new ArrayList<Answer>();

    public static final Creator<Answers> CREATOR
            = new Creator<Answers>() {
        public Answers createFromParcel(Parcel in) {
            return new Answers(in);
        }

        public Answers[] newArray(int size) {
            return new Answers[size];
        }
    };

    public Answers(){

    }

    /**
     * A null array from the parcel leaves the list empty instead of failing.
     */
    public Answers(Parcel in){
        Parcelable[] p = in.readParcelableArray(Answer.class.getClassLoader());
        if(p != null){
            for(int i = 0; i < p.length; i++){
                answers.add((Answer) p[i]);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The typed array is sized to the list, so toArray fills it in place and the written array
        // holds exactly the list's elements.
        Parcelable[] p = new Answer[answers.size()];
        answers.toArray(p);
        dest.writeParcelableArray(p, 0);
    }

}
