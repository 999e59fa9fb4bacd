/*
 * Shows business categories as an expandable list backed by a local content provider. It fetches
 * the catalog over the network and then lets a loader display what was cached. On success, a
 * background thread replaces the cached category rows and bulk-inserts categories and
 * subcategories. A CursorLoader over the category table supplies the group cursor of a
 * CursorTreeAdapter, which queries each group's subcategories by category_id. The ViewFlipper
 * leaves the wait screen once the group cursor has rows. It shows the no-internet screen on
 * failure only when nothing is cached. Tapping a subcategory opens CompaniesListActivity.
 */
package sakh.com.business;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.database.providers.DatabaseContract;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;

public class BusinessCategoriesPageFragment extends Fragment implements DataLoadListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int NO_INTERNET_LAYOUT = 2;
    /**
     * The loader id only has to be unique among loaders in the activity's LoaderManager, because
     * the loader is registered there rather than on the fragment. onLoaderReset compares against
     * this id.
     */
    private static final int COMPANIES_CATEGORIES_CURSOR_LOADER_ID = 83545;
    private Button mRepeatButton;
    private ViewFlipper mFlipper;
    private ExpandableListView mExpandableList;
    private AdapterCategories mAdapterCategories;
    private BusinessCategoriesController mBusinessCategoriesModel;
    private ContentResolver mContentResolver;

    public static BusinessCategoriesPageFragment newInstance() {
        return new BusinessCategoriesPageFragment();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null selection, arguments and sort order load every category row in the provider's
        // default order.
        return new CursorLoader(
                getActivity(),
                DatabaseContract.BusinessCategories.CONTENT_URI,
                DatabaseContract.BusinessCategories.DEFAULT_PROJECTION,
                null,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (isAdded()) {
            // A zero-row cursor leaves the flipper where it is. On first load that is the wait
            // screen until the network result is written and a cursor with rows arrives.
            mAdapterCategories.setGroupCursor(data);

            if (mAdapterCategories.getGroupCount() > 0) {
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releasing the group cursor on reset stops the adapter from reading a cursor the loader
        // is about to close.
        if (loader.getId() == COMPANIES_CATEGORIES_CURSOR_LOADER_ID) {
            mAdapterCategories.setGroupCursor(null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sends a view event for the category list to the analytics service each time the fragment
        // is created.
        Analytics.trackEventToYandex("Бизнес", "{\"Список категорий\": \"Просмотр\"}");

        // Passes true on first creation, so a fresh controller replaces any shared one. After
        // recreation, false reuses the existing instance.
        mBusinessCategoriesModel = BusinessCategoriesController.getInstance(savedInstanceState == null);
        mContentResolver = getActivity().getContentResolver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the observer is removed here. The shared controller instance is not cleared, so a
        // later getInstance(false) can still return it.
        mBusinessCategoriesModel.unregisterObserver(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with no cursor. Groups appear only once onLoadFinished hands it the
        // loader's cursor.
        mAdapterCategories = new AdapterCategories(null, getActivity());
        mExpandableList.setAdapter(mAdapterCategories);

        mBusinessCategoriesModel.registerObserver(this);

        // The network fetch runs only on first creation. After recreation the loader is restarted
        // so the list is rebuilt from the cached rows without a new request.
        if (savedInstanceState == null) {
            getActivity().getSupportLoaderManager().initLoader(COMPANIES_CATEGORIES_CURSOR_LOADER_ID, null, this);
            mBusinessCategoriesModel.getCategories();
        }
        else {
            getActivity().getSupportLoaderManager().restartLoader(COMPANIES_CATEGORIES_CURSOR_LOADER_ID, null, this);
        }
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_business_list, container, false);

        mFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
        mRepeatButton = (Button) view.findViewById(R.id.retry_button);
        mExpandableList = (ExpandableListView) view.findViewById(R.id.catalog_List);
        mExpandableList.setNestedScrollingEnabled(true);

        mExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter's child and group cursors are already positioned on the tapped rows,
                // so their columns can be read directly.
                final Cursor childCursor = mAdapterCategories.getChild(groupPosition, childPosition);
                final Cursor groupCursor = mAdapterCategories.getGroup(groupPosition);
                final Intent intent = new Intent(getActivity(), CompaniesListActivity.class);

                // The extras carry the subcategory id, the parent category name and the
                // subcategory name under the keys CompaniesListActivity reads.
                intent.putExtra("bussines_section_id", childCursor.getInt(childCursor.getColumnIndex("subcategory_id")));
                intent.putExtra("bussines_section_name", groupCursor.getString(groupCursor.getColumnIndex("category_name")));
                intent.putExtra("bussines_section_subname", childCursor.getString(childCursor.getColumnIndex("subcategory_name")));
                startActivity(intent);

                Analytics.trackEventToYandex(
                        "Бизнес",
                        String.format(
                                "{\"Список категорий\": {\"Выбор категории\":{\"%s\":\"%s\"}}}",
                                childCursor.getString(childCursor.getColumnIndex("subcategory_name")),
                                groupCursor.getString(groupCursor.getColumnIndex("category_name"))
                        )
                );

                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });

        mRepeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wait screen is shown before the new request, because onStarted does nothing
                // here.
                mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
                mBusinessCategoriesModel.getCategories();
            }
        });

        return view;
    }

    @Override
    public void onStarted(BaseController model) {

    }

    @Override
    public void onSucceeded(final BaseController controller) {
        if (isAdded()) {
            // The provider writes run on a new thread so the database work stays off the main
            // thread. The thread uses the ContentResolver saved in onCreate and not the activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<BusinessCategories.Items> items = ((BusinessCategories) controller.getResult()).getItems();

                    // The selection "1" is true for every row, so all existing category rows are
                    // deleted before the fresh ones are inserted.
                    mContentResolver.delete(DatabaseContract.BusinessCategories.CONTENT_URI, "1", null);

                    final ArrayList<ContentValues> categoriesContentValues = new ArrayList<>();
                    final ArrayList<ContentValues> subcategoriesContentValues = new ArrayList<>();

                    for (final BusinessCategories.Items categoryItem : items) {
                        final ContentValues categoryContentValue = new ContentValues();

                        categoryContentValue.put("category_id", categoryItem.getCategoryId());
                        categoryContentValue.put("category_name", categoryItem.getName());
                        categoryContentValue.put("category_companies_count", categoryItem.getCount());

                        categoriesContentValues.add(categoryContentValue);

                        // A category without a "SubDirs" array still gets its own row. It just
                        // adds no subcategory rows.
                        if (categoryItem.getSubItems() == null) {
                            continue;
                        }

                        for (final BusinessCategories.SubItems subItem : categoryItem.getSubItems()) {
                            final ContentValues subcategoryContentValue = new ContentValues();

                            // Each subcategory row stores its parent's category_id, which
                            // getChildrenCursor later filters on to find a group's children.
                            subcategoryContentValue.put("category_id", categoryItem.getCategoryId());
                            subcategoryContentValue.put("subcategory_id", subItem.getId());
                            subcategoryContentValue.put("subcategory_name", subItem.getName());
                            subcategoryContentValue.put("subcategory_companies_count", subItem.getCount());

                            subcategoriesContentValues.add(subcategoryContentValue);
                        }
                    }

                    // Categories are inserted first, then subcategories, each as one bulkInsert of
                    // the collected rows. For example, 3 categories with 2 subcategories each give
                    // one insert of 3 rows and one of 6.
                    mContentResolver.bulkInsert(
                            DatabaseContract.BusinessCategories.CONTENT_URI,
                            categoriesContentValues.toArray(new ContentValues[categoriesContentValues.size()])
                    );

                    mContentResolver.bulkInsert(
                            DatabaseContract.BusinessSubcategories.CONTENT_URI,
                            subcategoriesContentValues.toArray(new ContentValues[subcategoriesContentValues.size()])
                    );
                }
            }).start();
        }
    }

    @Override
    public void onFailed(BaseController model) {
        // A failed request shows the no-internet screen only when no cached categories are loaded.
        // Otherwise the cached list stays on screen.
        if (isAdded() && mAdapterCategories.getGroupCount() == 0) {
            mFlipper.setDisplayedChild(NO_INTERNET_LAYOUT);
        }
    }

    /**
     * CursorTreeAdapter takes groups from the loader's category cursor and asks getChildrenCursor
     * for each group's children.
     */
    private class AdapterCategories extends CursorTreeAdapter {

        private final LayoutInflater mInflater;

        public AdapterCategories(Cursor cursor, Context context) {
            super(cursor, context);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            // The parent's category_id is bound as a selection argument, so only that category's
            // subcategories are returned.
            final int categoryId = groupCursor.getInt(groupCursor.getColumnIndex("category_id"));

            return mContentResolver.query(
                    DatabaseContract.BusinessSubcategories.CONTENT_URI,
                    DatabaseContract.BusinessSubcategories.DEFAULT_PROJECTION,
                    "category_id=?",
                    new String[]{String.valueOf(categoryId)},
                    null
            );
        }

        @Override
        protected View newGroupView(Context context, Cursor cursor,
                                    boolean isExpanded, ViewGroup parent) {
            // Rows are inflated without a parent, so layout parameters from the item's root
            // element are not applied.
            return mInflater.inflate(R.layout.item_business_group, null);
        }

        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
            TextView groupView = (TextView) view.findViewById(R.id.itemView);
            groupView.setText(cursor.getString(cursor.getColumnIndex("category_name")));

            // Expanded groups get the darker orange text and a down arrow, and collapsed ones get
            // default text and a right arrow. Both branches run on every bind because group views
            // are reused.
            if (isExpanded) {
                groupView.setTextColor(getResources().getColor(R.color.darker_orange));
                groupView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_arrow_orange_down),
                        null,
                        null,
                        null
                );
            }
            else {
                groupView.setTextColor(getResources().getColor(R.color.default_text_color));
                groupView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_arrow_gray_right),
                        null,
                        null,
                        null
                );
            }
            // The padding value is in pixels, as setCompoundDrawablePadding takes it.
            groupView.setCompoundDrawablePadding(15);
        }

        @Override
        protected View newChildView(Context context, Cursor cursor,
                                    boolean isLastChild, ViewGroup parent) {
            return mInflater.inflate(R.layout.item_business_child, null);
        }

        @Override
        protected void bindChildView(View view, Context context, Cursor cursor,
                                     boolean isLastChild) {
            TextView childView = (TextView) view.findViewById(R.id.subitemView);
            String subcategoryName = cursor.getString(cursor.getColumnIndex("subcategory_name"));
            int subcategoryCompaniesCount = cursor.getInt(cursor.getColumnIndex("subcategory_companies_count"));

            // Shows the name followed by the company count in brackets, e.g. name "Cafes" with
            // count 12 gives "Cafes (12)".
            childView.setText(String.format("%s (%s)", subcategoryName, subcategoryCompaniesCount));
        }
    }
}
