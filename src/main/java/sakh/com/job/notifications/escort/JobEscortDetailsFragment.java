/*
 * Shows the cover letter of one job notification. The id and type from the arguments pick which
 * controller request runs, and the controller reports back through the DataLoadListener callbacks.
 * Those callbacks switch a three-page flipper between waiting, content and error. On success they
 * fill the title, text and contacts row from whichever result type arrived. The vacancy id kept
 * from that result drives the two buttons that open the vacancy details or its contacts dialog.
 * The observer is registered in onActivityCreated and removed in onDestroy, which also calls
 * destroy on the controller.
 */
package sakh.com.job.notifications.escort;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.job.contacts.DialogFragmentContacts;
import sakh.com.job.main.JobDetailsActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;

public class JobEscortDetailsFragment extends BaseFragment implements DataLoadListener {

    /**
     * Child indexes of the flipper; they must match the order of its pages in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private EscortDetailsController escortDetailsController;

    private int mNotificationId;
    private String type;

    private Toolbar mToolbar;
    private ViewFlipper flipper;
    private TextView errorText;
    private Button retryBtn;

    private TextView invitationTitle;
    private TextView escortMessage;
    private TextView showVacancy;
    private LinearLayout contactsLayout;

    private String vacancyId;

    public static JobEscortDetailsFragment newInstance(int notificationId, String notificationType) {
        JobEscortDetailsFragment f = new JobEscortDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("INVITATION_ID", notificationId);
        args.putString("NOTIFICATION_TYPE", notificationType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes whether this is a fresh creation rather than a restore after recreation.
        escortDetailsController = EscortDetailsController.getInstance(savedInstanceState == null);
        if (getArguments() != null) {
            mNotificationId = getArguments().getInt("INVITATION_ID", -1);
            type = getArguments().getString("NOTIFICATION_TYPE");
        }
        // Logs a view event; the formatted label reads {"Сопроводительное письмо": "Просмотр"}.
        Analytics.trackEventToYandex("Работа",
                String.format("{\"%s\": \"%s\"}", "Сопроводительное письмо", "Просмотр"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        // Registration comes before the request, so this fragment is already listening when the
        // request is made.
        escortDetailsController.registerObserver(this);

        // Only a real id starts a load. "invitation" picks the invitation request, and any other
        // type, null included, picks the response request.
        if (mNotificationId != -1) {
            if ("invitation".equals(type)) {
                escortDetailsController.getInvitationEscortDetails(mNotificationId);
            } else {
                escortDetailsController.getResponseEscortDetails(mNotificationId);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_escort_details, container, false);

        mToolbar = view.findViewById(R.id.toolbar);

        flipper = view.findViewById(R.id.flipper);
        errorText = view.findViewById(R.id.error_text);
        retryBtn = view.findViewById(R.id.retry_button);
        // Retry repeats the same choice of request as onActivityCreated and does nothing when the
        // id is -1.
        retryBtn.setOnClickListener(v -> {
            if (mNotificationId != -1) {
                if ("invitation".equals(type)) {
                    escortDetailsController.getInvitationEscortDetails(mNotificationId);
                } else {
                    escortDetailsController.getResponseEscortDetails(mNotificationId);
                }
            }
        });
        invitationTitle = view.findViewById(R.id.invitation_title);
        escortMessage = view.findViewById(R.id.escort_message);
        showVacancy = view.findViewById(R.id.show_vacancy);
        // vacancyId is set only in onSucceeded, so a click before any success passes null.
        showVacancy.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), JobDetailsActivity.class);
            intent.putExtra("details_id", vacancyId);
            intent.putExtra("is_my", false);
            intent.putExtra("is_vacan\u0441y", true);
            startActivity(intent);
            Analytics.trackEventToYandex("Работа",
                    String.format("{\"%s\": {\"%s\":\"%s\"}}", "Сопроводительное письмо", "Нажата кнопка",
                            "Детали вакансии"));
        });
        contactsLayout = view.findViewById(R.id.contacts_layout);
        contactsLayout.setOnClickListener(v -> {
            // Opens the vacancy contacts dialog as a child fragment with the tag "contacts".
            DialogFragmentContacts.getInstance(vacancyId, DialogFragmentContacts.ContactType.VACANCY).show(getChildFragmentManager(), "contacts");
            Analytics.trackEventToYandex("Работа",
                    String.format("{\"%s\": {\"%s\":\"%s\"}}", "Сопроводительное письмо", "Нажата кнопка",
                            "Контакты"));
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops callbacks to this fragment before the controller is destroyed.
        escortDetailsController.unregisterObserver(this);
        escortDetailsController.destroy();
    }

    @Override
    public void onStarted(BaseController controller) {
        // Callbacks can arrive while the fragment is not attached, and the views are then left
        // alone.
        if (!isAdded()) {
            return;
        }

        flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (!isAdded()) {
            return;
        }

        // The result's type, not the stored notification type, decides which getters fill the
        // views.
        if (escortDetailsController.getResult() instanceof InvitationEscortDetails) {
            final InvitationEscortDetails escortDetails = (InvitationEscortDetails) escortDetailsController.getResult();
            invitationTitle.setText(escortDetails.getInvitationTitle());
            escortMessage.setText(escortDetails.getInvitationText());
            if (escortDetails.isContactInfoHidden()) {
                contactsLayout.setVisibility(View.GONE);
            } else {
                contactsLayout.setVisibility(View.VISIBLE);
            }
            vacancyId = escortDetails.getVacancyId();
        } else if (escortDetailsController.getResult() instanceof ResponseEscortDetails) {
            final ResponseEscortDetails escortDetails = (ResponseEscortDetails) escortDetailsController.getResult();
            invitationTitle.setText(escortDetails.getResponseTitle());
            escortMessage.setText(escortDetails.getResponseText());
            if (escortDetails.isContactInfoHidden()) {
                contactsLayout.setVisibility(View.GONE);
            } else {
                contactsLayout.setVisibility(View.VISIBLE);
            }
            vacancyId = escortDetails.getVacancyId();
        }

        // Shown even when the result is of neither type; the views then keep their previous text.
        flipper.setDisplayedChild(CONTENT_LAYOUT);
    }

    @Override
    public void onFailed(BaseController controller) {
        if (!isAdded()) {
            return;
        }

        // Shows the controller's message on the error page, where the retry button is.
        errorText.setText(controller.getErrorMessage());
        flipper.setDisplayedChild(ERROR_LAYOUT);
    }
}
