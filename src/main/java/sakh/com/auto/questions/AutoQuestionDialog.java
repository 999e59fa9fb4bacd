/*
 * Modal dialog for asking the seller a question about one listing: the user types up to 500
 * characters, optionally marks the question private, and presses send. A valid click hands the
 * text to the shared AutoQuestionSendController, which reports progress back through the
 * DataLoadListener callbacks while the fragment is resumed. On success the dialog closes and tells
 * the parent fragment, which must implement OnSendQuestionListener. On failure it shows an alert
 * and stays open for another try.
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

public class AutoQuestionDialog extends DialogFragment implements DataLoadListener, DialogInterface.OnShowListener {

    private OnSendQuestionListener mOnSendQuestionListener;

    private AutoQuestionSendController mAutoQuestionSendModel;

    private AlertDialog mAlertDialog;

    private TextView mTextLimit;

    private EditText mQuestionText;

    private CheckBox mQuestionPrivate;

    private ProgressBar mSendQuestionProgress;

    private String mAdsId;

    private static final String ADS_ID = "ads_id";

    private static final String PRIVATE_QUESTION = "question_type";

    private static final int MAX_TEXT_LENGTH = 500;

    public interface OnSendQuestionListener {
        void onQuestionSend();
    }

    /**
     * Packs the listing id and a flag that forces the question private into the arguments, so both
     * are restored with the fragment.
     */
    public static AutoQuestionDialog newInstance(String ads_id, boolean privateQuestion) {
        AutoQuestionDialog lAutoQuestionDialog = new AutoQuestionDialog();
        Bundle lArguments = new Bundle();
        lArguments.putString(ADS_ID, ads_id);
        lArguments.putBoolean(PRIVATE_QUESTION, privateQuestion);
        lAutoQuestionDialog.setArguments(lArguments);
        return lAutoQuestionDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener comes from the parent fragment, not the activity. If the parent does
            // not implement the interface, the cast error is rethrown with a message naming that
            // fragment.
            mOnSendQuestionListener = (OnSendQuestionListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement OnSendQuestionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh dialog gets a new controller, dropping any earlier result. After recreation the
        // existing static instance is reused, so a request still running can report to the
        // restored dialog.
        mAutoQuestionSendModel = AutoQuestionSendController.getInstance(savedInstanceState == null);
        if (savedInstanceState == null) {
            mAdsId = getArguments().getString(ADS_ID);
        } else {
            mAdsId = savedInstanceState.getString(ADS_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so callbacks reach this dialog only while it is resumed.
        mAutoQuestionSendModel.registerObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAutoQuestionSendModel.unregisterObserver(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View lAlertView = LayoutInflater.from(getContext()).inflate(R.layout.auto_question_dialog, null);
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Задать вопрос продавцу")
                .setView(lAlertView)
                .setPositiveButton("Отправить", null)
                .create();
        mAlertDialog.setOnShowListener(this);
        mTextLimit = (TextView) lAlertView.findViewById(R.id.textLimit);
        mTextLimit.setText(String.format("Осталось: %s", MAX_TEXT_LENGTH));
        mQuestionText = (EditText) lAlertView.findViewById(R.id.questionText);
        // The filter caps input at 500 characters, so the counter never goes below zero; for
        // example, 120 typed characters show 380 remaining.
        mQuestionText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_LENGTH)});
        mQuestionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTextLimit.setText(String.format("Осталось: %s", MAX_TEXT_LENGTH - mQuestionText.getText().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mQuestionPrivate = (CheckBox) lAlertView.findViewById(R.id.privateQuestion);
        // When the caller forces privacy, the box is checked and locked; otherwise it starts
        // unchecked and the user may tick it.
        mQuestionPrivate.setEnabled(!getArguments().getBoolean(PRIVATE_QUESTION));
        mQuestionPrivate.setChecked(getArguments().getBoolean(PRIVATE_QUESTION));
        mSendQuestionProgress = (ProgressBar) lAlertView.findViewById(R.id.sendQuestionProgress);
        return mAlertDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ADS_ID, mAdsId);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button lButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        lButton.setEnabled(true);
        // Replacing the button's own click listener keeps the dialog open after a click, so the
        // validation error and the progress bar show in place.
        lButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or whitespace-only text is rejected, but the text passed to sendQuestion
                // is untrimmed, so leading and trailing spaces go with it.
                if (!TextUtils.isEmpty(mQuestionText.getText().toString().trim())) {
                    mAutoQuestionSendModel.sendQuestion(mAdsId, mQuestionText.getText().toString(), mQuestionPrivate.isChecked());
                } else {
                    mQuestionText.setError("Введите текст вопроса.");
                }
            }
        });
    }

    @Override
    public void onStarted(BaseController controller) {
        // Each callback checks isAdded because the request can finish after the fragment is
        // detached.
        if (isAdded()) {
            mSendQuestionProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            dismiss();
            mOnSendQuestionListener.onQuestionSend();
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // The typed text stays, and hiding the progress bar lets the user press send again.
            BaseActivity.showAlert(controller.getErrorMessage(), "Ошибка", getContext());
            mSendQuestionProgress.setVisibility(View.GONE);
        }
    }

}
