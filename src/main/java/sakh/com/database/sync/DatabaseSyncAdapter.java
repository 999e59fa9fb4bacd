/*
 * Each step runs blocking HTTP calls on the sync thread through newRequest and execute, with the
 * client, cookies and Gson taken from BaseController. sendMarked reads the marked ids and posts
 * them in one request. Only after that request succeeds does it change the rows, so a failed
 * request leaves the marks for a later sync. The full refresh sends additions, then removals, then
 * runs loadFavorites, which rebuilds only the unmarked rows from the server's list. Any failure
 * ends the whole run: network and server errors count as I/O exceptions, provider errors as a
 * database error.
 */
package sakh.com.database.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import sakh.com.business.BusinessSyncAction;
import sakh.com.business.CompaniesItemsResponse;
import sakh.com.business.CompanyItem;
import sakh.com.database.providers.DatabaseContract.BusinessCompanyFavorites;
import sakh.com.main.BaseController;
import sakh.com.main.BaseResponse;
import sakh.com.main.ContentLoader;
import sakh.com.main.SimpleResponse;

/**
 * Carries the favourite companies between the local table and the portal account. Screens mark
 * rows with BusinessSyncAction (1 to add, 2 to remove) and ask for a sync with a "sync_action"
 * extra: 6 sends the additions, 5 the removals, and 4 (or no action, as after signing in) sends
 * both and then reloads the list the server holds. Rows still marked are left to a later sync.
 */
