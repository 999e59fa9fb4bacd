/*
 * Hosts the auto-sales add form: on first creation it puts a BaseAddFormFragment built from the
 * intent's "form_url" extra into the content frame. After recreation the fragment manager restores
 * the existing fragment, so the form state is kept.
 */
package sakh.com.auto.addform;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.addform_new.BaseAddFormActivity;
import sakh.com.addform_new.BaseAddFormFragment;
import sakh.com.main.BaseController;

public class AutoAddFormActivity extends BaseAddFormActivity {
    public static final String AUTO_ADD_FORM_URL = BaseController.API_URL + "/auto/100/sales/addForm";
    /**
     * The id of the ad to edit is appended to this URL, because it ends with "id=".
     */
    public static final String AUTO_EDIT_FORM_URL = BaseController.API_URL + "/auto/100/sales/editForm?id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, BaseAddFormFragment.newInstance
                    (getIntent().getStringExtra("form_url"))).commitAllowingStateLoss();
        }
    }


}
