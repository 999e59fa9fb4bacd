/*
 * Job-specific search form fragment. The factories pack the form URL, filters, focused filter and
 * optional offer type into arguments, and onCreate copies the offer type into the inherited field
 * and logs a view event. When the form's page script submits filters through onFilters, the JSON
 * is parsed into a JobFiltersItem. JobSearchResultActivity is then started with the parsed filters
 * and type, the hosting activity is finished, and a vacancy-search or resume-search event is sent.
 */
package sakh.com.job.main.pages.main.search;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.job.main.pages.main.JobFiltersItem;
import sakh.com.main.BaseController;
import sakh.com.search.SearchFilter;
import sakh.com.search.SearchFormFragment;
import sakh.com.utils.Log;

public class JobSearchFormFragment extends SearchFormFragment {

    /**
     * Without an offer type, "offer_type" is absent from the arguments, so onCreate reads null for
     * it.
     */
    public static JobSearchFormFragment newInstance(String url, ArrayList<SearchFilter> filters,
                                                    SearchFilter focusedFilter) {
        JobSearchFormFragment fragment = new JobSearchFormFragment();

        Bundle args = new Bundle();
        args.putString("search_form_url", url);
        args.putParcelableArrayList("filters", filters);
        args.putParcelable("focused_filter", focusedFilter);

        fragment.setArguments(args);

        return fragment;
    }

    public static SearchFormFragment newInstance(String url, ArrayList<SearchFilter> filters,
                                                 SearchFilter focusedFilter, String offerType) {
        JobSearchFormFragment fragment = new JobSearchFormFragment();

        Bundle args = new Bundle();
        args.putString("search_form_url", url);
        args.putParcelableArrayList("filters", filters);
        args.putParcelable("focused_filter", focusedFilter);
        args.putString("offer_type", offerType);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString gives null here when the three-argument factory was used.
        offerType = getArguments().getString("offer_type");

        // The payload is a JSON string built by String.format, yielding {"Поиск": "Просмотр"}.
        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}", "Поиск", "Просмотр"));
    }

    /**
     * Exposed to JavaScript in the form's web view; data is the JSON text of a JobFiltersItem.
     */
    @Override
    @JavascriptInterface
    public void onFilters(String data) {
        Log.i("JobSearchFormFragment", data);
        // The TypeToken supplies the reflective Type Gson needs; for this non-generic class it
        // equals JobFiltersItem.class.
        Type filtersItemType = new TypeToken<JobFiltersItem>(){}.getType();
        JobFiltersItem jobFiltersItem = BaseController.getGson().fromJson(data, filtersItemType);
        final Intent intent = new Intent(getContext(), JobSearchResultActivity.class);
        intent.putParcelableArrayListExtra("filters", jobFiltersItem.getmJobFilters());
        // Tells JobSearchResultActivity to read the "filters" parcelable list instead of a result
        // URL.
        intent.putExtra(JobSearchResultActivity.HAS_PARCELABLE_FILTERS, true);
        intent.putExtra("vacancy", jobFiltersItem.getType());
        // CLEAR_TOP brings back an existing result activity in the task and drops any activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing the form's activity means going back from the results does not return to the
        // form.
        getActivity().finish();
        // Any type other than "vacancy", including "resume", is logged as a resume search.
        if (jobFiltersItem.getType().equals("vacancy")) {
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Поиск",
                    "Нажата кнопка", "Найти вакансии"));
        } else {
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Поиск",
                    "Нажата кнопка", "Найти резюме"));
        }
    }
}
