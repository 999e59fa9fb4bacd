/*
 * Shows the user's own resumes in a list backed by a shared JobMyResumeController. On each start
 * the fragment registers as the controller's observer and asks it to load; the DataLoadListener
 * callbacks then switch a ViewFlipper between wait, content, error and empty screens, and each
 * success rebuilds the adapter from the controller's result. Pull-to-refresh, the retry button and
 * the adapter's footer retry all send a new request to the same controller. The nested adapter
 * binds JobMyResumeItem rows, greys out rows that are switched off or flagged by moderation, and
 * opens the detail or invitation screens on tap.
 */
package sakh.com.job.main.pages.myresume;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.Collection;

import sakh.com.analytics.Analytics;
import sakh.com.job.addform.AddJobFormActivity;
import sakh.com.job.main.JobDetailsActivity;
import sakh.com.job.main.pages.feedback.invitations.JobInvitationListActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.SakhApp;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.items.Item;

public class JobMyResumeListFragment extends BaseFragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {
    protected RecyclerView mResumeList;
    protected ViewFlipper flipper;
    protected TextView errorText;
    protected Button retryBtn;
    protected TextView addResume;
    protected SwipeRefreshLayout mSwipeToRefresh;
    private MyResumeListAdapter adapter;
    /**
     * Indices of the ViewFlipper children passed to setDisplayedChild, so they must match the
     * order of the children in the layout; for example 3 selects the fourth child, the empty-list
     * screen.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;
    private static final int EMPTY_LIST = 3;

    private JobMyResumeController jobMyResumeController;

    public static JobMyResumeListFragment newInstance() {
        return new JobMyResumeListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes true only on a fresh create and false when the fragment is restored from saved
        // state; the controller is released again in onDestroy.
        jobMyResumeController = JobMyResumeController.getInstance(savedInstanceState == null);

        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}", "Мои резюме", "Просмотр"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before the request means any callback fired by getResumeList already reaches
        // this fragment.
        jobMyResumeController.registerObserver(this);
        jobMyResumeController.getResumeList();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Callbacks stop at stop; the next onStart registers again and requests the list anew.
        jobMyResumeController.unregisterObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ties the controller's lifetime to this fragment.
        jobMyResumeController.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_job_my_resume_page, container, false);
        flipper = (ViewFlipper) v.findViewById(R.id.flipper);
        errorText = (TextView) v.findViewById(R.id.error_text);
        retryBtn = (Button) v.findViewById(R.id.retry_button);
        // Retry takes the same path as a swipe refresh: clear the rows, then request the list
        // again.
        retryBtn.setOnClickListener(view -> onRefresh());

        mSwipeToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);

        addResume = (TextView) v.findViewById(R.id.add_resume);
        // With an account, opens the add-form screen for a result, passing a title and the
        // create-resume URL; without one, the host BaseActivity starts adding an account instead.
        // The analytics event is sent in both cases.
        addResume.setOnClickListener(view -> {
            if (SakhApp.isAccountExists()) {
                startActivityForResult(new Intent(getActivity(), AddJobFormActivity.class).putExtra("title_activity", "Создание резюме").
                        putExtra("form_url", AddJobFormActivity.JOB_CREATE_RESUME_URL), AddJobFormActivity.REQUEST_ADD_FORM);
            } else {
                ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
            }

            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Мои резюме", "Нажата кнопка", "Добавить объявление"));
        });

        mResumeList = (RecyclerView) v.findViewById(R.id.resume_list);
        return v;
    }

    @Override
    public void onRefresh() {
        // The adapter is null until the first successful load, so a refresh before then only sends
        // the request.
        if (adapter != null) adapter.clear();
        jobMyResumeController.getResumeList();
    }

    @Override
    public void onStarted(BaseController controller) {
        // Every callback is skipped when the fragment is not attached, because the views and
        // getContext may not be usable then.
        if (isAdded())
            flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // Stops the swipe spinner whether the load came from a swipe or from another path.
            if (mSwipeToRefresh.isRefreshing())
                mSwipeToRefresh.setRefreshing(false);

            // A new adapter and layout manager are set on every success, so the list is fully
            // replaced rather than merged with earlier rows.
            adapter = new MyResumeListAdapter(getContext());
            if (jobMyResumeController.getResult() != null)
                adapter.addItems((Collection) jobMyResumeController.getResult());
            mResumeList.setAdapter(adapter);
            mResumeList.setLayoutManager(new LinearLayoutManager(getContext()));

            // Both a null result and a list with no rows select the empty screen; for example an
            // empty list gives getItemCount() == 0 and shows child 3.
            if (jobMyResumeController.getResult() == null || adapter.getItemCount() == 0) {
                flipper.setDisplayedChild(EMPTY_LIST);
            } else {
                flipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            if (mSwipeToRefresh.isRefreshing())
                mSwipeToRefresh.setRefreshing(false);

            // Shows the controller's error text; the retry button on this screen calls onRefresh.
            errorText.setText(controller.getErrorMessage());
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * Supplies the resume row holder to RecyclerAdapterWithAdvert; rows of other view types are
     * created and handled by the base class.
     */
    class MyResumeListAdapter extends RecyclerAdapterWithAdvert {

