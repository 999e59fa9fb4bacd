/*
 * Shows the details of one job notification, either an invitation or a response, in a dialog whose
 * flipper switches between waiting, content and error panels. newInstance packs the id and type
 * into the arguments. onCreate reads them and registers the fragment as an observer of the shared
 * controller. onStart then requests the details, and the controller's onStarted, onSucceeded and
 * onFailed callbacks drive the panels. Invitations also get a two-step reject flow whose success
 * is reported back through the same onSucceeded callback. onDismiss unregisters the fragment and
 * destroys the controller.
 */
package sakh.com.job.notifications;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.job.main.JobDetailsActivity;
import sakh.com.job.main.pages.feedback.CandidateResponseItem;
import sakh.com.job.main.pages.feedback.EmployerInvitationItem;
import sakh.com.job.notifications.escort.JobEscortDetailsActivity;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;

/**
 * Implements DataLoadListener so the controller can report each request's progress here, and the
 * fragment reads the outcome from the controller's current result.
 */
public class NotificationDetailsDialogFragment extends DialogFragment implements DataLoadListener {

    /**
     * Used both as the argument key and as the intent extra key passed to the escort screen, so
     * both sides must agree on this string.
     */
    public static final String NOTIFICATION_ID = "INVITATION_ID";
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    /**
     * Only this value is checked anywhere in the class, so any other type, including null or
     * RESPONSE_TYPE, takes the response path.
     */
    public static final String INVITATION_TYPE = "invitation";
    public static final String RESPONSE_TYPE = "response";

    /**
     * These are child indices passed to setDisplayedChild, so they must match the order of the
     * flipper's children in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private JobAllNotificationsController jobAllNotificationsController;

    private ViewFlipper flipper;
    private TextView errorText;
    private Button retryBtn;

    private TextView title;
    private LinearLayout escortMessageLayout;
    private LinearLayout showVacancyLayout;

    private LinearLayout confirmationLayout;
    private Button okBtn;
    private Button cancelBtn;

    private LinearLayout rejectLayout;
    private ImageView rejectImage;
    private TextView rejectText;

    private TextView closeBtn;

    /**
     * Set to -1 when the arguments lack the id, and stays 0 when there are no arguments at all.
     */
    private int id;
    private String type;
    /**
     * Stays null until a details load succeeds, so tapping the vacancy row earlier passes a null
     * id to the details screen.
     */
    private String vacancyId;
    private OnRejectionListener onRejectionListener;

    /**
     * Stores the id and type in the arguments, so they survive recreation of the fragment, unlike
     * values passed to a constructor.
     */
    public static NotificationDetailsDialogFragment newInstance(int notificationId, String notificationType) {
        NotificationDetailsDialogFragment fragment = new NotificationDetailsDialogFragment();

        Bundle args = new Bundle();
        args.putInt(NOTIFICATION_ID, notificationId);
        args.putString(NOTIFICATION_TYPE, notificationType);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            id = getArguments().getInt(NOTIFICATION_ID, -1);
            type = getArguments().getString(NOTIFICATION_TYPE);
        }

        // Passes true only on a fresh creation and false when the fragment is rebuilt from saved
        // state.
        jobAllNotificationsController = JobAllNotificationsController.getInstance(savedInstanceState == null);
        // Registration happens here, before onStart issues the first request, so the onStarted
        // callback for that request reaches this fragment.
        jobAllNotificationsController.registerObserver(this);

