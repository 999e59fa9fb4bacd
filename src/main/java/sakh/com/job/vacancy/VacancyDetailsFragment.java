/*
 * Shows one vacancy's details, with loading, content and error states switched through a
 * ViewFlipper. On creation it takes the shared VacancyDetailsController, registers itself as its
 * observer and requests the vacancy, and it requests again on every resume. The DataLoadListener
 * callbacks drive the screen: onStarted shows the wait page, onSucceeded stores the loaded
 * VacancyDetails, fills the views and sets which buttons and warnings appear, and onFailed shows
 * the controller's error text. The stored details also drive the options menu, the violation
 * report and the respond button, which either explains why a response is not possible, asks the
 * user to add an account, or opens the response screen and later shows its result as a toast.
 */
package sakh.com.job.vacancy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.job.contacts.DialogFragmentContacts;
import sakh.com.job.main.JobDetailsActivity;
import sakh.com.job.main.JobEscortMessageActivity;
import sakh.com.job.main.pages.myresume.JobMyResumeListIndependentFragment;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.SakhApp;
import sakh.com.reasons.ReasonsFormActivity;
import sakh.com.reasons.ReasonsUrl;

/**
 * Vacancy details view
 */
public class VacancyDetailsFragment extends BaseFragment implements DataLoadListener{

    /**
     * Indices of the flipper's children, so they must match the child order in
     * fragment_job_vacancy_details.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    /**
     * Bundle key under which newInstance stores the vacancy id and onCreate reads it back.
     */
    private static final String VACANCY_ID = "vacancy_id";

    private ViewFlipper flipper;
    private Toolbar mToolbar;
    private TextView errorText;
    private Button retryBtn;

    private LinearLayout contactsDisabledLayout;
    private LinearLayout isMyLayout;
    private TextView vacancyIdText;
    private TextView updatedAt;
    private TextView categoryName;
    private TextView cityName;
    private TextView companyName;
    private TextView position;
    private TextView salary;
    private LinearLayout availableToHandicappedLayout;
    private TextView description;
    private TextView schedule;
    private TextView experience;
    private TextView education;
    private Button contactsBtn;
    private Button acceptBtn;

    private String vacancyId;
    /**
     * Null until the first successful load; the menu, sendReport and the button handlers all read
     * it.
     */
    private VacancyDetails vacancyDetails;
    private VacancyDetailsController mVacancyDetailsController;

