/*
 * Shows the full details of one of the user's own resumes and lets the user edit it or change its
 * visibility. The resume id arrives in the argument bundle built by newInstance. The fragment
 * registers as an observer on a ResumeDetailsController and asks it to load that id on every
 * resume, on pull-to-refresh, on retry and after the visibility dialog is accepted. The controller
 * reports back through onStarted, onSucceeded and onFailed, which switch a ViewFlipper between a
 * wait page, the filled content and an error page. The edit menu item opens a form activity, and
 * tapping the photo opens a gallery.
 */
package sakh.com.job.main.pages.myresume;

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
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.gallery.GalleryActivity;
import sakh.com.job.addform.AddJobFormActivity;
import sakh.com.job.main.pages.myresume.statuses.ResumeVisibilityDialogFragment;
import sakh.com.job.resume.ResumeDetails;
import sakh.com.job.resume.ResumeDetailsController;
import sakh.com.job.resume.ResumeStatus;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;

public class JobMyResumeDetailsFragment extends BaseFragment
        implements DataLoadListener, ResumeVisibilityDialogFragment.OnAcceptClickListener, SwipeRefreshLayout.OnRefreshListener {

    //Статус модерации отклонённого резюме
    private static final String DEFLECTED = "отклонено";

    /**
     * These are indexes into the ViewFlipper's children, so they must follow the child order in
     * the layout: wait page first, content second, error third.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;
    protected SwipeRefreshLayout mSwipeToRefresh;

    /**
     * This is the key under which newInstance stores the id in the argument bundle and onCreate
     * reads it back.
     */
    private static final String RESUME_ID = "resume_id";
    private Toolbar mToolbar;
    private TextView errorText;
    private ViewFlipper flipper;
    private Button retryBtn;
    private TextView resumeIdText;
    private TextView formattedDates;
    private TextView categoryName;
    private TextView title;
    private ImageView photo;
    private TextView salary;
    private TextView description;
    private TextView cityName;
    private TextView citizenship;
    private TextView schedule;
    private TextView experience;
    private TextView previousWorkplacesTitle;
    private TextView previousWorkplaces;
    private TextView education;
    private LinearLayout educationOtherLayout;
    private TextView educationOther;
    private TextView aboutTitle;
    private TextView about;
    private LinearLayout moderationLayout;
    private Button btnOnOff;
    private ImageView attentionImage;
    private TextView moderationStatus;
    private TextView moderationError;
    private TextView visibilityText;
    private TextView changeVisibility;

    private String resumeId;
    /**
     * The last loaded result is kept here so the photo click handler can pass the full image list
     * to the gallery.
     */
    private ResumeDetails details;
    private ResumeDetailsController mResumeDetailsController;

    /**
     * Create the fragment through this factory so the id is in the arguments. Without them
     * resumeId stays null, and onResume and onRefresh never request a load.
     */
    public static JobMyResumeDetailsFragment newInstance(String resumeId) {
        JobMyResumeDetailsFragment instance = new JobMyResumeDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(RESUME_ID, resumeId);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag passed is true only on a fresh creation, when there is no saved state.
        mResumeDetailsController = ResumeDetailsController.getInstance(savedInstanceState == null);
        if (getArguments() != null) {
            resumeId = getArguments().getString(RESUME_ID);
        }
        // The event payload is a small JSON string; with these arguments it becomes {"Детали моего
        // резюме": "Просмотр"}.
        Analytics.trackEventToYandex("Работа",
                String.format("{\"%s\": \"%s\"}",
                        "Детали моего резюме",
                        "Просмотр"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // The observer is registered here and unregistered in onDestroy. Between those calls, load
        // results arrive through the DataLoadListener callbacks.
        mResumeDetailsController.registerObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The details are requested on every resume, so they are fetched again each time the
        // screen returns to the foreground, for example after the edit form closes.
        if (!TextUtils.isEmpty(resumeId)) {
            mResumeDetailsController.getResumeDetails(resumeId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mResumeDetailsController.unregisterObserver(this);
        // The fragment is unregistered first so the controller no longer calls back into it, and
        // then the controller is destroyed.
        mResumeDetailsController.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_job_my_resume_details, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        flipper = view.findViewById(R.id.flipper);
        errorText = view.findViewById(R.id.error_text);
        btnOnOff = view.findViewById(R.id.btnOnOff);
        mSwipeToRefresh = view.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        // The swipe gesture calls onRefresh, the same reload the retry button uses.
        mSwipeToRefresh.setOnRefreshListener(this);
        retryBtn = view.findViewById(R.id.retry_button);
        retryBtn.setOnClickListener(v -> onRefresh());
        resumeIdText = view.findViewById(R.id.resume_id);
        formattedDates = view.findViewById(R.id.tv_formattedDates);
        categoryName = view.findViewById(R.id.category_name);
        title = view.findViewById(R.id.title);
        photo = view.findViewById(R.id.photo);
        salary = view.findViewById(R.id.salary);
        description = view.findViewById(R.id.description);
        cityName = view.findViewById(R.id.city_name);
        citizenship = view.findViewById(R.id.citizenship);
        schedule = view.findViewById(R.id.schedule);
        experience = view.findViewById(R.id.experience);
        previousWorkplacesTitle = view.findViewById(R.id.previous_workplaces_title);
        previousWorkplaces = view.findViewById(R.id.previous_workplaces);
        education = view.findViewById(R.id.education);
        educationOtherLayout = view.findViewById(R.id.education_other_layout);
        educationOther = view.findViewById(R.id.education_places);
        aboutTitle = view.findViewById(R.id.about_title);
        about = view.findViewById(R.id.about);
        moderationLayout = view.findViewById(R.id.moderation_layout);
        attentionImage = view.findViewById(R.id.attention_image);
        moderationStatus = view.findViewById(R.id.moderation_status);
        moderationError = view.findViewById(R.id.moderation_error);
        visibilityText = view.findViewById(R.id.visibility_text);
        changeVisibility = view.findViewById(R.id.change_visibility);

        //Отображение меню
        setHasOptionsMenu(true);

        // This button and the visibility link both open the same dialog. The analytics event
        // records the button's label at click time, which onSucceeded set to either the on text or
        // the off text.
        btnOnOff.setOnClickListener((View v) -> {
            changeStatusResume();
            Analytics.trackEventToYandex("Работа",
                    String.format("{\"%s\": {\"%s\":\"%s\"}}",
                            "Детали моего резюме",
                            "Нажата кнопка",
                            btnOnOff.getText()));
        });
        changeVisibility.setOnClickListener(v -> changeStatusResume());
        return view;
    }

    //Создание меню с кнопкой редактирования
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.job_details_menu, menu);
        // The menu resource is shared with other screens, so the report item is hidden here and
        // the edit item shown.
        menu.findItem(R.id.report_violation).setVisible(false);
        menu.findItem(R.id.edit).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //Обработка нажатия кнопки редактирования
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit) {
            // The form address is the edit URL constant with the id appended; for example, id 123
            // gives JOB_EDIT_RESUME_URL followed by "123". The form is started for a result under
            // REQUEST_EDIT_FORM.
            startActivityForResult(new Intent(getActivity(), AddJobFormActivity.class)
                    .putExtra("title_activity", "Редактирование резюме")
                    .putExtra("form_url", AddJobFormActivity.JOB_EDIT_RESUME_URL + resumeId), AddJobFormActivity.REQUEST_EDIT_FORM);
            Analytics.trackEventToYandex("Работа",
                    String.format("{\"%s\": {\"%s\":\"%s\"}}",
                            "Детали моего резюме",
                            "Нажата кнопка",
                            "Редактировать"));
        }
        // Every item, including edit, still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRefresh() {
        if (!TextUtils.isEmpty(resumeId)) {
            mResumeDetailsController.getResumeDetails(resumeId);
        }
    }

    @Override
    public void onStarted(BaseController controller) {
        // Callbacks can arrive while the fragment is not attached to its activity; the isAdded
        // check skips all view updates in that case.
        if (isAdded()) flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // The controller holds the last result, which is cast to ResumeDetails here.
            details = (ResumeDetails) mResumeDetailsController.getResult();

            // The button offers the opposite of the current state. A resume whose status is Off
            // gets the turn-on label, and any other status gets the turn-off label.
            if (details.getResumeStatus().equals(ResumeStatus.Off)) {
                btnOnOff.setText(R.string.button_on);
            } else {
                btnOnOff.setText(R.string.button_off);
            }

            setShareData(details.getShareItem());
            resumeIdText.setText(String.format("№ %s", details.getResumeId()));
            // Html.fromHtml with a mode flag is only available from API 24, so older devices use
            // the single-argument form. Either way, markup in the dates string is rendered rather
            // than shown raw.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                formattedDates.setText(Html.fromHtml(details.getFormattedDates(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                formattedDates.setText(Html.fromHtml(details.getFormattedDates()));
            }
            categoryName.setText(details.getCategoryName());
            title.setText(details.getTitle());
            // A null or empty image list hides the photo. Otherwise only the first image is loaded
            // into the view, and a tap passes the whole list to the gallery.
            if (details.getImagesList() == null || details.getImagesList().isEmpty()) {
                photo.setVisibility(View.GONE);
            } else {
                photo.setVisibility(View.VISIBLE);
                GlideApp.with(this).load(details.getImagesList().get(0)).into(photo);
                photo.setOnClickListener((View v) -> {
                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    intent.putExtra("images_url", details.getImagesList());
                    startActivity(intent);
                    Analytics.trackEventToYandex("Работа",
                            String.format("{\"%s\": {\"%s\":\"%s\"}}",
                                    "Детали моего резюме",
                                    "Нажата кнопка",
                                    "Фото"));
                });
            }

            // Salary, previous workplaces and the about section follow the same rule: null or
            // whitespace-only text hides the field and its title, and any other text is set and
            // shown. Visibility is set in both branches because the same views are reused on every
            // reload.
            String salaryText = details.getSalary();

            if (salaryText == null || salaryText.trim().isEmpty()) {
                salary.setVisibility(View.GONE);
            } else {
                salary.setText(salaryText);
                salary.setVisibility(View.VISIBLE);
            }
            description.setText(details.getDescription());
            cityName.setText(details.getCityName());
            citizenship.setText(details.getCitizenship());
            schedule.setText(details.getSchedule());
            experience.setText(details.getExperience());

            String workplaces = details.getPreviousWorkplaces();

            if (workplaces == null || workplaces.trim().isEmpty()) {
                previousWorkplacesTitle.setVisibility(View.GONE);
                previousWorkplaces.setVisibility(View.GONE);
            } else {
                previousWorkplaces.setText(workplaces);
                previousWorkplaces.setVisibility(View.VISIBLE);
                previousWorkplacesTitle.setVisibility(View.VISIBLE);
            }

            // Empty education shows the fixed "not specified" text. The next block checks
            // getEducationOther on its own, so that check decides the final visibility of the
            // extra-education row.
            String educationText = details.getEducation();

            if (educationText == null || educationText.trim().isEmpty()) {
                education.setText("Не указано");
                educationOtherLayout.setVisibility(View.GONE);
            } else {
                education.setText(educationText);
                educationOther.setText(details.getEducationOther());
                educationOtherLayout.setVisibility(View.VISIBLE);
            }

            String educationOtherText = details.getEducationOther();
            if (educationOtherText == null || educationOtherText.trim().isEmpty()) {
                educationOtherLayout.setVisibility(View.GONE);
            } else {
                educationOther.setText(educationOtherText);
                educationOtherLayout.setVisibility(View.VISIBLE);
            }

            String aboutMe = details.getAbout();

            if (aboutMe == null || aboutMe.trim().isEmpty()) {
                about.setVisibility(View.GONE);
                aboutTitle.setVisibility(View.GONE);
            } else {
                about.setText(aboutMe);
                about.setVisibility(View.VISIBLE);
                aboutTitle.setVisibility(View.VISIBLE);
            }

            // The moderation panel appears only when the flag is set. The attention icon shows
            // when the lower-cased status contains DEFLECTED, so "Отклонено" matches. The error
            // line shows only when the error text is non-empty.
            if (details.isModerationNotNormal()) {
                moderationLayout.setVisibility(View.VISIBLE);
                moderationStatus.setText(details.getModerationStatus());
                if (details.getModerationStatus().toLowerCase().contains(DEFLECTED)) {
                    attentionImage.setVisibility(View.VISIBLE);
                } else {
                    attentionImage.setVisibility(View.GONE);
                }
                if (details.getModerationError() == null || details.getModerationError().isEmpty()) {
                    moderationError.setVisibility(View.GONE);
                } else {
                    moderationError.setText(details.getModerationError());
                    moderationError.setVisibility(View.VISIBLE);
                }
            } else {
                moderationLayout.setVisibility(View.GONE);
            }

            // A null show status leaves whatever text the view already had from an earlier load.
            if (details.getShowStatus() != null) {
                visibilityText.setText(details.getShowStatus());
            }
            changeVisibility.setText("Изменить видимость");

            // The pull-to-refresh spinner is stopped before the content page is shown.
            mSwipeToRefresh.setRefreshing(false);
            flipper.setDisplayedChild(CONTENT_LAYOUT);
        }
    }

    /**
     * The dialog reports back through onAcceptStatus, which reloads the details so the new
     * visibility appears. Using the child fragment manager ties the dialog to this fragment.
     */
    public void changeStatusResume() {
        ResumeVisibilityDialogFragment dialog = ResumeVisibilityDialogFragment.newInstance(resumeId);
        dialog.setCancelable(true);
        dialog.setOnAcceptClickListener(this);
        dialog.show(getChildFragmentManager(), "Resume Visibility Dialog Fragment");
        Analytics.trackEventToYandex("Работа",
                String.format("{\"%s\": {\"%s\":\"%s\"}}",
                        "Детали моего резюме",
                        "Нажата кнопка",
                        "Изменить видимость"));
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            mSwipeToRefresh.setRefreshing(false);
            // The error page shows the controller's message next to the retry button, which
            // reloads through onRefresh.
            errorText.setText(controller.getErrorMessage());
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    @Override
    public void onAcceptStatus() {
        // After the dialog is accepted, the same id is reloaded and the observer callbacks redraw
        // the screen.
        mResumeDetailsController.getResumeDetails(resumeId);
    }
}
