/*
 * Sets the screen title and adds one EstateListFragment, choosing both from boolean intent extras
 * in a fixed order of priority.
 */
package sakh.com.estate.ads_list;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class EstateListActivity extends BaseActivity {

    public static final String ESTATE_LIST_URL = "estate_list_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isSearchResult = getIntent().getBooleanExtra("is_search_result", false);
        boolean fromNotif = getIntent().getBooleanExtra("from_notify", false);
        boolean isMyAds = getIntent().getBooleanExtra("is_my_ads", false);
        boolean isFavoritesAds = getIntent().getBooleanExtra("favorites_ads", false);
        boolean isSubscribesResult = getIntent().getBooleanExtra("is_subscribes_result", false);
        String title = getIntent().getStringExtra("title_activity");

        // Title priority is search result first (with a different title when opened from a
        // notification), then own ads, then favorites, then a passed title, then the section
        // default.
        if(isSearchResult){
            setTitle(fromNotif ? "Новые объявления" : "Результаты поиска");
        }else if(isMyAds){
            setTitle("Мои объявления");
        }else if(isFavoritesAds){
            setTitle("Избранные объявления");
        }else if(title != null && !title.isEmpty()){
            setTitle(title);
        }else{
            setTitle(R.string.estate_section);
        }

        // Adds the fragment only on first creation and only when none with the tag exists, so
        // recreating the activity does not stack a second list.
        if (savedInstanceState == null && getSupportFragmentManager().findFragmentByTag("market_list") == null) {
            EstateListFragment fragment;
            // The source order differs from the title order: search filters, then the subscription
            // URL, then "notes" for favorites, then "my" for own ads, otherwise the passed URL.
            if (isSearchResult)
                fragment = EstateListFragment.newInstance(getIntent().getParcelableArrayListExtra("filters"));
            else if(isSubscribesResult)
                fragment = EstateListFragment.newInstance(getIntent().getStringExtra(ESTATE_LIST_URL));
            else if(isFavoritesAds)
                fragment = EstateListFragment.newInstance("notes");
            else
                fragment = isMyAds ? EstateListFragment.newInstance("my") : EstateListFragment.newInstance(getIntent().getStringExtra(ESTATE_LIST_URL));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, "market_list")
                    .commitAllowingStateLoss();
        }
    }
}
