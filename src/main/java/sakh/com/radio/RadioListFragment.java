/*
 * Shows the radio channels that a bound RadioService supplies, on a ViewFlipper with wait,
 * content, empty and error screens, and lets the user search, play, stop and pick a stream
 * quality. bindRadioService registers this fragment for list callbacks, asks for a refresh and
 * builds a MediaControllerCompat from the service's session token. The list callbacks then switch
 * the flipper and install a new adapter. Playback changes reported by the controller redraw every
 * row, so the playing indicator follows the service. Row taps and long presses go back to the
 * binder and the controller's transport controls, and onDestroy releases the connection and both
 * callbacks.
 */
package sakh.com.radio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseFragment;
import sakh.com.main.GlideApp;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.RecyclerDividerItemDecoration;
import sakh.com.recyclers.items.Item;

public class RadioListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RadioService.OnRadioServiceCallbacks, SearchView.OnQueryTextListener {

    /**
     * These four indices are child positions passed to mFlipper.setDisplayedChild, so they must
     * match the order of the flipper's children in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int EMPTY_LAYOUT = 2;
    private static final int ERROR_LAYOUT = 3;
    /**
     * Non-null once bindRadioService has run. onCreateView uses it to tell a first view creation
     * from a recreated one, and onDestroy unbinds it.
     */
    private ServiceConnection mServiceConnection;

    // Views
    private SwipeRefreshLayout mSwipeToRefresh;
    private ViewFlipper mFlipper;
    private Button mRetryRequestButton;
    private RecyclerView mRadioList;
    private Toolbar mToolbar;

    /**
     * Holds the full, unfiltered list from the last non-empty onReadyChannelsList. searchRadio
     * filters it, and null means no list has arrived yet, so search does nothing.
     */
    private ArrayList<RadioChannel> mRadioChannels;

    /**
     * Set in onServiceConnected and cleared on disconnect. Row binding and click handling read the
     * playback state through it.
     */
    protected MediaControllerCompat mediaController;
    private MediaControllerCompat.Callback mMediaControllerCallback;
    /**
     * Null until the service connects and again after it disconnects, so most callers check it
     * before use.
     */
    private RadioService.RadioServiceBinder mRadioServiceBinder;

    /**
     * Replaced whenever a non-empty list arrives. Search reshapes this adapter's items in place
     * rather than creating a new adapter.
     */
    private RadioListAdapter mRadioListAdapter;

    public static RadioListFragment newInstance() {
        return new RadioListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Undoes what bindRadioService set up. Each step is guarded because the service may never have
     * connected, which leaves the binder and the controller null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mServiceConnection != null) {
            getActivity().unbindService(mServiceConnection);
        }

        if (mRadioServiceBinder != null) {
            mRadioServiceBinder.unregisterCallbacks(this);
        }

        if (mediaController != null) {
            mediaController.unregisterCallback(mMediaControllerCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_radio_list, container, false);
        mToolbar = view.findViewById(R.id.toolbar);

        mSwipeToRefresh = view.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);

        mFlipper = view.findViewById(R.id.flipper);

