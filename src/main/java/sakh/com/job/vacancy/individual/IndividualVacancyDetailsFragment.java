/*
 * Shows one individual vacancy. onCreate reads the id from the arguments built by newInstance and
 * gets a details controller. onActivityCreated sets the toolbar, registers as the controller's
 * observer and starts the load, and the observer callbacks move the ViewFlipper between its
 * waiting, content and error children. On success the text views are filled from the controller's
 * result and the contacts button opens a contacts dialog for that vacancy. onDestroy unregisters
 * and destroys the controller.
 */
package sakh.com.job.vacancy.individual;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.job.contacts.DialogFragmentContacts;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;

public class IndividualVacancyDetailsFragment extends BaseFragment implements DataLoadListener {

    /**
     * Child indexes of the ViewFlipper in layout order: waiting view, filled content, error
     * message.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private int id;
    private IndividualVacancyDetailsController mIndividualVacancyDetailsController;

    private Toolbar mToolbar;
    private ViewFlipper flipper;
    private TextView errorText;
    private Button retryBtn;

    private TextView vacancyIdText;
    private TextView updatedAt;
    private TextView position;
    private TextView cityName;
    private TextView options;
    private TextView description;
    private Button contactsBtn;

    public static IndividualVacancyDetailsFragment newInstance (int id) {
        IndividualVacancyDetailsFragment f = new IndividualVacancyDetailsFragment();
        Bundle b = new Bundle();
        b.putInt(IndividualVacancyDetailsActivity.INDIVIDUAL_ID, id);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes whether this is a fresh creation rather than a restore from saved state.
        mIndividualVacancyDetailsController = IndividualVacancyDetailsController.getInstance(savedInstanceState == null);
        if (getArguments() != null) {
            // -1 stays the marker for a missing id; onActivityCreated and the retry button skip
            // the request in that case.
            id = getArguments().getInt(IndividualVacancyDetailsActivity.INDIVIDUAL_ID, -1);
        }

        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}", "Детали частной вакансии", "Просмотр"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // Registers before requesting so the callbacks for this load reach the fragment; this runs
        // after onCreateView, so mToolbar and the flipper already exist.
        mIndividualVacancyDetailsController.registerObserver(this);
        if (id != -1) mIndividualVacancyDetailsController.getIndividualVacancyDetails(id);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_individual_vacancy, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        flipper = view.findViewById(R.id.flipper);
        errorText = view.findViewById(R.id.error_text);
        retryBtn = view.findViewById(R.id.retry_button);
        // Retry repeats the same request, and the callbacks move the flipper back through waiting
        // to content or error.
        retryBtn.setOnClickListener((v) -> {
            if (id != -1) mIndividualVacancyDetailsController.getIndividualVacancyDetails(id);
        });
        vacancyIdText = view.findViewById(R.id.vacancy_id);
        updatedAt = view.findViewById(R.id.updated_at);
        position = view.findViewById(R.id.position);
        cityName = view.findViewById(R.id.city_name);
        options = view.findViewById(R.id.options);
        description = view.findViewById(R.id.description);
        contactsBtn = view.findViewById(R.id.contacts_btn);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before destroy so the controller no longer calls back into this fragment.
        mIndividualVacancyDetailsController.unregisterObserver(this);
        mIndividualVacancyDetailsController.destroy();
    }

    @Override
    public void onStarted(BaseController controller) {
        // isAdded guards every callback, so a reply arriving after the fragment detached does not
        // touch its views.
        if (isAdded()) flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // The controller's result is cast to the details type, and all fields are filled
            // before the flipper shows the content child.
            IndividualVacancyDetails individualVacancyDetails = (IndividualVacancyDetails) mIndividualVacancyDetailsController.getResult();
            vacancyIdText.setText(String.format("№ %s", individualVacancyDetails.getId()));
            updatedAt.setText(individualVacancyDetails.getUpdatedAt());
            position.setText(individualVacancyDetails.getPosition());
            cityName.setText(individualVacancyDetails.getCity());
            options.setText(individualVacancyDetails.getOptions());
            description.setText(individualVacancyDetails.getDescription());



            // The listener is set anew on each success and captures this reply's object, so the
            // dialog opens for the vacancy id last loaded.
            contactsBtn.setOnClickListener((view -> {
                DialogFragmentContacts.getInstance(individualVacancyDetails.getId(), DialogFragmentContacts.ContactType.BOARD)
                        .show(getChildFragmentManager(), "contacts");

                Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Детали частной вакансии", "Нажата кнопка", "Контакты"));
            }));
            flipper.setDisplayedChild(CONTENT_LAYOUT);
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // Shows the controller's message in the error child, whose retry button repeats the
            // load.
            errorText.setText(controller.getErrorMessage());
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }
}
