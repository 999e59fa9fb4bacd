package sakh.com.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of companies and the total number the request matches, which drives the list's paging.
 */
public class CompaniesListItems {

    @SerializedName("total")
    private int mTotalCount;

    @SerializedName("companies")
    private ArrayList<CompanyItem> mCompaniesList;

    public int getTotalCount() {
        return mTotalCount;
    }

    public ArrayList<CompanyItem> getCompaniesList() {
        return mCompaniesList;
    }
}
