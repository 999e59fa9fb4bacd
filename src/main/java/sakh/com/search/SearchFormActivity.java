/*
 * Hosts `SearchFormFragment`, passing it the form URL, the current filters and the focused filter
 * taken from intent extras. The title shows subscription mode or search mode, depending on the
 * `IS_ADD_SUBSCRIBE` extra. An optional offer-type extra becomes the fragment's tag.
 */
package sakh.com.search;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;

public class SearchFormActivity extends BaseActivity {

    public final static String SEARCH_FORM_URL = "search_form_url";
    /**
     * Form endpoints built on two base API URLs. Callers pass one of them as the `SEARCH_FORM_URL`
     * extra.
     */
    public final static String AUTO_SEARCH_FORM_URL = BaseController.API_URL + "/auto/100/sales/searchForm";
    public final static String JOB_SEARCH_FORM_URL = BaseController.API_URL + "/rabota/100/form/index";
    public final static String MARKET_SEARCH_FORM_URL = BaseController.LEGACY_API_URL + "/market/formSearch";
    public final static String AUTO_PARTS_SEARCH_FORM_URL = BaseController.LEGACY_API_URL + "/market/formSearch/automarket";
    public final static String ESTATE_SEARCH_FORM_URL = BaseController.LEGACY_API_URL + "/dom/formSearch";

    public final static String OFFER_TYPE = "offer_type";

    public final static String FILTERS = "filters";
    public final static String FOCUSED_FILTER = "focused_filter";

    public final static String IS_ADD_SUBSCRIBE = "is_add_subscribe";

    /**
     * Request codes for starting search and subscription dialogs for a result.
     */
    public final static int REQUEST_FOR_SEARCH_DIALOG = 33;
    public final static int REQUEST_FOR_SUBSCRIBE_DIALOG = 34;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(IS_ADD_SUBSCRIBE, false)) {
            setTitle("Добавить подписку");
        } else {
            setTitle("Поиск");
        }

        // The fragment is added only on a fresh start. After recreation, the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            String offerType = getIntent().getStringExtra(OFFER_TYPE);
            if (offerType == null) {
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, SearchFormFragment.newInstance(
                                getIntent().getStringExtra(SEARCH_FORM_URL),
                                getIntent().getParcelableArrayListExtra(FILTERS),
                                getIntent().getParcelableExtra(FOCUSED_FILTER)))
                        .commitAllowingStateLoss();
            } else {
                // The three-argument `replace` uses `offerType` as the fragment tag, so the
                // fragment can later be found by that tag.
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, SearchFormFragment.newInstance(
                                getIntent().getStringExtra(SEARCH_FORM_URL),
                                getIntent().getParcelableArrayListExtra(FILTERS),
                                getIntent().getParcelableExtra(FOCUSED_FILTER)),
                                offerType)
                        .commitAllowingStateLoss();
            }
        }

        // Up navigation simply closes the activity, and the listener returns true.
        addUpPressListener(() -> {
            finish();
            return true;
        });
    }
}
