/*
 * Gson-mapped model of a contacts reply. It holds the company and contact names, phone entries
 * with optional comments, e-mail strings, a company id and an optional payment block. Whether that
 * payment block is present is the only thing isNeedPayment checks to decide if contacts must be
 * paid for rather than shown.
 */
package sakh.com.job.contacts;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Contacts {
    @SerializedName("companyName")
    private String mCompanyName;
    @SerializedName("contactName")
    private String mContactName;
    @SerializedName("phones")
    private ArrayList<Phone> mPhones;
    @SerializedName("emails")
    private ArrayList<String> mEmails;
    @SerializedName("companyId")
    private String companyId;
    @SerializedName("payment")
    private Payment mPayment;

    public String getmCompanyName() {
        return mCompanyName;
    }

    public String getmContactName() {
        return mContactName;
    }

    public ArrayList<Phone> getmPhones() {
        return mPhones;
    }

    public ArrayList<String> getmEmails() {
        return mEmails;
    }

    public String getCompanyId() {
        return companyId;
    }

    public static class Phone {
        @SerializedName("phone")
        private String phoneNumber;
        @SerializedName("comment")
        private String comment;

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getComment() {
            return comment;
        }

        /**
         * Null parts become empty strings, so the result never contains "null". For example, phone
         * "123" with no comment gives "123 " with a trailing space, and both null give a single
         * space, so the result is never empty.
         */
        public String getFullString() {
            String phone = phoneNumber == null ? "" : phoneNumber;
            String description = comment == null ? "" : comment;
            return phone + " " + description;
        }

    }

    public static class Payment {
        @SerializedName("text")
        private String mText;
        @SerializedName("url")
        private String mUrl;

        public String getText() {
            return mText;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    public Payment getPayment() {
        return mPayment;
    }

    /**
     * Only checks that the payment object was present in the JSON; its text and url may still be
     * null.
     */
    public boolean isNeedPayment() {
        return mPayment != null;
    }
}
