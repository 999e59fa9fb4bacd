package sakh.com.auto;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivario.app.R;

import java.util.List;

import sakh.com.main.BaseActivity;
import sakh.com.main.Section;

/**
 * Hosts AutoDetailsFragment for an ad id taken from a VIEW deep link or from the ADS_ID extra.
 */
public class AutoDetailsActivity extends BaseActivity {
    public static final String ADS_ID = "ads_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.auto_section);

        String adsId = null;
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            setCurrentSection(Section.Auto);
            try {
                // The last path segment is the id, e.g. "/auto/sale/123" gives "123".
                List<String> segments = intent.getData().getPathSegments();
                if (segments.size() > 0) {
                    adsId = segments.get(segments.size() - 1);
                }
            } catch (Exception e) {
                changeSection(Section.Auto, false);
                return;
            }
        } else {
            adsId = intent.getStringExtra(ADS_ID);
        }
        // An empty or absent id leaves this screen for the auto section.
        if (TextUtils.isEmpty(adsId)) {
            changeSection(Section.Auto, false);
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, AutoDetailsFragment.newInstance(adsId))
                    .commitAllowingStateLoss();
        }
    }
}
