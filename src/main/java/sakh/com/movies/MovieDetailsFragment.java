/*
 * Shows one movie's details and, below them, a paged list of other movies from the same category.
 * The fragment observes a details controller, and only the first successful details result creates
 * the list adapter and the list controller, so the list never loads before the movie is known. A
 * ViewFlipper switches between the waiting, content and error panes as the details callbacks
 * arrive. The adapter holds one mixed list: an optional header drawn from the current movie, movie
 * rows, and single load or error footer markers. Scrolling to the end asks for the next page,
 * starting from the offset recorded after each list success.
 */
package sakh.com.movies;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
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
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.main.SakhApp;
import sakh.com.views.CircularImageView;

public class MovieDetailsFragment extends BaseFragment implements DataLoadListener {
    /**
     * The same key is used for the fragment arguments and for saved state.
     */
    private static final String MOVIE_ID = "movie_id";

    /**
     * These are indexes passed to setDisplayedChild, so they follow the order of the flipper's
     * children in the inflated layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private String mMovieId;
    private MovieItem mMovieItem;
    private View mRootView;
    private LinearLayoutManager mLayoutManager;
    private ViewFlipper mFlipper;
    private ImageView mMovieImg, mPlayTrailer;
    private TextView mMovieTime, mViewsCount, mCommentsCount, mErrorRequestText;
    private RecyclerView mMoviesList;
    private Button mRetryRequestButton;
    private LinearLayout mViewsLayout, mCommentsLayout;

    /**
     * This is the start offset for the next page request, set to the size of the list controller's
     * whole result after each success. For example, if the controller holds 40 movies, the next
     * request starts at 40.
     */
    private int mLoadFromPos = 0;

    private MoviesAdapter mMoviesListAdapter;
    private MoviesListController mMoviesListModel;
    private MovieDetailsController mMovieDetailsModel;

    /**
     * This flag is kept so that the list controller, obtained later in onSucceeded, gets the same
     * fresh-start flag as the details controller.
     */
    private boolean mIsSavedInstanceState;

