/*
 * On first creation only, adds one profile fragment built from the two intent extras; after
 * recreation the fragment manager restores it instead.
 */
package sakh.com.market.sellers.business;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.market.sellers.business.fragments.ProfileFragment;

/**
 * Hosts a business seller's profile: "profile_id" names the profile, "filter" is the path of its
 * ads list.
 */
public class ProfileActivity extends BaseActivity {

    public static final String PROFILE_ID = "profile_id";
    public static final String FILTER = "filter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras arrive as null and are passed to the fragment unchanged.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, ProfileFragment.newInstance(
                            getIntent().getStringExtra(PROFILE_ID), getIntent().getStringExtra(FILTER)))
                    .commitAllowingStateLoss();
        }
    }
}
