/*
 * Gson model of an ad's seller: a filter string, a seller type from the nested enum, and a nested
 * block of profile data.
 */
package sakh.com.auto;

import com.google.gson.annotations.SerializedName;

public class AutoSeller {
    @SerializedName("filter")
    private String mFilter;
    @SerializedName("type")
    private SellerType mSellerType = SellerType.Person;
    @SerializedName("data")
    private AutoSellerData mAutoSellerData;

    public enum SellerType {
        @SerializedName("company")
        Company,
        @SerializedName("person")
        Person,
    }

    public SellerType getSellerType() {
        return mSellerType;
    }

    public String getFilter() {
        return mFilter;
    }

    public AutoSellerData getAutoSellerData() {
        return mAutoSellerData;
    }
}