    /**
     * Putting the id in the arguments lets onActivityCreated read it on a first start.
     */
    public static MovieDetailsFragment newInstance(String movieId) {
        MovieDetailsFragment fragment = new MovieDetailsFragment();

        Bundle args = new Bundle();
        args.putString(MOVIE_ID, movieId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsSavedInstanceState = savedInstanceState != null;

        // The flag passed is true only when there is no saved state, that is, on a fresh start.
        mMovieDetailsModel = MovieDetailsController.getInstance(savedInstanceState == null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mMovieDetailsModel.unregisterObserver(this);
        mMovieDetailsModel.destroy();

        // The list controller exists only after a details success has created it, so it may still
        // be null here.
        if (mMoviesListModel != null) {
            mMoviesListModel.unregisterObserver(mMoviesListObserver);
            mMoviesListModel.destroy();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registration happens here because onActivityCreated runs after onCreateView, so the
        // views the callbacks touch are already bound.
        mMovieDetailsModel.registerObserver(this);

        // On a first start the id comes from the arguments; after recreation it comes from the
        // value onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            mMovieId = getArguments().getString(MOVIE_ID);
        } else {
            mMovieId = savedInstanceState.getString(MOVIE_ID);
        }

        // If the controller already holds a result, it is shown at once by calling onSucceeded
        // directly, and no request is made.
        if (mMovieDetailsModel.getResult() == null) {
            mMovieDetailsModel.getMoviesDetails(mMovieId);
        } else {
            onSucceeded(mMovieDetailsModel);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(MOVIE_ID, mMovieId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.movie_menu, menu);
        // The favorite item shows only when an account exists and a movie is loaded. Its title
        // follows the current favorite flag, and the menu is rebuilt through invalidateOptionsMenu
        // after loads and after toggles.
        menu.findItem(R.id.addToFavorite).setVisible(SakhApp.isAccountExists() && mMovieItem != null);
        if (mMovieItem != null) {
            menu.findItem(R.id.addToFavorite).setTitle(
                    mMovieItem.isFavorites() ? "Удалить из избранного" : "Добавить в избранное");
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // mMovieItem is non-null here, because this item is visible only once a movie has loaded.
        if (item.getItemId() == R.id.addToFavorite) {
            Analytics.trackEventToYandex("Видео", "{\"Детали видео\": {\"Нажата кнопка\":\"Добавить в избранное\"}}");

            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("Внимание");
            alert.setMessage(mMovieItem.isFavorites() ? "Удалить из избранного?" : "Добавить в избранное?");
            alert.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The local flag is flipped right after the request is issued, without waiting
                    // for its outcome, and the menu is then rebuilt so the title shows the new
                    // state.
                    if (mMovieItem.isFavorites()) {
                        mMovieDetailsModel.removeMovieFromFavorites(mMovieItem.getId());
                    } else {
                        mMovieDetailsModel.addMovieToFavorites(mMovieItem.getId());
                    }
                    mMovieItem.setFavorites(!mMovieItem.isFavorites());
                    getActivity().invalidateOptionsMenu();
                }
            });

            alert.setNegativeButton("Нет", null);
            alert.show();
        }
        // super is called for every item, including the one handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_movie_details, container, false);

        mFlipper = (ViewFlipper) mRootView.findViewById(R.id.flipper);
        mMovieImg = (ImageView) mRootView.findViewById(R.id.movieImage);
        mMovieTime = (TextView) mRootView.findViewById(R.id.movieTime);
        mViewsLayout = (LinearLayout) mRootView.findViewById(R.id.viewsLayout);
        mViewsCount = (TextView) mRootView.findViewById(R.id.viewsCount);
        mCommentsLayout = (LinearLayout) mRootView.findViewById(R.id.commentsLayout);
        mCommentsCount = (TextView) mRootView.findViewById(R.id.commentsCount);
        mMoviesList = (RecyclerView) mRootView.findViewById(R.id.moviesInCategory);

        mLayoutManager = new LinearLayoutManager(getContext());

        mMoviesList.setLayoutManager(mLayoutManager);
        mMoviesList.setItemAnimator(new DefaultItemAnimator());

        mMoviesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The end is reached when the last visible position is the adapter's last index.
                // For example, with 21 items that means last visible position 20.
                boolean isEndOfList = mLayoutManager.getItemCount() - 1 == mLayoutManager.findLastVisibleItemPosition();
                // A page is requested only when no load is running, no error footer is shown (the
                // footer's own button retries), and the rows below the header are fewer than the
                // total. For example, a header plus 20 rows gives 21 - 1 = 20; with a total of 35,
                // the next page is requested from mLoadFromPos.
                if (!mMoviesListModel.isWorking() && isEndOfList && !mMoviesListAdapter.hasFooterError()
                        && mMoviesListAdapter.getItemCount() - mMoviesListAdapter.getHeaderCount()
                            < mMoviesListModel.getTotalCount()) {
                    mMoviesListModel.getMoviesList(mLoadFromPos, BaseActivity.ROWS_LOAD_COUNT, mMovieItem.getCategoryId());
                }
            }
        });

        mPlayTrailer = (ImageView) mRootView.findViewById(R.id.playTrailer);
        mPlayTrailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty URL shows a toast. If no app can play the video, startActivity throws
                // ActivityNotFoundException, which is caught and shown as a toast.
                if (!TextUtils.isEmpty(mMovieItem.getVideoUrl())) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(mMovieItem.getVideoUrl()), "video/mp4");
                        startActivity(intent);
                        Analytics.trackEventToYandex("Видео", "{\"Детали видео\": \"Просмотр трейлера\"}");
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), "Ошибка. Установите приложение для " +
                                "воспроизведения видео.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Ошибка. Невозможно воспроизвести видео",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        mErrorRequestText = (TextView) mRootView.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) mRootView.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry asks again for the same id, and the callbacks then drive the flipper as
                // usual.
                mMovieDetailsModel.getMoviesDetails(mMovieId);
            }
        });

        // This lets onCreateOptionsMenu add the favorite item.
        setHasOptionsMenu(true);

        return mRootView;
    }

    /**
     * This fills the top part of the content pane; the views and comments rows are hidden when
     * their counts are zero.
     */
    private void setMovieDetails(MovieItem item) {
        mMovieTime.setText(item.getTime());
        mViewsCount.setText(String.valueOf(item.getShows()));

        // The image loads asynchronously into the ImageView.
        GlideApp.with(getContext()).load(item.getImageUrl()).into(mMovieImg);
        if (item.getShows() > 0) {
            mViewsLayout.setVisibility(View.VISIBLE);
            mViewsCount.setText(String.valueOf(item.getShows()));
        } else {
            mViewsLayout.setVisibility(View.GONE);
        }

        if (item.getCommentsCount() > 0) {
            mCommentsLayout.setVisibility(View.VISIBLE);
            mCommentsCount.setText(String.valueOf(item.getCommentsCount()));
        } else {
            mCommentsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStarted(BaseController model) {
        // Callbacks can arrive while the fragment is not added; in that case nothing is touched.
        if (isAdded()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController model) {
        if (isAdded()) {
            // A success with no movie object is shown as the error pane with a fixed message.
            mMovieItem = (MovieItem) mMovieDetailsModel.getResult();
            if (mMovieItem != null) {
                setMovieDetails(mMovieItem);
                // The first success builds the adapter, with a header only in portrait. It then
                // takes the list controller for the movie's category. If that controller is empty,
                // the first page is fetched from 0; otherwise its held result is replayed through
                // the observer.
                if (mMoviesListAdapter == null) {
                    mMoviesListAdapter = new MoviesAdapter(getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT);

                    mMoviesList.setAdapter(mMoviesListAdapter);
                    mMoviesListModel = MoviesListController.getInstance(mMovieItem.getCategoryId(), !mIsSavedInstanceState);
                    mMoviesListModel.registerObserver(mMoviesListObserver);

                    if (mMoviesListModel.getResult().isEmpty()) {
                        mMoviesListModel.getMoviesList(0, BaseActivity.ROWS_LOAD_COUNT, mMovieItem.getCategoryId());
                    } else {
                        mMoviesListObserver.onSucceeded(mMoviesListModel);
                    }
                } else {
                    // Later successes, such as a tapped related movie, only rebind. That refreshes
                    // the header from the new mMovieItem, while the row list and its controller
                    // stay as they are.
                    mMoviesListAdapter.notifyDataSetChanged();
                }

                // The loaded movie's share data is handed to the base fragment.
                setShareData(mMovieItem.getShareData());
                getActivity().invalidateOptionsMenu();

                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            } else {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController model) {
        if (isAdded()) {
            // The error text comes from the controller that failed.
            mErrorRequestText.setText(model.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * This observer serves the list controller, separately from the details callbacks the fragment
     * itself receives.
     */
    private final DataLoadListener mMoviesListObserver = new DataLoadListener() {
        @Override
        public void onStarted(BaseController model) {
            // A load footer is added only when the adapter already holds something; a header
            // counts. In landscape, the first request has no header, so it adds no footer.
            if (mMoviesListAdapter.getItemCount() > 0) {
                mMoviesListAdapter.addFooterLoad();
            }
        }

        @Override
        public void onSucceeded(BaseController model) {
            if (isAdded()) {
                // An adapter holding nothing beyond its header takes everything the controller
                // holds. Otherwise only the last
                // response's page is appended, since earlier pages are already in the list.
                if (mMoviesListAdapter.getItemCount() - mMoviesListAdapter.getHeaderCount() == 0) {
                    mMoviesListAdapter.getItems().addAll(mMoviesListModel.getResult());
                } else {
                    mMoviesListAdapter.getItems().addAll(
                            mMoviesListModel.getLastResponse().getContent().getList());
                    if (mMoviesListAdapter.hasFooterLoad()) {
                        mMoviesListAdapter.removeFooterLoad();
                    }
                }
                // The offset always follows the controller's accumulated size. For example, after
                // pages of 20 and 15 it is 35, whichever branch ran above.
                mLoadFromPos = mMoviesListModel.getResult().size();
                mMoviesListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed(BaseController model) {
            // An error footer is added only when no movies have loaded yet. A failed page
            // load after movies are shown adds nothing, and the list stays as it is.
            if (isAdded() && mMoviesListModel.getResult().isEmpty()) {
                mMoviesListAdapter.addFooterError();
            }
        }
    };

    /**
     * The adapter shows the header, movie rows and footers from one list; the view type is chosen
     * by each element's class.
     */
    class MoviesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The order is: at most one Header first, then MovieItems, then at most one footer marker
         * at the end.
         */
        private final List<Object> mItems;

        private final static int HEADER = 0;
        private final static int ITEM =  1;
        private final static int LOAD_FOOTER = 2;
        private final static int LOAD_ERROR_FOOTER = 3;

        private final FooterLoad mFooterLoad;
        private final FooterError mFooterError;

        /**
         * The footer markers are created once and reused, so contains and remove find the same
         * instance each time.
         */
        public MoviesAdapter(boolean withHeader) {
            mFooterLoad = new FooterLoad();
            mFooterError = new FooterError();
            mItems = new ArrayList<>();
            if (withHeader) {
                mItems.add(new Header());
            }
        }

        /**
         * An element of any other class gives -1, and onCreateViewHolder returns null for that
         * type.
         */
        @Override
        public int getItemViewType(int position) {
            if (mItems.get(position) instanceof Header) {
                return HEADER;
            } else if (mItems.get(position) instanceof MovieItem) {
                return ITEM;
            } else if (mItems.get(position) instanceof FooterLoad) {
                return LOAD_FOOTER;
            } else if (mItems.get(position) instanceof FooterError) {
                return LOAD_ERROR_FOOTER;
            } else {
                return -1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case HEADER:
                    return new HeaderHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_movies_header, parent, false));
                case ITEM:
                    return new MovieItemHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_movies_in_details, parent, false));
                case LOAD_FOOTER:
                    return new FooterLoadHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.footer_load, parent, false));
                case LOAD_ERROR_FOOTER:
                    return new FooterErrorHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.footer_load_error, parent, false));
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footers have nothing to bind. The header binds from the fragment's current
            // mMovieItem, not from its own list element.
            switch (holder.getItemViewType()) {
                case ITEM:
                    MovieItemHolder itemHolder = (MovieItemHolder) holder;
                    MovieItem movieItem = (MovieItem) mItems.get(position);

                    itemHolder.movieInfo.setText(String.format("%s ‧ %s", movieItem.getNick(),
                            movieItem.getDateTime()));
                    itemHolder.movieName.setText(movieItem.getName());
                    itemHolder.movieTime.setText(movieItem.getTime());

                    GlideApp.with(getContext()).load(movieItem.getImageUrl())
                            .into(itemHolder.movieImg);

                    if (movieItem.getShows() > 0) {
                        itemHolder.viewsCount.setVisibility(View.VISIBLE);
                        itemHolder.viewsCount.setText(String.format("Просмотров: %s", movieItem.getShows()));
                    } else {
                        itemHolder.viewsCount.setVisibility(View.GONE);
                    }
                    break;
                case HEADER:
                    HeaderHolder headerHolder = (HeaderHolder) holder;

                    headerHolder.movieName.setText(mMovieItem.getName());
                    headerHolder.movieInfo.setText(String.format("%s ‧ %s", mMovieItem.getNick(),
                            mMovieItem.getDateTime()));
                    if (!TextUtils.isEmpty(mMovieItem.getUserPhotoUrl())) {
                        GlideApp.with(getContext()).load(mMovieItem.getUserPhotoUrl())
                                .placeholder(R.drawable.ic_empty_avatar).into(headerHolder.userAvatar);
                    } else {
                        headerHolder.userAvatar.setImageResource(R.drawable.ic_empty_avatar);
                    }
                    if (!TextUtils.isEmpty(mMovieItem.getDescription())) {
                        headerHolder.movieDescription.setText(mMovieItem.getDescription());
                        headerHolder.movieDescription.setVisibility(View.VISIBLE);
                    } else {
                        headerHolder.movieDescription.setVisibility(View.GONE);
                    }
            }
        }

        /**
         * Each footer marker is a single instance that is added only when absent, so the list
         * holds at most one of each.
         */
        private boolean hasFooterLoad() {
            return mItems.contains(mFooterLoad);
        }

        private boolean hasFooterError() {
            return mItems.contains(mFooterError);
        }

        /**
         * After removal, getItemCount equals the footer's former index when the footer was last.
         * For example, with 22 items the footer sat at 21, and after removal the size is 21.
         */
        public void removeFooterLoad() {
            if (hasFooterLoad()) {
                mItems.remove(mFooterLoad);
                notifyItemRemoved(getItemCount());
            }
        }

        public void addFooterLoad() {
            if (!hasFooterLoad()) {
                mItems.add(mFooterLoad);
                notifyItemInserted(getItemCount() - 1);
            }
        }

        /**
         * An error footer replaces a load footer, so the two never appear together.
         */
        public void addFooterError() {
            if (!hasFooterError()) {
                removeFooterLoad();
                mItems.add(mFooterError);
                notifyItemInserted(getItemCount() - 1);
            }
        }

        public void removeFooterError() {
            if (hasFooterError()) {
                mItems.remove(mFooterError);
                notifyItemRemoved(getItemCount());
            }
        }

        public List<Object> getItems() {
            return mItems;
        }

        /**
         * This counts Header markers, which is 0 or 1 given the constructor; callers subtract it
         * to get the number of movie rows.
         */
        public int getHeaderCount() {
            int headerCount = 0;
            for (Object item : mItems) {
                if (item instanceof Header) {
                    headerCount++;
                }
            }
            return headerCount;
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class MovieItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView movieName, movieTime, movieInfo, viewsCount;
            ImageView movieImg;
            public MovieItemHolder(View view) {
                super(view);

                view.setOnClickListener(this);

                movieName = (TextView) view.findViewById(R.id.movieName);
                movieImg = (ImageView) view.findViewById(R.id.movieImage);
                movieTime = (TextView) view.findViewById(R.id.movieTime);
                movieInfo = (TextView) view.findViewById(R.id.movieInfo);
                viewsCount = (TextView) view.findViewById(R.id.viewsCount);
            }

            @Override
            public void onClick(View v) {
                // The layout position indexes mItems directly. Loading the tapped movie into the
                // same details controller leads to onSucceeded, which rebinds the header.
                int position = mMoviesList.getChildLayoutPosition(v);
                mMovieDetailsModel.getMoviesDetails(((MovieItem) mItems.get(position)).getId());
                Analytics.trackEventToYandex("Видео", "{\"Детали видео\": \"Переход к похожему видео\"}");
            }
        }

        class HeaderHolder extends RecyclerView.ViewHolder {
            TextView movieName, movieInfo, movieDescription;
            CircularImageView userAvatar;
            public HeaderHolder(View view) {
                super(view);
                movieInfo = (TextView) view.findViewById(R.id.movieInfo);
                userAvatar = (CircularImageView) view.findViewById(R.id.userAvatar);
                movieName = (TextView) view.findViewById(R.id.movieName);
                movieDescription = (TextView) view.findViewById(R.id.movieDescription);
            }
        }

        class FooterLoadHolder extends RecyclerView.ViewHolder {
            Button repeatLoadButton;
            public FooterLoadHolder(View view) {
                super(view);
                repeatLoadButton = (Button) view.findViewById(R.id.repeatLoadButton);
            }
        }

        class FooterErrorHolder extends RecyclerView.ViewHolder {
            Button repeatLoadButton;
            public FooterErrorHolder(View view) {
                super(view);
                repeatLoadButton = (Button) view.findViewById(R.id.repeatLoadButton);
                repeatLoadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the error footer first lets the scroll condition fire again
                        // later. The retried page starts from the last recorded offset.
                        MoviesAdapter.this.removeFooterError();
                        mMoviesListModel.getMoviesList(mLoadFromPos, BaseActivity.ROWS_LOAD_COUNT, mMovieItem.getCategoryId());
                    }
                });
            }
        }

        /**
         * Empty marker classes; only their type is checked in getItemViewType.
         */
        public class Header {}

        public class FooterError {}

        public class FooterLoad {}
    }
}
