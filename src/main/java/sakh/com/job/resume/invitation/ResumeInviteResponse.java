/*
 * Reads the reply's "response" object as AvailableVacancies and returns it from getContent, the
 * type the invite screen checks for after a vacancy load.
 */
package sakh.com.job.resume.invitation;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class ResumeInviteResponse extends BaseResponse {

    @SerializedName("response")
    private AvailableVacancies availableVacancies;

    @Override
    public AvailableVacancies getContent() {
        return availableVacancies;
    }

}
