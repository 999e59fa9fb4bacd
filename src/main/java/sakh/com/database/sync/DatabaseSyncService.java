package sakh.com.database.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the sync adapter of the com.mivario.app.Database authority for accounts of type
 * com.mivario.account (res/xml/syncadapter.xml).
 */
public class DatabaseSyncService extends Service {

    private static final Object sSyncAdapterLock = new Object();
    private static DatabaseSyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new DatabaseSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
