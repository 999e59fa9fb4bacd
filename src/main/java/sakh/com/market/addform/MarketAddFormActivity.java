/*
 * Opens an ad form in a single fragment whose form address comes from the intent's "form_url"
 * extra. The two constants hold the add and edit addresses built on the legacy API base.
 */
package sakh.com.market.addform;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.addform_new.BaseAddFormActivity;
import sakh.com.addform_new.BaseAddFormFragment;
import sakh.com.main.BaseController;

public class MarketAddFormActivity extends BaseAddFormActivity {
    /**
     * The add address takes no parameters; only the edit address needs an ad id appended.
     */
    public static final String MARKET_ADD_FORM_URL = BaseController.LEGACY_API_URL + "/market/formAdd";
    /**
     * The ad id is appended, e.g. "42" gives ".../market/formEdit?id=42".
     */
    public static final String MARKET_EDIT_FORM_URL = BaseController.LEGACY_API_URL + "/market/formEdit?id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the form fragment itself.
        if (savedInstanceState == null) {
            // A missing form_url extra reaches the fragment as null.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, BaseAddFormFragment.newInstance
                    (getIntent().getStringExtra("form_url"))).commitAllowingStateLoss();
        }
    }
}
