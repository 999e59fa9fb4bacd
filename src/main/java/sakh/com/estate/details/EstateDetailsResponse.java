/*
 * Wraps the listing details found under the content key; getContent returns null when that key is
 * absent.
 */
package sakh.com.estate.details;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class EstateDetailsResponse extends BaseResponse {
    @SerializedName("content")
    private EstateDetails mEstateDetails;

    public EstateDetails getContent() { return mEstateDetails; }
}
