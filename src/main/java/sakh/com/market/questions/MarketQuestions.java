/*
 * Holds the "questions" array of a JSON reply; getList returns null rather than an empty list when
 * the array is absent.
 */
package sakh.com.market.questions;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MarketQuestions {

    @SerializedName("questions")
    private ArrayList<MarketQuestion> mMarketQuestions;

    public ArrayList<MarketQuestion> getList() {
        return mMarketQuestions;
    }
}
