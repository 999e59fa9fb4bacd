package sakh.com.business;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.ShareData;
import sakh.com.recyclers.items.ItemWithAdvert;

/**
 * A company row of the catalogue. The whole item travels between screens as Gson JSON and is stored
 * that way in the history and favourites tables.
 */
public class CompanyItem extends ItemWithAdvert {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("is_paid")
    private boolean mIsPaid;

    @SerializedName("is_closed")
    private boolean mIsClosed;

    @SerializedName("details")
    private CompanyDetails mDetails;

    @SerializedName("sharing")
    private ShareData mShareData;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean isPaid() {
        return mIsPaid;
    }

    public boolean isClosed() {
        return mIsClosed;
    }

    public CompanyDetails getDetails() {
        return mDetails;
    }

    public ShareData getShareData() {
        return mShareData;
    }
}
