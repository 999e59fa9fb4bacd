/*
 * Collects a login and password, starts LoginController and listens to it: onStarted shows a
 * progress dialog, and onSucceeded or onFailed dismiss it. A successful answer with both a user
 * name and a token becomes an AccountManager account holding the token, a fresh row in the
 * accounts table and ContentLoader's user. The result bundle then goes both to LoginActivity for
 * the authenticator and out as the activity result. The fragment must sit in a LoginActivity,
 * because signIn casts its host to one.
 */
package sakh.com.authenticate;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import sakh.com.database.providers.DatabaseContract;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentLoader;
import sakh.com.main.DataLoadListener;
import sakh.com.main.ProgressDialogFragment;
import sakh.com.main.SakhApp;

public class LoginFragment extends BaseFragment implements DataLoadListener {

    /**
     * The auth host and its sign-in address; AntiBan.setNewBaseAuthEndpoint repoints both.
     */
    public static String BASE_URL = BaseController.BASE_URL;
    /**
     * Computed from BASE_URL when the class loads, so changing BASE_URL alone leaves this address
     * as it was.
     */
    public static String LOGIN_END_POINT = BASE_URL + "/login";

    /**
     * Tag of the progress dialog in the child FragmentManager, so dismissProgressDialog can find
     * it again.
     */
    private static final String PROGRESS_DIALOG = "login_progress_dialog";

    private Toolbar mToolbar;
    private EditText mLogin;
    private EditText mPassword;
    private LoginController mLoginController;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start gets a new controller; after recreation the existing one is kept, so a
        // sign-in still in flight reports to this new fragment.
        mLoginController = LoginController.getInstance(savedInstanceState == null);
        // Paired with unregisterObserver in onDestroy.
        mLoginController.registerObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mLogin = (EditText) view.findViewById(R.id.login);
        mPassword = (EditText) view.findViewById(R.id.password);
        Button loginButton = (Button) view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(v -> {
            // The login is trimmed, but the password is sent exactly as typed, spaces included.
            String login = mLogin.getText().toString().trim();
            String password = mPassword.getText().toString();
            // Both must be non-empty: a login of "   " trims to "", so only the toast shows and no
            // request is made.
            if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
                Toast.makeText(getContext(), "Введите логин и пароль", Toast.LENGTH_SHORT).show();
                return;
            }
            mLoginController.login(login, password);
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The layout's toolbar becomes the activity's, and the drawer indicator is switched off on
        // this screen.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only here, so results can still arrive while the fragment is stopped or
        // detached; the isAdded checks guard those calls.
        mLoginController.unregisterObserver(this);
    }

    @Override
    public void onStarted(BaseController controller) {
        // Shown only while attached, since the child FragmentManager needs a host.
        if (isAdded())
            ProgressDialogFragment.newInstance("Вход", "Пожалуйста подождите...", false)
                    .show(getChildFragmentManager(), PROGRESS_DIALOG);
    }

    @Override
    public void onSucceeded(BaseController controller) {
        // A result can arrive after the fragment was removed, and then there is no activity to
        // alert or finish.
        if (!isAdded())
            return;
        dismissProgressDialog();
        SakhAccount user = (SakhAccount) controller.getResult();
        // The account is named after the user and holds the token, so both must be there.
        if (user == null || TextUtils.isEmpty(user.getUserName()) || TextUtils.isEmpty(user.getToken())) {
            BaseActivity.showAlert("Не удалось выполнить вход. Повторите попытку позже.", "Ошибка", getActivity());
            return;
        }
        signIn(user);
    }

    @Override
    public void onFailed(BaseController controller) {
        if (!isAdded())
            return;
        dismissProgressDialog();
        BaseActivity.showAlert(controller.getErrorMessage(), "Ошибка", getActivity());
    }

    /**
     * Adds the portal account with its token and the user's row, which the drawer header and the
     * profile read by the account name.
     */
    private void signIn(SakhAccount user) {
        // The account is named by the user name, so signing in again as the same user reaches the
        // same account.
        Account account = new Account(user.getUserName(), SakhApp.ACCOUNT_TYPE);
        AccountManager accountManager = AccountManager.get(getContext());
        // If the account already exists, this add does nothing, and the token set next still
        // replaces the stored one.
        accountManager.addAccountExplicitly(account, null, null);
        accountManager.setAuthToken(account, BaseController.AUTH_TOKEN_TYPE, user.getToken());

        ContentResolver resolver = getContext().getContentResolver();
        // The old row for this account name is deleted first, so the insert below does not leave
        // two rows for the same user.
        resolver.delete(Uri.withAppendedPath(DatabaseContract.Accounts.CONTENT_URI, account.name), null, null);
        ContentValues values = new ContentValues();
        values.put(DatabaseContract.Accounts.ACCOUNT_USER_ID, user.getUserId());
        values.put(DatabaseContract.Accounts.ACCOUNT_USER_NAME, user.getUserName());
        values.put(DatabaseContract.Accounts.ACCOUNT_USER_PHOTO, user.getUserPhoto());
        values.put(DatabaseContract.Accounts.ACCOUNT_USER_AGE, user.getAge());
        values.put(DatabaseContract.Accounts.ACCOUNT_USER_RATING, user.getRating());
        values.put(DatabaseContract.Accounts.ACCOUNT_USER_REPUTATION, user.getReputation());
        values.put(DatabaseContract.Accounts.ACCOUNT_USER_GENDER, user.getGender());
        values.put(DatabaseContract.Accounts.ACCOUNT_USER_ZODIAC, user.getZodiac());
        values.put(DatabaseContract.Accounts.ACCOUNT_BALANCE, user.getBalance());
        resolver.insert(DatabaseContract.Accounts.CONTENT_URI, values);
        // SakhAuthenticator undoes this with setUser(null) when the account is removed.
        ContentLoader.setUser(user);

        // The same bundle answers the AccountManager through LoginActivity.finish and is returned
        // to a caller that started the screen for a result.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, user.getToken());
        ((LoginActivity) getActivity()).setAccountAuthenticatorResult(result);
        // The result has to be set before finish, which closes the activity with whatever result
        // it holds at that moment.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtras(result));
        getActivity().finish();
    }

    private void dismissProgressDialog() {
        // Null when the dialog was never shown, for example when onStarted ran while the fragment
        // was detached.
        ProgressDialogFragment dialog = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
        if (dialog != null)
            dialog.dismiss();
    }
}
