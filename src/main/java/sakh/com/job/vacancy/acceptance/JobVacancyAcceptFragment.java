/*
 * Screen for replying to a vacancy: it loads the resumes available for it, lists them as radio
 * buttons, and posts the chosen one with an optional message. Arguments from newInstance supply
 * the vacancy id and title, and onCreate picks up the shared VacancyAcceptController. onCreateView
 * wires the views, then onActivityCreated registers this fragment as the controller's listener
 * before starting the load. The controller's onStarted, onSucceeded and onFailed calls switch a
 * ViewFlipper between waiting, content and error pages, and onSucceeded tells the load reply from
 * the send reply by the result's type.
 */
package sakh.com.job.vacancy.acceptance;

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

public class JobVacancyAcceptFragment
        extends BaseFragment
        implements DataLoadListener {
    /**
     * These are child indexes of the ViewFlipper, so the page order in fragment_job_accept_dialog
     * must match them.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private Toolbar mToolbar;
    private ViewFlipper flipper;
    private TextView errorText;
    private Button retryBtn;
    private Button acceptBtn;
    private TextView title;
    private RadioGroup resumeGroup;
    private EditText extraMessage;
    private RadioButton selectedBtn;
    private RadioButton[] radioButtons;


    private String vacancyId;
    private String mPosition;

    /**
     * Kept in the same order as the radio buttons, which lets a button's index in resumeGroup pick
     * out its resume.
     */
    private ArrayList<ResumeForAccept> availableResumes;

    private VacancyAcceptController vacancyAcceptController;

    public static JobVacancyAcceptFragment newInstance(String vacancyId, String position) {
        JobVacancyAcceptFragment vacancyAcceptFragment = new JobVacancyAcceptFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones read back in onCreate.
        bundle.putString("ESCORT_ID", vacancyId);
        bundle.putString("VACANCY_POSITION", position);
        vacancyAcceptFragment.setArguments(bundle);
        return vacancyAcceptFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first creation, with no saved state, gets a fresh controller; a recreated fragment
        // reuses the existing one, if any.
        vacancyAcceptController = VacancyAcceptController
                .getInstance(savedInstanceState == null);

        if (getArguments() != null) {
            vacancyId = getArguments().getString("ESCORT_ID");
            mPosition = getArguments().getString("VACANCY_POSITION");
        }
        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}",
                "Отклик", "Просмотр"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // Registering before the request starts lets onStarted reach this fragment. The views
        // already exist because onCreateView runs before onActivityCreated.
        vacancyAcceptController.registerObserver(this);
        vacancyAcceptController.getMyResumeList(vacancyId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_job_accept_dialog, container, false);
        mToolbar = v.findViewById(R.id.toolbar);
        flipper = v.findViewById(R.id.flipper);
        errorText = v.findViewById(R.id.error_text);
        retryBtn = v.findViewById(R.id.retry_button);
        // Retry repeats the same resume-list load, and its reply arrives again through the
        // listener callbacks.
        retryBtn.setOnClickListener(clickedView -> vacancyAcceptController.getMyResumeList(vacancyId));
        title = v.findViewById(R.id.title);
        resumeGroup = v.findViewById(R.id.vacancies);
        extraMessage = v.findViewById(R.id.extra_message);
        acceptBtn = v.findViewById(R.id.accept_btn);
        String titleText;
        if (mPosition != null) {
            titleText = "Отклик на вакансию " + mPosition;
        } else {
            titleText = "Отклик на вакансию ";
        }
        title.setText(titleText);
        resumeGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            // The checked button is only remembered here for the send click; nothing is sent on
            // selection alone.
            selectedBtn = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}",
                    "Отклик", "Нажата кнопка", "Резюме"));
        });
        acceptBtn.setOnClickListener(clickedView -> {
            if (selectedBtn == null) {
                Toast.makeText(getContext(), "Выберите резюме", Toast.LENGTH_SHORT).show();
            } else {
                // A button's child index equals its resume's list index: with resume ids 5 and 9,
                // checking the second button gives index 1 and sends id 9.
                int selectedId = availableResumes.get(resumeGroup.indexOfChild(selectedBtn)).getId();
                String extra = extraMessage.getText().toString();
                vacancyAcceptController.sendCoveringMessage(selectedId, vacancyId, extra);
                Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}",
                        "Отклик", "Нажата кнопка", "Отправить"));
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the static controller, which can outlive this fragment, from calling
        // back into it.
        vacancyAcceptController.unregisterObserver(this);
        radioButtons = null;
        resumeGroup.removeAllViews();
    }

    @Override
    public void onStarted(BaseController controller) {
        // isAdded guards against callbacks that arrive after the fragment has left its activity.
        if (isAdded()) {
            flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            Object result = vacancyAcceptController.getResult();
            if (result instanceof AvailableResume) {
                availableResumes = ((AvailableResume) result).getList();
                // One LayoutParams object is shared by every button, and the top margin of 30 is
                // in pixels, as setMargins takes it.
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(getContext(), null);
                params.setMargins(0, 30, 0, 0);
                // Clearing the old buttons and the selection keeps a reload from leaving
                // duplicates or a selection that points at a removed button.
                resumeGroup.removeAllViews();
                selectedBtn = null;
                // A null list leaves the group empty but still shows the content page.
                if (availableResumes != null) {
                    radioButtons = new RadioButton[availableResumes.size()];

                    for (int i = 0; i < availableResumes.size(); i++) {
                        radioButtons[i] = new RadioButton(getContext());
                        radioButtons[i].setText(availableResumes.get(i).getPosition());
                        radioButtons[i].setLayoutParams(params);
                        resumeGroup.addView(radioButtons[i]);
                    }
                }
                flipper.setDisplayedChild(CONTENT_LAYOUT);
            } else if (result instanceof String) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ANSWER_TEXT", "Отклик отправлен");
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            }

        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // The message comes from whichever controller reported the failure and is shown on the
            // error page.
            errorText.setText(controller.getErrorMessage());
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }
}
