/*
 * Shows a dialog where the user picks a visibility status for one resume and sends the choice to
 * the server. On start it asks the shared VisibilityStatusController for the status list, and the
 * controller's onStarted, onSucceeded and onFailed callbacks switch a ViewFlipper between wait,
 * content and error pages. A VisibilityStatusList result builds one radio button per status and
 * checks the server's selected index. A String result is handled as the outcome of posting: the
 * listener is told and the dialog closes. Each button's position in the group maps back to the
 * status at the same index in the list.
 */
package sakh.com.job.main.pages.myresume.statuses;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mivario.app.R;

import java.util.List;

import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;

public class ResumeVisibilityDialogFragment extends DialogFragment implements DataLoadListener {
    // Argument key
    private static final String RESUME_ID = "resume_id";

    // Layout constants
    private static final int PLEASE_WAIT_LAYOUT = 0;
    /**
     * These are child indices for flipper.setDisplayedChild, so they must follow the order of the
     * flipper's children in the layout: wait, content, error.
     */
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    // Resume id
    private String resumeId;

    // Interface
    private OnAcceptClickListener onAcceptClickListener;

    // Controller
    private VisibilityStatusController visibilityStatusController;

    // View
    private RadioGroup statusGroup;
    private Button acceptBtn;
    private Button cancelBtn;
    private ViewFlipper flipper;
    private TextView errorText;

    // Radio buttons
    private RadioButton[] radioButtons;
    /**
     * selectedBtn follows the user's current check, while lastSelectedBtn holds the status the
     * server already has, so accepting that status again just closes the dialog.
     */
    private RadioButton selectedBtn;
    private RadioButton lastSelectedBtn;

    // Statuses
    private List<VisibilityStatus> statuses;

    /**
     * Method to get instance of dialog.
     * @param resumeId - id of the resume.
     * @return - instance of dialog fragment
     */
    public static ResumeVisibilityDialogFragment newInstance(String resumeId){
        // The resume id goes into the arguments Bundle so that a recreated fragment reads it again
        // in onCreate.
        ResumeVisibilityDialogFragment dialog = new ResumeVisibilityDialogFragment();
        Bundle args = new Bundle();
        args.putString(RESUME_ID, resumeId);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Sets the listener notified when a new status has been accepted.
     * @param onAcceptClickListener - interface.
     */
    public void setOnAcceptClickListener(OnAcceptClickListener onAcceptClickListener) {
        this.onAcceptClickListener = onAcceptClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments resumeId stays null and is passed on as is to both controller
        // requests.
        if (getArguments() != null) {
            this.resumeId = getArguments().getString(RESUME_ID);
        }

        // A fresh creation (no saved state) gets a new controller. After recreation the existing
        // controller and its state are kept, and this new instance registers to receive its
        // callbacks.
        visibilityStatusController = VisibilityStatusController.getInstance(savedInstanceState == null);
        visibilityStatusController.registerObserver(this);
    }

    /**
     * Method to create the dialog.
     * @param savedInstanceState - saved state of the fragment.
     * @return - dialog fragment.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The root is null because the AlertDialog supplies the parent when setView is called.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_new_job_statuses, null);

        statusGroup = dialogView.findViewById(R.id.status_group);
        acceptBtn = dialogView.findViewById(R.id.accept_btn);
        cancelBtn = dialogView.findViewById(R.id.cancel_btn);
        flipper = dialogView.findViewById(R.id.dialog_flipper);
        errorText = dialogView.findViewById(R.id.error_text);

        statusGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int id = group.getCheckedRadioButtonId();
            selectedBtn = group.findViewById(id);
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setView(dialogView);
        // The null listeners only create the buttons, and the positive click is replaced in the
        // show listener below.
        builder.setPositiveButton("Ок", null);
        builder.setNegativeButton("Отмена", null);

        AlertDialog alertDialog = builder.create();

        // Positive button is overridden so the dialog stays open while the status is posted
        alertDialog.setOnShowListener(dialogInterface -> {
            // getButton can only return the button once the dialog is shown, which is why the
            // handler is attached inside onShow.
            alertDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                // Nothing is selected until the list has loaded, so earlier clicks do nothing.
                if (selectedBtn == null) {
                    return;
                }

                // If the selection is unchanged from the server's status, the dialog closes
                // without sending a request.
                if (selectedBtn.equals(lastSelectedBtn)) {
                    dismiss();
                    return;
                }

                // Buttons are added in list order and the group holds only them, so the third
                // button gives position 2 and statuses.get(2).
                int position = statusGroup.indexOfChild(selectedBtn);
                String statusValue = statuses.get(position).getValue();

                // The reply comes back through onSucceeded, where a String result closes the
                // dialog.
                visibilityStatusController.postSelectedStatus(resumeId, statusValue);
            });
        });

        alertDialog.setTitle("Видимость резюме");
        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The list is fetched only while none is loaded, so a restart after onStop keeps the
        // existing buttons.
        if (statuses == null || statuses.isEmpty()) {
            visibilityStatusController.getStatusList(resumeId);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unregistering stops later controller callbacks from reaching a dismissed fragment.
        visibilityStatusController.unregisterObserver(this);

        radioButtons = null;
        // Clearing the group keeps a later load from adding a second set of buttons.
        statusGroup.removeAllViews();
    }

    @Override
    public void onStarted(BaseController baseController) {
        // Callbacks can arrive after the fragment is detached, when its views and context are no
        // longer usable.
        if (isAdded()) {
            flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController baseController) {
        if (isAdded()) {
            Object result = visibilityStatusController.getResult();
            if (result instanceof VisibilityStatusList) {
                VisibilityStatusList visibilityStatusList = (VisibilityStatusList)result;
                statuses = visibilityStatusList.getVisibilityStatuses();

                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(getContext(), null);
                // All buttons share one params object, and setMargins takes pixels, so each button
                // gets a 30 px top gap.
                params.setMargins(0, 30, 0, 0);

                if (statuses != null) {
                    radioButtons = new RadioButton[statuses.size()];

                    for (int i = 0; i < statuses.size(); i++) {
                        radioButtons[i] = new RadioButton(getContext());
                        radioButtons[i].setText(statuses.get(i).getLabel());
                        radioButtons[i].setLayoutParams(params);

                        statusGroup.addView(radioButtons[i]);
                    }

                    // selectedIndex must lie between 0 and size minus 1 of the list, or the array
                    // access throws.
                    selectedBtn = radioButtons[visibilityStatusList.getSelectedIndex()];
                    selectedBtn.setChecked(true);
                    lastSelectedBtn = selectedBtn;
                }
            }

            if (result instanceof String) {
                // After a successful post the new choice becomes the server state.
                // setOnAcceptClickListener must have been called beforehand.
                lastSelectedBtn = selectedBtn;
                onAcceptClickListener.onAcceptStatus();
                dismiss();
            }

            // The content page is shown after both kinds of result.
            flipper.setDisplayedChild(CONTENT_LAYOUT);
        }
    }

    @Override
    public void onFailed(BaseController baseController) {
        if (isAdded()) {
            // The controller's error message is shown on the error page, which replaces the wait
            // page.
            errorText.setText(baseController.getErrorMessage());
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * Interface to accept of new status.
     */
    public interface OnAcceptClickListener {
        /**
         * Called after the new status has been posted successfully, just before the dialog
         * dismisses itself.
         */
        void onAcceptStatus();
    }
}
