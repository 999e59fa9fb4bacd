/*
 * Gson fills a bank with its name, currency, rate type, benefit flag and raw details. initDetails
 * then flattens the details' addresses and phones into one Contact list, which screens read
 * through getContacts. initDetails has to run after parsing and before the contacts are shown;
 * until then the list is empty.
 */
package sakh.com.currency;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.Contact;

/**
 * Модель банка
 *
 */
public class Bank {

    /**
     * Точка дополнительной информации о банке
     */
    public class Details {

        @SerializedName("rep")
        private BankReputation mReputation;

        @SerializedName("address")
        private ArrayList<String> mAddresses;

        @SerializedName("phone")
        private ArrayList<String> mPhones;

        @SerializedName("mapReference")
        private String mMapReference;

        public BankReputation getReputation() {
            return mReputation;
        }

        public ArrayList<String> getAddresses() {
            return mAddresses;
        }

        public ArrayList<String> getPhones() {
            return mPhones;
        }

        public String getMapReference() {
            return mMapReference;
        }

        public void setMapReference(String ref) {
            this.mMapReference = ref;
        }
    }

    /**
     * Selects which pair of stock labels the list screen shows on a bank's last contact row.
     */
    public enum Type {Buy, Sell}

    @SerializedName("id")
    private int mId = 0;

    @SerializedName("name")
    private String mName = null;

    @SerializedName("Details")
    private Details mDetails;

    @SerializedName("type")
    private Bank.Type mType;

    @SerializedName("currency")
    private String mCurrency = null;

    @SerializedName("benefit")
    private boolean mBenefit = false;

    /**
     * Not mapped to a JSON key. Only initDetails fills it: addresses first, then phones.
     */
    private ArrayList<Contact> mFirmDetails = new ArrayList<>();

    /**
     * Appends without clearing, so every call adds another copy of all contacts. Each address gets
     * the shared map reference when it is non-empty; phones never get one. Example: addresses [A,
     * B] and phones [P] give A and B as Address, then P as Phone, so P is the last contact.
     */
    public void initDetails() {
        if (mDetails == null) return;

        if (mDetails.getAddresses() != null) {
            for (String addr : mDetails.getAddresses()) {
                Contact contact = new Contact(addr, Contact.ContactType.Address);
                if (!TextUtils.isEmpty(mDetails.getMapReference()))
                    contact.setMapReference(mDetails.getMapReference());
                mFirmDetails.add(contact);
            }
        }

        if (mDetails.getPhones() != null) {
            for (String phone : mDetails.getPhones()) {
                Contact contact = new Contact(phone, Contact.ContactType.Phone);
                mFirmDetails.add(contact);
            }
        }
    }

    public ArrayList<Contact> getContacts() {
        return mFirmDetails;
    }


    public Details getDetails() {
        return mDetails;
    }

    public String getName() {
        return mName;
    }

    public Bank.Type getType() {
        return mType;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public boolean isBenefit() {
        return mBenefit;
    }
}
