/*
 * Shows the list of video categories and opens MoviesListActivity for the one tapped. Each request
 * goes through a MoviesCategoryController under the key "cats"; the fragment registers as its
 * observer in onCreate and unregisters in onDestroy. onActivityCreated starts a request, or
 * replays a result the controller still holds after a restore. The callbacks switch the
 * ViewFlipper between the wait, content and error pages, and each success builds a new adapter
 * over the returned list.
 */
package sakh.com.movies;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.recyclers.RecyclerDividerItemDecoration;

public class MoviesPageCategoriesFragment extends BaseFragment implements DataLoadListener {

    /**
     * These values are child indices passed to setDisplayedChild, so each must match the position
     * of its page in fragment_movies_categories.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private RecyclerView mCategoryList = null;
    private ViewFlipper mFlipper = null;
    private LinearLayoutManager mLayoutManager;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    /**
     * This is the same list object that the adapter shows; it is not copied.
     */
    private ArrayList<MovieCategory> mMovieCategories;

    private MoviesCategoryController mMoviesCategoryModel;
    private MoviesCategoryAdapter mCategoriesAdapter = null;

    public MoviesPageCategoriesFragment() {
    }

    public static MoviesPageCategoriesFragment newInstance() {
        return new MoviesPageCategoriesFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackEventToYandex("Видео",
                "{\"Список категорий\": \"Просмотр\"}");

        // The second argument is true only on a fresh creation, not when restoring from saved
        // state.
        mMoviesCategoryModel = MoviesCategoryController.getInstance("cats", (savedInstanceState == null));
        mMoviesCategoryModel.registerObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering before destroy keeps the controller from calling back into this fragment.
        mMoviesCategoryModel.unregisterObserver(this);
        mMoviesCategoryModel.destroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_movies_categories, container, false);

        mFlipper = (ViewFlipper) v.findViewById(R.id.flipper);
        mCategoryList = (RecyclerView) v.findViewById(R.id.categoryList);
        mLayoutManager = new LinearLayoutManager(getContext());
        mCategoryList.setLayoutManager(mLayoutManager);
        mCategoryList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));

        mErrorRequestText = (TextView) v.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) v.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoviesCategoryModel.getMoviesCategories("cats");
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh creation always requests. A restored fragment reuses the controller's result
        // when one exists, and otherwise requests again.
        if (savedInstanceState == null || mMoviesCategoryModel.getResult() == null) {
            mMoviesCategoryModel.getMoviesCategories("cats");
        }
        else {
            onSucceeded(mMoviesCategoryModel);
        }
    }

    @Override
    public void onStarted(BaseController model) {

        // The isAdded check leaves the flipper alone when the fragment is detached.
        if (isAdded()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController model) {

        if (!isAdded()) {
            return;
        }

        // The controller result is expected to be an ArrayList of MovieCategory; at runtime the
        // cast checks only for ArrayList.
        mMovieCategories = (ArrayList<MovieCategory>) model.getResult();

        // A null result gets the fixed error text. An empty list still shows the content page,
        // just with no rows.
        if (mMovieCategories!=null) {

            // Each success replaces the adapter, so a retry or a replay rebuilds the list from
            // scratch.
            mCategoriesAdapter = new MoviesCategoryAdapter(mMovieCategories);
            mCategoryList.setAdapter(mCategoriesAdapter);

            mFlipper.setDisplayedChild(CONTENT_LAYOUT);
        }
        else {
            mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    @Override
    public void onFailed(BaseController model) {

        if (!isAdded()) {
            return;
        }

        mErrorRequestText.setText(model.getErrorMessage());
        mFlipper.setDisplayedChild(ERROR_LAYOUT);
    }

    /**
     * The adapter holds the list it is given, so the empty initial list is replaced at
     * construction.
     */
    public class MoviesCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<MovieCategory> mItems = new ArrayList<>();

        public MoviesCategoryAdapter(ArrayList<MovieCategory> items) {
            this.mItems = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_category, parent, false);
            return new CategoryItemHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryItemHolder itemHolder = (CategoryItemHolder) holder;
            MovieCategory item = mItems.get(position);

            itemHolder.categoryName.setText(item.getTitle());
            // The count is shown in parentheses, for example "(12)".
            itemHolder.categoryCount.setText(String.format("(%s)",item.getCount()));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public ArrayList<MovieCategory> getItems() {
            return mItems;
        }

        class CategoryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView categoryName;
            TextView categoryCount;
            LinearLayout root;

            public CategoryItemHolder(View itemView) {
                super(itemView);

                root = (LinearLayout) itemView.findViewById(R.id.root);
                // The click listener sits on the inner root layout rather than on itemView, so
                // only touches on that layout open a category.
                root.setOnClickListener(this);

                categoryName = (TextView) itemView.findViewById(R.id.categoryName);
                categoryCount = (TextView) itemView.findViewById(R.id.categoryCount);
            }

            @Override
            public void onClick(View v) {

                // The adapter position is read at click time; the null check skips null entries in
                // the list.
                MovieCategory category = mItems.get(getAdapterPosition());

                if (category != null) {
                    Intent moviesList = new Intent(getActivity(), MoviesListActivity.class);
                    moviesList.putExtra("movies_category_title", category.getTitle());
                    // The category's url is sent as the "movies_category_id" extra, alongside its
                    // title.
                    moviesList.putExtra("movies_category_id", category.getUrl());
                    startActivity(moviesList);

                    // The category title is inserted into the event's JSON text through
                    // String.format.
                    Analytics.trackEventToYandex("Видео",
                            String.format("{\"Список категорий\": {\"Выбор категории\":\"%s\"}}",
                                    category.getTitle()));
                }
            }
        }
    }
}
