/*
 * Shows one resume's details and lets the viewer report it, browse its photos, open contacts or
 * send an invitation. newInstance stores the id in the arguments, onCreate reads it and obtains
 * the shared ResumeDetailsController, onActivityCreated registers this fragment as its observer,
 * and onResume requests the details. The DataLoadListener callbacks onStarted, onSucceeded and
 * onFailed switch a ViewFlipper between its wait, content and error children. onSucceeded also
 * stores the result in resumeDetails and fills every view from it. onDestroy unregisters from the
 * controller and destroys it, so its static instance does not outlive the screen.
 */
package sakh.com.job.resume;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.gallery.GalleryActivity;
import sakh.com.job.contacts.DialogFragmentContacts;
import sakh.com.job.main.JobDetailsActivity;
import sakh.com.job.main.JobEscortMessageActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.main.SakhApp;
import sakh.com.reasons.ReasonsFormActivity;
import sakh.com.reasons.ReasonsUrl;

public class ResumeDetailsFragment extends BaseFragment implements DataLoadListener {
    /**
     * Argument key shared by newInstance and onCreate.
     */
    private static final String RESUME_ID = "resume_id";
    /**
     * Indices into the ViewFlipper's children, so they must follow the child order in
     * fragment_job_resume_details.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;
    private ResumeDetailsController mResumeDetailsController;
    private Toolbar mToolbar;
    private ViewFlipper flipper;
    private TextView errorText;
    private Button retryBtn;
    private TextView resumeIdText;
    private TextView formattedDates;
    private TextView lastSeen;
    private TextView categoryName;
    private ImageView photo;
    private TextView title;
    private TextView salary;
    private TextView description;
    private LinearLayout cityNameLayout;
    private TextView cityName;
    private LinearLayout citizenshipLayout;
    private TextView citizenship;
    private LinearLayout scheduleLayout;
    private TextView schedule;
    private TextView previousWorkplacesTitle;
    private TextView previousWorkplaces;
    private LinearLayout experienceLayout;
    private TextView experience;
    private TextView education;
    private LinearLayout educationOtherLayout;
    private TextView educationOther;
    private TextView aboutTitle;
    private TextView about;
    private LinearLayout contactsDisabledLayout;
    private Button contactsBtn;
    private Button inviteBtn;

    /**
     * Null when the fragment was created without arguments and empty when the key was missing.
     * TextUtils.isEmpty covers both cases before any request is made.
     */
    private String resumeId;
    /**
     * Null until the first successful load. The menu, sendReport and the click listeners read it.
     */
    private ResumeDetails resumeDetails;

