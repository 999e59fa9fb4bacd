/*
 * Holds a list of search filters and a resume or vacancy type, both filled by Gson from "filters"
 * and "type", and turns the filters into a URL query string. getPositionFilter finds the filter
 * named "position" in the list and caches it. getFiltersAsUrlParams reads that filter through the
 * getter, then appends every filter in list order.
 */
package sakh.com.job.main.pages.main;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.search.SearchFilter;

public class JobFiltersItem {

    @SerializedName("filters")
    private ArrayList<SearchFilter> mJobFilters;

    /**
     * Has no serialized name, so it starts null after parsing and is set only when
     * getPositionFilter finds a match.
     */
    private SearchFilter positionFilter;

    @SerializedName("type")
    private String type;

    public static final String RESUME_TYPE = "resume";

    public static final String VACANCY_TYPE = "vacancy";

    public JobFiltersItem(ArrayList<SearchFilter> jobFilters, String type) {
        mJobFilters = jobFilters;
        this.type = type;
    }

    public ArrayList<SearchFilter> getmJobFilters() {
        return mJobFilters;
    }

    public SearchFilter getPositionFilter() {
        // If no filter is named "position", the cache stays null and every call scans the whole
        // list again.
        if(positionFilter == null) {
            for (SearchFilter filter : mJobFilters) {
                // The constant goes first in equals, so a filter with a null name is skipped
                // instead of throwing.
                if ("position".equals(filter.getFilter())) {
                    positionFilter = filter;
                    break;
                }
            }
        }
        return positionFilter;
    }

    /**
     * Получить строку с URL параметрами для поиска.
     * @return возвращает url или пустую строку
     */
    public String getFiltersAsUrlParams(){

        StringBuilder output = new StringBuilder();
        output.append("?");

        if (getPositionFilter() != null) {
            output.append(getPositionFilter().getFilter())
                    .append("=")
                    .append(Uri.encode(getPositionFilter().getValue()));
        }

        for(SearchFilter filter: mJobFilters){
            output.append("&")
                    .append(filter.getFilter())
                    .append("=")
                    .append(Uri.encode(filter.getValue()));
        }

        // If nothing was appended, the builder holds only "?", and that case returns an empty
        // string.
        return output.toString().equals("?") ? "" : output.toString();
    }

    public String getType() {
        return type;
    }
}
