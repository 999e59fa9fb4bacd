/*
 * Gson fills the city name from "name" and its branches from "entities"; CompanyDetails holds a
 * list of these, and either field stays null when its key is missing.
 */
package sakh.com.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The company's branches in one city.
 */
public class CompanyCity {

    @SerializedName("name")
    private String mCityName;

    @SerializedName("entities")
    private ArrayList<CompanyEntity> mCompanyEntities;

    public String getCityName() {
        return mCityName;
    }

    public ArrayList<CompanyEntity> getCompanyEntities() {
        return mCompanyEntities;
    }
}
