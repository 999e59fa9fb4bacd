/*
 * Shows a seller's ads. It marks its own intent with is_seller_ads_list and, on first creation
 * only, places an AutoListFragment for "list" plus the path extra into the content frame.
 */
package sakh.com.auto;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class AutoSellerListActivity extends BaseActivity {

    public static final String AUTO_LIST_URL = "auto_list_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Объявления продавца");
        // The flag is put on the intent before the fragment is added, so it is already there when
        // the fragment is created.
        getIntent().putExtra("is_seller_ads_list", true);
        // On re-creation the fragment manager restores the fragment that already exists, so adding
        // it again would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, AutoListFragment.newInstance("list" +
                            getIntent().getStringExtra(AUTO_LIST_URL)), "auto_list").commit();
        }
    }
}
