/*
 * On first creation only, adds one fragment built from the seller path extra; after recreation the
 * fragment manager restores it instead.
 */
package sakh.com.market.sellers.users;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

/**
 * Hosts the profile of a private seller; "args_market_seller_url" is the seller's filter path.
 */
public class MarketSellerProfileActivity extends BaseActivity {

    public static final String ARGS_MARKET_SELLER_URL = "args_market_seller_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reaches the fragment as null.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, MarketSellerProfileFragment.newInstance(
                            getIntent().getStringExtra(ARGS_MARKET_SELLER_URL)))
                    .commitAllowingStateLoss();
        }
    }
}
