/*
 * Shows a search box with a live list of suggestions and hands the chosen query to
 * SearchResultsActivity. The optional query and target come in as arguments and are read in
 * onCreate. The view is built in onCreateView, and onActivityCreated registers this fragment with
 * the controller and asks for the first batch. After that, each text edit sends a new request, and
 * onSucceeded puts the controller's result into the adapter. The search key and a tapped
 * suggestion both go through searchInvoke, which starts the results screen and removes this
 * fragment; onDestroy unregisters the observer.
 */
package sakh.com.start.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.start.search.adapters.SearchSuggestionsAdapter;
import sakh.com.start.search.controllers.SearchSuggestionController;

public class SearchSuggestionFragment extends BaseFragment implements DataLoadListener {

    /**
     * Both stay null unless the arguments supply them. An empty target means requests go out
     * without one.
     */
    private String mSearchQuery = null;
    private String mSearchTarget = null;

    /**
     * These keys name the fragment arguments and also the extras of the results Intent, so the
     * results screen reads the same names.
     */
    private static final String SEARCH_QUERY = "search_query";
    private static final String SEARCH_TARGET = "search_target";

    private Toolbar mToolbar;
    private EditText mSearchInput;
    private RecyclerView mSuggestionList;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the text watcher checks it first.
     */
    private MenuItem mClearButton;

    /**
     * Created with the fragment rather than its view, so both live until the fragment is
     * destroyed.
     */
    private final SearchSuggestionsAdapter mSuggestionsAdapter = new SearchSuggestionsAdapter();
    private final SearchSuggestionController mSuggestionController = new SearchSuggestionController();

    public static SearchSuggestionFragment newInstance(String searchQuery, String searchTarget) {
        Bundle args = new Bundle();
        args.putString(SEARCH_QUERY, searchQuery);
        args.putString(SEARCH_TARGET, searchTarget);
        SearchSuggestionFragment fragment = new SearchSuggestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves the query null, so the box starts empty and onActivityCreated sends no first request.
     */
    public static SearchSuggestionFragment newInstance(String searchTarget) {
        Bundle args = new Bundle();
        args.putString(SEARCH_TARGET, searchTarget);
        SearchSuggestionFragment fragment = new SearchSuggestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no arguments, onCreate skips its read and both query and target stay null.
     */
    public static SearchSuggestionFragment newInstance() {
        return new SearchSuggestionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSearchQuery = getArguments().getString(SEARCH_QUERY);
            mSearchTarget = getArguments().getString(SEARCH_TARGET);
        }
    }

    /**
     * Runs after onCreateView, so mToolbar and mSearchInput are already set. Registering comes
     * before the first request so its result reaches onSucceeded.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        mSuggestionController.registerObserver(this);

        // The watcher is added after setText in onCreateView, so the preset text sends no request;
        // this sends it instead. For example, query "car" with no target calls
        // getSuggestions("car").
        if (!TextUtils.isEmpty(mSearchQuery))
            if (TextUtils.isEmpty(mSearchTarget))
                mSuggestionController.getSuggestions(mSearchQuery);
            else
                mSuggestionController.getSuggestions(mSearchQuery, mSearchTarget);

        // mSearchInput took focus in onCreateView, so the keyboard opens on it.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchInput, InputMethodManager.SHOW_IMPLICIT);
        // Logs an analytics event each time the screen is opened.
        Analytics.trackEventToYandex("Поиск", new HashMap<String, Object>() {{
            put("Поисковый запрос", "Просмотр");
        }});
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        mClearButton = menu.findItem(R.id.clear_search);
        mClearButton.setIcon(R.drawable.ic_clear_black);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Clearing the text fires the watcher, which hides this button and requests suggestions
        // for the empty string.
        if (item.getItemId() == R.id.clear_search) {
            mSearchInput.getText().clear();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_suggestion, container, false);
        mToolbar = rootView.findViewById(R.id.toolbar);
        mSearchInput = rootView.findViewById(R.id.search_input);
        mSearchInput.setText(mSearchQuery);
        mSearchInput.requestFocus();

        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box has text.
                if (mClearButton != null)
                    mClearButton.setVisible(!TextUtils.isEmpty(s.toString()));
                // Each edit sends a request, including one that empties the box, and the target is
                // added when one was given.
                if (TextUtils.isEmpty(mSearchTarget))
                    mSuggestionController.getSuggestions(s.toString());
                else
                    mSuggestionController.getSuggestions(s.toString(), mSearchTarget);
            }
        });

        mSearchInput.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchInvoke(textView.getText().toString());
            }
            // Returning false lets the editor's default action handling run as well.
            return false;
        });

        mSuggestionList = rootView.findViewById(R.id.suggestion_list);
        mSuggestionList.setLayoutManager(new LinearLayoutManager(getContext()));
        mSuggestionList.setAdapter(mSuggestionsAdapter);
        mSuggestionsAdapter.setSuggestionClickListener(suggestion -> {
            searchInvoke(suggestion);
            Analytics.trackEventToYandex("Поиск", new HashMap<String, Object>() {{
                put("Поисковый запрос", "Выбор подсказки");
            }});
        });

        // Without this the fragment gets no onCreateOptionsMenu call and the clear button never
        // appears.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * The keyboard is hidden before leaving, and the query is trimmed, so " cars " becomes "cars".
     * setFlags replaces any other flags on the Intent with FLAG_ACTIVITY_CLEAR_TOP. The fragment
     * is then removed and the back stack popped.
     */
    private void searchInvoke(String query) {
        mSearchInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
        startActivity(new Intent(getContext(), SearchResultsActivity.class)
                .putExtra(SEARCH_QUERY, query.trim())
                .putExtra(SEARCH_TARGET, mSearchTarget)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        getParentFragmentManager().beginTransaction().remove(SearchSuggestionFragment.this).commit();
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        mSuggestionController.unregisterObserver(this);
    }

    @Override
    public void onSucceeded(BaseController controller) {
        // Results that arrive after the fragment is detached are dropped. A null result keeps the
        // current list. The result is cast to a list of strings.
        if (isAdded() && controller.getResult() != null) {
            mSuggestionsAdapter.setItems((ArrayList<String>) controller.getResult());
            mSuggestionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Failures and start notices are ignored, so the list keeps its last items.
     */
    @Override
    public void onFailed(BaseController controller) { }

    @Override
    public void onStarted(BaseController controller) { }
}
