/*
 * Gson reply model for one portfolio example: the JSON "response" field is bound to an
 * ItemExample, which getContent returns unchanged.
 */
package sakh.com.market.sellers.business.controllers.responses;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;
import sakh.com.market.sellers.business.models.ItemExample;

public class ExampleDetailsResponse extends BaseResponse {
    /**
     * Response data
     */
    @SerializedName("response")
    private ItemExample mExample;


    @Override
    public ItemExample getContent() {
        return mExample;
    }
}
