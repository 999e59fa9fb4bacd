/*
 * Reads the mode flags once from the intent, picks the title from them, and on first creation adds
 * a single tagged list fragment whose argument depends on the same flags.
 */
package sakh.com.market;

import android.os.Bundle;
import android.text.TextUtils;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

/**
 * Hosts MarketListFragment. The list comes from the mode extras (search result, subscription,
 * favorites, own ads) or else from "market_list_url" (a category id or a seller's filter path).
 */
public class MarketListActivity extends BaseActivity {

    public static final String MARKET_LIST_URL = "market_list_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isSearchResult = getIntent().getBooleanExtra("is_search_result", false);
        boolean isSubscribesResult = getIntent().getBooleanExtra("is_subscribes_result", false);
        boolean isMyAds = getIntent().getBooleanExtra("is_my_ads", false);
        boolean isFavoritesAds = getIntent().getBooleanExtra("favorites_ads", false);
        String title = getIntent().getStringExtra("title_activity");

        // Title precedence runs search result, own ads, favourites, an explicit title, then the
        // section name; for example is_search_result wins over every other flag, and an empty
        // title_activity falls through to the section name.
        if (isSearchResult) {
            setTitle("Результаты поиска");
        } else if (isMyAds) {
            setTitle("Мои объявления");
        } else if (isFavoritesAds) {
            setTitle("Избранные объявления");
        } else if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle(R.string.market_section);
        }

        // The tag check keeps a second list fragment from being added when one is already
        // attached; after recreation the fragment manager restores the tagged fragment itself.
        if (savedInstanceState == null && getSupportFragmentManager().findFragmentByTag("market_list") == null) {
            MarketListFragment fragment;
            // Search results pass the parceled filter list; favourites and own ads pass the fixed
            // keys "favorites" and "my"; otherwise the market_list_url extra, possibly null, is
            // passed as is.
            if (isSearchResult)
                fragment = MarketListFragment.newInstance(getIntent().getParcelableArrayListExtra("filters"));
            else if (isFavoritesAds)
                fragment = MarketListFragment.newInstance("favorites");
            else if (isMyAds)
                fragment = MarketListFragment.newInstance("my");
            else
                fragment = MarketListFragment.newInstance(getIntent().getStringExtra(MARKET_LIST_URL));
            // commitAllowingStateLoss lets the commit go through even after state was saved, at
            // the cost of losing the change if the activity is then recreated.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, "market_list")
                    .commitAllowingStateLoss();
        }
    }
}
