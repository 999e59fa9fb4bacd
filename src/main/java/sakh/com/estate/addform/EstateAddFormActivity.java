/*
 * Hosts the estate add or edit form by placing a BaseAddFormFragment, built from the "form_url"
 * intent extra, into the content frame. The two constants hold the add-form address and the
 * edit-form address prefix.
 */
package sakh.com.estate.addform;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.addform_new.BaseAddFormActivity;
import sakh.com.addform_new.BaseAddFormFragment;
import sakh.com.main.BaseController;

public class EstateAddFormActivity extends BaseAddFormActivity {
    public static final String ESTATE_ADD_FORM_URL = BaseController.LEGACY_API_URL + "/dom/formAdd";
    /**
     * The ad id is appended, e.g. "42" gives ".../dom/formEdit?id=42".
     */
    public static final String ESTATE_EDIT_FORM_URL = BaseController.LEGACY_API_URL + "/dom/formEdit?id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the form fragment itself.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss lets the transaction run even after the activity's state has
            // been saved, at the cost of this change not being recorded in that saved state.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, BaseAddFormFragment.newInstance
                    (getIntent().getStringExtra("form_url"))).commitAllowingStateLoss();
        }
    }
}
