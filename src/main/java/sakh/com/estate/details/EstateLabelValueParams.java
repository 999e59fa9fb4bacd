/*
 * A label and value pair parsed from the JSON keys label and value; the constructor also lets code
 * build pairs directly.
 */
package sakh.com.estate.details;

import com.google.gson.annotations.SerializedName;

public class EstateLabelValueParams {
    @SerializedName("label")
    private String nName;
    @SerializedName("value")
    private String mValue;

    public String getName() { return nName; }
    public String getValue() { return mValue; }

    public EstateLabelValueParams(String name, String value) {
        this.nName = name;
        this.mValue = value;
    }

}