        if (INVITATION_TYPE.equals(type)) {
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}", "Детали приглашения", "Просмотр"));
        } else {
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}", "Детали отклика", "Просмотр"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_new_job_invite_details, container, false);

        flipper = view.findViewById(R.id.dialog_flipper);

        errorText = view.findViewById(R.id.error_text);

        retryBtn = view.findViewById(R.id.retry_button);
        // Repeats the same type-dependent request that onStart makes, which sends the flipper back
        // through the waiting panel.
        retryBtn.setOnClickListener(v -> {
            if (INVITATION_TYPE.equals(type)) {
                jobAllNotificationsController.getInvitationDetails(id);
            } else {
                jobAllNotificationsController.getResponseDetails(id);
            }
        });

        title = view.findViewById(R.id.title);

        escortMessageLayout = view.findViewById(R.id.invite_message_layout);
        escortMessageLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), JobEscortDetailsActivity.class);
            intent.putExtra(NOTIFICATION_ID, id);
            intent.putExtra(NOTIFICATION_TYPE, type);
            startActivity(intent);

            if (INVITATION_TYPE.equals(type)) {
                Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Детали приглашения", "Нажата кнопка", "Сопроводительное письмо"));
            } else {
                Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Детали отклика", "Нажата кнопка", "Сопроводительное письмо"));
            }
        });

        showVacancyLayout = view.findViewById(R.id.show_vacancy_layout);
        showVacancyLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
            // Uses the vacancy id captured by the most recent successful load.
            intent.putExtra("details_id", vacancyId);
            intent.putExtra("is_my", false);
            intent.putExtra("is_vacan\u0441y", true);
            startActivity(intent);

            if (INVITATION_TYPE.equals(type)) {
                Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Детали приглашения", "Нажата кнопка", "Детали вакансии"));
            } else {
                Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Детали отклика", "Нажата кнопка", "Детали вакансии"));
            }
        });

        rejectLayout = view.findViewById(R.id.reject_layout);
        // Shows the reject row only for invitations. onSucceeded may hide it again when the loaded
        // invitation is canceled.
        if (INVITATION_TYPE.equals(type)) {
            rejectLayout.setVisibility(View.VISIBLE);

            // This listener uses confirmationLayout, rejectImage and rejectText, which are
            // assigned further down. That works because a click can only come after onCreateView
            // has returned.
            rejectLayout.setOnClickListener(v -> {
                confirmationLayout.setVisibility(View.VISIBLE);
                rejectImage.setVisibility(View.GONE);
                rejectText.setText("Вы уверены, что хотите отказаться?");
            });
        } else {
            rejectLayout.setVisibility(View.GONE);
        }
        rejectText = view.findViewById(R.id.reject_text);
        rejectImage = view.findViewById(R.id.reject_image);

        confirmationLayout = view.findViewById(R.id.confirmation_layout);
        // The confirmation buttons start hidden and appear only after the first tap on the reject
        // row.
        confirmationLayout.setVisibility(View.GONE);

        okBtn = view.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(v -> {
            // Disabled so repeated taps send one rejection; a failed request enables it again.
            okBtn.setEnabled(false);
            jobAllNotificationsController.rejectInvitation(id);

            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Детали приглашения", "Нажата кнопка", "Отказаться"));
        });

        cancelBtn = view.findViewById(R.id.cancel_btn);
        // Puts back the reject row's initial icon and label, so a second tap on the row asks for
        // confirmation again.
        cancelBtn.setOnClickListener(v -> {
            confirmationLayout.setVisibility(View.GONE);
            rejectImage.setVisibility(View.VISIBLE);
            rejectText.setText("Отказаться");
        });

        closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(v -> dismiss());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs whenever the fragment becomes visible again, for example after returning
        // from the activities opened here, so the details are reloaded each time.
        if (INVITATION_TYPE.equals(type)) {
            jobAllNotificationsController.getInvitationDetails(id);
        } else {
            jobAllNotificationsController.getResponseDetails(id);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The fragment unregisters before destroying the controller, so it receives no callbacks
        // during teardown.
        jobAllNotificationsController.unregisterObserver(this);
        jobAllNotificationsController.destroy();
    }

    @Override
    public void onStarted(BaseController controller) {
        // Callbacks can arrive after the fragment is detached. In that case the views must not be
        // touched, so the update is skipped.
        if (isAdded()) {
            flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // The type of the controller's result selects the branch. An invitation or response
            // item fills the content, and a String is treated as a completed rejection.
            if (jobAllNotificationsController.getResult() instanceof EmployerInvitationItem) {
                EmployerInvitationItem notification = (EmployerInvitationItem) jobAllNotificationsController.getResult();
                title.setText(notification.getInvitationTitle());
                if (notification.getInvitationText() != null && !notification.getInvitationText().isEmpty()) {
                    escortMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    escortMessageLayout.setVisibility(View.GONE);
                }

                // A canceled invitation can no longer be rejected, so its reject row is hidden
                // even though onCreateView showed it.
                if (notification.getStatus() != EmployerInvitationItem.CANCELED) {
                    rejectLayout.setVisibility(View.VISIBLE);
                } else {
                    rejectLayout.setVisibility(View.GONE);
                }

                vacancyId = notification.getVacancyId();
            } else if (jobAllNotificationsController.getResult() instanceof CandidateResponseItem) {
                CandidateResponseItem notification = (CandidateResponseItem) jobAllNotificationsController.getResult();
                title.setText(notification.getResponseTitle());
                if (notification.getResponseText() != null && !notification.getResponseText().isEmpty()) {
                    escortMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    escortMessageLayout.setVisibility(View.GONE);
                }

                vacancyId = notification.getVacancyId();
            } else if (jobAllNotificationsController.getResult() instanceof String) {
                rejectLayout.setVisibility(View.GONE);

                confirmationLayout.setVisibility(View.GONE);

                if (onRejectionListener != null) {
                    onRejectionListener.onReject();
                }

                Toast.makeText(getContext(), "Отказ отправлен", Toast.LENGTH_SHORT).show();
            }
            // Every success, including a result of an unrecognised type, ends on the content
            // panel.
            flipper.setDisplayedChild(CONTENT_LAYOUT);
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // Re-enables the OK button that was disabled on tap, so a rejection that failed can be
            // sent again after the user returns from the error panel.
            okBtn.setEnabled(true);
            errorText.setText(controller.getErrorMessage());
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * The listener is a plain field and is not saved with the arguments, so a recreated fragment
     * has none until the host sets it again.
     */
    public void setOnRejectionListener(OnRejectionListener onRejectionListener) {
        this.onRejectionListener = onRejectionListener;
    }

    /**
     * Called only after a successful rejection, before the confirmation toast is shown.
     */
    public interface OnRejectionListener {
        void onReject();
    }
}
