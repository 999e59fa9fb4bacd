/*
 * Lets the user invite a resume's owner to one of their own vacancies. It loads the vacancies that
 * can be offered, lists them as radio buttons, and posts the chosen vacancy id with an optional
 * message. onCreate gets the controller and the resume id, onCreateView builds the views, and
 * onActivityCreated registers as observer and starts the load, so the views exist before any
 * callback arrives. The controller reports through onStarted, onSucceeded and onFailed, which
 * switch the ViewFlipper between its waiting, content and error pages. A String result means the
 * invite was sent and closes the activity with RESULT_OK.
 */
package sakh.com.job.resume.invitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;

public class JobResumeInviteFragment extends BaseFragment implements DataLoadListener {

    /**
     * Child indexes of the ViewFlipper. They must follow the order of the pages in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private Toolbar mToolbar;
    private ViewFlipper flipper;

    private TextView errorText;
    private Button retryBtn;

    private String resumeId;

    private TextView title;
    private RadioGroup vacancyGroup;
    private EditText extraMessage;
    private Button acceptBtn;

    private ResumeInviteController resumeInviteController;

    private RadioButton selectedBtn;
    private RadioButton[] radioButtons;
    private ArrayList<VacancyToInvite> availableVacancies;

    public static JobResumeInviteFragment newInstance(String id) {

        JobResumeInviteFragment fragment = new JobResumeInviteFragment();

        Bundle args = new Bundle();
        args.putString("ESCORT_ID", id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new controller is made on first creation. After recreation from saved state the
        // existing static instance is reused, so its state carries over.
        resumeInviteController = ResumeInviteController.getInstance(savedInstanceState == null);

        if (getArguments() != null) {
            resumeId = getArguments().getString("ESCORT_ID");
        }

        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}", "Приглашение", "Просмотр"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        resumeInviteController.registerObserver(this);
        resumeInviteController.getMyVacancies(resumeId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_accept_dialog, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        flipper = view.findViewById(R.id.flipper);

        errorText = view.findViewById(R.id.error_text);
        retryBtn = view.findViewById(R.id.retry_button);
        // Retry runs the same vacancy load again for the current resume id.
        retryBtn.setOnClickListener(v -> resumeInviteController.getMyVacancies(resumeId));

        title = view.findViewById(R.id.title);
        vacancyGroup = view.findViewById(R.id.vacancies);
        extraMessage = view.findViewById(R.id.extra_message);
        acceptBtn = view.findViewById(R.id.accept_btn);

        title.setText("Приглашение на вакансию:");
        vacancyGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Caches the checked button so the send handler can find its position in the group.
            selectedBtn = group.findViewById(group.getCheckedRadioButtonId());
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}",
                    "Приглашение", "Нажата кнопка", "Вакансия"));
        });
        acceptBtn.setText("пригласить");
        acceptBtn.setOnClickListener(v -> {
            // Nothing is sent until a vacancy is picked; a toast asks for one instead.
            if (selectedBtn == null) {
                Toast.makeText(getContext(), "Выберите вакансию", Toast.LENGTH_SHORT).show();
            } else {
                // The child index maps straight onto `availableVacancies`. This holds only while the
                // group contains just the buttons added in list order.
                int idx = vacancyGroup.indexOfChild(selectedBtn);
                int id = availableVacancies.get(idx).getId();
                String message = extraMessage.getText().toString();

                // The message is sent as typed and may be empty. Success comes back as a String
                // result, which onSucceeded handles.
                resumeInviteController.sendCoveringMessage(resumeId, id, message);
                Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}",
                        "Приглашение", "Нажата кнопка", "Отправить"));
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops controller callbacks from reaching this fragment once it is destroyed, then drops
        // the generated buttons.
        resumeInviteController.unregisterObserver(this);
        radioButtons = null;
        vacancyGroup.removeAllViews();
    }

    @Override
    public void onStarted(BaseController controller) {
        // Callbacks can arrive while the fragment is not attached, and in that case view changes
        // are skipped.
        if (isAdded())
            flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
    }

    @Override
    public void onSucceeded(BaseController controller) {

        if (!isAdded())
            return;

        // The type of the result shows which request finished: AvailableVacancies comes from the
        // load and a String from the invite post.
        Object result = resumeInviteController.getResult();

        if (result instanceof AvailableVacancies) {

            availableVacancies = ((AvailableVacancies) result).getList();

            // One layout params object with a 30-pixel top margin is shared by every generated
            // button.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(getContext(), null);
            params.setMargins(0, 30, 0, 0);

            // Old buttons and the cached selection are cleared first. A reload, such as after a
            // retry, then shows each vacancy once and cannot send using a button from the earlier
            // list.
            vacancyGroup.removeAllViews();
            selectedBtn = null;
            // A null list leaves the group empty but still shows the content page.
            if (availableVacancies != null) {
                radioButtons = new RadioButton[availableVacancies.size()];
                for (int i = 0; i < availableVacancies.size(); i++) {
                    radioButtons[i] = new RadioButton(getContext());
                    radioButtons[i].setText(availableVacancies.get(i).getPosition());
                    radioButtons[i].setLayoutParams(params);

                    vacancyGroup.addView(radioButtons[i]);
                }
            }

            flipper.setDisplayedChild(CONTENT_LAYOUT);

        } else if (result instanceof String) {
            // Returns RESULT_OK to the calling activity with a confirmation text under
            // "ANSWER_TEXT", then closes this screen.
            Intent intent = new Intent();
            intent.putExtra("ANSWER_TEXT", "Приглашение отправлено");

            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // Shows the controller's error text on the error page, where the retry button starts
            // the load again.
            errorText.setText(controller.getErrorMessage());
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

}
