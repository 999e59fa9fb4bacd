/*
 * A dialog for writing the reply to one market question and sending it. The question comes from
 * the arguments, or from saved state after recreation, and onCreate fetches the shared reply
 * controller; the dialog listens to it only while resumed. Views are created in onCreateDialog and
 * filled in onActivityCreated. Pressing the send button posts the reply. On success, the returned
 * question goes to the parent fragment, which must implement OnSendReplyListener, and the dialog
 * closes; on failure, it stays open and shows a toast.
 */
package sakh.com.market.questions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mivario.app.R;

import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;

public class MarketQuestionReplyDialog extends DialogFragment implements DataLoadListener, DialogInterface.OnShowListener {

    private static final String QUESTION = "question";

    private ProgressBar mProgress;
    private AlertDialog mAlertDialog;
    private TextView mUserName;
    private TextView mQuestionDate;
    private TextView mQuestionView;

    private EditText mReplyView;

    private MarketQuestionReplyController mMarketQuestionReplyModel;
    private OnSendReplyListener mOnSendReplyListener;
    private MarketQuestion mQuestion;

    public static MarketQuestionReplyDialog newInstance(MarketQuestion marketQuestion) {
        MarketQuestionReplyDialog fragment = new MarketQuestionReplyDialog();
        Bundle args = new Bundle();
        args.putParcelable(QUESTION, marketQuestion);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener is the parent fragment, not the activity; if the parent does not
            // implement the interface, the cast failure is rethrown with a message naming it.
            mOnSendReplyListener = (OnSendReplyListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement OnSendReplyListener");
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The shared controller is dropped only when the dialog is really closing, not during a
        // configuration change, so a recreated dialog can pick up the same instance.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            mMarketQuestionReplyModel.destroy();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh dialog (no saved state) passes true and gets a new controller; a recreated one
        // passes false and reuses the instance that onDismiss kept alive through the configuration
        // change.
        mMarketQuestionReplyModel = MarketQuestionReplyController.getInstance(savedInstanceState == null);
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            mQuestion = args.getParcelable(QUESTION);
        } else {
            mQuestion = savedInstanceState.getParcelable(QUESTION);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observation runs only between onResume and onPause, so callbacks that arrive while the
        // dialog is paused are not received by it.
        mMarketQuestionReplyModel.registerObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMarketQuestionReplyModel.unregisterObserver(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mUserName.setText(mQuestion.getUserName());
        mQuestionDate.setText(mQuestion.getCreateTime());
        mQuestionView.setText(mQuestion.getQuestionText());
        // The reply field is pre-filled from the question only on first creation; after recreation
        // it is left untouched, so restored text is not overwritten.
        if (savedInstanceState == null) {
            mReplyView.setText(mQuestion.getReplyText());
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog provides its own container for the
        // view.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_market_question_reply, null);

        mUserName = (TextView) dialogView.findViewById(R.id.user_name);
        mQuestionDate = (TextView) dialogView.findViewById(R.id.question_date);
        mProgress = (ProgressBar) dialogView.findViewById(R.id.progress);
        mReplyView = (EditText) dialogView.findViewById(R.id.reply_text);
        mQuestionView = (TextView) dialogView.findViewById(R.id.question_text);

        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Ответить на вопрос")
                .setView(dialogView)
                .setPositiveButton("Отправить", null)
                .create();
        // The real click handling for the positive button is attached in onShow, once the button
        // exists.
        mAlertDialog.setOnShowListener(this);

        return mAlertDialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // This literal must stay equal to QUESTION, which onCreate reads back after recreation.
        outState.putParcelable("question", mQuestion);
    }

    public interface OnSendReplyListener {
        void onReplySend(MarketQuestion marketQuestion);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The click listener is set here so that the dialog does not close before the reply is sent
        Button buttonOK = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonOK.setEnabled(true);
        // The question id and the current text are read when the button is pressed, so the latest
        // edits are sent.
        buttonOK.setOnClickListener(view -> mMarketQuestionReplyModel.sendReply(mQuestion.getId(), mReplyView.getText().toString()));
    }

    @Override
    public void onStarted(BaseController whichController) {
        if (isAdded()) {
            // The progress bar is shown here and hidden again only on failure; success dismisses
            // the dialog instead.
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSucceeded(BaseController whichController) {
        if (isAdded()) {
            // The result is cast to MarketQuestion, the type MarketQuestionResponse carries; when
            // it is null, the dialog still closes without notifying the parent.
            MarketQuestion result = (MarketQuestion) whichController.getResult();
            if (result != null) {
                mOnSendReplyListener.onReplySend(result);
            }
            // Dismissing outside a configuration change runs onDismiss, which destroys the shared
            // controller.
            dismiss();
        }
    }

    @Override
    public void onFailed(BaseController whichController) {
        if (isAdded()) {
            // The progress bar is hidden again and the dialog stays open, so the user can edit the
            // reply and press send again.
            mProgress.setVisibility(View.INVISIBLE);
            Toast.makeText(getContext(), whichController.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
