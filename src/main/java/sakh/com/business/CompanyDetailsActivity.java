package sakh.com.business;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.mivario.app.R;

import sakh.com.database.providers.DatabaseContract;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;

/**
 * Shows one company, given as Gson JSON in the "company" extra, and records the visit in the
 * history table (business_company_cache) that the history page lists.
 */
public class CompanyDetailsActivity extends BaseActivity {

    public static final String COMPANY = "company";
    /**
     * Set when the JSON was read from the history or favourites table; the stored card is then
     * kept as it is and only the visit is counted.
     */
    public static final String COMPANY_FROM_CACHE = "company_from_cache";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Бизнес");
        // On recreation the fragment restores the company from its own saved state.
        if (savedInstanceState == null) {
            CompanyItem company = BaseController.getGson().fromJson(getIntent().getStringExtra(COMPANY), CompanyItem.class);
            addToHistory(company, getIntent().getBooleanExtra(COMPANY_FROM_CACHE, false));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, CompanyDetailsFragment.newInstance(company))
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Adds the company to the history with one view, or counts one more view of a company already
     * there. The date is stored as sortable text, so the newest visit sorts first.
     */
    private void addToHistory(CompanyItem company, boolean fromCache) {
        ContentResolver resolver = getContentResolver();
        Uri uri = Uri.withAppendedPath(DatabaseContract.BusinessCompanyCache.CONTENT_ID_URI_BASE, String.valueOf(company.getId()));
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

        ContentValues values = new ContentValues();
        values.put(DatabaseContract.BusinessCompanyCache.COMPANY_CACHE_DATE, date);

        Cursor cursor = resolver.query(uri, DatabaseContract.BusinessCompanyCache.DEFAULT_PROJECTION, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int views = cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseContract.BusinessCompanyCache.COMPANY_VIEWS_COUNT));
                values.put(DatabaseContract.BusinessCompanyCache.COMPANY_VIEWS_COUNT, views + 1);
                if (!fromCache) {
                    putCompany(values, company);
                }
                resolver.update(uri, values, null, null);
            } else {
                values.put(DatabaseContract.BusinessCompanyCache.COMPANY_ID, company.getId());
                putCompany(values, company);
                resolver.insert(DatabaseContract.BusinessCompanyCache.CONTENT_URI, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void putCompany(ContentValues values, CompanyItem company) {
        values.put(DatabaseContract.BusinessCompanyCache.COMPANY_NAME, company.getName());
        if (company.getDetails().getAddresses() != null && !company.getDetails().getAddresses().isEmpty()) {
            values.put(DatabaseContract.BusinessCompanyCache.COMPANY_ADDRESS, company.getDetails().getAddresses().get(0));
        }
        values.put(DatabaseContract.BusinessCompanyCache.COMPANY_IS_PAID, company.isPaid() ? 1 : 0);
        values.put(DatabaseContract.BusinessCompanyCache.COMPANY_IS_CLOSED, company.isClosed() ? 1 : 0);
        values.put(DatabaseContract.BusinessCompanyCache.COMPANY_DETAILS, BaseController.getGson().toJson(company));
    }
}
