/*
 * Shows one movie category as a paged, pull-to-refresh list inside a three-state flipper (wait,
 * content, error). The fragment gets a per-category MoviesListController and registers as its
 * listener. Its onStarted, onSucceeded and onFailed callbacks switch the flipper or add load and
 * error footers to the adapter. More rows are requested when the list scrolls to its last item,
 * from the retry button and from the footer's try-again action, each passing the adapter's
 * getItemTypeCount as the offset. The adapter's first fill copies the controller's whole result,
 * and later pages append only the last response's list.
 */
package sakh.com.movies;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.views.CircularImageView;

public class MoviesPageFragment extends BaseFragment implements
        DataLoadListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key used both for the factory argument and for the saved instance state, so the
     * category survives recreation of the fragment.
     */
    private static final String MOVIE_CATEGORY = "movies_category";

    /**
     * Child indexes of the ViewFlipper; they must match the order of the flipper's children in the
     * inflated layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private ViewFlipper mFlipper;

    private SwipeRefreshLayout mSwipeToRefresh = null;
    private RecyclerView mMoviesList = null;
    private LinearLayoutManager mLayoutManager;
    private MoviesAdapter mMoviesListAdapter = null;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    private MoviesListController mMoviesListModel;
    private String mMovieCategoryName;

    public static MoviesPageFragment newInstance(String movieCategory) {
        MoviesPageFragment fragment = new MoviesPageFragment();
        Bundle args = new Bundle();
        args.putString(MOVIE_CATEGORY, movieCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mMovieCategoryName = savedInstanceState.getString(MOVIE_CATEGORY);
        } else {
            mMovieCategoryName = getArguments().getString(MOVIE_CATEGORY);
        }
        // The flag passed to the controller is true only when there is no saved state, that is, on
        // a first creation rather than a recreation.
        mMoviesListModel = MoviesListController.getInstance(mMovieCategoryName, savedInstanceState == null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_movies_page, container, false);

        mSwipeToRefresh = v.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);

        mFlipper = v.findViewById(R.id.flipper);

        mMoviesList = v.findViewById(R.id.moviesList);
        mLayoutManager = new LinearLayoutManager(getContext());
        mMoviesList.setLayoutManager(mLayoutManager);
        mMoviesList.setItemAnimator(new DefaultItemAnimator());
        mMoviesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Decrementing itemCount only changes the local copy, so the check below compares
                // against the last position. With 20 rows, position 19 must be the last visible
                // one.
                int itemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // Paging starts only if no request is running, the last row is visible, no footer
                // error is shown and fewer items are held than the controller's total. Example: 20
                // items against a total of 45 with row 19 visible requests the page at offset 20.
                if (!mMoviesListModel.isWorking() &&
                        lastVisibleItem == --itemCount &&
                        !mMoviesListAdapter.hasFooterError() &&
                        mMoviesListAdapter.getItemTypeCount() <
                                mMoviesListModel.getTotalCount()) {
                    mMoviesListModel.getMoviesList(mMoviesListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT, mMovieCategoryName);
                }
            }
        });

        mErrorRequestText = v.findViewById(R.id.error_text);
        mRetryRequestButton = v.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error layout uses the same offset rule as scroll paging.
                mMoviesListModel.getMoviesList(mMoviesListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT, mMovieCategoryName);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is only created here, after onCreateView. The scroll, retry and controller
        // callbacks that use mMoviesListAdapter rely on this having run first.
        mMoviesListAdapter = new MoviesAdapter(getContext());
        mMoviesList.setAdapter(mMoviesListAdapter);

        // Registering before any request lets this fragment receive the onStarted and onSucceeded
        // calls. If the controller already holds rows, they are rendered directly instead of being
        // loaded again.
        mMoviesListModel.registerObserver(this);
        if (mMoviesListModel.getResult().isEmpty()) {
            mMoviesListModel.getMoviesList(mMoviesListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT, mMovieCategoryName);
        } else {
            onSucceeded(mMoviesListModel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before destroy stops the controller from calling back into a fragment that
        // is going away.
        mMoviesListModel.unregisterObserver(this);
        mMoviesListModel.destroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MOVIE_CATEGORY, mMovieCategoryName);
    }

    /**
     * Movie rows rely on RecyclerAdapterWithAdvert for mItems, the footer helpers and the ITEM
     * type.
     */
    class MoviesAdapter extends RecyclerAdapterWithAdvert {

        public MoviesAdapter(Context context) {
            super(context);
        }

        class MovieItemHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener,
                View.OnLongClickListener {

            TextView movieName;
            ImageView movieImg;
            TextView movieTime;
            TextView movieInfo;
            LinearLayout viewsLayout;
            TextView viewsCount;
            LinearLayout commentsLayout;
            TextView commentsCount;
            CircularImageView userAvatar;

            public MovieItemHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
                movieName = itemView.findViewById(R.id.movieName);
                movieImg = itemView.findViewById(R.id.movieImage);
                movieTime = itemView.findViewById(R.id.movieTime);
                movieInfo = itemView.findViewById(R.id.movieInfo);
                userAvatar = itemView.findViewById(R.id.userAvatar);
                viewsLayout = itemView.findViewById(R.id.viewsLayout);
                viewsCount = itemView.findViewById(R.id.viewsCount);
                commentsLayout = itemView.findViewById(R.id.commentsLayout);
                commentsCount = itemView.findViewById(R.id.commentsCount);
            }

            @Override
            public void onClick(View v) {
                // The clicked row's layout position is used directly as an index into mItems. The
                // movie id and forum thread id are passed to the details screen as extras.
                int position = mMoviesList.getChildLayoutPosition(v);
                MovieItem item = (MovieItem) mItems.get(position);

                Intent openMovie = new Intent(getContext(), MovieDetailsActivity.class);
                openMovie.putExtra("movie_id", item.getId());
                openMovie.putExtra("forum_thread_id", item.getForumThemeId());
                startActivity(openMovie);
            }

            @Override
            public boolean onLongClick(View view) {
                // Removal is offered only in categories whose name contains "favorites". True is
                // returned in every case, so the long press is always consumed.
                if (mMovieCategoryName.contains("favorites")) {
                    // Position and item are captured when the dialog opens. Confirming removes the
                    // movie from the controller's favorites, then from mItems, and notifies that
                    // single removal.
                    final int position = getAdapterPosition();
                    final MovieItem movieItem = (MovieItem) mItems.get(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Внимание");
                    builder.setMessage("Удалить видео из избранного?");
                    builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mMoviesListModel.removeMovieFromFavorites(movieItem.getId());
                            mItems.remove(position);
                            notifyItemRemoved(position);
                        }
                    });
                    builder.setNegativeButton("Нет", null);
                    builder.show();
                }
                return true;
            }

            public void bind(int position) {
                MovieItem item = (MovieItem) mItems.get(position);

                // The info line joins the author nick and the date/time with a separator dot.
                movieInfo.setText(String.format("%s ‧ %s", item.getNick(), item.getDateTime()));

                movieName.setText(item.getName());
                movieTime.setText(item.getTime());
                GlideApp.with(getContext())
                        .load(item.getImageUrl())
                        .into(movieImg);

                // Without a photo URL the default avatar is set explicitly. Holders are recycled,
                // so skipping this would leave the previous row's image in place.
                if (!TextUtils.isEmpty(item.getUserPhotoUrl())) {
                    GlideApp.with(getContext())
                            .load(item.getUserPhotoUrl())
                            .placeholder(R.drawable.ic_empty_avatar)
                            .into(userAvatar);
                } else {
                    userAvatar.setImageResource(R.drawable.ic_empty_avatar);
                }

                // Each counter block is shown with its number only when the count is above zero.
                // Both branches set visibility because a recycled holder keeps its last state.
                if (item.getShows() > 0) {
                    viewsLayout.setVisibility(View.VISIBLE);
                    viewsCount.setText(String.valueOf(item.getShows()));
                } else {
                    viewsLayout.setVisibility(View.GONE);
                }

                if (item.getCommentsCount() > 0) {
                    commentsLayout.setVisibility(View.VISIBLE);
                    commentsCount.setText(String.valueOf(item.getCommentsCount()));
                } else {
                    commentsLayout.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public void onSubscribeClick() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int type) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_movies, parent, false);
            return new MovieItemHolder(itemView);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int type) {
            // Only ITEM rows are bound here; any other view type falls through the switch
            // untouched.
            switch (type) {
                case ITEM:
                    ((MovieItemHolder)
                            holder).bind(position);
                    break;
            }
        }

        @Override
        public void onTryAgainClick() {
            // The error footer is cleared before re-requesting. While it is present, the scroll
            // listener refuses to page.
            removeFooterError();
            mMoviesListModel.getMoviesList(mMoviesListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT, mMovieCategoryName);
        }
    }

    @Override
    public void onStarted(BaseController controller) {
        // When rows already exist, progress appears as a list footer and the list stays visible.
        // Only an empty list switches to the wait layout.
        if (mMoviesListAdapter.getItemCount() > 0) {
            mMoviesListAdapter.addFooterLoad();
        } else {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        // Controller callbacks can arrive after the fragment is detached, and the views must not
        // be touched then.
        if (!isAdded()) return;

        // A null or empty result is treated as an error with a fixed message, even though the
        // request itself succeeded.
        if (mMoviesListModel.getResult() == null || mMoviesListModel.getResult().size() <= 0) {
            mSwipeToRefresh.setRefreshing(false);
            mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        } else {
            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }
            if (mFlipper.getDisplayedChild() != CONTENT_LAYOUT) {
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
            // The first fill copies the controller's whole result, and later fills append only the
            // newest page, so rows are not added twice. Example: 20 rows plus a second page of 20
            // gives 40. The load footer added in onStarted is then removed.
            if (mMoviesListAdapter.getItemCount() == 0) {
                mMoviesListAdapter.addItems(mMoviesListModel.getResult());
            } else {
                mMoviesListAdapter.addItems(mMoviesListModel.getLastResponse().getContent().getList());
                if (mMoviesListAdapter.hasFooterLoad()) {
                    mMoviesListAdapter.removeFooterLoad();
                }
            }
            mMoviesListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (!isAdded()) return;

        if (mSwipeToRefresh.isRefreshing()) {
            mSwipeToRefresh.setRefreshing(false);
        }
        // The error layout replaces the list only when nothing is shown yet. Otherwise a footer
        // error is added, which also blocks scroll paging until try-again is pressed.
        if (mMoviesListAdapter.getItemCount() == 0) {
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        } else {
            mMoviesListAdapter.addFooterError();
        }
    }

    @Override
    public void onRefresh() {
        // Both the controller's result and the adapter are cleared before requesting offset 0. The
        // reply then takes the first-fill branch of onSucceeded.
        mMoviesListModel.getResult().clear();
        mMoviesListAdapter.clear();
        mMoviesListAdapter.notifyDataSetChanged();
        mMoviesListModel.getMoviesList(0, BaseActivity.ROWS_LOAD_COUNT, mMovieCategoryName);
    }
}
