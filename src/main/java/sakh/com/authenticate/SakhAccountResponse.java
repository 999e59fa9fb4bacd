/*
 * getContent returns the user the deserializer set, or null if it set none.
 */
package sakh.com.authenticate;

import sakh.com.main.BaseResponse;

/**
 * Filled by SakhAccountDeserializer from content[0].UserDetails.
 */
public class SakhAccountResponse extends BaseResponse {

    private SakhAccount mSakhAccount;

    @Override
    public SakhAccount getContent() {
        return mSakhAccount;
    }
}
