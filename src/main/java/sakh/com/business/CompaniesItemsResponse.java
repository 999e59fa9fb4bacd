/*
 * Gson maps the response's "content" JSON field into a CompaniesListItems object, which getContent
 * returns with its narrowed type.
 */
package sakh.com.business;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class CompaniesItemsResponse extends BaseResponse
{
    @SerializedName("content")
    private CompaniesListItems mCompaniesListItems;

    @Override
    public CompaniesListItems getContent() {
        return mCompaniesListItems;
    }
}
