/*
 * Creates one authenticator per service instance in onCreate and returns its binder on every bind,
 * so all AccountManager calls reach that same SakhAuthenticator.
 */
package sakh.com.authenticate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the AccountManager the portal account's authenticator.
 */
public class SakhAuthenticatorService extends Service {

    private SakhAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new SakhAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
