/*
 * Shows the questions asked about one listing and lets the user ask a new question or reply to
 * unanswered ones. The fragment takes the listing id and two flags from its arguments, gets a
 * shared AutoQuestionsListController for that id and registers itself as that controller's
 * observer. Each load, whether first load, pull-to-refresh, retry or a sent question or reply,
 * goes through the controller's getQuestionsList. The controller then calls back onStarted,
 * onSucceeded or onFailed. Those callbacks switch a ViewFlipper between its wait, content, empty
 * and error screens. The inner adapter binds the returned AutoQuestion list, rendering question
 * and answer text as HTML.
 */
package sakh.com.auto.questions;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.main.SakhApp;
import sakh.com.recyclers.RecyclerDividerItemDecoration;

/**
 * Besides the controller callbacks, the fragment is the listener for both child dialogs and for
 * swipe-to-refresh, so any of them can trigger a reload of the list.
 */
public class AutoQuestionsListFragment extends Fragment implements DataLoadListener, AutoQuestionDialog.OnSendQuestionListener, AutoQuestionReplyDialog.OnSendReplyListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String ADS_ID = "ads_id";
    private static final String CAN_ANSWER = "can_answer";
    private static final String PRIVATE_QUESTIONS = "private_questions";
    /**
     * These are ViewFlipper child indices, so they must match the order of the flipper's children
     * in the layout: 0 wait, 1 content, 2 empty, 3 error.
     */
    private static final int CONTENT_LAYOUT = 1;
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int EMPTY_LAYOUT = 2;
    private static final int ERROR_LAYOUT = 3;
    private AutoQuestionsListController mAutoQuestionsListController;
    private String mAdsId;
    private boolean mIsCanAnswer;
    private boolean mPrivateQuestions;
    private RecyclerView mQuestionsList;
    private Toolbar mToolbar;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private SwipeRefreshLayout mSwipeToRefresh;
    private Button mSendMessageButton;
    private ViewFlipper mFlipper;
    private TextView mEmptyResultText;

    /**
     * Stores the listing id and both flags in the argument bundle, so the fragment can read them
     * back in onCreate after the system recreates it.
     */
    public static AutoQuestionsListFragment newInstance(String adsId, boolean isCanAnswer, boolean privateQuestions) {
        AutoQuestionsListFragment fragment = new AutoQuestionsListFragment();

        Bundle args = new Bundle();
        args.putString(ADS_ID, adsId);
        args.putBoolean(CAN_ANSWER, isCanAnswer);
        args.putBoolean(PRIVATE_QUESTIONS, privateQuestions);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the values come from the arguments. After recreation they come from
        // the bundle written in onSaveInstanceState, which stores the same three keys.
        if (savedInstanceState == null) {
            mAdsId = getArguments().getString(ADS_ID);
            mIsCanAnswer = getArguments().getBoolean(CAN_ANSWER);
            mPrivateQuestions = getArguments().getBoolean(PRIVATE_QUESTIONS);

        } else {
            mAdsId = savedInstanceState.getString(ADS_ID);
            mIsCanAnswer = savedInstanceState.getBoolean(CAN_ANSWER);
            mPrivateQuestions = savedInstanceState.getBoolean(PRIVATE_QUESTIONS);
        }

        // The second argument is true only on first creation, so the controller lookup can tell a
        // fresh screen from a recreated one. The fragment must be registered as observer before
        // onActivityCreated starts a request.
        mAutoQuestionsListController = AutoQuestionsListController.getInstance(mAdsId, savedInstanceState == null);
        mAutoQuestionsListController.registerObserver(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(ADS_ID, mAdsId);
        outState.putBoolean(CAN_ANSWER, mIsCanAnswer);
        outState.putBoolean(PRIVATE_QUESTIONS, mPrivateQuestions);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters first so no callback reaches a destroyed fragment. The controller is
        // destroyed only when the activity is not just changing configuration, so across a
        // rotation it survives with its result.
        mAutoQuestionsListController.unregisterObserver(this);
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            mAutoQuestionsListController.destroy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_questions_list, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        mFlipper = view.findViewById(R.id.flipper);
        mEmptyResultText = view.findViewById(R.id.empty_result_text);
        mEmptyResultText.setText("Нет вопросов");

        mSwipeToRefresh = view.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);

        mQuestionsList = view.findViewById(R.id.questions_list);
        mQuestionsList.setLayoutManager(new LinearLayoutManager(getContext()));
        mQuestionsList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));

        mErrorRequestText = view.findViewById(R.id.error_text);
        mRetryRequestButton = view.findViewById(R.id.retry_button);
        // Retry goes through onRefresh. Since the swipe spinner is not active then, onStarted
        // shows the wait screen.
        mRetryRequestButton.setOnClickListener((v) -> onRefresh());

        mSendMessageButton = view.findViewById(R.id.send_message);
        // The ask button is hidden when the user can answer, and shown otherwise.
        mSendMessageButton.setVisibility(mIsCanAnswer ? View.GONE : View.VISIBLE);
        mSendMessageButton.setOnClickListener((v) -> {
            // Without an account the dialog is not shown. The activity is asked to add an account
            // instead.
            if (SakhApp.isAccountExists()) {
                AutoQuestionDialog.newInstance(mAdsId, mPrivateQuestions).show(getChildFragmentManager(), "question_dialog");
            }
            else {
                ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        // A controller kept across recreation may already hold a result. In that case the list is
        // rendered from it by replaying onSucceeded instead of sending a new request.
        if (mAutoQuestionsListController.getResult() == null) {
            mAutoQuestionsListController.getQuestionsList(mAdsId);
        }
        else {
            onSucceeded(mAutoQuestionsListController);
        }
    }

    @Override
    public void onRefresh() {
        mAutoQuestionsListController.getQuestionsList(mAdsId);
    }

    @Override
    public void onStarted(BaseController controller) {
        // During a pull-to-refresh the current screen stays visible under the spinner. Every other
        // load start switches to the wait screen.
        if (!mSwipeToRefresh.isRefreshing()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        // Callbacks can arrive after the fragment is detached, when its views must not be touched,
        // so the whole body is skipped then.
        if (isAdded()) {

            // The controller result is cast to a list of AutoQuestion without a check. A result of
            // another type fails here with a ClassCastException.
            ArrayList<AutoQuestion> result = (ArrayList<AutoQuestion>) controller.getResult();

            // A null or zero-size result shows the empty screen. Otherwise a new adapter replaces
            // the old one on every success.
            if (result != null && result.size() > 0) {
                mQuestionsList.setAdapter(new QuestionsListAdapter(result));
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
            else {
                mFlipper.setDisplayedChild(EMPTY_LAYOUT);
            }

            // Stops the swipe spinner whichever screen was chosen, so a refresh that returned an
            // empty list still ends.
            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // The controller's error message is shown on the error screen, whose retry button
            // reloads.
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);

            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onQuestionSend() {
        // A question sent from the dialog triggers a reload so it appears in the list. onReplySend
        // below does the same after a reply.
        if (isAdded()) {
            mAutoQuestionsListController.getQuestionsList(mAdsId);
        }
    }

    @Override
    public void onReplySend() {
        if (isAdded()) {
            mAutoQuestionsListController.getQuestionsList(mAdsId);
        }
    }

    private class QuestionsListAdapter extends RecyclerView.Adapter<QuestionsListAdapter.QuestionItemViewHolder> {

        /**
         * The adapter copies the given questions into its own list, so later changes to the
         * controller's list do not change what is shown.
         */
        private ArrayList<AutoQuestion> mAutoQuestions = new ArrayList<>();

        QuestionsListAdapter(ArrayList<AutoQuestion> questions) {
            mAutoQuestions.addAll(questions);
        }

        @Override
        public QuestionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_auto_comment, parent, false);
            return new QuestionItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(QuestionItemViewHolder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return mAutoQuestions.size();
        }

        public ArrayList<AutoQuestion> getItems() {
            return mAutoQuestions;
        }

        class QuestionItemViewHolder extends RecyclerView.ViewHolder {

            private TextView mUserName;
            private TextView mQuestionDate;
            private TextView mQuestionText;
            private TextView mQuestionAnswer;
            private LinearLayout mButtonsLayout;
            private TextView mIsPrivate;
            private Button mReplyButton;

            public QuestionItemViewHolder(View itemView) {
                super(itemView);

                mUserName = itemView.findViewById(R.id.user_name);
                mQuestionDate = itemView.findViewById(R.id.question_date);
                mQuestionText = itemView.findViewById(R.id.question_text);
                mIsPrivate = itemView.findViewById(R.id.is_private);
                mQuestionAnswer = itemView.findViewById(R.id.question_answer_text);
                mButtonsLayout = itemView.findViewById(R.id.buttons_layout);
                mReplyButton = itemView.findViewById(R.id.answer_button);
            }

            public void bind() {
                // The item is read by the holder's current adapter position rather than by the
                // position argument passed to onBindViewHolder.
                final AutoQuestion question = mAutoQuestions.get(getAdapterPosition());

                mUserName.setText(question.getUserNick());
                mQuestionDate.setText(question.getQuestionDate());

                // On Android N and later the flag-taking fromHtml overload is used. Older versions
                // only have the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mQuestionText.setText(Html.fromHtml(question.getQuestionText(), Html.FROM_HTML_MODE_LEGACY));
                }
                else {
                    mQuestionText.setText(Html.fromHtml(question.getQuestionText()));
                }

                // Holders are recycled, so visibility is set in both branches. Otherwise an answer
                // view shown for one item would stay visible for an unanswered item that reuses
                // the holder.
                if (!TextUtils.isEmpty(question.getAnswerText())) {
                    mQuestionAnswer.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mQuestionAnswer.setText(Html.fromHtml(question.getAnswerText(), Html.FROM_HTML_MODE_LEGACY));
                    }
                    else {
                        mQuestionAnswer.setText(Html.fromHtml(question.getAnswerText()));
                    }
                }
                else {
                    mQuestionAnswer.setVisibility(View.GONE);
                }

                // The reply controls appear only when the user can answer and this question has no
                // answer yet. For example, if mIsCanAnswer is true and the answer text is empty,
                // the buttons are shown. If either condition fails, they are hidden.
                if (mIsCanAnswer && TextUtils.isEmpty(question.getAnswerText())) {
                    mButtonsLayout.setVisibility(View.VISIBLE);

                    // The listener is set again on each bind, so it captures the question
                    // currently bound to this recycled holder. It passes that question's id and
                    // private flag to the reply dialog.
                    mReplyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AutoQuestionReplyDialog.newInstance(question.getQuestionId(), question.isPrivate()).show(getChildFragmentManager(), "auto_reply_dialog");
                        }
                    });
                }
                else {
                    mButtonsLayout.setVisibility(View.GONE);
                }

                mIsPrivate.setVisibility(question.isPrivate() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
