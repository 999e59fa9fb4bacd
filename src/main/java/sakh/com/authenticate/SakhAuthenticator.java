/*
 * Answers the AccountManager for the portal account. Adding an account, or asking for a token that
 * was never saved, returns an intent for LoginActivity that carries the caller's response; that
 * activity answers when it closes. A saved token is returned at once. Removal is always allowed,
 * after the user's row is deleted and ContentLoader drops the user.
 */
package sakh.com.authenticate;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import sakh.com.database.providers.DatabaseContract;
import sakh.com.main.ContentLoader;

/**
 * The authenticator of the portal account (type com.mivario.account): adding an account opens
 * LoginActivity, and removing one drops the user's row from the accounts table.
 */
public class SakhAuthenticator extends AbstractAccountAuthenticator {

    private final Context mContext;

    public SakhAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // The account type, token type, features and options are ignored; every add opens the same
        // sign-in screen.
        return loginIntentBundle(response);
    }

    /**
     * The token saved at sign-in; without one the user has to sign in again.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        // peekAuthToken reads only the stored token and makes no network call; it gives null when
        // none is stored.
        String token = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(token))
            return loginIntentBundle(response);
        // A stored token is answered directly in the bundle, with no screen shown.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
        // The row is addressed by account name, the same path LoginFragment deletes before it
        // inserts.
        mContext.getContentResolver().delete(
                Uri.withAppendedPath(DatabaseContract.Accounts.CONTENT_URI, account.name), null, null);
        ContentLoader.setUser(null);
        Bundle result = new Bundle();
        // True lets the AccountManager go on and remove the account.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Reports that the account has none of the requested features, whatever they are.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * The AccountManager starts the intent found under KEY_INTENT; the response inside it lets
     * LoginActivity answer the original request.
     */
    private Bundle loginIntentBundle(AccountAuthenticatorResponse response) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
}
