/*
 * Finds the listing id either in the URI of a VIEW intent or in the ADS_ID extra. If no id can be
 * found it falls back to the Realty section; otherwise it hosts EstateDetailsFragment for that id.
 */
package sakh.com.estate.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.mivario.app.R;

import java.util.List;

import sakh.com.main.BaseActivity;
import sakh.com.main.Section;

public class EstateDetailsActivity extends BaseActivity {
    public static final int REQUEST_EDIT = 7323;
    public static final String ADS_ID = "ads_id";

    private String mAdsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.estate_section);
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            setCurrentSection(Section.Realty);
            try {
                List<String> segments = intent.getData().getPathSegments();
                if (segments.size() > 0) {
                    // The last path segment is taken as the id; for example, a path ending in
                    // /id/123 gives 123.
                    mAdsId = segments.get(segments.size() - 1);
                }
            } catch (Exception e) {
                // Any failure while reading the URI, such as missing data, also sends the user to
                // Realty.
                changeSection(Section.Realty, false);
                return;
            }
        } else {
            mAdsId = getIntent().getStringExtra(ADS_ID);
        }
        if (TextUtils.isEmpty(mAdsId)) {
            changeSection(Section.Realty, false);
            return;
        }
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, EstateDetailsFragment.newInstance(mAdsId))
                    .commitAllowingStateLoss();
        }
    }
}
