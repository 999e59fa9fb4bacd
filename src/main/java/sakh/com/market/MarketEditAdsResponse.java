/*
 * Returns the id from the JSON "content" object of an ad action, or 0 when that object is absent.
 * Only the id is parsed from it.
 */
package sakh.com.market;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class MarketEditAdsResponse extends BaseResponse {

    @SerializedName("content")
    private Data mData;

    @Override
    public Integer getContent() {
        if (mData != null) {
            return mData.getId();
        }
        // A missing "content" object is reported as 0, not null.
        return 0;
    }

    static class Data {

        @SerializedName("id")
        private int mId;

        public int getId() {
            return mId;
        }
    }
}
