/*
 * Hosts the ad details screen, taking the ad id from a view intent's link or from the ads_id extra
 * and showing it in a MarketDetailsFragment. Without a usable id it switches to the market section
 * and stops. The fragment is added only on first creation, because after recreation the fragment
 * manager restores it.
 */
package sakh.com.market;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.Section;

@SuppressWarnings("unused")
public class MarketDetailsActivity extends BaseActivity {

    public static final int REQUEST_EDIT = 7323;

    public static final String ADS_ID = "ads_id";
    private String mAdsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            setCurrentSection(Section.Market);
            try {
                // The id is the first path segment with ".html" removed, for example "/12345.html"
                // gives "12345". A missing URI or an empty path throws and takes the fallback.
                mAdsId = intent.getData().getPathSegments().get(0).replace(".html", "");
            } catch (Exception e) {
                changeSection(Section.Market, false);
                return;
            }
        } else {
            mAdsId = getIntent().getStringExtra(ADS_ID);
        }

        if (TextUtils.isEmpty(mAdsId)) {
            changeSection(Section.Market, false);
            return;
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, MarketDetailsFragment.newInstance(mAdsId))
                    .commitAllowingStateLoss();
        }
    }
}
