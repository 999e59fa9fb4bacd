/*
 * Holds the messenger and phone contacts that Gson fills from the "messaging" and "phones" JSON
 * keys, and answers filtered queries over the messenger list. Chat entries are kept apart from the
 * rest: one getter drops them, and two checks report whether any or only chat entries exist.
 */
package sakh.com.contacts;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Contacts {

    /**
     * Starts as an empty list, but a JSON null for the key replaces it with null, which is why
     * every reader below checks for null.
     */
    @SerializedName("messaging")
    private ArrayList<MessengerContact> mMessengerContacts = new ArrayList<>();

    @SerializedName("phones")
    private ArrayList<PhoneContact> mPhoneContacts = new ArrayList<>();

    /**
     * Builds a new list of every entry whose type is not Chat. For types [Chat, Telegram, Email]
     * it yields [Telegram, Email], and a null list yields an empty one.
     */
    public ArrayList<MessengerContact> getMessengerContacts() {
        ArrayList<MessengerContact> messengerContacts = new ArrayList<>();
        if (mMessengerContacts != null) {
            for (MessengerContact contact : mMessengerContacts) {
                if (contact.getType() != MessengerContact.Type.Chat) {
                    messengerContacts.add(contact);
                }
            }
        }
        return messengerContacts;
    }

    public ArrayList<MessengerContact> getMessengerContactsByType(MessengerContact.Type type) {
        ArrayList<MessengerContact> messengerContacts = new ArrayList<>();
        if (mMessengerContacts != null) {
            for (MessengerContact contact : mMessengerContacts) {
                if (contact.getType() == type) {
                    messengerContacts.add(contact);
                }
            }
        }
        return messengerContacts;
    }

    public boolean hasMessengerChat() {
        if (mMessengerContacts != null && !mMessengerContacts.isEmpty()) {
            for (MessengerContact contact : mMessengerContacts) {
                if (contact.getType() == MessengerContact.Type.Chat) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false at the first non-Chat entry, so [Chat, Telegram] gives false, while a null or
     * empty list gives true.
     */
    public boolean hasMessengerChatOnly() {
        if (mMessengerContacts != null && !mMessengerContacts.isEmpty()) {
            for (MessengerContact contact : mMessengerContacts) {
                if (contact.getType() != MessengerContact.Type.Chat) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the backing list itself rather than a copy, so callers that change it change this
     * object.
     */
    public ArrayList<PhoneContact> getPhoneContacts() {
        return mPhoneContacts;
    }

}
