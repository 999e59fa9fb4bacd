/*
 * Hosts the job resume add or edit form. It passes the form_url intent extra to a new
 * AddJobFormFragment placed in the content frame, and it defines the server addresses of the
 * resume forms.
 */
package sakh.com.job.addform;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.addform_new.BaseAddFormActivity;
import sakh.com.main.BaseController;

public class AddJobFormActivity extends BaseAddFormActivity {

    public static final String JOB_CREATE_RESUME_URL = BaseController.API_URL + "/rabota/100/resume/add";
    /**
     * The edit addresses end with id=, so a caller must append the resume id.
     */
    public static final String JOB_EDIT_RESUME_URL = BaseController.API_URL + "/rabota/100/resume/edit?id=";

    public static final String JOB_EDIT_EDUCATION_URL = BaseController.API_URL + "/rabota/100/resume/editEducation?id=";
    public static final String JOB_EDIT_EXPERIENCE_URL = BaseController.API_URL + "/rabota/100/resume/editExperience?id=";
    public static final String JOB_EDIT_ADDITION_URL = BaseController.API_URL + "/rabota/100/resume/editAbout?id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs only on first creation, because after recreation the fragment manager restores
        // the existing fragment and adding another would replace it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, AddJobFormFragment.newInstance(getIntent().getStringExtra("form_url")))
                    .commitAllowingStateLoss();
        }
    }

}
