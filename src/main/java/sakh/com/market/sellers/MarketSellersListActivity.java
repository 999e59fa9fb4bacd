/*
 * Screen that hosts the seller-subscription list fragment under a subscriptions title.
 */
package sakh.com.market.sellers;

import android.os.Bundle;
import android.view.MenuItem;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class MarketSellersListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Подписки на продавцов");

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and replacing it again would reset its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, MarketSellersListFragment.newInstance())
                    .commit();
        }
    }

    //
    // Actions
    //

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes this screen instead of opening the drawer.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
