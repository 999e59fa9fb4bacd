/*
 * Gson wrapper whose "response" JSON member is parsed into Contacts and returned as the content.
 */
package sakh.com.job.contacts;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class ContactsResponse extends BaseResponse {

    @SerializedName("response")
    private Contacts contacts;

    @Override
    public Contacts getContent() {
        return contacts;
    }
}