        public MyResumeListAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new MyResumeItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newjob_my_resume, parent, false));
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
            // Only ITEM rows are bound here; any other view type is left to the base adapter.
            if (holder.getItemViewType() == ITEM) ((MyResumeItemHolder) holder).bind(position);
        }

        @Override
        public void onTryAgainClick() {
            // Removes the footer error before the new request so the footer does not keep showing
            // the old failure while loading.
            removeFooterError();
            jobMyResumeController.getResumeList();
        }

        @Override
        public void onSubscribeClick() {

        }

        class MyResumeItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final LinearLayout firstItemContainer;
            private final TextView title;
            private final TextView shows;
            private final TextView invitesCount;
            private final TextView showStatus;
            private final TextView updateAt;
            private final TextView newInvitesCount;
            private final TextView inviteText;
            private final LinearLayout invitesLayout;
            private final LinearLayout moderationLayout;
            private final TextView moderationStatus;
            private final ImageView warningIcon;

            /**
             * Set on each bind, so a recycled holder always opens the resume it currently shows.
             */
            JobMyResumeItem jobMyResumeItem;

            public MyResumeItemHolder(View itemView) {
                super(itemView);
                firstItemContainer = (LinearLayout) itemView.findViewById(R.id.firstItemContainer);
                title = (TextView) itemView.findViewById(R.id.title);
                shows = (TextView) itemView.findViewById(R.id.shows);
                invitesCount = (TextView) itemView.findViewById(R.id.invites_count);
                showStatus = (TextView) itemView.findViewById(R.id.showStatus);
                updateAt = (TextView) itemView.findViewById(R.id.updateAt);
                newInvitesCount = (TextView) itemView.findViewById(R.id.new_invites_count);
                inviteText = (TextView) itemView.findViewById(R.id.invite_text);
                invitesLayout = (LinearLayout) itemView.findViewById(R.id.invites_layout);
                moderationLayout = (LinearLayout) itemView.findViewById(R.id.moderation_layout);
                moderationStatus = (TextView) itemView.findViewById(R.id.moderation_status);
                warningIcon = (ImageView) itemView.findViewById(R.id.warning_icon);
            }

            public void bind(int position) {
                // The position indexes the base adapter's item list; only JobMyResumeItem entries
                // are bound.
                Item item = getItems().get(position);
                if (item instanceof JobMyResumeItem) {
                    jobMyResumeItem = (JobMyResumeItem) item;

                    // A resume whose status equals "off" ignoring case, or whose moderation is not
                    // normal, gets the grey background, white icon and white moderation text. Both
                    // branches set all three properties, so a recycled row never keeps the
                    // previous row's style.
                    if ("off".equalsIgnoreCase(jobMyResumeItem.getStatus()) || jobMyResumeItem.isModerationNotNormal()) {
                        firstItemContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.shadow_gray));
                        warningIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_warning_white));
                        moderationStatus.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                    } else {
                        firstItemContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                        warningIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_warning));
                        moderationStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                    }
                    title.setText(jobMyResumeItem.getTitle());
                    // If getShows returns an int, the concatenation passes it as text; a bare int
                    // given to setText is read as a string resource id.
                    shows.setText("" + jobMyResumeItem.getShows());
                    invitesCount.setText(String.valueOf(jobMyResumeItem.getTotalInvitedCount()));
                    showStatus.setText(jobMyResumeItem.getShowStatus());
                    updateAt.setText(jobMyResumeItem.getUpdateAt());
                    // Opens the invitation list screen with no extras, so it is not tied to the
                    // tapped resume.
                    invitesLayout.setOnClickListener(view -> {
                        startActivity(new Intent(getContext(), JobInvitationListActivity.class));

                        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Мои резюме", "Нажата кнопка", "Список приглашений"));
                    });
                    // A positive new-invite count shows a badge with a plus sign, for example 3
                    // becomes "+3", and the label for new invitations; zero or less hides the
                    // badge and shows the all-invitations label.
                    if (jobMyResumeItem.getNewInvitedCount() > 0) {
                        newInvitesCount.setText("+" + jobMyResumeItem.getNewInvitedCount());
                        inviteText.setText("Новых приглашений");
                        newInvitesCount.setVisibility(View.VISIBLE);
                    } else {
                        newInvitesCount.setVisibility(View.GONE);
                        inviteText.setText("Все приглашения");
                    }
                    // The moderation block is visible only while the resume's moderation is not
                    // normal.
                    if (jobMyResumeItem.isModerationNotNormal()) {
                        moderationLayout.setVisibility(View.VISIBLE);
                        moderationStatus.setText(jobMyResumeItem.getModerationStatus());
                    } else {
                        moderationLayout.setVisibility(View.GONE);
                    }

                    // The holder itself handles row taps, using the item saved by the latest bind.
                    itemView.setOnClickListener(this);
                }
            }

            @Override
            public void onClick(View v) {
                // Opens the detail screen for this resume with flags marking it as the user's own
                // and not a vacancy; the activity is started through the base adapter's mContext.
                Intent i = new Intent(getActivity(), JobDetailsActivity.class);
                i.putExtra("details_id", jobMyResumeItem.getResumeId());
                // the key contains a Cyrillic "с" (U+0441)
                i.putExtra("is_vacan\u0441y", false);
                i.putExtra("is_my", true);
                mContext.startActivity(i);

                Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Мои резюме", "Переход", "Детали моего резюме"));
            }
        }
    }
}
