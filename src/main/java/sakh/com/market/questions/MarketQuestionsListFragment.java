/*
 * Shows the questions attached to one listing, lets the user post a new question and, when
 * answering is allowed, lets them reply to, hide, show or delete questions. Three controllers are
 * looked up by listing id in onCreate and report back through DataLoadListener callbacks. The list
 * controller drives this fragment's own onStarted, onSucceeded and onFailed, which switch a
 * ViewFlipper between the wait, content, empty and error pages. The send and status controllers
 * report to the two listener fields, which patch the adapter's item list in place, and edited
 * replies come back from MarketQuestionReplyDialog through onReplySend. Listeners are registered
 * in onCreate and removed in onDestroy, where the controllers are also destroyed.
 */
package sakh.com.market.questions;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.main.SakhApp;
import sakh.com.profile.ProfileActivity;
import sakh.com.recyclers.RecyclerDividerItemDecoration;
import sakh.com.views.CircularImageView;

public class MarketQuestionsListFragment extends BaseFragment implements DataLoadListener,
        SwipeRefreshLayout.OnRefreshListener, MarketQuestionReplyDialog.OnSendReplyListener {
    /**
     * Bundle keys shared by the creation arguments and the saved state, so onCreate reads either
     * source with the same key.
     */
    private static final String ADS_ID = "ads_id";
    private static final String CAN_ANSWER = "can_answer";
    /**
     * Child indexes of the ViewFlipper; they must match the order of the flipper's children in the
     * layout, or the wrong page is shown.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int EMPTY_LAYOUT = 2;
    private static final int ERROR_LAYOUT = 3;
    private SwipeRefreshLayout mSwipeToRefresh;
    private RecyclerView mQuestionsList;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private ViewFlipper mFlipper;
    private TextView mEmptyResultText;
    private LinearLayout mMessageInputLayout;
    private EditText mMessageInput;
    private Button mSendMessageButton;
    private Toolbar mToolbar;
    //Adapters
    private QuestionsListAdapter mQuestionsListAdapter;
    //Model
    private MarketQuestionsListController mMarketQuestionsListModel;
    private MarketSendQuestionController mMarketSendQuestionModel;
    private MarketStatusQuestionController mMarketStatusQuestionModel;
    //params
    private String mAdsId;
    private boolean mIsCanAnswer;
    /**
     * Refreshed in every onResume, so an account added through the send button's login flow takes
     * effect when the user returns; the send handler reads only this cached flag.
     */
    private boolean mIsAuthorized = false;
    /**
     * Handles the single send request: the input and button are disabled while it runs, so the
     * same text cannot be sent twice, and both are re-enabled on either outcome.
     */
    private final DataLoadListener mSendQuestionListener = new DataLoadListener() {
        @Override
        public void onStarted(BaseController modelBase) {
            if (isAdded()) {
                mMessageInput.setEnabled(false);
                mSendMessageButton.setEnabled(false);
            }
        }

        @Override
        public void onSucceeded(BaseController modelBase) {
            if (isAdded()) {
                mMessageInput.setText("");
                mMessageInput.setEnabled(true);
                mSendMessageButton.setEnabled(true);
                // The new question is appended at the end of the list; when no adapter exists yet
                // (the list was empty or never loaded), the whole list is reloaded instead, and
                // onSucceeded then builds the adapter.
                MarketQuestion result = (MarketQuestion) modelBase.getResult();
                if (result != null) {
                    if (mQuestionsListAdapter != null) {
                        mQuestionsListAdapter.getItems().add(result);
                        // After the add, getItemCount() - 1 is the index of the appended item:
                        // with 5 items it is 4.
                        mQuestionsListAdapter.notifyItemInserted(mQuestionsListAdapter.getItemCount() - 1);
                        mQuestionsList.smoothScrollToPosition(mQuestionsListAdapter.getItemCount() - 1);
                    } else
                        mMarketQuestionsListModel.getQuestions(mAdsId);
                }
            }
        }

        @Override
        public void onFailed(BaseController modelBase) {
            if (isAdded()) {
                mMessageInput.setEnabled(true);
                mSendMessageButton.setEnabled(true);
                Toast.makeText(getContext(), modelBase.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Applies a status change reported by the status controller to the list item with the same id.
     */
    private DataLoadListener mChangeStatusQuestionListener = new DataLoadListener() {
        @Override
        public void onStarted(BaseController modelBase) {

        }

        @Override
        public void onSucceeded(BaseController modelBase) {
            if (isAdded()) {
                MarketQuestion result = (MarketQuestion) modelBase.getResult();
                // The loop stops at the first id match. Deleted removes the row; Hidden and Public
                // store the new status on the existing item and rebind the row, so bind() repaints
                // its background.
                for (MarketQuestion question : mQuestionsListAdapter.getItems()) {
                    if (question.getId() == result.getId()) {
                        int position = mQuestionsListAdapter.getItems().indexOf(question);
                        switch (result.getStatus()) {
                            case Deleted:
                                mQuestionsListAdapter.getItems().remove(position);
                                mQuestionsListAdapter.notifyItemRemoved(position);
                                break;
                            case Hidden:
                            case Public:
                                question.setStatus(result.getStatus());
                                mQuestionsListAdapter.notifyItemChanged(position);
                                break;
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onFailed(BaseController modelBase) {

        }
    };

    /**
     * The listing id and the can-answer flag travel in the arguments bundle, which onCreate reads
     * on first creation.
     */
    public static MarketQuestionsListFragment newInstance(String adsId, boolean isCanAnswer) {
        MarketQuestionsListFragment marketQuestionsListFragment = new MarketQuestionsListFragment();
        Bundle args = new Bundle();
        args.putString(ADS_ID, adsId);
        args.putBoolean(CAN_ANSWER, isCanAnswer);
        marketQuestionsListFragment.setArguments(args);
        return marketQuestionsListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the values come from the arguments; on recreation they come from the
        // bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            mAdsId = getArguments().getString(ADS_ID);
            mIsCanAnswer = getArguments().getBoolean(CAN_ANSWER);
        } else {
            mAdsId = savedInstanceState.getString(ADS_ID);
            mIsCanAnswer = savedInstanceState.getBoolean(CAN_ANSWER);
        }
        // The flag is true only when there is no saved state. For the send controller, true
        // replaces the cached controller for this id with a fresh one and false reuses the cached
        // one, so a recreated fragment finds the controller it used before. The list and status
        // controllers are requested the same way.
        mMarketQuestionsListModel = MarketQuestionsListController.getInstance(mAdsId, savedInstanceState == null);
        mMarketQuestionsListModel.registerObserver(this);
        mMarketSendQuestionModel = MarketSendQuestionController.getInstance(mAdsId, savedInstanceState == null);
        mMarketSendQuestionModel.registerObserver(mSendQuestionListener);
        mMarketStatusQuestionModel = MarketStatusQuestionController.getInstance(savedInstanceState == null);
        mMarketStatusQuestionModel.registerListener(mChangeStatusQuestionListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ADS_ID, mAdsId);
        outState.putBoolean(CAN_ANSWER, mIsCanAnswer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are removed before the controllers are destroyed, so no callback reaches the
        // fragment once it is gone; for the send controller, destroy also drops it from its static
        // cache.
        mMarketQuestionsListModel.unregisterObserver(this);
        mMarketSendQuestionModel.unregisterObserver(mSendQuestionListener);
        mMarketStatusQuestionModel.unregisterObserver(mChangeStatusQuestionListener);

        mMarketQuestionsListModel.destroy();
        mMarketSendQuestionModel.destroy();
        mMarketStatusQuestionModel.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsAuthorized = SakhApp.isAccountExists();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_market_questions_list, container, false);
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
        mEmptyResultText = (TextView) rootView.findViewById(R.id.empty_result_text);
        mEmptyResultText.setText("Нет вопросов");
        mSwipeToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);
        mQuestionsList = (RecyclerView) rootView.findViewById(R.id.questions_list);
        mQuestionsList.setLayoutManager(new LinearLayoutManager(getContext()));
        mQuestionsList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));
        mErrorRequestText = (TextView) rootView.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) rootView.findViewById(R.id.retry_button);
        // Retry takes the same path as pull-to-refresh, which reloads the whole list.
        mRetryRequestButton.setOnClickListener((v) -> onRefresh());
        mMessageInputLayout = (LinearLayout) rootView.findViewById(R.id.message_input_layout);
        // The input row for new questions is visible only when mIsCanAnswer is false and is hidden
        // otherwise.
        mMessageInputLayout.setVisibility(mIsCanAnswer ? View.GONE : View.VISIBLE);
        mMessageInput = (EditText) rootView.findViewById(R.id.message_text);
        mSendMessageButton = (Button) rootView.findViewById(R.id.send_message);
        mSendMessageButton.setOnClickListener((v) -> {
            // For a signed-in user, blank or whitespace-only text gets an inline error and no
            // request; otherwise the text is sent untrimmed. A user without an account is sent to
            // the activity's add-account flow instead.
            if (mIsAuthorized) {
                String text = mMessageInput.getText().toString();
                if (TextUtils.isEmpty(text.trim()))
                    mMessageInput.setError("Содержание не может быть пустым!");
                else {
                    mMarketSendQuestionModel.sendQuestion(mAdsId, text);
                }
            } else {
                ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // Reattaches any adapter this instance already holds (null on a fresh instance);
        // onSucceeded replaces it once data arrives.
        mQuestionsList.setAdapter(mQuestionsListAdapter);
        // With no cached result the list is requested; otherwise the cached result is rendered at
        // once by calling onSucceeded directly, with no new request.
        if (mMarketQuestionsListModel.getResult() == null) {
            mMarketQuestionsListModel.getQuestions(mAdsId);
        } else {
            onSucceeded(mMarketQuestionsListModel);
        }
    }

    @Override
    public void onStarted(BaseController modelBase) {
        // During a swipe refresh the spinner already shows progress, so the flipper keeps the
        // current page instead of switching to the wait page.
        if (!mSwipeToRefresh.isRefreshing()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController modelBase) {
        // A load can finish after the fragment has been detached; isAdded() keeps the callback
        // from touching views then.
        if (isAdded()) {
            MarketQuestions result = (MarketQuestions) modelBase.getResult();
            // Each successful load builds a fresh adapter from a copy of the list. A null result,
            // a null list or zero items shows the empty page instead.
            if (result != null && result.getList() != null && result.getList().size() > 0) {
                mQuestionsListAdapter = new QuestionsListAdapter(result.getList());
                mQuestionsList.setAdapter(mQuestionsListAdapter);
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            } else {
                mFlipper.setDisplayedChild(EMPTY_LAYOUT);
            }
            // The refresh spinner is stopped after both success and failure, so a pull-to-refresh
            // never stays spinning.
            if (mSwipeToRefresh.isRefreshing()) mSwipeToRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onFailed(BaseController modelBase) {
        if (isAdded()) {
            mErrorRequestText.setText(modelBase.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
            if (mSwipeToRefresh.isRefreshing()) mSwipeToRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the list; the list controller's callbacks then switch the flipper page and stop
        // the spinner.
        mMarketQuestionsListModel.getQuestions(mAdsId);
    }

    @Override
    public void onReplySend(MarketQuestion question) {
        // Replaces the question with the same id with the copy returned by the reply dialog, then
        // rebinds and scrolls to it, so the answer text and button label update. Nothing happens
        // when no adapter exists yet.
        if (mQuestionsListAdapter != null && mQuestionsListAdapter.getItems() != null) {
            for (MarketQuestion currentQuestion : mQuestionsListAdapter.getItems()) {
                if (currentQuestion.getId() == question.getId()) {
                    int index = mQuestionsListAdapter.getItems().indexOf(currentQuestion);
                    mQuestionsListAdapter.getItems().set(index, question);
                    mQuestionsListAdapter.notifyItemChanged(index);
                    mQuestionsList.smoothScrollToPosition(index);
                    break;
                }
            }
        }
    }

    /**
     * Adapter over its own list of questions; the fragment's listeners change that list through
     * getItems() and then call the matching notify method.
     */
    private class QuestionsListAdapter extends RecyclerView.Adapter<QuestionsListAdapter.QuestionItemViewHolder> {

        private final ArrayList<MarketQuestion> mMarketQuestions = new ArrayList<>();

        /**
         * Copies the given list into the adapter's own list.
         */
        public QuestionsListAdapter(ArrayList<MarketQuestion> list) {
            mMarketQuestions.addAll(list);
        }

        @Override
        public QuestionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QuestionItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(QuestionItemViewHolder holder, int position) {
            // The holder looks up its own question from getAdapterPosition(), so the position
            // argument is not passed on.
            holder.bind();
        }

        public ArrayList<MarketQuestion> getItems() {
            return mMarketQuestions;
        }

        @Override
        public int getItemCount() {
            return mMarketQuestions.size();
        }

        /**
         * Row holder; one click listener serves the avatar, the name, the menu button and the
         * reply button, and onClick tells them apart by view id.
         */
        class QuestionItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final CircularImageView mUserImage;
            private final TextView mUserName;
            private final TextView mQuestionDate;
            private final TextView mQuestionText;
            private final TextView mQuestionAnswer;
            private final ImageButton mQuestionMenu;
            private final LinearLayout mButtonsLayout;
            private final Button mReplyButton;

            public QuestionItemViewHolder(View itemView) {
                super(itemView);
                mUserImage = (CircularImageView) itemView.findViewById(R.id.user_image);
                mUserImage.setOnClickListener(this);
                mUserName = (TextView) itemView.findViewById(R.id.user_name);
                mUserName.setOnClickListener(this);
                mQuestionDate = (TextView) itemView.findViewById(R.id.question_date);
                mQuestionText = (TextView) itemView.findViewById(R.id.question_text);
                mQuestionAnswer = (TextView) itemView.findViewById(R.id.question_answer_text);
                mQuestionMenu = (ImageButton) itemView.findViewById(R.id.question_menu);
                mQuestionMenu.setOnClickListener(this);
                mButtonsLayout = (LinearLayout) itemView.findViewById(R.id.buttons_layout);
                mReplyButton = (Button) itemView.findViewById(R.id.answer_button);
                mReplyButton.setOnClickListener(this);
            }

            public void bind() {
                // Reads the item by getAdapterPosition() rather than by the position passed to
                // onBindViewHolder.
                MarketQuestion question = mMarketQuestions.get(getAdapterPosition());
                mUserName.setText(question.getUserName());
                mQuestionDate.setText(question.getCreateTime());
                // On API 24 and later the flag-taking fromHtml is used; older releases fall back
                // to the one-argument version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    mQuestionText.setText(Html.fromHtml(question.getQuestionText(), Html.FROM_HTML_MODE_LEGACY));
                else
                    mQuestionText.setText(Html.fromHtml(question.getQuestionText()));
                // The answer block is shown only when a reply exists and is hidden for rows
                // without one.
                if (!TextUtils.isEmpty(question.getReplyText())) {
                    mQuestionAnswer.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        mQuestionAnswer.setText(Html.fromHtml(question.getReplyText(), Html.FROM_HTML_MODE_LEGACY));
                    else
                        mQuestionAnswer.setText(Html.fromHtml(question.getReplyText()));
                } else
                    mQuestionAnswer.setVisibility(View.GONE);
                // The menu and reply button appear only for users who can answer; the button
                // caption depends on whether a reply already exists, one caption for replying and
                // another for editing.
                if (mIsCanAnswer) {
                    mQuestionMenu.setVisibility(View.VISIBLE);
                    mButtonsLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(question.getReplyText()))
                        mReplyButton.setText("Ответить");
                    else
                        mReplyButton.setText("Изменить");
                } else {
                    mQuestionMenu.setVisibility(View.GONE);
                    mButtonsLayout.setVisibility(View.GONE);
                }

                // Without an image URL, any pending Glide load into this recycled view is cleared
                // before the default avatar is set, so an image requested for an earlier row
                // cannot arrive here.
                if (!TextUtils.isEmpty(question.getUserImageUrl()))
                    GlideApp.with(getContext()).load(question.getUserImageUrl()).placeholder(R.drawable.ic_launcher).into(mUserImage);
                else {
                    GlideApp.with(getContext()).clear(mUserImage);
                    mUserImage.setImageResource(R.drawable.ic_empty_avatar);
                }
                // Name colour follows the gender code f, m or n. Any other non-empty code sets no
                // colour, so the colour from this view's previous binding stays; an empty code
                // resets to black.
                if (!TextUtils.isEmpty(question.getGender())) {
                    switch (question.getGender()) {
                        case "f":
                            mUserName.setTextColor(ContextCompat.getColor(getContext(), R.color.woman));
                            break;
                        case "m":
                            mUserName.setTextColor(ContextCompat.getColor(getContext(), R.color.man));
                            break;
                        case "n":
                            mUserName.setTextColor(ContextCompat.getColor(getContext(), R.color.it));
                            break;
                    }
                } else
                    mUserName.setTextColor(Color.BLACK);

                // The background marks visibility: white for public and light gray for hidden;
                // Deleted leaves the background as it was.
                switch (question.getStatus()) {
                    case Public:
                        itemView.setBackground(ContextCompat.getDrawable(getContext(), android.R.color.white));
                        break;
                    case Hidden:
                        itemView.setBackground(ContextCompat.getDrawable(getContext(), R.color.lighter_gray));
                        break;
                    case Deleted:
                        break;
                }
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // A click on a row whose position is not yet known after a list change gives
                // NO_POSITION and is ignored.
                if (position == RecyclerView.NO_POSITION) return;
                MarketQuestion question = mMarketQuestions.get(position);
                switch (v.getId()) {
                    case R.id.answer_button:
                        MarketQuestionReplyDialog.newInstance(question).show(getChildFragmentManager(), "reply_dialog");
                        break;
                    case R.id.user_image:
                    case R.id.user_name:
                        // The profile screen is opened with the question's user name as the login
                        // extra.
                        startActivity(new Intent(getContext(), ProfileActivity.class)
                                .putExtra("user_profile_login", question.getUserName()));
                        break;
                    case R.id.question_menu:
                        // The show/hide item's title is set from the question's current status.
                        // The dialog builder is shared by both confirm choices, but only one of
                        // them runs per menu click.
                        PopupMenu popupMenu = new PopupMenu(getContext(), v);
                        popupMenu.getMenuInflater().inflate(R.menu.market_question_context_menu, popupMenu.getMenu());
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        switch (question.getStatus()) {
                            case Public:
                                popupMenu.getMenu().findItem(R.id.show_hide).setTitle("Скрыть вопрос");
                                break;
                            case Hidden:
                                popupMenu.getMenu().findItem(R.id.show_hide).setTitle("Показать вопрос");
                                break;
                            case Deleted:
                                break;
                        }
                        popupMenu.setOnMenuItemClickListener((item) -> {
                            switch (item.getItemId()) {
                                case R.id.reply:
                                    // Choosing reply in the menu reuses the reply button's click
                                    // handler, so both open the same reply dialog.
                                    mReplyButton.callOnClick();
                                    break;
                                case R.id.show_hide:
                                    builder.setTitle("Внимание");
                                    builder.setMessage(String.format("Вы действительно хотите %s вопрос?",
                                            question.getStatus() == MarketQuestion.Status.Hidden ? "показать" : "скрыть"));
                                    // Confirming toggles the status: Hidden becomes Public, and
                                    // any other status becomes Hidden. The result reaches
                                    // mChangeStatusQuestionListener, which updates the row.
                                    builder.setPositiveButton("Да", (dialog, which) ->
                                            mMarketStatusQuestionModel.changeStatus(question.getId(),
                                                    question.getStatus() == MarketQuestion.Status.Hidden ? MarketQuestion.Status.Public : MarketQuestion.Status.Hidden));
                                    builder.setNegativeButton("Нет", null);
                                    builder.show();
                                    break;
                                case R.id.remove:
                                    builder.setTitle("Внимание");
                                    builder.setMessage("Вы действительно хотите удалить вопрос?");
                                    // Deletion is sent as a status change to Deleted, which the
                                    // status listener handles by removing the row.
                                    builder.setPositiveButton("Да", (dialog, which) ->
                                            mMarketStatusQuestionModel.changeStatus(question.getId(), MarketQuestion.Status.Deleted));
                                    builder.setNegativeButton("Нет", null);
                                    builder.show();
                                    break;

                            }
                            return true;
                        });
                        popupMenu.show();
                        break;
                }
            }
        }
    }
}
