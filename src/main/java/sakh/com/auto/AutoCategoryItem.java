package sakh.com.auto;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a categories page: a popular model (page 1), a brand (page 2) or a vehicle type
 * (page 3). Keys a page does not send stay null or 0.
 */
public class AutoCategoryItem {
    @SerializedName("brand_id")
    private String mBrandId;
    @SerializedName("brand_name")
    private String mBrandName;
    @SerializedName("model_id")
    private String mModelId;
    @SerializedName("model_name")
    private String mModelName;
    @SerializedName("type")
    private String mType;
    @SerializedName("type_name")
    private String mTypeName;
    @SerializedName("found_count")
    private int mFoundCount;
    @SerializedName("link_to_list")
    private boolean mIsLinkToList;

    public String getBrandId() {
        return mBrandId;
    }

    public String getBrandName() {
        return mBrandName;
    }

    public String getModelId() {
        return mModelId;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getType() {
        return mType;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public int getFoundCount() {
        return mFoundCount;
    }

    public boolean isLinkToList() {
        return mIsLinkToList;
    }
}
