/*
 * Lazily created singleton that posts a report about a user to the report endpoint and parses the
 * reply as ProfileViolationResponse.
 */
package sakh.com.profile;

import java.util.HashMap;

import sakh.com.main.BaseController;

public class ProfileViolationController extends BaseController {

    protected static String PROFILE_VIOLATION_URL = "/user_report";

    private static ProfileViolationController mProfileViolationController;

    public static ProfileViolationController getInstance() {
        if (mProfileViolationController == null) {
            mProfileViolationController = new ProfileViolationController();
        }

        return mProfileViolationController;
    }

    public void sendViolation(String userLogin, String violation) {
        // Form fields: "user" carries the reported login and "violation_text" the report text.
        HashMap<String, String> fields = new HashMap<>();
        fields.put("user", userLogin);
        fields.put("violation_text", violation);

        postRequest(PROFILE_VIOLATION_URL, fields, ProfileViolationResponse.class);
    }
}
