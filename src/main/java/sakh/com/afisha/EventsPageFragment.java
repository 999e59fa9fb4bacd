/*
 * Shows one section of events as a scrolling list, backed by a controller obtained by section
 * title. Once its activity is created, the fragment registers with that controller. It then either
 * reuses a result the controller still holds after a restore, or requests events for the section's
 * URL. The DataLoadListener callbacks switch a ViewFlipper between wait, content, empty and error
 * screens. In the main variant every partition's events are merged into one list and the date
 * spinner is hidden. Otherwise the spinner lists partition names, and picking one rebuilds the
 * adapter with that partition's events. Pull-to-refresh and the retry button both re-request the
 * same URL.
 */
package sakh.com.afisha;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.main.Global;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.utils.Log;

public class EventsPageFragment extends BaseFragment implements
        AdapterView.OnItemSelectedListener,
        DataLoadListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle keys shared by newInstance, onCreate and onSaveInstanceState; the title also selects
     * which controller instance is used.
     */
    public static final String EVENTS_TITLE = "events_title";
    private static final String TAG = "EVENTS_PAGE_FRAG";
    public static final String EVENTS_URL = "events_url";
    public static final String IS_MAIN_EVENTS = "is_main_events";
    /**
     * Child indices for mFlipper.setDisplayedChild; they must match the order of the flipper's
     * children in fragment_billboard_page.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int EMPTY_LIST = 2;
    private static final int ERROR_LAYOUT = 3;
    private RecyclerView mBillboardList = null;
    private RecyclerView.LayoutManager mLayoutManager;
    private BillboardAdapter mBillboardAdapter = null;
    /**
     * Last result from the controller, kept so that spinner selection and item clicks can look
     * partitions up by index.
     */
    private ArrayList<EventsPartition> mEventsPartitions = null;
    private ArrayAdapter<String> mDatesAdapter;
    private ViewFlipper mFlipper;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private Spinner mDateSpinner;
    private String mUrlArgs;
    private EventsController mEventsModel;
    private String mEventsTitle;
    private Context mContext;
    private SwipeRefreshLayout mSwipeToRefresh = null;
    /**
     * Index of the partition shown in the dated list; onItemSelected compares against it to skip
     * reselecting the same date, and item clicks use it to find the event.
     */
    private int mDateIndex = 0;
    private boolean mIsMain = false;

    /**
     * Packs the section title, its request URL and the main flag into arguments, which survive
     * fragment recreation, unlike constructor parameters.
     */
    public static EventsPageFragment newInstance(String eventsTitle, String url, boolean isMainEvent) {
        EventsPageFragment fragment = new EventsPageFragment();
        Bundle args = new Bundle();
        args.putString(EVENTS_TITLE, eventsTitle);
        args.putString(EVENTS_URL, url);
        args.putBoolean(IS_MAIN_EVENTS, isMainEvent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackEventToYandex("Афиша", "{\"" + "Список событий" + "\": \"" + "Просмотр" + "\"}");
        mContext = getActivity();
        // On first creation the values come from the arguments; after a restore they come from the
        // bundle written in onSaveInstanceState, which stores the same three keys.
        if (savedInstanceState == null) {
            mEventsTitle = getArguments().getString(EVENTS_TITLE);
            mIsMain = getArguments().getBoolean(IS_MAIN_EVENTS);
            mUrlArgs = getArguments().getString(EVENTS_URL);
        } else {
            mEventsTitle = savedInstanceState.getString(EVENTS_TITLE);
            mIsMain = savedInstanceState.getBoolean(IS_MAIN_EVENTS);
            mUrlArgs = savedInstanceState.getString(EVENTS_URL);
        }
        // The controller is obtained by section title; onDestroyView later unregisters from it and
        // destroys it.
        mEventsModel = EventsController.getInstance(mEventsTitle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, String.format("registering: %s", mEventsTitle));
        // Registered before any request is made, so callbacks from the request below reach this
        // fragment.
        mEventsModel.registerObserver(this);
        // получаем данные
        if ((savedInstanceState != null) && (mEventsModel.getResult() != null)) {
            // On a restore with a result still held by the controller, the list is rebuilt without
            // a new request; onCreateView has already run, so the views used by onSucceeded exist.
            onSucceeded(mEventsModel);
        } else {
            // Fresh start, or a restore whose controller holds no result: fetch the section again.
            mEventsModel.getEvents(mUrlArgs);
        }
    }

    @Override
    public View onCreateView
            (
                    LayoutInflater inflater,
                    ViewGroup container,
                    Bundle savedInstanceState
            )
    {
        // наполняем шаблон для фрагмента
        View v = inflater.inflate(R.layout.fragment_billboard_page, container, false);
        /// получаем элементы фрагмента
        // свайп
        mSwipeToRefresh = v.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);
        // флипер для разных состояний-экранов загрузки (инет, пусто,...)
        mFlipper = v.findViewById(R.id.flipper);
        mDateSpinner = v.findViewById(R.id.date_spinner);
        // список на экране, в который (после получения данных из сети) подставляем полученные данные
        mBillboardList = v.findViewById(R.id.billboardGrid);
        mLayoutManager = new LinearLayoutManager(getContext());
        mBillboardList.setLayoutManager(mLayoutManager);
        mBillboardList.setItemAnimator(new DefaultItemAnimator());
        // Only the dated list listens to the date spinner; the main list merges all partitions, so
        // there is no date to choose.
        if (!isMain())   {
            mDateSpinner.setOnItemSelectedListener(this);
            mDateSpinner.setVisibility(View.VISIBLE);
        }
        else mDateSpinner.setVisibility(View.GONE);
        mErrorRequestText = v.findViewById(R.id.error_text);
        mRetryRequestButton = v.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reuses the pull-to-refresh path, so both re-request the same URL.
                onRefresh();
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, String.format("unregistering: %s", mEventsTitle));
        // Pairs with the registration in onActivityCreated, so callbacks stop once the views are
        // gone; the controller is then destroyed as well.
        mEventsModel.unregisterObserver(this);
        mEventsModel.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the three values that onCreate reads back when savedInstanceState is non-null.
        super.onSaveInstanceState(outState);
        Log.i(Global.DEBUG_TAG, "Сохранение раздела(элементов) афиши в кэш...");
        outState.putString(EVENTS_TITLE, mEventsTitle);
        outState.putString(EVENTS_URL, mUrlArgs);
        outState.putBoolean(IS_MAIN_EVENTS, mIsMain);
    }

    /**
     * Called when a request begins; the wait screen is shown only while the fragment is attached,
     * because callbacks can arrive after it has been detached.
     */
    @Override
    public void onStarted(BaseController model) {
        // показываем прогресс
        if (isAdded())
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
    }

    /**
     * Builds a new adapter from the controller result. A null result shows a fixed error message.
     * A list whose first partition has no events shows the empty screen even if later partitions
     * have some; for example, partitions [A: 0 events, B: 3 events] give EMPTY_LIST. Otherwise the
     * main variant concatenates all partitions, and the dated variant shows partition 0 and fills
     * the spinner with partition names.
     */
    @Override
    public void onSucceeded(BaseController model) {
        // данные загружены - показываем
        if (isAdded()) {
            // Unchecked cast to the partition list that onItemSelected and item clicks later index
            // into.
            mEventsPartitions = (ArrayList<EventsPartition>) model.getResult();
            if (mEventsPartitions != null) {
                if (!mEventsPartitions.isEmpty()
                        &&
                        (mEventsPartitions.get(0).getEventsList() != null)
                        &&
                        !mEventsPartitions.get(0).getEventsList().isEmpty()) {
                    // подготовим адаптер
                    mBillboardAdapter = new BillboardAdapter(getContext());
                    if (isMain())
                        for (EventsPartition partition : mEventsPartitions)
                            mBillboardAdapter.addItems(partition.getEventsList());
                    else {
                        ArrayList<String> datesList = new ArrayList<>();
                        for (EventsPartition partition : mEventsPartitions) {
                            datesList.add(partition.getName());
                        }
                        // Spinner entries are the partition names in result order, so a spinner
                        // position equals a partition index in mEventsPartitions.
                        mDatesAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, datesList);
                        mDatesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mDateSpinner.setAdapter(mDatesAdapter);
                        // Partition 0 is shown first, matching the spinner's initial selection.
                        mBillboardAdapter.getItems().addAll(mEventsPartitions.get(0).getEventsList());
                    }
                    // отображаем данные
                    mBillboardList.setAdapter(mBillboardAdapter);
                    mBillboardAdapter.notifyDataSetChanged();
                    mFlipper.setDisplayedChild(CONTENT_LAYOUT);  }
                else
                    mFlipper.setDisplayedChild(EMPTY_LIST);
                // The refresh indicator is cleared on every outcome (content, empty or error), so
                // a pull-to-refresh does not stay spinning.
                mSwipeToRefresh.setRefreshing(false);
            }
            else {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
                mSwipeToRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onFailed(BaseController model) {
        // пишем сообщение об ошибке
        if (isAdded()) {
            // Shows the controller's own error text, unlike the fixed message used when the result
            // is null.
            mErrorRequestText.setText(model.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
            mSwipeToRefresh.setRefreshing(false);
        }
    }

    /**
     * Re-requests the same URL; the controller then reports back through the listener callbacks
     * above, which rebuild the adapter.
     */
    @Override
    public void onRefresh() {
        // получаем данные
        mEventsModel.getEvents(mUrlArgs);
    }

    // адаптер для контейнера списка
    class BillboardAdapter extends RecyclerAdapterWithAdvert {

        public BillboardAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Main pages use a separate item layout; BillboardItemHolder looks up the rating views
            // only for non-main pages, which matches this choice.
            if (isMain()) {
                return new BillboardItemHolder
                        (
                                LayoutInflater.from(parent.getContext()).inflate
                                        (
                                                R.layout.billboard_gridview_item_main,
                                                parent,
                                                false
                                        )
                        );
            }
            else {
                return new BillboardItemHolder
                        (
                                LayoutInflater.from(parent.getContext()).inflate
                                        (
                                                R.layout.billboard_gridview_item,
                                                parent,
                                                false
                                        )
                        );
            }
        }

        /**
         * Delegates to the holder; the position indexes the adapter's mItems list, filled in
         * onSucceeded or onItemSelected.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
            ((BillboardItemHolder)holder).bind(position);
        }

        /**
         * Holds the views of one event row and opens EventActivity when the row is tapped.
         */
        public class BillboardItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            TextView name;
            TextView eventType;
            TextView ageLimit;
            ImageView img;
            TextView status;
            ImageView availableTicket;
            LinearLayout ratingPanel;
            RatingBar rating;
            TextView ratingCount;
            LinearLayout commentsCountLayout;
            TextView commentsCount;

            public BillboardItemHolder(View v) {
                super(v);
                v.setOnClickListener(this);
                name = v.findViewById(R.id.name);
                eventType = v.findViewById(R.id.event_type);
                ageLimit = v.findViewById(R.id.age_limit);
                img = v.findViewById(R.id.list_image);
                status = v.findViewById(R.id.status);
                availableTicket = v.findViewById(R.id.availableTicket);
                commentsCountLayout = v.findViewById(R.id.comments_count_layout);
                commentsCount = v.findViewById(R.id.comments_count);
                // рейтинг есть только в разметке неглавного списка
                if (!mIsMain) {
                    ratingPanel = v.findViewById(R.id.ratingPanel);
                    rating = v.findViewById(R.id.ratingBar);
                    ratingCount = v.findViewById(R.id.ratingCount);
                }
            }

            public void bind(int position) {
                // Items come from the adapter's mItems list and are cast to EventItem.
                EventItem item = (EventItem) mItems.get(position);
                name.setText(item.getName());
                eventType.setText(item.getEventType());
                ageLimit.setText(item.getAge());
                // Glide loads the poster asynchronously into the recycled ImageView, replacing any
                // earlier request for that view.
                GlideApp.with(getContext()).load(item.getUrlImage()).into(img);
                if (!TextUtils.isEmpty(item.getTicketsUrl()))
                    availableTicket.setVisibility(View.VISIBLE);
                else availableTicket.setVisibility(View.GONE);
                // Rating and comment views are touched only for non-main rows, since the rating
                // fields stay null for main rows.
                if (!mIsMain) {
                    rating.setRating(item.getEventRating().getRating());
                    ratingCount.setText(String.format("(%s)", item.getEventRating().getVoices()));
                }
                // A status badge appears only when the event is not On and has a title; for
                // example, a non-On event with an empty title keeps the badge hidden.
                // Color.parseColor throws IllegalArgumentException if getStatusColor is not a
                // parsable colour string.
                if (item.getStatus() != EventStatus.On &&  !TextUtils.isEmpty(item.getStatusTitle())) {
                    status.setVisibility(View.VISIBLE);
                    status.setText(item.getStatusTitle());
                    status.setBackgroundColor(Color.parseColor(item.getStatusColor()));
                }
                else status.setVisibility(View.GONE);
                if (!mIsMain) {
                    // A count of zero or less hides the comments badge instead of showing the
                    // number.
                    if (item.getCommentsCount() > 0) {
                        commentsCountLayout.setVisibility(View.VISIBLE);
                        commentsCount.setText(String.valueOf(item.getCommentsCount()));
                    }
                    else {
                        commentsCountLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onClick(View view) {
                // getChildLayoutPosition maps the tapped view back to its adapter position.
                EventItem event = (EventItem) mItems.get(mBillboardList.getChildLayoutPosition(view));
                // переходим к элементу
                Intent intent = new Intent(getActivity(), EventActivity.class);
                if (!isMain()) {
                    // For dated pages, the id and name are read from partition mDateIndex at the
                    // tapped position, rather than from the item itself.
                    intent.putExtra("event_id", mEventsPartitions.get(mDateIndex).getEventsList().get(mBillboardList.getChildLayoutPosition(view)).getEventId());
                    intent.putExtra("event_name", mEventsPartitions.get(mDateIndex).getEventsList().get(mBillboardList.getChildLayoutPosition(view)).getName());
                }
                else {
                    intent.putExtra("event_id", event.getEventId());
                    intent.putExtra("event_name", event.getName());
                }
                // Started through the activity with request code 1, so the result is delivered to
                // the activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(intent, 1);
                Analytics.trackEventToYandex("Афиша", "{\"" + "Список событий" + "\": \"" + "Переход к событию" + "\"}");
            }
        }
    }

    private boolean isMain() {
        return mIsMain;
    }

    /**
     * Reads the title from the arguments, not from the field restored in onCreate.
     */
    public String getTitle() {
        return getArguments().getString(EVENTS_TITLE);
    }

    /**
     * Rebuilds the adapter only when one already exists and the position changed. The spinner's
     * initial callback for position 0 after setAdapter is ignored, because mDateIndex starts at 0.
     * For example, choosing index 2 loads partition 2's events and sets mDateIndex to 2.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        if ((mBillboardAdapter != null) && (mDateIndex != pos)) {
            mBillboardAdapter = new BillboardAdapter(getContext());
            mBillboardAdapter.getItems().addAll(mEventsPartitions.get(pos).getEventsList());
            mBillboardList.setAdapter(mBillboardAdapter);
            mDateIndex = pos;
            Analytics.trackEventToYandex("Афиша", String.format("{\"" + "Список событий" + "\":" + "{ \"" + "Выбор даты" + "\":" + "\"%s\"}}", mEventsPartitions.get(pos).getName()));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