    public static VacancyDetailsFragment newInstance(String vacancyId) {
        VacancyDetailsFragment fragment = new VacancyDetailsFragment();
        Bundle args = new Bundle();
        args.putString(VACANCY_ID, vacancyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first creation (no saved state) always gets a fresh controller; a re-creation passes
        // false and reuses the static instance if one is still held, otherwise getInstance builds
        // a new one.
        mVacancyDetailsController =
                VacancyDetailsController.getInstance(savedInstanceState == null);

        if (getArguments() != null) {
            vacancyId = getArguments().getString(VACANCY_ID);
        }
        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}", "Детали вакансии", "Просмотр"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // Registering before the request is sent lets the start, success and failure callbacks
        // reach this fragment.
        mVacancyDetailsController.registerObserver(this);
        if (!TextUtils.isEmpty(vacancyId))
            mVacancyDetailsController.getResumeDetails(vacancyId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_vacancy_details, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        flipper = view.findViewById(R.id.flipper);
        errorText = view.findViewById(R.id.error_text);
        retryBtn = view.findViewById(R.id.retry_button);
        // Retry repeats the same request; the wait page reappears through onStarted.
        retryBtn.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(vacancyId))
                mVacancyDetailsController.getResumeDetails(vacancyId);
        });

        contactsDisabledLayout = view.findViewById(R.id.contacts_disabled_layout);
        isMyLayout = view.findViewById(R.id.is_my_layout);

        vacancyIdText = view.findViewById(R.id.vacancy_id);
        updatedAt = view.findViewById(R.id.updated_at);
        categoryName = view.findViewById(R.id.category_name);
        cityName = view.findViewById(R.id.city_name);
        companyName = view.findViewById(R.id.company_name);
        position = view.findViewById(R.id.position);
        salary = view.findViewById(R.id.salary);

        availableToHandicappedLayout = view.findViewById(R.id.available_to_handicapped_layout);

        description = view.findViewById(R.id.description);
        schedule = view.findViewById(R.id.schedule);
        experience = view.findViewById(R.id.experience);
        education = view.findViewById(R.id.education);

        contactsBtn = view.findViewById(R.id.contacts_btn);
        acceptBtn = view.findViewById(R.id.accept_btn);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onActivityCreated, so the
        // details are reloaded whenever the screen comes back to the front.
        if (!TextUtils.isEmpty(vacancyId))
            mVacancyDetailsController.getResumeDetails(vacancyId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before destroy keeps a stale fragment out of the observers; destroy then
        // clears the static instance, so the next details screen gets a new controller.
        mVacancyDetailsController.unregisterObserver(this);
        mVacancyDetailsController.destroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.job_details_menu, menu);

        // Before details are loaded the report item keeps the visibility set in the menu resource;
        // onSucceeded invalidates the menu so this runs again and hides the item for the user's
        // own vacancy.
        if (vacancyDetails != null)
            menu.findItem(R.id.report_violation).setVisible(!vacancyDetails.isMine());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.report_violation) {
            sendReport();
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Детали вакансии", "Нажата кнопка", "Пожаловаться"));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until details are loaded; the offer id has the form "vacancy:<id>", for example
     * "vacancy:123".
     */
    private void sendReport() {
        if (vacancyDetails == null)
            return;
        Intent intent = new Intent(getContext(), ReasonsFormActivity.class);
        intent.putExtra("offer_id", "vacancy:" + vacancyDetails.getVacancyId());
        intent.putExtra("url_reasons_post", ReasonsUrl.JOB_REASONS_POST_URL);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data is handled; a toast appears only for the response
        // request code and when the response screen returned non-null ANSWER_TEXT.
        if(resultCode == Activity.RESULT_OK && data != null) {
            // 69 is the request code used when starting the response screen
            if (requestCode == JobDetailsActivity.REQUEST_CODE_ANSWER) {
                String toastText = data.getStringExtra("ANSWER_TEXT");
                if (toastText != null)
                    Toast.makeText(getContext(), toastText, Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStarted(BaseController controller) {
        // Results can arrive after the fragment is detached, when its views and activity are no
        // longer usable, so every callback checks isAdded first.
        if(isAdded()) {
            flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if(isAdded()) {
            // The controller's result is read as a VacancyDetails, the type
            // VacancyDetailsResponse.getContent returns.
            vacancyDetails = (VacancyDetails) mVacancyDetailsController.getResult();
            // Rebuilds the options menu so onCreateOptionsMenu sees the just-loaded details.
            getActivity().invalidateOptionsMenu();

            setShareData(vacancyDetails.getShareItem());

            vacancyIdText.setText(String.format("№ %s", vacancyDetails.getVacancyId()));
            cityName.setText(vacancyDetails.getCityName());
            companyName.setText(vacancyDetails.getCompanyName());
            updatedAt.setText(vacancyDetails.getUpdatedAt());
            categoryName.setText(vacancyDetails.getCategoryName());
            position.setText(vacancyDetails.getPosition());

            // An empty or null salary hides the line; a string of spaces is still shown here,
            // unlike in the list adapter, which trims first.
            if (vacancyDetails.getSalary() != null && !vacancyDetails.getSalary().isEmpty()) {
                salary.setText(vacancyDetails.getSalary());
                salary.setVisibility(View.VISIBLE);
            } else {
                salary.setVisibility(View.GONE);
            }

            if (vacancyDetails.isAvailableToHandicapped()) {
                availableToHandicappedLayout.setVisibility(View.VISIBLE);
            } else {
                availableToHandicappedLayout.setVisibility(View.GONE);
            }

            description.setText(vacancyDetails.getDescription());
            schedule.setText(vacancyDetails.getSchedule());
            experience.setText(vacancyDetails.getExperience());
            education.setText(vacancyDetails.getEducation());

            // Both listeners read the vacancyDetails field when tapped, so they act on the latest
            // loaded details; each success sets them again.
            contactsBtn.setOnClickListener(v -> {
                DialogFragmentContacts.getInstance(vacancyDetails.getVacancyId(), DialogFragmentContacts.ContactType.VACANCY)
                        .show(getChildFragmentManager(), "contacts");
                Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Детали вакансии", "Нажата кнопка", "Контакты"));
            });

            acceptBtn.setOnClickListener(v -> {
                // Without an account, the user is asked to add one and no response is attempted.
                if (SakhApp.isAccountExists()) {

                    // Any non-null error text blocks the response and is shown in a dialog with a
                    // close button.
                    if (vacancyDetails.getResponseErrorText() != null) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext()).setMessage(vacancyDetails.getResponseErrorText());

                        // Only when the error is caused by a missing suitable resume does the
                        // dialog offer a button that replaces the content frame with the user's
                        // resume list, added to the back stack so Back returns here.
                        if (vacancyDetails.isNoProperResume()) {
                            alertDialogBuilder.setPositiveButton("К моим резюме", (dialog, which) -> {
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content_frame, JobMyResumeListIndependentFragment.newInstance(), null)
                                        .addToBackStack("myResumeList")
                                        .commitAllowingStateLoss();
                                Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Детали вакансии", "Нажата кнопка", "Мои резюме"));
                            });
                        }

                        alertDialogBuilder.setNegativeButton("Закрыть", null).create().show();
                    } else {
                        // The result of this screen arrives in onActivityResult under
                        // REQUEST_CODE_ANSWER.
                        Intent intent = new Intent(getContext(), JobEscortMessageActivity.class);
                        intent.putExtra("IS_INVITATION", false);
                        intent.putExtra("VACANCY_POSITION", vacancyDetails.getPosition());
                        // Sends the id this fragment was created with, not the id from the loaded
                        // details.
                        intent.putExtra("ESCORT_ID", vacancyId);
                        startActivityForResult(intent, JobDetailsActivity.REQUEST_CODE_ANSWER);
                    }

                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                }
                // Tracked on every tap, whichever branch ran.
                Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Детали вакансии", "Нажата кнопка", "Отклик"));
            });

            // Own vacancy hides both buttons; otherwise respond is shown and contacts only when
            // contact info is not hidden.
            if (vacancyDetails.isMine()) {
                isMyLayout.setVisibility(View.VISIBLE);
                acceptBtn.setVisibility(View.GONE);
                contactsBtn.setVisibility(View.GONE);
            } else {
                isMyLayout.setVisibility(View.GONE);
                acceptBtn.setVisibility(View.VISIBLE);

                if (vacancyDetails.isContactInfoHidden()) {
                    contactsBtn.setVisibility(View.GONE);
                } else {
                    contactsBtn.setVisibility(View.VISIBLE);
                }
            }

            // Applied after the branch above, so it overrides it: a vacancy that is not the
            // user's, with visible contacts but canSendResponse false, ends with both buttons
            // gone.
            if (!vacancyDetails.isCanSendResponse()) {
                acceptBtn.setVisibility(View.GONE);
                contactsBtn.setVisibility(View.GONE);
            }

            if (vacancyDetails.isShowInactiveWarning()) {
                contactsDisabledLayout.setVisibility(View.VISIBLE);
            } else {
                contactsDisabledLayout.setVisibility(View.GONE);
            }

            // The content page is shown only after all views are filled.
            flipper.setDisplayedChild(CONTENT_LAYOUT);
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if(isAdded()) {
            // Shows the controller's error message; the retry button on this page sends the
            // request again.
            errorText.setText(controller.getErrorMessage());
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }
}
