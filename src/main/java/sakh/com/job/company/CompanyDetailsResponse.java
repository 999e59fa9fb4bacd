/*
 * Wraps the server reply: Gson parses its "response" object into CompanyDetails, and getContent
 * returns that object, narrowing the base return type.
 */
package sakh.com.job.company;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class CompanyDetailsResponse extends BaseResponse {
    @SerializedName("response")
    private CompanyDetails companyDetails;

    @Override
    public CompanyDetails getContent() {
        return companyDetails;
    }
}
