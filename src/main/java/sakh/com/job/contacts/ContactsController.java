/*
 * Builds the contacts endpoint path for an id and contact type and passes it to the BaseController
 * request method, with ContactsResponse as the type to parse into. The shared instance lives in a
 * static field that getInstance may replace and destroy clears.
 */
package sakh.com.job.contacts;

import sakh.com.main.BaseController;

public class ContactsController extends BaseController {

    private static final String URL_VACANCY_CONTACTS = "/rabota/100/vacancy/contacts?id=%s";
    private static final String URL_RESUME_CONTACTS = "/rabota/100/resume/contacts?id=%s";
    private static final String URL_BOARD_CONTACTS = "/rabota/100/board/contacts?id=%s";

    private static ContactsController mContactsController;

    /**
     * Passing true always replaces the held instance with a new one, dropping any result or
     * observers the old one had.
     */
    public static ContactsController getInstance(boolean needCreateAgain) {
        if (mContactsController == null || needCreateAgain) mContactsController = new ContactsController();
        return mContactsController;
    }

    /**
     * Any type other than RESUME or BOARD, that is VACANCY, uses the vacancy path; the id is
     * inserted as given, e.g. id 42 with BOARD gives /rabota/100/board/contacts?id=42.
     */
    public void getContacts(String id, DialogFragmentContacts.ContactType type){
        String url;
        switch (type){
            case RESUME:
                url = String.format(URL_RESUME_CONTACTS, id);
                break;
            case BOARD:
                url = String.format(URL_BOARD_CONTACTS, id);
                break;
            default:
                url = String.format(URL_VACANCY_CONTACTS, id);
                break;
        }
        getRequestNewAPI(url, ContactsResponse.class);
    }


    @Override
    public void destroy() {
        mContactsController = null;
    }
}
