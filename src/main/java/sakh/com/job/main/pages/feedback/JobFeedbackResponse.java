/*
 * Top-level Gson target for the feedback request. The response key maps to a JobFeedback, which
 * getContent returns in place of the base response content. The _debug key maps to diagnostic
 * data: an execution time and a Session with login state, user identifiers and token fields.
 */
package sakh.com.job.main.pages.feedback;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class JobFeedbackResponse extends BaseResponse {
    @SerializedName("response")
    private JobFeedback feedback;

    @SerializedName("_debug")
    private Debug debug;

    /**************************************** Getters ****************************************/
    @Override
    public JobFeedback getContent() {
        return feedback;
    }

    /**
     * Not part of what getContent returns; the debug data is held only in the private debug field.
     */
    class Debug {
        @SerializedName("executionTime")
        private double executionTime;

        @SerializedName("session")
        private Session session;

        public double getExecutionTime() {
            return executionTime;
        }

        public Session getSession() {
            return session;
        }
    }

    class Session {
        @SerializedName("isLoggedIn")
        private boolean isLoggedIn;

        @SerializedName("userId")
        private String userId;

        @SerializedName("userNick")
        private String userNick;

        @SerializedName("token")
        private String token;

        @SerializedName("tokenType")
        private String tokenType;

        /* Getters */
        public boolean isLoggedIn() {
            return isLoggedIn;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserNick() {
            return userNick;
        }

        public String getToken() {
            return token;
        }

        public String getTokenType() {
            return tokenType;
        }
    }
}
