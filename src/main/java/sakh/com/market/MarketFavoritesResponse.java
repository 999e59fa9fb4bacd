package sakh.com.market;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

/**
 * Reply to a favourites toggle: "content" tells whether the ad was added or removed.
 */
public class MarketFavoritesResponse extends BaseResponse {

    @SerializedName("content")
    private Data mData;

    @Override
    public Data getContent() {
        return mData;
    }

    public static class Data {

        /**
         * Gson matches the serialized names; an unknown value leaves the status null.
         */
        public enum Status {
            @SerializedName("added") Added,
            @SerializedName("removed") Removed
        }

        @SerializedName("status")
        private Status mStatus;

        public Status getStatus() {
            return mStatus;
        }
    }
}
