/*
 * Modal dialog in which the seller answers one question, with up to 500 characters of text and a
 * privacy box, sent through the shared AutoQuestionReplyController. Send-state changes arrive
 * through the DataLoadListener callbacks, registered only between onResume and onPause. On success
 * the dialog closes and calls the parent fragment's OnSendReplyListener. On failure it shows the
 * controller's error message and stays open.
 */
package sakh.com.auto.questions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;

public class AutoQuestionReplyDialog extends DialogFragment implements DataLoadListener, DialogInterface.OnShowListener {

    private OnSendReplyListener mOnSendReplyListener;

    private AutoQuestionReplyController mAutoQuestionReplyModel;

    private AlertDialog mAlertDialog;

    private TextView mTextLimit;

    private EditText mAnswerText;

    private CheckBox mAnswerPrivate;

    private ProgressBar mSendAnswerProgress;

    /**
     * Id of the question being answered, sent as the id field. It comes from the arguments on
     * first creation and from the saved state after recreation.
     */
    private int mQuestionId;

    private static final String QUESTION_ID = "question_id";

    private static final String PRIVATE_QUESTION = "private_question";

    private static final int MAX_TEXT_LENGTH = 500;

    public interface OnSendReplyListener {
        void onReplySend();
    }

    /**
     * The second flag marks the question as already private, which locks the answer's privacy box
     * in the checked state.
     */
    public static AutoQuestionReplyDialog newInstance(int question_id, boolean private_question) {
        AutoQuestionReplyDialog lAutoQuestionReplyDialog = new AutoQuestionReplyDialog();
        Bundle lArguments = new Bundle();
        lArguments.putInt(QUESTION_ID, question_id);
        lArguments.putBoolean(PRIVATE_QUESTION, private_question);
        lAutoQuestionReplyDialog.setArguments(lArguments);
        return lAutoQuestionReplyDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The callback target is the parent fragment; if it lacks the interface, the cast
            // error is rethrown naming that fragment.
            mOnSendReplyListener = (OnSendReplyListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement OnSendReplyListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is true only on first creation, so a new dialog starts a new controller
        // while a restored one rejoins the instance that may still be sending.
        mAutoQuestionReplyModel = AutoQuestionReplyController.getInstance(savedInstanceState == null);
        if (savedInstanceState == null) {
            mQuestionId = getArguments().getInt(QUESTION_ID);
        } else {
            mQuestionId = savedInstanceState.getInt(QUESTION_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mAutoQuestionReplyModel.registerObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAutoQuestionReplyModel.unregisterObserver(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View lAlertView = LayoutInflater.from(getContext()).inflate(R.layout.auto_question_reply_dialog, null);
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Ответить")
                .setView(lAlertView)
                .setPositiveButton("Отправить", null)
                .create();
        mAlertDialog.setOnShowListener(this);
        mTextLimit = (TextView) lAlertView.findViewById(R.id.textLimit);
        mTextLimit.setText(String.format("Осталось: %s", MAX_TEXT_LENGTH));
        mAnswerText = (EditText) lAlertView.findViewById(R.id.answerText);
        // Input stops at 500 characters, so the remaining count runs from 500 down to 0; pasting
        // 600 characters keeps the first 500 and shows 0.
        mAnswerText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_LENGTH)});
        mAnswerText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTextLimit.setText(String.format("Осталось: %s", MAX_TEXT_LENGTH - mAnswerText.getText().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mAnswerPrivate = (CheckBox) lAlertView.findViewById(R.id.privateReply);
        mSendAnswerProgress = (ProgressBar) lAlertView.findViewById(R.id.sendAnswerProgress);
        // Privacy is fixed on for an already private question; otherwise the box starts unchecked
        // and is left to the user.
        mAnswerPrivate.setEnabled(!getArguments().getBoolean(PRIVATE_QUESTION));
        mAnswerPrivate.setChecked(getArguments().getBoolean(PRIVATE_QUESTION));
        return mAlertDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(QUESTION_ID, mQuestionId);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button lButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        lButton.setEnabled(true);
        lButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming is used only for the emptiness check; the answer is sent with its
                // original spacing.
                if (!TextUtils.isEmpty(mAnswerText.getText().toString().trim())) {
                    mAutoQuestionReplyModel.sendReply(mQuestionId, mAnswerText.getText().toString(), mAnswerPrivate.isChecked());
                } else {
                    mAnswerText.setError("Введите текст ответа.");
                }
            }
        });
    }

    @Override
    public void onStarted(BaseController controller) {
        if (isAdded()) {
            mSendAnswerProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        // The request may complete while the fragment is being removed, so the UI is touched only
        // while it is still added.
        if (isAdded()) {
            dismiss();
            mOnSendReplyListener.onReplySend();
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // The message comes from the controller, and hiding the progress bar lets another send
            // be tried with the text kept.
            BaseActivity.showAlert(controller.getErrorMessage(), "Ошибка", getContext());
            mSendAnswerProgress.setVisibility(View.GONE);
        }
    }

}
