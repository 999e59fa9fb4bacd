/*
 * Shows the resume add or edit form, whose page reports back through JavaScript-callable methods.
 * Opening the form logs a review event. A created resume logs a create event and returns its id to
 * the caller with RESULT_OK. An update logs an update event and closes the screen, and a cancel
 * just closes it.
 */
package sakh.com.job.addform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import sakh.com.addform_new.BaseAddFormFragment;
import sakh.com.analytics.Analytics;
import sakh.com.job.JobMetrika;

public class AddJobFormFragment extends BaseAddFormFragment {

    public static final String RESUME_ID = "resume_id";

    public static AddJobFormFragment newInstance(String url) {
        AddJobFormFragment fragment = new AddJobFormFragment();
        Bundle args = new Bundle();
        args.putString("form_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackEventToYandex("Работа",
                String.format("{\"%s\": \"%s\"}",
                        JobMetrika.ADD_FORM,
                        JobMetrika.REVIEW_ACTION));
    }

    /**
     * Called from the page's JavaScript on a WebView background thread rather than the main
     * thread.
     */
    @JavascriptInterface
    public void onResumeCreated(String id) {
        Analytics.trackEventToYandex("Работа",
                String.format("{\"%s\": {\"%s\":\"%s\"}}",
                        JobMetrika.ADD_FORM,
                        JobMetrika.PRESS_BTN_ACTION,
                        JobMetrika.CREATE));

        // The id arrives as a String here, unlike in onResumeUpdated, and is handed back under
        // RESUME_ID.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(RESUME_ID, id));
        getActivity().finish();
    }

    @JavascriptInterface
    public void onResumeUpdated(int id) {
        Analytics.trackEventToYandex("Работа",
                String.format("{\"%s\": {\"%s\":\"%s\"}}",
                        JobMetrika.ADD_FORM,
                        JobMetrika.PRESS_BTN_ACTION,
                        JobMetrika.UPDATE));

        // No result is set, so the caller receives the default RESULT_CANCELED, the same as after
        // onCancel.
        getActivity().finish();
    }

    @JavascriptInterface
    public void onCancel() {
        getActivity().finish();
    }
    
}