public class DatabaseSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Key of the extra that selects the step; a value other than the two constants below, or no
     * value, runs the full refresh.
     */
    public static final String SYNC_ACTION = "sync_action";
    public static final int SYNC_FAVORITES_REFRESH = 4;
    public static final int SYNC_FAVORITES_REMOVE = 5;
    public static final int SYNC_FAVORITES_ADD = 6;

    /**
     * Paths appended to LEGACY_API_URL by newRequest.
     */
    private static final String FAVORITES_URL = "/biz/favorites/";
    private static final String FAVORITES_ADD_URL = "/biz/favorites/add/";
    private static final String FAVORITES_REMOVE_URL = "/biz/favorites/remove/";

    /**
     * Selects one company's row only while it still carries a given mark; the arguments are the id
     * and then the mark.
     */
    private static final String MARKED_ROW = BusinessCompanyFavorites.COMPANY_ID + "=? AND "
            + BusinessCompanyFavorites.COMPANY_SYNC_ACTION + "=?";

    public DatabaseSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        try {
            // An exception from any step skips the rest. In the default case, a failed send of
            // additions also skips the removals and the reload.
            switch (extras.getInt(SYNC_ACTION, 0)) {
                case SYNC_FAVORITES_ADD:
                    sendMarked(provider, BusinessSyncAction.MARK_FOR_ADD);
                    break;
                case SYNC_FAVORITES_REMOVE:
                    sendMarked(provider, BusinessSyncAction.MARK_FOR_REMOVE);
                    break;
                default:
                    sendMarked(provider, BusinessSyncAction.MARK_FOR_ADD);
                    sendMarked(provider, BusinessSyncAction.MARK_FOR_REMOVE);
                    loadFavorites(provider);
                    break;
            }
        } catch (IOException e) {
            // An I/O count in SyncResult is a soft error, which the sync framework may retry
            // later.
            syncResult.stats.numIoExceptions++;
        } catch (RemoteException e) {
            // A provider failure is recorded as a database error, which SyncResult treats as a
            // hard error.
            syncResult.databaseError = true;
        }
    }

    /**
     * Sends the ids of the rows bearing the mark; once the server accepts them, added rows lose
     * their mark and removed rows are deleted.
     */
    private void sendMarked(ContentProviderClient provider, int mark) throws IOException, RemoteException {
        // Chooses the provider URI that lists rows with this mark; any mark other than the add
        // mark is handled as removal.
        Uri markedUri = mark == BusinessSyncAction.MARK_FOR_ADD
                ? BusinessCompanyFavorites.CONTENT_URI_MARK_FOR_ADD
                : BusinessCompanyFavorites.CONTENT_URI_MARK_FOR_REMOVE;
        ArrayList<String> ids = new ArrayList<>();
        // Ids are read as strings because they are sent as form text and reused as selection
        // arguments.
        Cursor cursor = provider.query(markedUri, new String[]{BusinessCompanyFavorites.COMPANY_ID}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
            cursor.close();
        }
        // With nothing marked, no request is made.
        if (ids.isEmpty()) {
            return;
        }

        // All ids go in one form post as repeated fields; for example ids 12 and 40 give
        // ids[]=12&ids[]=40.
        FormBody.Builder body = new FormBody.Builder();
        for (String id : ids) {
            body.add("ids[]", id);
        }
        String url = mark == BusinessSyncAction.MARK_FOR_ADD ? FAVORITES_ADD_URL : FAVORITES_REMOVE_URL;
        // execute throws on an HTTP or server error, so the table changes only after the server
        // has accepted the whole batch.
        execute(newRequest(url).post(body.build()).build(), SimpleResponse.class);

        // Only rows still bearing the mark change: one toggled meanwhile waits for its own sync.
        for (String id : ids) {
            String[] args = {id, String.valueOf(mark)};
            if (mark == BusinessSyncAction.MARK_FOR_ADD) {
                ContentValues values = new ContentValues();
                // Accepted additions stay in the table as plain favourites.
                values.put(BusinessCompanyFavorites.COMPANY_SYNC_ACTION, BusinessSyncAction.MARK_FOR_NOTHING);
                provider.update(BusinessCompanyFavorites.CONTENT_URI, values, MARKED_ROW, args);
            } else {
                // Rows marked for removal are deleted only now, after the server confirmed; until
                // then they remain in the table with their mark.
                provider.delete(BusinessCompanyFavorites.CONTENT_URI, MARKED_ROW, args);
            }
        }
    }

    /**
     * Replaces the unmarked rows with the favourites the server holds for the account.
     */
    private void loadFavorites(ContentProviderClient provider) throws IOException, RemoteException {
        // The server's list is fetched before the table is touched, so a failed request keeps the
        // current rows.
        CompaniesItemsResponse response = execute(newRequest(FAVORITES_URL).build(), CompaniesItemsResponse.class);
        // A reply without content or a list counts as an empty list, which leaves only the marked
        // rows in the table.
        ArrayList<CompanyItem> companies = response.getContent() != null && response.getContent().getCompaniesList() != null
                ? response.getContent().getCompaniesList() : new ArrayList<>();

        // Drops every unmarked row; rows with another sync action survive because they hold
        // changes not yet sent.
        provider.delete(BusinessCompanyFavorites.CONTENT_URI, BusinessCompanyFavorites.COMPANY_SYNC_ACTION + "=?",
                new String[]{String.valueOf(BusinessSyncAction.MARK_FOR_NOTHING)});

        // The ids of all rows left after that delete, that is, rows whose sync action is not the
        // no-op mark.
        HashSet<String> marked = new HashSet<>();
        Cursor cursor = provider.query(BusinessCompanyFavorites.CONTENT_URI, new String[]{BusinessCompanyFavorites.COMPANY_ID}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                marked.add(cursor.getString(0));
            }
            cursor.close();
        }

        for (CompanyItem company : companies) {
            // A server company with a pending local change is skipped, so the change is not
            // overwritten. For example, a company marked for removal stays marked rather than
            // being re-added as a plain row.
            if (marked.contains(String.valueOf(company.getId()))) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(BusinessCompanyFavorites.COMPANY_SYNC_ACTION, BusinessSyncAction.MARK_FOR_NOTHING);
            values.put(BusinessCompanyFavorites.COMPANY_ID, company.getId());
            values.put(BusinessCompanyFavorites.COMPANY_NAME, company.getName());
            // The first address is stored only when details and a non-empty address list exist;
            // otherwise the column is left out.
            if (company.getDetails() != null && company.getDetails().getAddresses() != null
                    && !company.getDetails().getAddresses().isEmpty()) {
                values.put(BusinessCompanyFavorites.COMPANY_ADDRESS, company.getDetails().getAddresses().get(0));
            }
            values.put(BusinessCompanyFavorites.COMPANY_IS_PAID, company.isPaid() ? 1 : 0);
            values.put(BusinessCompanyFavorites.COMPANY_IS_CLOSED, company.isClosed() ? 1 : 0);
            // The whole item is stored as Gson JSON, the same form the history table keeps.
            values.put(BusinessCompanyFavorites.COMPANY_DETAILS, BaseController.getGson().toJson(company));
            provider.insert(BusinessCompanyFavorites.CONTENT_URI, values);
        }
    }

    /**
     * Each request carries BaseController's cookie string, so it is made for the account those
     * cookies belong to.
     */
    private static Request.Builder newRequest(String path) {
        return new Request.Builder()
                .url(BaseController.LEGACY_API_URL + path)
                .addHeader("User-Agent", ContentLoader.USER_AGENT)
                .addHeader("Cookie", BaseController.getCookieString());
    }

    /**
     * Runs the request on this (sync) thread; an HTTP failure or an "error" answer is an IOException.
     */
    private static <T extends BaseResponse> T execute(Request request, Class<T> type) throws IOException {
        // try-with-resources closes the response and its body on every path, including a throw.
        try (Response response = BaseController.getHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // Parses straight from the body's character stream, without reading it into a string
            // first.
            T result = BaseController.getGson().fromJson(response.body().charStream(), type);
            // A null result, such as from an empty body, or an answer flagged as an error becomes
            // an IOException with the server's message.
            if (result == null || result.isError()) {
                throw new IOException(result == null ? "Empty response" : result.getErrorMessage());
            }
            return result;
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
