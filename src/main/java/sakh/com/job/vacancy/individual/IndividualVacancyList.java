/*
 * One reply of the list request: boardList holds this reply's rows, and boardCount is the total
 * the list fragment compares with loaded rows.
 */
package sakh.com.job.vacancy.individual;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IndividualVacancyList {

    @SerializedName("boardCount")
    private int boardCount;

    @SerializedName("boardList")
    private List<IndividualVacancyItem> boardList;

    public int getBoardCount() {
        return boardCount;
    }

    public List<IndividualVacancyItem> getBoardList() {
        return boardList;
    }
}