        mRadioList = view.findViewById(R.id.radioList);
        mRadioList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRadioList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));

        mRetryRequestButton = view.findViewById(R.id.retry_button);

        // Retry shows the wait screen at once. If the binder is not connected yet, nothing is
        // requested and the screen stays on wait until a list callback arrives.
        mRetryRequestButton.setOnClickListener(v -> {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            if (mRadioServiceBinder != null) {
                mRadioServiceBinder.refreshChannelsList();
            }

        });

        // Binding happens once, when the view is first created. A recreated view asks the bound
        // service for the list again. The connection is released only in onDestroy.
        if (mServiceConnection == null) {
            bindRadioService();
        } else if (mRadioServiceBinder != null) {
            mRadioServiceBinder.refreshChannelsList();
        }
        // Without this, onCreateOptionsMenu is not called and the search view never appears.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.radio_list_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Only text changes filter the list; onQueryTextSubmit returns false, so submitting does
        // nothing extra.
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host activity is not a BaseActivity. The
        // drawer indicator is turned off for this screen.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
    }


    @Override
    public void onRefresh() {
        // Only the service is asked to reload. The spinner is stopped later, in
        // onReadyChannelsList or onFailedChannelsList.
        if (mRadioServiceBinder != null) {
            mRadioServiceBinder.refreshChannelsList();
        }

    }

    @Override
    public void onLoadingChannelsList() {
        // The isAdded check skips callbacks that arrive while the fragment is not attached, when
        // its views must not be touched.
        if (isAdded()) {
            // A list already on screen stays visible during a reload instead of switching to the
            // wait screen.
            if (mFlipper.getDisplayedChild() != CONTENT_LAYOUT) {
                mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            }
        }

    }

    @Override
    public void onReadyChannelsList(ArrayList<RadioChannel> radioChannels) {
        if (isAdded()) {
            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }

            // An empty result shows the empty screen but keeps mRadioChannels and the old adapter,
            // so search still filters the previous list. A non-empty result replaces both, which
            // drops any active filter.
            if (radioChannels.size() == 0) {

                mFlipper.setDisplayedChild(EMPTY_LAYOUT);
            } else {
                mRadioChannels = radioChannels;
                mRadioListAdapter = new RadioListAdapter(getContext(), radioChannels);
                mRadioList.setAdapter(mRadioListAdapter);
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }

    @Override
    public void onFailedChannelsList(String message) {
        // The message is not shown. Any failure switches to the error screen, where the retry
        // button requests the list again.
        if (isAdded()) {
            mSwipeToRefresh.setRefreshing(false);
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * Returns true in every case, reporting the change as handled. No matches shows the empty
     * screen without touching the adapter, so its items stay as they were until a query with
     * matches animates them. Clearing the text returns the full mRadioChannels.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (mRadioChannels == null) {
            return true;
        }
        final List<RadioChannel> filteredModelList = searchRadio(query);


        if (filteredModelList.isEmpty()) {

            mFlipper.setDisplayedChild(EMPTY_LAYOUT);

        } else {
            mFlipper.setDisplayedChild(CONTENT_LAYOUT);

            // Moves the adapter's items to the filtered set, then scrolls back so the first match
            // is visible.
            mRadioListAdapter.animateTo(filteredModelList);
            mRadioList.scrollToPosition(0);

        }
        return true;
    }

    /**
     * An empty query returns mRadioChannels itself, not a copy. Otherwise a channel matches when
     * the lower-cased query is a substring of its name, description and categories joined with no
     * separator, so a match can span two fields: name "Jazz" and description "FM" give "jazzfm",
     * which matches "zf".
     */
    private List<RadioChannel> searchRadio(String query) {
        if (TextUtils.isEmpty(query)) {
            return mRadioChannels;
        }

        query = query.toLowerCase();
        final List<RadioChannel> filteredModelList = new ArrayList<>();

        for (RadioChannel radioChannel : mRadioChannels) {
            String radioSearchableLine = radioChannel.getName().toLowerCase()
                    + radioChannel.getDescription().toLowerCase()
                    + radioChannel.getCategoriesString().toLowerCase();
            if (radioSearchableLine.contains(query)) {
                filteredModelList.add(radioChannel);
            }
        }
        return filteredModelList;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }


    /**
     * Row adapter for channels. animateTo turns the current item list into a target list in three
     * passes, sending per-item notifications so RecyclerView animates each change.
     */
    private class RadioListAdapter extends RecyclerAdapterWithAdvert {

        public RadioListAdapter(Context context, ArrayList<RadioChannel> radioChannels) {
            super(context);
            addItems(radioChannels);
        }

        @Override
        public RadioListItemHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new RadioListItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radio, parent, false));
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int itemType) {
            ((RadioListItemHolder) holder).bind(position);
        }

        /**
         * Moves one item and reports the move, so the row slides to its new place instead of the
         * whole list being rebound.
         */
        private void moveItem(int fromPosition, int toPosition) {
            final Item model = getItems().remove(fromPosition);
            mItems.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * The order of the passes matters: removals leave only wanted items, additions insert
         * missing ones at their target index, and the move pass fixes the remaining order. For
         * current [A,B,C] and target [C,A], B is removed to give [A,C], nothing is added, and the
         * move pass at position 1 finds A at 0 and moves it, giving [C,A].
         */
        void animateTo(List<? extends Item> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        /**
         * Walks from the end so that a removal does not shift indices still to be visited.
         * Membership uses the items' equals.
         */
        private void applyAndAnimateRemovals(List<? extends Item> newModels) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                final Item model = mItems.get(i);
                if (!newModels.contains(model)) {
                    removeItem(model);
                }
            }
        }

        /**
         * Walks forward, so each missing item is inserted at the index it has in the target.
         */
        private void applyAndAnimateAdditions(List<? extends Item> newModels) {
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final Item model = newModels.get(i);
                if (!mItems.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        /**
         * Walks the target positions from last to first. fromPosition is -1 for an item that is
         * not present, and such items are skipped.
         */
        private void applyAndAnimateMovedItems(List<? extends Item> newModels) {
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final Item model = newModels.get(toPosition);
                final int fromPosition = mItems.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        /**
         * View holder for one row. A click plays or toggles the channel, and a long click opens a
         * stream-quality dialog.
         */
        class RadioListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            private ImageView mRadioLogo;
            private TextView mRadioName;
            private TextView mRadioDescription;
            private TextView mCategories;
            private LottieAnimationView mPlayingIcon;

            public RadioListItemHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
                mRadioLogo = itemView.findViewById(R.id.radio_logo);
                mRadioName = itemView.findViewById(R.id.radio_name);
                mRadioDescription = itemView.findViewById(R.id.radio_description);
                mCategories = itemView.findViewById(R.id.categories);
                mPlayingIcon = itemView.findViewById(R.id.playing_icon);
            }

            /**
             * The playing icon shows and animates only when the row's channel id equals the
             * service's current channel and the controller reports STATE_PLAYING. Other rows get
             * it hidden and paused. A current-channel row with no controller gets the icon made
             * visible without its animation being changed.
             */
            public void bind(int position) {
                RadioChannel currentRadioChannel = (RadioChannel) mItems.get(position);
                if (!TextUtils.isEmpty(currentRadioChannel.getLogoMiniUrl()))
                    GlideApp.with(getContext()).load(currentRadioChannel.getLogoMiniUrl()).into(mRadioLogo);

                if (mRadioServiceBinder != null) {
                    if (mRadioServiceBinder.getCurrentRadioChannel()  != null && currentRadioChannel.getId().equals(mRadioServiceBinder.getCurrentRadioChannel().getId())) {

                        mPlayingIcon.setVisibility(View.VISIBLE);
                        if (mediaController != null) {
                            if (mediaController.getPlaybackState() != null && mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                                mPlayingIcon.setVisibility(View.VISIBLE);
                                mPlayingIcon.playAnimation();

                            } else {
                                mPlayingIcon.setVisibility(View.INVISIBLE);
                                mPlayingIcon.pauseAnimation();
                            }
                        }

                    } else {
                        mPlayingIcon.setVisibility(View.INVISIBLE);
                        mPlayingIcon.pauseAnimation();
                    }
                }else {
                    mPlayingIcon.setVisibility(View.INVISIBLE);
                }
                mRadioName.setText(currentRadioChannel.getName());
                mRadioDescription.setText(currentRadioChannel.getDescription());
                mCategories.setText(currentRadioChannel.getCategoriesString());

            }

            /**
             * Clicking the current channel toggles playback: STATE_PLAYING becomes stop, and any
             * other state, or no state, becomes play. Any other channel is handed to the service
             * before play, so play starts that channel. notifyDataSetChanged runs even without a
             * binder, redrawing every row's indicator.
             */
            @Override
            public void onClick(View v) {

                if (mRadioServiceBinder != null) {
                    // getAdapterPosition gives the row's current position in the adapter, which
                    // can differ from the position it was bound at after a filter moves items.
                    RadioChannel clickedRadioChannel = (RadioChannel) mItems.get(getAdapterPosition());
                    RadioChannel currentRadioChannel = mRadioServiceBinder.getCurrentRadioChannel();


                    if (currentRadioChannel != null) {
                        if (currentRadioChannel.getId().equals(clickedRadioChannel.getId())) {

                            // Same channel clicked: toggle between stop and play
                            if (mediaController.getPlaybackState() != null) {
                                if (mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                                    mediaController.getTransportControls().stop();
                                } else {
                                    mediaController.getTransportControls().play();
                                }
                            } else {
                                mediaController.getTransportControls().play();
                            }
                        } else {
                            mRadioServiceBinder.setRadioChannel(clickedRadioChannel);
                            mediaController.getTransportControls().play();
                        }
                    } else {
                        mRadioServiceBinder.setRadioChannel(clickedRadioChannel);
                        mediaController.getTransportControls().play();
                    }
                }
                notifyDataSetChanged();
            }

            /**
             * The channel's stream titles are offered with nothing preselected (-1). Choosing one
             * stores the index on the channel, passes the channel back to the service, and stops
             * then plays again if it was playing, so the new stream takes effect. Afterwards every
             * row is redrawn and the dialog closes.
             */
            @Override
            public boolean onLongClick(View v) {
                RadioChannel currentRadioChannel = (RadioChannel) mItems.get(getAdapterPosition());
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Выберите качество");
                builder.setSingleChoiceItems(currentRadioChannel.getRadioStreamsTitles(), -1, (dialog, which) -> {
                    if (mRadioServiceBinder != null) {
                        currentRadioChannel.setSelectedStreamIndex(which);
                        mRadioServiceBinder.setRadioChannel(currentRadioChannel);

                        if (mediaController != null) {
                            if (mediaController.getPlaybackState() != null && mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING)
                                mediaController.getTransportControls().stop();
                            mediaController.getTransportControls().play();
                        }
                    }
                    notifyDataSetChanged();
                    dialog.dismiss();
                });
                AlertDialog alert = builder.create();
                alert.show();
                // The long click is reported as consumed, so no click follows it.
                return true;
            }
        }

    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. On connect, callbacks are
     * registered before the refresh is requested, so the list callback that the refresh produces
     * has a listener. Playback changes are then forwarded to onChange. On disconnect, the binder
     * and controller are cleared so later guards skip service calls, but mServiceConnection stays
     * set, so onCreateView does not bind again.
     */
    private void bindRadioService() {
        Intent intent = new Intent(getContext(), RadioService.class);
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mRadioServiceBinder = (RadioService.RadioServiceBinder) iBinder;
                mRadioServiceBinder.registerCallbacks(RadioListFragment.this);
                mRadioServiceBinder.refreshChannelsList();

                mediaController = new MediaControllerCompat(getActivity(), mRadioServiceBinder.getMediaSessionToken());

                mMediaControllerCallback = new MediaControllerCompat.Callback() {
                    @Override
                    public void onPlaybackStateChanged(PlaybackStateCompat state) {
                        RadioListFragment.this.onChange(state);
                    }
                };
                mediaController.registerCallback(mMediaControllerCallback);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mRadioServiceBinder = null;
                mediaController = null;
            }

        };
        // Binding goes through the activity, which is why onDestroy also unbinds through
        // getActivity().
        getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Null states are ignored. Any other state redraws all rows, because bind reads the playback
     * state from the controller rather than from this argument.
     */
    protected void onChange(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }

        if (mRadioList.getAdapter() != null) {
            mRadioList.getAdapter().notifyDataSetChanged();
        }

    }

}
