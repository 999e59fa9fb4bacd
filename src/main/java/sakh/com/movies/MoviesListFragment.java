/*
 * Shows one category's videos as a paged, pull-to-refresh list that can also be searched from the
 * toolbar. onCreate picks the request key from saved state or arguments, gets a
 * MoviesListController for it and registers as its observer. onActivityCreated builds the adapter
 * and either asks for the first page or replays the controller's cached result. The scroll
 * listener, retry button and footer retry ask for the next page starting at the adapter's item
 * count. The controller reports back through onStarted, onSucceeded and onFailed, which switch the
 * ViewFlipper or add footer rows. Search and refresh clear both the controller result and the
 * adapter, then reload from offset 0.
 */
package sakh.com.movies;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.net.URLEncoder;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.views.CircularImageView;

public class MoviesListFragment extends BaseFragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * These values are child indices passed to setDisplayedChild, so each must match the position
     * of its page inside the flipper in fragment_movies_list.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;
    private static final int EMPTY_RESULT_LAYOUT = 3;


    private SwipeRefreshLayout mSwipeToRefresh = null;
    private Toolbar mToolbar;
    private SearchView mSearchView;


    private RecyclerView mMoviesList = null;
    private ViewFlipper mFlipper;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    private static final String MOVIE_CATEGORY = "movies_category";
    /**
     * Request key for the controller: the category id from the arguments, or "search/<encoded
     * query>" after a search. It is saved in onSaveInstanceState, so a recreated fragment reloads
     * the same list, including a search.
     */
    private String mMovieCategoryName;
    private LinearLayoutManager mLayoutManager;
    private MoviesListController mMoviesListModel;

    private MoviesAdapter mMoviesListAdapter = null;

    public MoviesListFragment() {
    }

    /**
     * The factory stores the category id in the arguments under MOVIE_CATEGORY, and onCreate reads
     * it from there when there is no saved state.
     */
    public static MoviesListFragment newInstance(String category_id) {
        MoviesListFragment fragment = new MoviesListFragment();

        Bundle arg = new Bundle();
        arg.putString(MOVIE_CATEGORY, category_id);

        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.movies_list_menu, menu);
        MenuItem item = menu.findItem(R.id.search);
        mSearchView = (SearchView) item.getActionView();
        mSearchView.setQueryHint("Поиск видео...");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                try {
                    // The query is trimmed and URL-encoded as UTF-8 so that it fits into the
                    // request path. For example, "  red cat " becomes "search/red+cat".
                    mMovieCategoryName = "search/" + URLEncoder.encode(query.trim(), "UTF-8");
                    // Both the adapter and the controller result are cleared before the request.
                    // onSucceeded then sees an empty adapter and copies the whole new result, not
                    // just the last page.
                    mMoviesListAdapter.clear();
                    mMoviesListAdapter.notifyDataSetChanged();
                    mMoviesListModel.getResult().clear();
                    mMoviesListModel.getMoviesList(0, BaseActivity.ROWS_LOAD_COUNT, mMovieCategoryName);
                    mSearchView.clearFocus();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                Analytics.trackEventToYandex("Видео",
                        "{\"Список видео\": {\"Нажата кнопка\":\"Поиск\"}}");

                // Returning true tells SearchView that the submit was handled, so it does not run
                // its default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Nothing is filtered while typing; only a submit starts a search.
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackEventToYandex("Видео",
                "{\"Список видео\": \"Просмотр\"}");

        // Saved state takes precedence over the arguments, so a search key replaces the original
        // category after recreation.
        if (savedInstanceState != null) {
            mMovieCategoryName = savedInstanceState.getString(MOVIE_CATEGORY);
        }
        else {
            mMovieCategoryName = getArguments().getString(MOVIE_CATEGORY);
        }

        // The second argument is true only on a fresh creation and false when restoring from saved
        // state.
        mMoviesListModel = MoviesListController.getInstance(mMovieCategoryName, (savedInstanceState == null));
        mMoviesListModel.registerObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_movies_list, container, false);

        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);

        mSwipeToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);
        mFlipper = (ViewFlipper) v.findViewById(R.id.flipper);

        mMoviesList = (RecyclerView) v.findViewById(R.id.moviesList);
        mLayoutManager = new LinearLayoutManager(getContext());
        mMoviesList.setLayoutManager(mLayoutManager);
        mMoviesList.setItemAnimator(new DefaultItemAnimator());

        mMoviesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This is the index of the last adapter row, footer rows included.
                int totalCount =  mLayoutManager.getItemCount()-1;
                int lastVisiblePos = mLayoutManager.findLastVisibleItemPosition();

                // The next page loads only when no request is running, the last row is visible, no
                // error footer is shown, and fewer items are loaded than the controller's total.
                // The error-footer check stops a failed page from being re-requested on every
                // scroll. Example: 20 items loaded and a total of 45 gives a request at offset 20.
                if (!mMoviesListModel.isWorking() && (lastVisiblePos==totalCount) && !mMoviesListAdapter.hasFooterError() &&
                        (mMoviesListAdapter.getItemTypeCount() < mMoviesListModel.getTotalCount())) {
                    mMoviesListModel.getMoviesList(mMoviesListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT,
                            mMovieCategoryName);
                }
            }
        });

        mErrorRequestText = (TextView) v.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) v.findViewById(R.id.retry_button);
        // Retry from the full-screen error page. The offset is the current item count, which is 0
        // when nothing has loaded yet.
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoviesListModel.getMoviesList(mMoviesListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT,
                        mMovieCategoryName);

            }
        });

        // Without this call onCreateOptionsMenu is never invoked, and the search field would not
        // appear.
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity)getActivity()).setToolbar(mToolbar);
        ((BaseActivity)getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        // A new adapter is created each time, and the controller callbacks use it, so they rely on
        // this step having run. If the controller already holds rows, onSucceeded is called
        // directly; because the new adapter is empty, it copies the full result.
        mMoviesListAdapter = new MoviesAdapter(getContext());
        mMoviesList.setAdapter(mMoviesListAdapter);

        if (mMoviesListModel.getResult().isEmpty()) {
            mMoviesListModel.getMoviesList(mMoviesListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT, mMovieCategoryName);
        }
        else {
            onSucceeded(mMoviesListModel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering first keeps the destroyed controller from calling back into this fragment.
        mMoviesListModel.unregisterObserver(this);
        mMoviesListModel.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString(MOVIE_CATEGORY, mMovieCategoryName);
    }

    @Override
    public void onStarted(BaseController model) {
        // Once rows are shown, a loading footer is added at the bottom instead of replacing the
        // list with the wait page.
        if (mMoviesListAdapter.getItemCount() > 0) {
            mMoviesListAdapter.addFooterLoad();
        }
        else {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    /**
     * Binds MovieItem rows on top of RecyclerAdapterWithAdvert, whose mItems list and footer
     * helpers these methods use.
     */
    class MoviesAdapter extends RecyclerAdapterWithAdvert {

        public MoviesAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movies, parent, false);
            return new MovieItemHolder(v);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
            // Only the ITEM type is bound here; this method does nothing for any other type.
            switch (viewType) {
                // regular movie item
                case ITEM: {
                    ((MovieItemHolder) holder).bind(position);
                    break;
                }
            }
        }

        @Override
        public void onTryAgainClick() {
            // The error footer is removed first, so that hasFooterError no longer blocks the
            // scroll listener. Then the page after the loaded items is requested.
            removeFooterError();
            mMoviesListModel.getMoviesList(mMoviesListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT, mMovieCategoryName);
        }

        @Override
        public void onSubscribeClick() {

        }

        class MovieItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            ImageView movieImg;
            TextView movieName;
            TextView movieTime;
            TextView movieInfo;

            TextView commentsCount;
            TextView viewsCount;
            CircularImageView userAvatar;
            LinearLayout commentsLayout;
            LinearLayout viewsLayout;

            public MovieItemHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);

                movieName = (TextView) itemView.findViewById(R.id.movieName);
                movieImg = (ImageView) itemView.findViewById(R.id.movieImage);
                movieTime = (TextView) itemView.findViewById(R.id.movieTime);
                movieInfo = (TextView) itemView.findViewById(R.id.movieInfo);

                userAvatar = (CircularImageView) itemView.findViewById(R.id.userAvatar);
                viewsLayout = (LinearLayout) itemView.findViewById(R.id.viewsLayout);
                viewsCount = (TextView) itemView.findViewById(R.id.viewsCount);
                commentsLayout = (LinearLayout) itemView.findViewById(R.id.commentsLayout);
                commentsCount = (TextView) itemView.findViewById(R.id.commentsCount);
            }

            @Override
            public void onClick(View v) {
                // The clicked row's layout position indexes mItems directly, and the cast expects
                // a MovieItem there.
                int position = mMoviesList.getChildLayoutPosition(v);
                MovieItem movie = (MovieItem) mItems.get(position);

                Intent moviePage = new Intent(getContext(), MovieDetailsActivity.class);
                moviePage.putExtra("movie_id", movie.getId());
                moviePage.putExtra("forum_thread_id", movie.getForumThemeId());
                startActivity(moviePage);

                Analytics.trackEventToYandex("Видео",
                        "{\"Список видео\": \"Переход к видео\"}");
            }

            @Override
            public boolean onLongClick(View v) {

                // Removal is offered only when the request key contains "favorites". In every
                // other list the long click is still consumed, because true is returned.
                if (mMovieCategoryName.contains("favorites")) {

                    // The position is captured when the dialog opens and used later, when "Да" is
                    // pressed.
                    final int itemPosition = getAdapterPosition();
                    final MovieItem movieItem = (MovieItem) mItems.get(itemPosition);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Внимание");
                    builder.setMessage("Удалить видео из избранного?");
                    builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The controller is asked to remove the movie, and the row is
                                    // dropped locally at once, without waiting for its answer.
                                    mMoviesListModel.removeMovieFromFavorites(movieItem.getId());
                                    mItems.remove(itemPosition);
                                    // notifyItemRemoved animates only this row instead of
                                    // rebinding the whole list.
                                    notifyItemRemoved(itemPosition);
                                }
                            });
                    builder.setNegativeButton("Нет", null);
                    builder.show();
                }

                return true;
            }

            public void bind(int position) {
                MovieItem item = (MovieItem) mItems.get(position);

                // The author and date are joined with a dot, for example "nick ‧ 12:00".
                String movieText = String.format("%s ‧ %s", item.getNick(), item.getDateTime());
                movieInfo.setText(movieText);
                movieName.setText(item.getName());
                movieTime.setText(item.getTime());

                GlideApp.with(getContext())
                        .load(item.getImageUrl())
                        .into(movieImg);

                // With no photo URL, the placeholder is set explicitly, so a recycled holder never
                // keeps the previous row's avatar.
                if (!TextUtils.isEmpty(item.getUserPhotoUrl())) {
                    GlideApp.with(getContext())
                            .load(item.getUserPhotoUrl())
                            .placeholder(R.drawable.ic_empty_avatar)
                            .into(userAvatar);
                }
                else {
                    userAvatar.setImageResource(R.drawable.ic_empty_avatar);
                }
                // Both branches set visibility because holders are reused: a zero count must hide
                // a layout that an earlier row made visible.
                if (item.getShows() > 0) {
                    viewsLayout.setVisibility(View.VISIBLE);
                    viewsCount.setText(String.valueOf(item.getShows()));
                }
                else {
                    viewsLayout.setVisibility(View.GONE);
                }
                if (item.getCommentsCount() > 0) {
                    commentsLayout.setVisibility(View.VISIBLE);
                    commentsCount.setText(String.valueOf(item.getCommentsCount()));
                }
                else {
                    commentsLayout.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onSucceeded(BaseController model) {

        // Callbacks can arrive after the fragment has been detached; the views are left alone
        // then.
        if (!isAdded()) {
            return;
        }

        if (mMoviesListModel.getResult()!= null && mMoviesListModel.getResult().size() > 0) {

            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }
            if (mFlipper.getDisplayedChild()!=CONTENT_LAYOUT) {
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }

            // An empty adapter (first load, refresh, search, restore) receives the controller's
            // whole accumulated result. Otherwise only the last response's list is appended, so
            // earlier pages are not added twice. Example: the result holds 40 and the adapter
            // holds 20, so the last 20 are appended.
            if (mMoviesListAdapter.getItemCount() == 0) {
                mMoviesListAdapter.addItems(mMoviesListModel.getResult());
            }
            else {
                mMoviesListAdapter.addItems(mMoviesListModel.getLastResponse().getContent().getList());

                if (mMoviesListAdapter.hasFooterLoad())
                    mMoviesListAdapter.removeFooterLoad();

            }
            // The whole list is rebound, which also reflects removing the loading footer.
            mMoviesListAdapter.notifyDataSetChanged();
        }
        else {
            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }
            // An empty result, for example a search with no matches, shows the empty page instead
            // of the list.
            mFlipper.setDisplayedChild(EMPTY_RESULT_LAYOUT);
        }
    }

    @Override
    public void onFailed(BaseController model) {

        if (!isAdded()) {
            return;
        }

        if (mSwipeToRefresh.isRefreshing()) {
            mSwipeToRefresh.setRefreshing(false);
        }
        // The full error page appears only when nothing is displayed yet. Otherwise an error
        // footer with a retry row keeps the loaded rows visible and also pauses scroll loading.
        if (mMoviesListAdapter.getItemCount() == 0) {
            mErrorRequestText.setText(model.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
        else {
            // добавляем обработчик ошибки для адаптера
            mMoviesListAdapter.addFooterError();
        }
    }

    @Override
    public void onRefresh() {
        // очищаем список
        mMoviesListModel.getResult().clear();
        mMoviesListAdapter.clear();
        mMoviesListAdapter.notifyDataSetChanged();
        //запрос на получение итемов
        mMoviesListModel.getMoviesList(0,BaseActivity.ROWS_LOAD_COUNT, mMovieCategoryName);
    }
}
