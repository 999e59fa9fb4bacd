package sakh.com.movies;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of a video list and the number of videos the whole list holds.
 */
public class MovieListItems {

    @SerializedName("items")
    private ArrayList<MovieItem> mItems = new ArrayList<>();

    @SerializedName("count")
    private int mCount;

    public ArrayList<MovieItem> getList() {
        return mItems;
    }

    public int getListTotalCount() {
        return mCount;
    }
}
