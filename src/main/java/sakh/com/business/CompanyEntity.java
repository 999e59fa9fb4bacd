package sakh.com.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.Contact;

/**
 * One branch of a company: its contacts (addresses, phones, e-mails, links) and working hours.
 */
public class CompanyEntity {

    @SerializedName("contacts")
    private ArrayList<Contact> mContacts = new ArrayList<>();

    @SerializedName("duties")
    private ArrayList<CompanyDuties> mDuties = new ArrayList<>();

    public ArrayList<Contact> getContacts() {
        return mContacts;
    }

    /**
     * The contacts of one type, in their order; an empty list when there are none.
     */
    public ArrayList<Contact> getContacts(Contact.ContactType type) {
        ArrayList<Contact> contacts = new ArrayList<>();
        for (Contact contact : mContacts) {
            if (contact.getContactType() == type) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    public boolean isContains(Contact.ContactType type) {
        return !getContacts(type).isEmpty();
    }

    public ArrayList<CompanyDuties> getDuties() {
        return mDuties;
    }
}