    public static ResumeDetailsFragment newInstance(String resumeId) {
        ResumeDetailsFragment fragment = new ResumeDetailsFragment();
        Bundle data = new Bundle();
        data.putString(RESUME_ID, resumeId);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null savedInstanceState means a first creation, so a new controller is built. On
        // recreation after a configuration change, the existing static instance is reused.
        mResumeDetailsController = ResumeDetailsController.getInstance(savedInstanceState == null);
        if (getArguments() != null) resumeId = getArguments().getString(RESUME_ID, "");
        // Logs a view event whose payload is a small JSON object built with String.format.
        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}", "Детали резюме", "Просмотр"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // Registration happens before onResume issues the request, so the first callbacks reach
        // this fragment.
        mResumeDetailsController.registerObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_resume_details, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        flipper = view.findViewById(R.id.flipper);
        errorText = view.findViewById(R.id.error_text);
        retryBtn = view.findViewById(R.id.retry_button);
        // Retry repeats the same request, and the observer callbacks then move the flipper back to
        // the wait child.
        retryBtn.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(resumeId))
                mResumeDetailsController.getResumeDetails(resumeId);
        });
        contactsDisabledLayout = view.findViewById(R.id.contacts_disabled_layout);
        resumeIdText = view.findViewById(R.id.resume_id);
        formattedDates = view.findViewById(R.id.tv_formattedDates);
        lastSeen = view.findViewById(R.id.tv_lastSeen);
        categoryName = view.findViewById(R.id.category_name);
        title = view.findViewById(R.id.title);
        photo = view.findViewById(R.id.photo);
        salary = view.findViewById(R.id.salary);
        description = view.findViewById(R.id.description);
        cityNameLayout = view.findViewById(R.id.city_name_layout);
        cityName = view.findViewById(R.id.city_name);
        citizenshipLayout = view.findViewById(R.id.citizenship_layout);
        citizenship = view.findViewById(R.id.citizenship);
        scheduleLayout = view.findViewById(R.id.schedule_layout);
        schedule = view.findViewById(R.id.schedule);
        experienceLayout = view.findViewById(R.id.experience_layout);
        experience = view.findViewById(R.id.experience);
        previousWorkplacesTitle = view.findViewById(R.id.previous_workplaces_title);
        previousWorkplaces = view.findViewById(R.id.previous_workplaces);
        education = view.findViewById(R.id.education);
        educationOtherLayout = view.findViewById(R.id.education_other_layout);
        educationOther = view.findViewById(R.id.education_places);
        aboutTitle = view.findViewById(R.id.about_title);
        about = view.findViewById(R.id.about);

        contactsBtn = view.findViewById(R.id.contacts_btn);
        inviteBtn = view.findViewById(R.id.invite_btn);

        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the gallery, report or invitation screens
        // reloads the details.
        if (!TextUtils.isEmpty(resumeId))
            mResumeDetailsController.getResumeDetails(resumeId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mResumeDetailsController.unregisterObserver(this);
        // Clears the static instance, so the next getInstance call builds a new controller even
        // when passed false.
        mResumeDetailsController.destroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.job_details_menu, menu);
        // Before the first load, the report item keeps the visibility set in the menu resource.
        // onSucceeded calls invalidateOptionsMenu, so this runs again with data and hides the item
        // on the viewer's own resume.
        if (resumeDetails != null) {
            MenuItem menuItem = menu.findItem(R.id.report_violation);
            menuItem.setVisible(!resumeDetails.isMine());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.report_violation) {
            sendReport();
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Детали резюме", "Нажата кнопка", "Пожаловаться"));
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendReport() {
        // There is nothing to report until the details have loaded.
        if (resumeDetails == null) return;
        Intent reasonsIntent = new Intent(getContext(), ReasonsFormActivity.class);
        // The target id is prefixed with its kind, e.g. resume 42 becomes "resume:42".
        reasonsIntent.putExtra("offer_id", "resume:" + resumeDetails.getResumeId());
        reasonsIntent.putExtra("url_reasons_post", ReasonsUrl.JOB_REASONS_POST_URL);
        startActivity(reasonsIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result of the invitation screen started by the invite button is handled. Its
        // optional ANSWER_TEXT extra is shown as a long toast.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == JobDetailsActivity.REQUEST_CODE_ANSWER) {
            String text = data.getStringExtra("ANSWER_TEXT");
            if (text != null) Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStarted(BaseController controller) {
        // isAdded guards against callbacks that arrive while the fragment is detached, when its
        // activity and context are not available.
        if (isAdded()) flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // The cast relies on the controller's result being the ResumeDetails carried by
            // ResumeDetailsResponse.
            resumeDetails = (ResumeDetails) mResumeDetailsController.getResult();
            getActivity().invalidateOptionsMenu();
            setShareData(resumeDetails.getShareItem());
            // Prefixes the id with the numero sign, e.g. id 42 is shown as "№ 42".
            String resumeNumber = String.format("\u2116 %s", resumeDetails.getResumeId());
            resumeIdText.setText(resumeNumber);
            // From API 24 (N) on, Html.fromHtml takes a mode flag; older versions use the
            // one-argument form. Both branches render the same HTML.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                formattedDates.setText(Html.fromHtml(resumeDetails.getFormattedDates(), Html.FROM_HTML_MODE_LEGACY));
                // A null lastSeen hides its line, while formattedDates is always set.
                if (resumeDetails.getLastSeen() != null) {
                    lastSeen.setVisibility(View.VISIBLE);
                    lastSeen.setText(Html.fromHtml(resumeDetails.getLastSeen(), Html.FROM_HTML_MODE_LEGACY));
                } else lastSeen.setVisibility(View.GONE);
            } else {
                formattedDates.setText(Html.fromHtml(resumeDetails.getFormattedDates()));
                if (resumeDetails.getLastSeen() != null) {
                    lastSeen.setVisibility(View.VISIBLE);
                    lastSeen.setText(Html.fromHtml(resumeDetails.getLastSeen()));
                } else lastSeen.setVisibility(View.GONE);
            }
            categoryName.setText(resumeDetails.getCategoryName());
            title.setText(resumeDetails.getTitle());

            // Only the first image is shown, circle-cropped by Glide. Tapping it opens the gallery
            // with every URL in the list.
            if (resumeDetails.getImagesList() != null && !resumeDetails.getImagesList().isEmpty()) {
                photo.setVisibility(View.VISIBLE);
                GlideApp.with(this)
                        .load(resumeDetails.getImagesList().get(0))
                        .circleCrop()
                        .into(photo);
                photo.setOnClickListener(v -> {
                    Intent i = new Intent(getActivity(), GalleryActivity.class);
                    i.putExtra("images_url", resumeDetails.getImagesList());
                    startActivity(i);
                    Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Детали резюме", "Нажата кнопка", "Фото"));
                });
            } else photo.setVisibility(View.GONE);

            // From here on, local variables shadow the view fields, so "this." selects the view.
            // Each optional value is shown only when it is non-null and not blank after trim, e.g.
            // "  " hides it.
            String salary = resumeDetails.getSalary();
            if ((salary != null) && (!salary.trim().isEmpty())) {
                this.salary.setText(salary);
                this.salary.setVisibility(View.VISIBLE);
            } else this.salary.setVisibility(View.GONE);

            description.setText(resumeDetails.getDescription());

            String cityName = resumeDetails.getCityName();
            if ((cityName != null) && (!cityName.trim().isEmpty())) {
                this.cityName.setText(cityName);
                cityNameLayout.setVisibility(View.VISIBLE);
            } else cityNameLayout.setVisibility(View.GONE);

            String citizenship = resumeDetails.getCitizenship();
            if ((citizenship != null) && (!citizenship.trim().isEmpty())) {
                this.citizenship.setText(citizenship);
                citizenshipLayout.setVisibility(View.VISIBLE);
            } else citizenshipLayout.setVisibility(View.GONE);

            String schedule = resumeDetails.getSchedule();
            if ((schedule != null) && (!schedule.trim().isEmpty())) {
                this.schedule.setText(schedule);
                scheduleLayout.setVisibility(View.VISIBLE);
            } else scheduleLayout.setVisibility(View.GONE);

            String experience = resumeDetails.getExperience();
            if ((experience != null) && (!experience.trim().isEmpty())) {
                this.experience.setText(experience);
                experienceLayout.setVisibility(View.VISIBLE);
            } else experienceLayout.setVisibility(View.GONE);

            String previousWorkplaces = resumeDetails.getPreviousWorkplaces();
            if ((previousWorkplaces != null) && (!previousWorkplaces.trim().isEmpty())) {
                this.previousWorkplaces.setText(previousWorkplaces);
                this.previousWorkplaces.setVisibility(View.VISIBLE);
                previousWorkplacesTitle.setVisibility(View.VISIBLE);
            } else {
                previousWorkplacesTitle.setVisibility(View.GONE);
                this.previousWorkplaces.setVisibility(View.GONE);
            }

            // Blank education shows the placeholder "Не указано" instead of hiding the line.
            String education = resumeDetails.getEducation();
            if ((education != null) && (!education.trim().isEmpty())) {
                this.education.setText(education);
                educationOther.setText(resumeDetails.getEducationOther());
                educationOtherLayout.setVisibility(View.VISIBLE);
            } else {
                this.education.setText("Не указано");
                educationOtherLayout.setVisibility(View.GONE);
            }

            // This check runs after the education block, so it decides the final text and
            // visibility of educationOtherLayout. For example, blank education with a non-blank
            // educationOther still shows the layout.
            String educationOther = resumeDetails.getEducationOther();
            if ((educationOther != null) && (!educationOther.trim().isEmpty())) {
                this.educationOther.setText(educationOther);
                educationOtherLayout.setVisibility(View.VISIBLE);
            } else educationOtherLayout.setVisibility(View.GONE);

            String about = resumeDetails.getAbout();
            if ((about != null) && (!about.trim().isEmpty())) {
                this.about.setText(about);
                this.about.setVisibility(View.VISIBLE);
                aboutTitle.setVisibility(View.VISIBLE);
            } else {
                this.about.setVisibility(View.GONE);
                aboutTitle.setVisibility(View.GONE);
            }

            // Hidden contact info removes the contacts button. Otherwise, tapping the button opens
            // the contacts dialog if an account exists, or starts adding an account if not.
            if (resumeDetails.isContactInfoHidden()) {
                contactsBtn.setVisibility(View.GONE);
            } else {
                contactsBtn.setVisibility(View.VISIBLE);
                contactsBtn.setOnClickListener(v -> {
                    if (SakhApp.isAccountExists())
                        DialogFragmentContacts.getInstance(resumeDetails.getResumeId(), DialogFragmentContacts.ContactType.RESUME).show(getChildFragmentManager(), "contacts");
                    else
                        ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                    Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Детали резюме", "Нажата кнопка", "Контакты"));
                });
            }
            // This runs after the block above, so a resume that cannot receive invitations also
            // hides the contacts button and shows the disabled notice. When invitations are
            // allowed, the contacts button keeps the visibility chosen above.
            if (!resumeDetails.isCanSendInvitation()) {
                contactsDisabledLayout.setVisibility(View.VISIBLE);
                inviteBtn.setVisibility(View.GONE);
                contactsBtn.setVisibility(View.GONE);
            } else {
                contactsDisabledLayout.setVisibility(View.GONE);
                inviteBtn.setVisibility(View.VISIBLE);
            }

            // The listener is set again on every successful load and reads resumeDetails only when
            // tapped, so it uses the latest data.
            inviteBtn.setOnClickListener(v -> {
                if (SakhApp.isAccountExists()) {
                    // A server-supplied invitation error blocks the invitation and is shown in a
                    // dialog whose only button dismisses it.
                    if (resumeDetails.getInvitationErrorText() != null) {
                        new AlertDialog.Builder(getContext())
                                .setMessage(resumeDetails.getInvitationErrorText())
                                .setPositiveButton("Закрыть", (dialog, which) -> {
                                })
                                .create()
                                .show();
                    } else {
                        Intent invitationIntent = new Intent(getContext(), JobEscortMessageActivity.class);
                        invitationIntent.putExtra("IS_INVITATION", true);
                        // Passes the id from the fragment arguments, not the one from
                        // resumeDetails. The screen's result comes back to onActivityResult under
                        // REQUEST_CODE_ANSWER.
                        invitationIntent.putExtra("ESCORT_ID", resumeId);
                        startActivityForResult(invitationIntent, JobDetailsActivity.REQUEST_CODE_ANSWER);
                    }
                } else
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                // The event is logged on every tap, whether or not an account exists or the
                // invitation was blocked.
                Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Детали резюме", "Нажата кнопка", "Приглашение"));
            });

            // The content child is shown only after every view has been filled.
            flipper.setDisplayedChild(CONTENT_LAYOUT);
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // Shows the controller's error message on the error child.
            errorText.setText(controller.getErrorMessage());
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }
}
