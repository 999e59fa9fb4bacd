/*
 * Shows the user's favorite companies from a local content provider in a list that is refreshed
 * through a sync adapter, with menu actions to clear all favorites or export them as a vCard. A
 * CursorLoader feeds the inner adapter, and onLoadFinished switches the ViewFlipper between the
 * list and the empty view and refreshes the menu. Export runs from a confirmation dialog through
 * FavoritesSaveController, which yields a URL, and then through DownloadManager; a broadcast
 * receiver registered for the fragment's whole life opens the finished file. A sync status
 * listener, active between onResume and onPause, stops the pull-to-refresh spinner once no sync is
 * active or pending.
 */
package sakh.com.business;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.io.File;
import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.database.providers.DatabaseContract;
import sakh.com.database.sync.DatabaseSyncAdapter;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.main.Permissions;
import sakh.com.main.ProgressDialogFragment;
import sakh.com.main.SakhApp;
import sakh.com.recyclers.RecyclerDividerItemDecoration;
import sakh.com.recyclers.RecyclerViewCursorAdapter;

/**
 * One instance serves as its own loader callbacks, swipe-refresh listener and sync status
 * observer, so each of those callbacks reads the same fields.
 */
public class BusinessFavoritesFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        SwipeRefreshLayout.OnRefreshListener,
        SyncStatusObserver {

    /**
     * Used by initLoader, restartLoader and onLoaderReset, so all three refer to the same loader.
     */
    private static final int COMPANIES_FAVORITES_CURSOR_LOADER_ID = 9732;
    private static final int PLEASE_WAIT_LAYOUT = 0;
    /**
     * Child indexes passed to ViewFlipper.setDisplayedChild; they must follow the order of the
     * flipper's children in fragment_business_favorites_list.
     */
    private static final int CONTENT_LAYOUT = 1;
    private static final int HISTORY_EMPTY = 2;

    private RecyclerView mFirmsList = null;
    private ViewFlipper mFlipper = null;
    private BusinessFavoritesAdapterEx mBusinessFavoritesAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set when the controller succeeds and kept so onRequestPermissionsResult can retry the
     * download after storage permission is granted.
     */
    private String mVCardUrl;
    /**
     * Handle returned by addStatusChangeListener in onResume; onPause needs it to remove the same
     * listener.
     */
    private Object mSyncMonitor;

    /**
     * Id returned by enqueue; the completion receiver ignores broadcasts for any other download.
     */
    private long mDownloadId;
    /**
     * Assigned in importVCard together with mDownloadId, so the receiver queries it only after an
     * enqueue from this fragment.
     */
    private DownloadManager mDownloadManager;

    /**
     * Handles every download-complete broadcast, but opens a file only when the id matches and the
     * download finished successfully; failed or still-pending downloads are ignored.
     */
    private final BroadcastReceiver onCompleteReceiver = new BroadcastReceiver() {
        @SuppressLint("Range")
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadId == mDownloadId) {
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                Cursor c = mDownloadManager.query(query);
                try {
                    // An empty cursor, for example when the download was removed from the manager,
                    // skips the open.
                    if (c.moveToFirst()) {
                        @SuppressLint("Range") int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            @SuppressLint("Range") String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            openFile(path);
                        }
                    }
                } finally {
                    // Closed in finally so the cursor is released even if openFile throws.
                    c.close();
                }
            }
        }
    };

    protected void openFile(String path) {
        if(path.substring(0, 7).matches("file://")) {
            path = path.substring(7);
        }
        File file = new File(path);
        // FileProvider.getUriForFile throws IllegalArgumentException unless this authority belongs
        // to a FileProvider declared for the app and the file lies under one of its configured
        // paths.
        Uri contentUri = FileProvider.getUriForFile(getContext(), "com.mivario.app.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The vCard MIME type lets the system offer apps that can import contacts.
        intent.setDataAndType(contentUri, "text/x-vcard");
        startActivity(intent);
    }

    public static BusinessFavoritesFragment newInstance() {
        return new BusinessFavoritesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //отправка события analytics
        Analytics.trackEventToYandex("Бизнес", "{\"Избранное\": \"Просмотр\"}");

        // On Android 14 and later, apps targeting API 34 must pass an export flag when registering
        // a receiver at runtime, or registration throws a SecurityException.
        if(Build.VERSION.SDK_INT >= 34 && requireContext().getApplicationInfo().targetSdkVersion >= 34) {
            getContext().registerReceiver(onCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(onCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so a download that finishes while the fragment is
        // paused is still handled.
        getContext().unregisterReceiver(onCompleteReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Starts with no cursor, so getCount is 0 and the menu items stay hidden until the first
        // load. This runs after onCreateView, which has already set mFirmsList.
        mBusinessFavoritesAdapter = new BusinessFavoritesAdapterEx(getContext(), null);
        mFirmsList.setAdapter(mBusinessFavoritesAdapter);

        // On first creation only, an expedited manual refresh sync is requested when an account
        // exists before the loader starts; after a restore the loader is restarted to re-query
        // without a new sync.
        if (savedInstanceState == null) {

            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            settingsBundle.putInt("sync_action", DatabaseSyncAdapter.SYNC_FAVORITES_REFRESH);

            if (SakhApp.isAccountExists()) {
                ContentResolver.requestSync(SakhApp.getCurrentAccount(), "com.mivario.app.Database", settingsBundle);
            }

            getActivity().getSupportLoaderManager().initLoader(COMPANIES_FAVORITES_CURSOR_LOADER_ID, null, this);

        } else {
            // Restart the loader.
            getActivity().getSupportLoaderManager().restartLoader(COMPANIES_FAVORITES_CURSOR_LOADER_ID, null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business_favorites_list, container, false);
        mFlipper = view.findViewById(R.id.flipper);

        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh needs an account because onRefresh requests a sync for the current
        // account.
        mSwipeRefreshLayout.setEnabled(SakhApp.isAccountExists());

        mFirmsList = view.findViewById(R.id.firmsList);
        mFirmsList.setLayoutManager(new LinearLayoutManager(getContext()));
        mFirmsList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.business_favorites, menu);
        // Both items depend on the row count; onLoadFinished calls invalidateOptionsMenu so this
        // runs again once data arrives.
        menu.findItem(R.id.clearFavorites).setVisible(mBusinessFavoritesAdapter.getCount() > 0);
        menu.findItem(R.id.save_to_address_book_with_icon).setVisible(mBusinessFavoritesAdapter.getCount() > 0);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * With storage permission, downloads the vCard to the public Downloads directory as
     * contact.vcard and keeps the completion notification visible; otherwise asks for permission
     * and lets the result handler call back here.
     */
    private void importVCard(String vCardUrl) {
        if (Permissions.hasPermissions(getContext(), Permissions.STORAGE_PERMISSIONS)) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(vCardUrl));
            request.setDescription("Скачивание vCard...");
            request.setTitle("Импорт контактов");

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "contact.vcard");

            mDownloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            // The id is stored right away so the receiver can recognize this download's completion
            // broadcast.
            mDownloadId = mDownloadManager.enqueue(request);
        } else {
            // The request code must match the one checked in onRequestPermissionsResult. The
            // download is retried from there using mVCardUrl.
            requestPermissions(Permissions.STORAGE_PERMISSIONS, 3748);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and a denial leaves the export unfinished
        // without any message.
        if (requestCode == 3748 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            importVCard(mVCardUrl);
        }
    }

    /**
     * Asks for confirmation and then has the controller build a vCard URL for every favorite
     * currently in the adapter; the observer handles the progress dialog, the download or the
     * error toast.
     */
    private void saveAllToAddressBook() {

        Analytics.trackEventToYandex("Бизнес", "{\"Избранное\": {\"Нажата кнопка\":\"Импорт контактов\"}}");

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle("Внимание");
        adb.setMessage("Сохранить компании в справочник телефона?");
        adb.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The controller is shared, so the observer is registered before getSvcUrl starts
                // the request, which lets it receive onStarted.
                final FavoritesSaveController favoritesSaveController = FavoritesSaveController.getInstance();

                favoritesSaveController.registerObserver(new DataLoadListener() {
                    @Override
                    public void onStarted(BaseController controller) {
                        if (isAdded()) {
                            ProgressDialogFragment.newInstance("Пожалуйста подождите...", "Запрос отправляется", false).show(getChildFragmentManager(), "progress_dialog");
                        }
                    }

                    @Override
                    public void onSucceeded(BaseController controller) {
                        // Unregisters at once so this listener does not fire for later requests
                        // and does not keep the fragment referenced.
                        controller.unregisterObserver(this);

                        // The URL is stored even when the fragment is detached; only the UI steps
                        // below need isAdded.
                        mVCardUrl = FavoritesSaveController.getInstance().getResult();

                        // isAdded guards getChildFragmentManager and the context, which cannot be
                        // used once the fragment has been detached.
                        if (isAdded()) {
                            dismissProgressDialog();
                            importVCard(mVCardUrl);
                        }
                    }

                    @Override
                    public void onFailed(BaseController controller) {
                        controller.unregisterObserver(this);
                        if (isAdded()) {
                            dismissProgressDialog();
                            Toast.makeText(BusinessFavoritesFragment.this.getContext(), controller.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // формируем список id компаний из адаптера
                ArrayList<String> companyIDList = new ArrayList<>();
                // Each getItem moves the shared cursor to position i. For three favorites this
                // yields three company_id strings in name order and leaves the cursor on the last
                // row.
                for (int i = 0; i < mBusinessFavoritesAdapter.getCount(); i++) {
                    Cursor c = mBusinessFavoritesAdapter.getItem(i);
                    String id = c.getString(c.getColumnIndex("company_id"));
                    companyIDList.add(id);
                }

                favoritesSaveController.getSvcUrl(companyIDList);
            }
        });

        adb.setNegativeButton("Нет", null);
        adb.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Created for every selection, but only the clear case uses it.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

        switch (item.getItemId()) {
            case R.id.clearFavorites:
                //отправка события analytics
                Analytics.trackEventToYandex("Бизнес", "{\"Избранное\": {\"Нажата кнопка\":\"Очистить избранное\"}}");

                adb.setTitle("Внимание");
                adb.setMessage("Очистить избранное?");
                adb.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // With an account, every row is marked with MARK_FOR_REMOVE and a sync is
                        // requested with the SYNC_FAVORITES_REMOVE action; without one, all rows
                        // are deleted locally, and the "1" selection matches every row.
                        if (SakhApp.isAccountExists()) {
                            ContentValues values = new ContentValues();
                            values.put("company_sync_action", BusinessSyncAction.MARK_FOR_REMOVE);
                            getActivity().getContentResolver().update(DatabaseContract.BusinessCompanyFavorites.CONTENT_URI, values, null, null);
                            Bundle settingsBundle = new Bundle();
                            settingsBundle.putInt("sync_action", DatabaseSyncAdapter.SYNC_FAVORITES_REMOVE);
                            SakhApp.requestSync(SakhApp.getCurrentAccount(), settingsBundle);
                        } else {
                            getActivity().getContentResolver().delete(DatabaseContract.BusinessCompanyFavorites.CONTENT_URI, "1", null);
                        }
                    }
                });

                adb.setNegativeButton("Нет", null);
                adb.show();
                break;
            case R.id.save_to_address_book_with_icon:
                saveAllToAddressBook();
                break;
        }
        // Returns the superclass result even for items handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the dialog by the same tag used in onStarted; the null check covers a dialog that is
     * already gone.
     */
    private void dismissProgressDialog() {
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag("progress_dialog");

        if (progressDialogFragment != null) {
            progressDialogFragment.dismiss();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Lists favorites by name ascending, leaving out rows whose company_sync_action matches
        // "2".
        return new CursorLoader(getActivity(),
                DatabaseContract.BusinessCompanyFavorites.CONTENT_URI,
                DatabaseContract.BusinessCompanyFavorites.DEFAULT_PROJECTION,
                "company_sync_action NOT LIKE ?",
                new String[]{"2"},
                "company_name ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Load results can arrive after the fragment is detached, when the views and the activity
        // can no longer be used.
        if (isAdded()) {
            mBusinessFavoritesAdapter.swapCursor(data);
            if (mBusinessFavoritesAdapter.getCount() > 0) {
                // An empty cursor shows the empty view instead of the list; the menu is then
                // rebuilt so the clear and export items match the count.
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            } else {
                mFlipper.setDisplayedChild(HISTORY_EMPTY);
            }
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the adapter's reference to the cursor the loader is about to close.
        switch (loader.getId()) {
            case COMPANIES_FAVORITES_CURSOR_LOADER_ID:
                mBusinessFavoritesAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The two observer types are OR-ed into one mask, so the callback fires for changes in
        // both pending and active syncs.
        mSyncMonitor = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_PENDING |
                ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume, so no status callbacks reach a paused fragment.
        ContentResolver.removeStatusChangeListener(mSyncMonitor);
    }

    @Override
    public void onRefresh() {
        // Unlike the first-load request, this sync has no manual or expedited flags.
        Bundle settingsBundle = new Bundle();
        settingsBundle.putInt("sync_action", DatabaseSyncAdapter.SYNC_FAVORITES_REFRESH);
        SakhApp.requestSync(SakhApp.getCurrentAccount(), settingsBundle);
    }

    @Override
    public void onStatusChanged(int which) {
        // The spinner is cleared only when neither an active nor a pending sync remains for the
        // account and authority; the change is posted because status callbacks can arrive off the
        // UI thread.
        if (mSwipeRefreshLayout.isRefreshing()) {
            boolean activeSyncs = ContentResolver.isSyncActive(SakhApp.getCurrentAccount(), "com.mivario.app.Database");
            boolean pendingSyncs = ContentResolver.isSyncPending(SakhApp.getCurrentAccount(), "com.mivario.app.Database");
            if (!activeSyncs && !pendingSyncs) {
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    }

    /**
     * Adapter over the favorites cursor; getCount and getItem work on the one shared cursor that
     * onBindViewHolder and the click handler also move.
     */
    class BusinessFavoritesAdapterEx extends RecyclerViewCursorAdapter<BusinessFavoritesAdapterEx.FavoriteItemHolder> {
        public BusinessFavoritesAdapterEx(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void onBindViewHolder(FavoriteItemHolder viewHolder, Cursor cursor) {
            viewHolder.bind(cursor);
        }

        /**
         * Returns 0 before the first load and after onLoaderReset, when there is no cursor.
         */
        public int getCount() {
            if (getCursor() != null) {
                return getCursor().getCount();
            }
            return 0;
        }

        /**
         * Moves the shared cursor and returns it, so the caller must read the row before anything
         * else moves the cursor.
         */
        public Cursor getItem(int position) {
            getCursor().moveToPosition(position);
            return getCursor();
        }

        @Override
        public FavoriteItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BusinessFavoritesAdapterEx.FavoriteItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_company, parent, false));
        }

        class FavoriteItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView firmNameView;
            TextView firmAddressView;
            TextView firmDistance;

            public FavoriteItemHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // Duty time is hidden once per holder, and distance is hidden on every bind.
                itemView.findViewById(R.id.firm_dutyTime).setVisibility(View.GONE);
                firmNameView = itemView.findViewById(R.id.firm_name);
                firmAddressView = itemView.findViewById(R.id.firm_address);
                firmDistance = itemView.findViewById(R.id.firm_distance);
            }

            /**
             * The closed and paid flags are stored as integers, and only 1 counts as true.
             */
            public void bind(Cursor cursor) {
                String text = cursor.getString(cursor.getColumnIndex("company_name"));
                String address = cursor.getString(cursor.getColumnIndex("company_address"));
                boolean isClosedNow = cursor.getInt(cursor.getColumnIndex("company_is_closed")) == 1;
                boolean isPaid = cursor.getInt(cursor.getColumnIndex("company_is_paid")) == 1;

                if (isPaid) {
                    // Paid companies get the darker orange name color; the other branch resets the
                    // color for recycled holders.
                    firmNameView.setTextColor(BusinessFavoritesFragment.this.getResources().getColor(R.color.darker_orange));
                } else {
                    firmNameView.setTextColor(BusinessFavoritesFragment.this.getResources().getColor(R.color.default_text_color));
                }

                if (isClosedNow) {
                    // Holders are recycled, so rows that are open clear that flag below. Otherwise
                    // a strike-through from an earlier closed row would remain.
                    firmNameView.setPaintFlags(firmNameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    firmNameView.setPaintFlags(firmNameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // Uppercased with the default locale.
                firmNameView.setText(text.toUpperCase());
                // A null or empty address hides its view; otherwise it is shown again, because a
                // recycled holder may have hidden it.
                if (!TextUtils.isEmpty(address)) {
                    firmAddressView.setText(address);
                    firmAddressView.setVisibility(View.VISIBLE);
                } else {
                    firmAddressView.setVisibility(View.GONE);
                }
                firmDistance.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View v) {
                // Moves the shared cursor to the clicked row before reading its details.
                getCursor().moveToPosition(getAdapterPosition());
                Intent intent = new Intent(BusinessFavoritesFragment.this.getContext(), CompanyDetailsActivity.class);
                // Passes the cached details string from the database, and company_from_cache tells
                // the details screen where the data came from.
                intent.putExtra("company", getCursor().getString(getCursor().getColumnIndex("company_details")));
                intent.putExtra("company_from_cache", true);
                BusinessFavoritesFragment.this.startActivity(intent);

                //отправка события analytics
                Analytics.trackEventToYandex("Бизнес", "{\"Избранное\": \"Переход к компании\"}");
            }
        }
    }
}
