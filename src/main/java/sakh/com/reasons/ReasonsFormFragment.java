/*
 * Complaint form: it shows a comment field and a send button, checks that a required comment isn't
 * blank, and posts the reason through ReasonsPostController. The fragment registers as the
 * controller's observer once its activity exists. Its onStarted, onSucceeded and onFailed
 * callbacks then show a progress dialog, close the activity with a toast, or dismiss the dialog
 * and show the error. All settings arrive as arguments from newInstance, and onDestroy unregisters
 * and destroys the controller.
 */
package sakh.com.reasons;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.ProgressDialogFragment;

public class ReasonsFormFragment extends BaseFragment implements DataLoadListener {
    private ReasonsPostController mReasonsPostController;
    private Toolbar toolbar;

    public static final String COMMENT_REQUIRED = "comment_required";
    public static final String HINT_COMMENT = "hint_comment";

    public static final String OFFER_ID = "offer_id";
    public static final String REASON_ID = "reason_id";
    public static final String REASON_POST_URL = "reason_post_url";

    public static ReasonsFormFragment newInstance(String offer_id, int reason_id, boolean commentRequired, String hintComment, String postReasonUrl) {
        ReasonsFormFragment reasonsFormFragment = new ReasonsFormFragment();
        Bundle args = new Bundle();
        args.putString(REASON_POST_URL, postReasonUrl);

        args.putString(OFFER_ID, offer_id);
        args.putInt(REASON_ID, reason_id);
        args.putBoolean(COMMENT_REQUIRED, commentRequired);
        args.putString(HINT_COMMENT, hintComment);

        reasonsFormFragment.setArguments(args);
        return reasonsFormFragment;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved state a new controller is always made; with saved state the static one is
        // returned if it still exists.
        mReasonsPostController = ReasonsPostController.getInstance(savedInstanceState == null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The toolbar field is set in onCreateView, which the fragment lifecycle runs before this
        // method, so it is not null here.
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity)getActivity()).setToolbar(toolbar);//включаем поддержку ActionBar для фрагмента
        ((BaseActivity)getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);//отключаем DrawerIndicator


        mReasonsPostController.registerObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mReasonsPostController.unregisterObserver(this);
        // Clears the controller's static instance, so the next getInstance call builds a new one.
        mReasonsPostController.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reasons_form, container, false);

       toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        reason_comment = (EditText) view.findViewById(R.id.reason_comment);
        reason_comment.setHint(getArguments().getString(HINT_COMMENT, "Опишите ситуацию"));

        send_reason_button = (Button) view.findViewById(R.id.send_reason_button);
        send_reason_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The blank check uses the trimmed text, so a comment of only spaces counts as
                // empty when one is required; the untrimmed text is what gets posted.
                if (getArguments().getBoolean(COMMENT_REQUIRED, false) && TextUtils.isEmpty(reason_comment.getText().toString().trim())) {
                    reason_comment.setError("Заполните комментарий");
                    return;
                }

                // REASON_ID reads as 0 if absent; the form opened by ReasonsFormActivity passes
                // -1.
                mReasonsPostController.postReason(getArguments().getString(REASON_POST_URL)
                        , getArguments().getString(OFFER_ID)
                        , getArguments().getInt(REASON_ID)
                        , reason_comment.getText().toString());

            }
        });

        return view;
    }

    private Button send_reason_button;
    private EditText reason_comment;



    @Override
    public void onStarted(BaseController baseController) {
        // isAdded guards each callback against results arriving after the fragment has left its
        // activity.
        if (isAdded()) {
            // The tag lets onFailed find and dismiss this dialog later; on success the dialog goes
            // away with the finished activity.
            ProgressDialogFragment.newInstance("Отправка жалобы", "Пожалуйста подождите", false).show(getChildFragmentManager(), "send_reason_progress");
        }
    }

    @Override
    public void onSucceeded(BaseController baseController) {
        if (isAdded()) {
            Toast.makeText(getContext(), "Ваша жалоба успешно отправлена! Спасибо!", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void onFailed(BaseController baseController) {
        if (isAdded()) {
            DialogFragment progressDialogFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag("send_reason_progress");
            if (progressDialogFragment != null) {
                progressDialogFragment.dismiss();
            }
            BaseActivity.showAlert(baseController.getErrorMessage(), "Ошибка", getContext());
        }
    }
}
