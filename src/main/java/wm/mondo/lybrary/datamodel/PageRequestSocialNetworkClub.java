/*
 * Requests the DRUSTVENE_MREZE page for one social network string; that string is the only state
 * written to a parcel, and the CREATOR rebuilds the request from it through the private parcel
 * constructor.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class PageRequestSocialNetworkClub implements PageRequest {

    /**
     * Set by the field initializer on both constructors, so it needs no space in the parcel.
     */
    private final PageName page = PageName.DRUSTVENE_MREZE;

    private final String socialNetwork;

    public PageRequestSocialNetworkClub(String socialNetwork) {
        this.socialNetwork = socialNetwork;
    }

    @Override
    public PageName getPage() {
        return page;
    }

    /**
     * A null string written by writeToParcel reads back as null.
     */
    private PageRequestSocialNetworkClub(Parcel in) {
        socialNetwork = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(socialNetwork);
    }

    public static final Parcelable.Creator<PageRequestSocialNetworkClub> CREATOR
            = new Parcelable.Creator<PageRequestSocialNetworkClub>() {
        public PageRequestSocialNetworkClub createFromParcel(Parcel in) {
            return new PageRequestSocialNetworkClub(in);
        }

        public PageRequestSocialNetworkClub[] newArray(int size) {
            return new PageRequestSocialNetworkClub[size];
        }
    };

    public String getSocialNetwork() {
        return socialNetwork;
    }
}
