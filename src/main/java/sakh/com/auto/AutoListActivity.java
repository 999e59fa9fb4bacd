package sakh.com.auto;

import android.os.Bundle;
import android.text.TextUtils;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

/**
 * Hosts AutoListFragment. The list comes from the mode extras (search result, subscription,
 * favorites, own ads) or else from the categories page that opened it ("auto_list_page" with the
 * brand, model or type id).
 */
public class AutoListActivity extends BaseActivity {

    public static final String AUTO_LIST_URL = "auto_list_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isSearchResult = getIntent().getBooleanExtra("is_search_result", false);
        boolean isSubscribesResult = getIntent().getBooleanExtra("is_subscribes_result", false);
        boolean isMyAds = getIntent().getBooleanExtra("is_my_ads", false);
        boolean isFavoritesAds = getIntent().getBooleanExtra("favorites_ads", false);
        String title = getIntent().getStringExtra("title_activity");
        String brandName = getIntent().getStringExtra("auto_brand_name");

        if (isSearchResult) {
            setTitle("Результаты поиска");
        } else if (isMyAds) {
            setTitle("Мои объявления");
        } else if (isFavoritesAds) {
            setTitle("Избранные объявления");
        } else if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else if (!TextUtils.isEmpty(brandName)) {
            setTitle(brandName);
        } else {
            setTitle(R.string.auto_section);
        }

        if (savedInstanceState == null && getSupportFragmentManager().findFragmentByTag("auto_list") == null) {
            AutoListFragment fragment;
            if (isSearchResult)
                fragment = AutoListFragment.newInstance(getIntent().getParcelableArrayListExtra("filters"));
            else if (isSubscribesResult)
                fragment = AutoListFragment.newInstance(getIntent().getStringExtra(AUTO_LIST_URL));
            else if (isFavoritesAds)
                fragment = AutoListFragment.newInstance("favorites");
            else if (isMyAds)
                fragment = AutoListFragment.newInstance("my");
            else
                fragment = AutoListFragment.newInstance(getCategoryListUrl());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, "auto_list")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The list path for a row of the categories pages: page 1 is a model of a brand, page 2 a
     * brand, page 3 a vehicle type. For example brand "5" and model "17" on page 1 give
     * "list/brand/5/model/17".
     */
    private String getCategoryListUrl() {
        switch (getIntent().getIntExtra("auto_list_page", 0)) {
            case AutoPagesFragment.POPULAR_MODELS_PAGE:
                return String.format("list/brand/%s/model/%s", getIntent().getStringExtra("auto_brand_id"),
                        getIntent().getStringExtra("auto_model_id"));
            case AutoPagesFragment.ALL_MODELS_PAGE:
                return String.format("list/brand/%s", getIntent().getStringExtra("auto_brand_id"));
            case AutoPagesFragment.OTHER_MODELS_PAGE:
                return String.format("list/type/%s", getIntent().getStringExtra("auto_type"));
            default:
                return "list";
        }
    }
}
