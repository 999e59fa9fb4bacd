/*
 * Shows one company's details and handles its favorites and save-to-contacts actions. A header
 * carries the name, an image pager with a position counter and the description. Below it an
 * expandable list groups the company's entities by city, with addresses, phones, emails, web links
 * and work schedules. An optional footer holds HTML disclaimer and legal text. The company must be
 * set through newInstance or restored from saved state before onCreate, because onCreate derives
 * companyUri from its id. The download receiver registered in onCreate opens the finished vCard,
 * and onDestroy unregisters it.
 */
package sakh.com.business;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.RequestOptions;
import com.mivario.app.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.database.providers.DatabaseContract;
import sakh.com.database.sync.DatabaseSyncAdapter;
import sakh.com.gallery.GalleryActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.Contact;
import sakh.com.main.GlideApp;
import sakh.com.main.Permissions;
import sakh.com.main.SakhApp;
import sakh.com.map.MapsActivity;

public class CompanyDetailsFragment extends BaseFragment {
    /**
     * Bundle key under which the whole company is saved as JSON, so it can be rebuilt after the
     * fragment is recreated.
     */
    private final static String COMPANY_DETAILS = "business_menu";
    /**
     * Bundle key that keeps the pending vCard download id across recreation, so the receiver can
     * still match the finished download.
     */
    private final static String DOWNLOAD_ID = "download_id";

    private Toolbar mToolbar;
    private View mCompanyDetailsHeader;
    private View mCompanyDetailsFooter;
    private TextView mBigText;
    private TextView mSmallText;

    /**
     * Set from the hosting activity in onCreate and handed to the city adapter in onCreateView.
     */
    private Context mContext;
    /**
     * Recomputed from the favorites provider each time the options menu is built, then flipped
     * after each favorite toggle.
     */
    private boolean mInFavorites;
    private CompanyDetailsAdapter mCompanyDetailsAdapter;
    private ViewPager imagePager;
    private TextView imagesCount;
    private TextView mCompanyDescription;
    private TextView mCompanyName;
    private CompanyItem mCompanyItem;
    private ExpandableListView mCompanyDetailsList;
    private LinearLayout imagesCountLayout;
    /**
     * Row URI for this company in the favorites provider, built from the company id in onCreate
     * and used for every query, update and delete.
     */
    private Uri companyUri;

    private DownloadManager mDownloadManager;
    /**
     * Id returned by DownloadManager.enqueue. It stays 0 until a download is started.
     */
    private long mDownloadId;


    /**
     * The company is stored on a field, not in fragment arguments. It survives recreation only
     * through the JSON written in onSaveInstanceState.
     */
    public static CompanyDetailsFragment newInstance(CompanyItem company) {
        CompanyDetailsFragment detailsFragment = new CompanyDetailsFragment();
        detailsFragment.setCompany(company);
        return detailsFragment;
    }

    protected void openFile(String path) {
        if (path.substring(0, 7).matches("file://")) {
            path = path.substring(7);
        }
        File newfile = new File(path);

        // getUriForFile looks up a provider whose authority is the package name plus ".provider".
        // The file is shared as a content URI because a raw file path is not passed to the viewing
        // app.
        Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", newfile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Without the read grant, the app that handles the vCard could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(contentUri, "text/x-vcard");
        startActivity(intent);
    }

    /**
     * Starts a download of the company's vCard into the public Downloads folder when storage
     * permission is held. Opening the file happens later in onCompleteReceiver. Without the
     * permission it asks for it, and onRequestPermissionsResult calls back here once it is
     * granted. Nothing happens when the company has no vCard URL.
     */
    private void importVCard() {
        if (Permissions.hasPermissions(getContext(), Permissions.STORAGE_PERMISSIONS)) {
            if (!TextUtils.isEmpty(mCompanyItem.getDetails().getVCardUrl())) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mCompanyItem.getDetails().getVCardUrl()));
                request.setDescription("Скачивание vCard...");
                request.setTitle(mCompanyItem.getName());
                request.allowScanningByMediaScanner();

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // Every company downloads to the same "contact.vcard" name in Downloads.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "contact.vcard");

                mDownloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // The enqueued id is kept so the completion broadcast can be matched to this
                // download and not to other apps' downloads.
                mDownloadId = mDownloadManager.enqueue(request);

            }
        } else {
            // The result comes back to onRequestPermissionsResult under the same request code, and
            // only that code triggers a retry.
            requestPermissions(Permissions.STORAGE_PERMISSIONS, 3748);
        }
    }

    /**
     * Runs for every download-complete broadcast. Only the one whose id equals mDownloadId is
     * acted on: it looks up its status and opens the local file when it succeeded.
     */
    private BroadcastReceiver onCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // check if the broadcast message is for our enqueued download
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (referenceId == mDownloadId) {
                // the download id survives recreation, the manager reference does not
                if (mDownloadManager == null) {
                    mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                }
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(referenceId);
                Cursor cursor = mDownloadManager.query(query);
                // moveToFirst is false when the manager no longer has a row for the id, and then
                // nothing is opened.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        int pathNameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String path = cursor.getString(pathNameIndex);
                        // COLUMN_LOCAL_URI holds a file URI string, which is why openFile strips
                        // the scheme prefix.
                        openFile(path);
                    }
                }
                // Closed on every matching broadcast, whether or not a row was found or the
                // download succeeded.
                cursor.close();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3748) {
            // Only the first result is checked. An empty result array, which can happen when the
            // request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                importVCard();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sent on every creation, recreation included.
        Analytics.trackEventToYandex("Бизнес", "{\"Детали компании\": \"Просмотр\"}");

        mContext = getActivity();

        if (savedInstanceState != null) {
            // On recreation the company comes back from its saved JSON and replaces the field that
            // newInstance set on the old instance.
            mCompanyItem = BaseController.getGson().fromJson(savedInstanceState.getString(COMPANY_DETAILS), CompanyItem.class);
            mDownloadId = savedInstanceState.getLong(DOWNLOAD_ID);
        }

        // Needs mCompanyItem to be non-null here, so a fragment built without newInstance and
        // without saved state fails at this point.
        companyUri = Uri.withAppendedPath(DatabaseContract.BusinessCompanyFavorites.CONTENT_ID_URI_BASE, String.valueOf(mCompanyItem.getId()));

        // Apps that target Android 14 and run on it must give an export flag when they register a
        // receiver for a broadcast that is not system-protected, otherwise registerReceiver
        // throws. The download-complete broadcast comes from the download manager, not from this
        // app, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && requireContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getContext().registerReceiver(onCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(onCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Leaving it out would leak the receiver and the
        // fragment it refers to.
        getContext().unregisterReceiver(onCompleteReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole company, details included, is saved because setCompany's value is not restored
        // any other way.
        outState.putString(COMPANY_DETAILS, BaseController.getGson().toJson(mCompanyItem));
        outState.putLong(DOWNLOAD_ID, mDownloadId);
    }

    public void setCompany(CompanyItem companyItem) {
        this.mCompanyItem = companyItem;
    }

    /**
     * Binds the header views and fills them from the company. onCreateView calls it before the
     * header is added to the list.
     */
    private View initHeader(View header) {
        mCompanyName = (TextView) header.findViewById(R.id.companyName);
        imagesCountLayout = (LinearLayout) header.findViewById(R.id.images_count_layout);
        imagePager = (ViewPager) header.findViewById(R.id.image_pager);
        imagesCount = (TextView) header.findViewById(R.id.images_count);
        mCompanyDescription = (TextView) header.findViewById(R.id.companyDescription);

        mCompanyName.setText(mCompanyItem.getName());

        fillImagesSlides(mCompanyItem.getDetails());

        // An empty description hides its TextView so the header leaves no blank gap.
        if (!mCompanyItem.getDetails().getDescription().isEmpty()) {
            mCompanyDescription.setText(mCompanyItem.getDetails().getDescription());
        } else {
            mCompanyDescription.setVisibility(View.GONE);
        }

        return header;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // Reports the company as viewed only on first creation, so recreating the fragment does
        // not count the view again.
        if (savedInstanceState == null) {
            BusinessCompaniesListController.setViewCompany(mCompanyItem.getId());
        }
    }

    /**
     * Fills and attaches the footer only when the disclaimer, the legal info or both are
     * non-empty. For example, a disclaimer with empty legal info shows only the big text and hides
     * the small one. With both empty the footer view is never added.
     */
    private void addFooter(CompanyDetails companyDetails) {
        if (!TextUtils.isEmpty(companyDetails.getDisclaimer()) || !TextUtils.isEmpty(companyDetails.getLegalInfo())) {
            mBigText = (TextView) mCompanyDetailsFooter.findViewById(R.id.big_text);
            mSmallText = (TextView) mCompanyDetailsFooter.findViewById(R.id.small_text);

            if (!TextUtils.isEmpty(companyDetails.getDisclaimer())) {
                mBigText.setVisibility(View.VISIBLE);

                // From API 24 the two-argument fromHtml is used with legacy mode. Older versions
                // have only the one-argument form.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    mBigText.setText(Html.fromHtml(companyDetails.getDisclaimer(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    mBigText.setText(Html.fromHtml(companyDetails.getDisclaimer()));
                }
            } else {
                mBigText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(companyDetails.getLegalInfo())) {
                mSmallText.setVisibility(View.VISIBLE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    mSmallText.setText(Html.fromHtml(companyDetails.getLegalInfo(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    mSmallText.setText(Html.fromHtml(companyDetails.getLegalInfo()));
                }

            } else {
                mSmallText.setVisibility(View.GONE);
            }
            mCompanyDetailsList.addFooterView(mCompanyDetailsFooter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_details, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // Header and footer are inflated without a parent because the list adds them itself.
        mCompanyDetailsHeader = inflater.inflate(R.layout.company_details_header, null);
        mCompanyDetailsFooter = inflater.inflate(R.layout.company_details_footer, null);
        mCompanyDetailsList = (ExpandableListView) view.findViewById(R.id.companyDetailsList);
        // The header and footer are attached before setAdapter. Older list versions accept header
        // and footer views only before an adapter is set.
        mCompanyDetailsList.addHeaderView(initHeader(mCompanyDetailsHeader));
        addFooter(mCompanyItem.getDetails());
        mCompanyDetailsAdapter = new CompanyDetailsAdapter(mContext, mCompanyItem.getDetails().getCompanyCities());
        mCompanyDetailsList.setAdapter(mCompanyDetailsAdapter);
        // Opens the first city group. This expects at least one city in the company details.
        mCompanyDetailsList.expandGroup(0);
        // Without this the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.business_menu, menu);
        menu.findItem(R.id.menu_item_share).setVisible(true);
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.save_to_favorites).setVisible(true);


        // Reads this company's favorites row to decide whether the star shows as on or off.
        Cursor cursor = getActivity().getContentResolver().query(companyUri, DatabaseContract.BusinessCompanyFavorites.DEFAULT_PROJECTION,
                null, null, null);

        // When no row exists, mInFavorites keeps its current value (false on a fresh fragment). A
        // row marked for add, or with no pending change, counts as a favorite.
        if (cursor.moveToNext()) {
            // sync action 2 marks a favorite pending removal
            mInFavorites = cursor.getInt(cursor.getColumnIndex("company_sync_action")) != BusinessSyncAction.MARK_FOR_REMOVE;
        }

        if (cursor != null) {
            cursor.close();
        }

        menu.findItem(R.id.save_to_favorites).setIcon(mInFavorites ? R.drawable.ic_action_favorite_on : R.drawable.ic_action_favorite_off);
        // Save-to-contacts shows only when there is a vCard URL, which matches the check inside
        // importVCard.
        menu.findItem(R.id.save_to_contacts).setVisible(!TextUtils.isEmpty(mCompanyItem.getDetails().getVCardUrl()));
        // Share data comes from the company item each time the menu is built.
        setShareData(mCompanyItem.getShareData());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Both handled items still fall through to the super call below.
        switch (menuItem.getItemId()) {
            case R.id.save_to_contacts:
                Analytics.trackEventToYandex("Бизнес", "{\"Детали компании\": {\"Нажата кнопка\":\"Сохранить в контакты\"}}");

                importVCard();

                break;
            case R.id.save_to_favorites:
                Analytics.trackEventToYandex("Бизнес", "{\"Детали компании\": {\"Нажата кнопка\":\"Добавить в избранное\"}}");


                // Removing with a signed-in account only marks the row and asks the sync adapter
                // to remove it remotely. Without an account nothing needs syncing, so the row is
                // deleted at once.
                if (mInFavorites) {
                    if (SakhApp.isAccountExists()) {
                        ContentValues values = new ContentValues();
                        values.put("company_sync_action", BusinessSyncAction.MARK_FOR_REMOVE);

                        getActivity().getContentResolver().update(companyUri, values, null, null);

                        Bundle extras = new Bundle();
                        extras.putInt("sync_action", DatabaseSyncAdapter.SYNC_FAVORITES_REMOVE);
                        SakhApp.requestSync(SakhApp.getCurrentAccount(), extras);
                    } else {
                        getActivity().getContentResolver().delete(companyUri, null, null);
                    }

                } else {
                    // Adding reuses an existing row, such as one still marked for removal, by
                    // re-marking it for add. Otherwise it inserts a new row.
                    Cursor cursor = getActivity().getContentResolver().query(companyUri,
                            DatabaseContract.BusinessCompanyFavorites.DEFAULT_PROJECTION, null, null, null);

                    if (cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("company_sync_action", BusinessSyncAction.MARK_FOR_ADD);

                        getActivity().getContentResolver().update(companyUri, values, null, null);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("company_sync_action", BusinessSyncAction.MARK_FOR_ADD);
                        values.put("company_id", mCompanyItem.getId());
                        values.put("company_name", mCompanyItem.getName());
                        // Only the first address is stored as the summary address, and it is left
                        // out when the list is null or empty.
                        if (mCompanyItem.getDetails().getAddresses() != null && !mCompanyItem.getDetails().getAddresses().isEmpty()) {
                            values.put("company_address", mCompanyItem.getDetails().getAddresses().get(0));
                        }
                        values.put("company_is_paid", mCompanyItem.isPaid() ? 1 : 0);
                        values.put("company_is_closed", mCompanyItem.isClosed() ? 1 : 0);
                        // The full company JSON is stored with the row, beside summary columns
                        // such as name and paid/closed flags saved as 1 or 0.
                        values.put("company_details", BaseController.getGson().toJson(mCompanyItem));
                        getActivity().getContentResolver().insert(DatabaseContract.BusinessCompanyFavorites.CONTENT_URI, values);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    // The add is synced only with a signed-in account. Otherwise the row stays
                    // marked for add in the local database.
                    if (SakhApp.isAccountExists()) {
                        Bundle extras = new Bundle();
                        extras.putInt("sync_action", DatabaseSyncAdapter.SYNC_FAVORITES_ADD);
                        SakhApp.requestSync(SakhApp.getCurrentAccount(), extras);
                    }
                }

                // The flag flips only after the provider has changed. invalidateOptionsMenu then
                // rebuilds the menu, which re-reads the row and redraws the star.
                mInFavorites = !mInFavorites;
                Toast.makeText(getActivity(), mInFavorites ? "Компания добавлена в избранное." : "Компания удалена из избранного.", Toast.LENGTH_SHORT).show();
                getActivity().invalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Shows the pager whenever there is at least one image. The counter starts at "1/N" and
     * follows page changes. With no images the counter is hidden and the pager keeps its layout
     * visibility.
     */
    private void fillImagesSlides(CompanyDetails companyDetails) {
        if (companyDetails.getCompanyImages() != null && companyDetails.getCompanyImages().size() > 0) {
            // With exactly one image, only the counter is hidden. It appears from two images up.
            imagesCountLayout.setVisibility(companyDetails.getCompanyImages().size() > 1 ? View.VISIBLE : View.GONE);
            imagePager.setVisibility(View.VISIBLE);

            if (companyDetails.getCompanyImages().size() > 1) {
                // Three images start the counter at "1/3". A single image would give "1", but the
                // counter layout is hidden in that case.
                imagesCount.setText(String.format("1/%s", companyDetails.getCompanyImages().size()));
            } else {
                imagesCount.setText("1");
            }

            imagePager.setAdapter(new ImagePagerAdapter(companyDetails));
            imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The position is zero-based, so selecting the second of three pages shows
                    // "2/3".
                    imagesCount.setText(String.format("%s/%s", position + 1, companyDetails.getCompanyImages().size()));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            imagesCountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one image view per page on demand and loads it with Glide. The count comes from the
     * image list but the URLs from getCompanyImageUrls, so both lists must be the same length. A
     * position past the end of the URL list would fail at get(position).
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private CompanyDetails companyDetails;

        public ImagePagerAdapter(CompanyDetails companyDetails) {
            this.companyDetails = companyDetails;
        }

        @Override
        public int getCount() {
            if (companyDetails.getCompanyImages() != null) {
                return companyDetails.getCompanyImages().size();
            } else {
                return 0;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    intent.putExtra("images_url", companyDetails.getCompanyImageUrls());
                    // The tapped page index lets the gallery open on the same image, and it
                    // receives the full URL list.
                    intent.putExtra("select_image_index", position);
                    startActivity(intent);
                }
            });
            // The index only sets the child's order in the container. The ViewPager places each
            // page itself.
            container.addView(imageView, 0);
            GlideApp
                    .with(getContext())
                    .load(companyDetails.getCompanyImageUrls().get(position))
                    .placeholder(R.drawable.image_loader_placeholder)
                    .apply(RequestOptions.centerCropTransform())
                    .into(imageView);
            // The view itself is the page key, which is why isViewFromObject compares by identity
            // and destroyItem casts the key back to a View.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Groups are the company's cities and children are the entities within each city. Each child
     * row is rebuilt from scratch, because recycled rows still hold the previous entity's contact
     * views and listeners.
     */
    public class CompanyDetailsAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        private ArrayList<CompanyCity> mCompanyCities;
        private LayoutInflater mInflater;

        /**
         * Holder kept in the row's tag so a recycled group view skips findViewById.
         */
        class CompanyCityItem {
            TextView city;
        }

        class CompanyDetailsItem {
            LinearLayout addressLayout;
            TextView addresses;
            LinearLayout emailLayout;
            LinearLayout phonesLayout;
            LinearLayout webLayout;
            LinearLayout dutyContainer;
        }

        public CompanyDetailsAdapter(Context context, ArrayList<CompanyCity> companyCities) {
            this.mContext = context;
            this.mCompanyCities = companyCities;
            this.mInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return mCompanyCities.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mCompanyCities.get(groupPosition).getCompanyEntities().size();
        }

        @Override
        public CompanyCity getGroup(int groupPosition) {
            return mCompanyCities.get(groupPosition);
        }

        @Override
        public CompanyEntity getChild(int groupPosition, int childPosition) {
            return mCompanyCities.get(groupPosition).getCompanyEntities().get(childPosition);
        }

        /**
         * Ids are plain positions and hasStableIds is false, so the list does not rely on ids to
         * track rows when data changes.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            CompanyCityItem item = null;
            // A new row is inflated and its holder stored in the tag. A recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                item = new CompanyCityItem();

                convertView = mInflater.inflate(R.layout.company_details_city_item, null);

                item.city = (TextView) convertView.findViewById(R.id.city);

                convertView.setTag(item);
            } else {
                item = (CompanyCityItem) convertView.getTag();
            }

            item.city.setText(mCompanyCities.get(groupPosition).getCityName());

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {


            final CompanyEntity companyEntity = mCompanyCities.get(groupPosition).getCompanyEntities().get(childPosition);
            CompanyDetailsItem item = null;

            if (convertView == null) {
                item = new CompanyDetailsItem();

                convertView = mInflater.inflate(R.layout.company_details_item, null);
                item.addressLayout = (LinearLayout) convertView.findViewById(R.id.address_layout);
                item.addresses = (TextView) convertView.findViewById(R.id.address);
                item.emailLayout = (LinearLayout) convertView.findViewById(R.id.emails);
                item.phonesLayout = (LinearLayout) convertView.findViewById(R.id.phones);
                item.webLayout = (LinearLayout) convertView.findViewById(R.id.webs);
                item.dutyContainer = (LinearLayout) convertView.findViewById(R.id.dutyContainer);

                convertView.setTag(item);
            } else {
                item = (CompanyDetailsItem) convertView.getTag();
            }

            // Only the first address contact is shown and underlined as a link, even when the
            // entity has several.
            if (companyEntity.isContains(Contact.ContactType.Address)) {
                item.addressLayout.setVisibility(View.VISIBLE);
                item.addresses.setPaintFlags(item.addresses.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                item.addresses.setText(companyEntity.getContacts(Contact.ContactType.Address).get(0).getContact());
                item.addresses.setOnClickListener(view -> {
                    // Opens the map screen only when the address carries a map reference.
                    // Otherwise a toast is shown.
                    if (!TextUtils.isEmpty(companyEntity.getContacts(Contact.ContactType.Address).get(0).getMapReference())) {
                        Intent i = new Intent(getActivity(), MapsActivity.class);
                        i.putExtra("map_url", companyEntity.getContacts(Contact.ContactType.Address).get(0).getMapReference());
                        startActivity(i);
                    } else {
                        Toast.makeText(getContext(), "Данный адрес не отмечен на карте", Toast.LENGTH_SHORT).show();
                    }

                });
            } else {
                item.addressLayout.setVisibility(View.GONE);
            }

            if (companyEntity.isContains(Contact.ContactType.Phone)) {
                item.phonesLayout.setVisibility(View.VISIBLE);
                // Clearing is needed because a recycled row still holds the previous entity's
                // phone views. Without it the list would grow with each rebind.
                item.phonesLayout.removeAllViews();

                for (final Contact contact : companyEntity.getContacts(Contact.ContactType.Phone)) {
                    View phoneView = mInflater.inflate(R.layout.item_biz_contact, null);
                    ImageView icon = (ImageView) phoneView.findViewById(R.id.icon);

                    // A chat-enabled number gets its own icon, orange underlined text and a click
                    // handler. Other numbers are linkified for dialing.
                    if (contact.isWhatsApp()) {
                        icon.setImageResource(R.drawable.ic_biz_whatsapp);
                    } else {
                        icon.setImageResource(R.drawable.ic_phone);
                    }

                    TextView phoneText = (TextView) phoneView.findViewById(R.id.value);
                    phoneText.setText(contact.getContact());

                    if (contact.isWhatsApp()) {
                        phoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                        phoneText.setPaintFlags(phoneText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        phoneText.setOnClickListener(view -> {
                            try {
                                String url = "https://wa.me/" + contact.getNumberToCall().replace("+", "") +
                                        "?text=" + URLEncoder.encode("Здравствуйте.", "UTF-8");
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);

                            } catch (Exception e) {
                                // Any failure in building the link or starting the activity is
                                // only printed, so the tap does nothing visible.
                                e.printStackTrace();
                            }
                        });
                    } else {
                        Linkify.addLinks(phoneText, Linkify.PHONE_NUMBERS);
                    }

                    item.phonesLayout.addView(phoneView);
                }
            } else {
                item.phonesLayout.setVisibility(View.GONE);
            }

            if (companyEntity.isContains(Contact.ContactType.Email)) {
                item.emailLayout.setVisibility(View.VISIBLE);
                // Cleared for the same recycling reason as the phones, then each email is added
                // with a mail link.
                item.emailLayout.removeAllViews();
                for (Contact contact : companyEntity.getContacts(Contact.ContactType.Email)) {
                    View emailView = mInflater.inflate(R.layout.item_biz_contact, null);
                    ImageView icon = (ImageView) emailView.findViewById(R.id.icon);
                    icon.setImageResource(R.drawable.ic_email);
                    TextView emailText = (TextView) emailView.findViewById(R.id.value);
                    emailText.setText(contact.getContact());
                    Linkify.addLinks(emailText, Linkify.EMAIL_ADDRESSES);
                    item.emailLayout.addView(emailView);
                }
            } else {
                item.emailLayout.setVisibility(View.GONE);
            }

            if (companyEntity.isContains(Contact.ContactType.Web)) {
                item.webLayout.setVisibility(View.VISIBLE);
                item.webLayout.removeAllViews();
                for (final Contact contact : companyEntity.getContacts(Contact.ContactType.Web)) {
                    View webView = mInflater.inflate(R.layout.item_biz_contact, null);
                    ImageView icon = (ImageView) webView.findViewById(R.id.icon);

                    // The icon depends on the contact's icon type, and any other type gets the
                    // generic web icon.
                    switch (contact.getIconType()) {
                        case Instagram:
                            icon.setImageResource(R.drawable.ic_biz_instagram);
                            break;
                        case OnlineShop:
                            icon.setImageResource(R.drawable.ic_biz_online_store);
                            break;
                        default:
                            icon.setImageResource(R.drawable.ic_web);
                            break;
                    }

                    TextView webText = (TextView) webView.findViewById(R.id.value);
                    webText.setText(contact.getContact());
                    webText.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                    webText.setPaintFlags(webText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    webText.setOnClickListener(view -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The contact's reference is opened when it is set, otherwise the
                        // displayed text is opened as the URL.
                        intent.setData(Uri.parse(TextUtils.isEmpty(contact.getReference()) ? contact.getContact() : contact.getReference()));
                        startActivity(intent);
                    });
                    item.webLayout.addView(webView);
                }
            } else {
                item.webLayout.setVisibility(View.GONE);
            }

            // Cleared on every bind for the same recycling reason, then one block is added per
            // duty group of this entity.
            item.dutyContainer.removeAllViews();

            for (CompanyDuties duties : mCompanyCities.get(groupPosition).getCompanyEntities().get(childPosition).getDuties()) {
                item.dutyContainer.addView(prepareDuty(duties));
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable, so taps reach only the inner links and click listeners.
            return false;
        }

        /**
         * Builds one schedule block: an optional heading from the duty's name, then one row per
         * entry with its days, hours and optional break. An empty name hides the heading.
         */
        private View prepareDuty(CompanyDuties duty) {
            View view = mInflater.inflate(R.layout.item_duty_company, null);

            TextView dutyPoint = (TextView) view.findViewById(R.id.dutyPoint);
            LinearLayout dutyLayout = (LinearLayout) view.findViewById(R.id.dutyLayout);

            if (!duty.getName().isEmpty()) {
                dutyPoint.setText(duty.getName());
            } else {
                dutyPoint.setVisibility(View.GONE);
            }

            for (CompanyDuty dutyItem : duty.getDuty()) {
                View dutyView = mInflater.inflate(R.layout.item_duty, null);

                TextView week = (TextView) dutyView.findViewById(R.id.work_days_range);
                TextView open = (TextView) dutyView.findViewById(R.id.work_time_range);
                LinearLayout breakTimeLayout = (LinearLayout) dutyView.findViewById(R.id.break_time_layout);
                TextView close = (TextView) dutyView.findViewById(R.id.break_time_range);


                // The entry marked as today gets the orange background, all others the gray one.
                if (dutyItem.isToday()) {
                    week.setBackgroundResource(R.drawable.shape_rounded_corners_orange);
                } else {
                    week.setBackgroundResource(R.drawable.shape_rounded_corners_gray);
                }

                // The break row is made visible only when a break time is given. Because each row
                // is freshly inflated, it otherwise keeps the visibility set in the layout.
                if (!dutyItem.getClose().isEmpty()) {
                    breakTimeLayout.setVisibility(View.VISIBLE);
                    close.setText(dutyItem.getClose());
                }

                week.setText(dutyItem.getWeek());
                open.setText(dutyItem.getOpen());

                dutyLayout.addView(dutyView);
            }

            return view;
        }
    }
}
