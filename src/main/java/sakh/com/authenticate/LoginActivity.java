/*
 * Keeps the AccountManager's response from the launching intent, shows LoginFragment in the
 * content frame, and waits for the fragment to hand over a result bundle before finish answers the
 * response. The Up key also ends the screen through finish, so every exit answers the same
 * response.
 */
package sakh.com.authenticate;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

/**
 * The sign-in screen. Opened by SakhAuthenticator it carries the AccountManager's response and
 * answers it when it finishes: with the result LoginFragment set, or as cancelled.
 */
public class LoginActivity extends BaseActivity implements BaseActivity.UpPressListener {

    private AccountAuthenticatorResponse mAuthenticatorResponse;
    private Bundle mResultBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Вход");

        // Null when the screen is opened directly rather than by the authenticator; finish then
        // answers nobody.
        mAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        // Tells the AccountManager that the request now waits on this screen.
        if (mAuthenticatorResponse != null)
            mAuthenticatorResponse.onRequestContinued();

        // After recreation the FragmentManager restores LoginFragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, LoginFragment.newInstance())
                    .commitAllowingStateLoss();
        }
        addUpPressListener(this);
    }

    /**
     * Must be set before finish; while it stays null, finish reports the request as cancelled.
     */
    public void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    @Override
    public void finish() {
        if (mAuthenticatorResponse != null) {
            if (mResultBundle != null)
                mAuthenticatorResponse.onResult(mResultBundle);
            else
                mAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            // Cleared so a later finish call does not answer the same response a second time.
            mAuthenticatorResponse = null;
        }
        super.finish();
    }

    @Override
    public boolean onUpKeyPressed() {
        finish();
        return true;
    }
}
