package sakh.com.radio;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.recyclers.items.Item;

/**
 * One station of the list, with its streams of different quality. RadioService keeps the chosen one
 * in the preferences as JSON, the selected stream index included.
 */
public class RadioChannel extends Item {

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription = "";

    @SerializedName("logo")
    private String mLogoUrl;

    @SerializedName("logo_mini")
    private String mLogoMiniUrl;

    /**
     * The station's site as an HTML link, shown under the player.
     */
    @SerializedName("url")
    private String mRadioUrl;

    @SerializedName("categories")
    private ArrayList<String> mCategories = new ArrayList<>();

    @SerializedName("streams")
    private ArrayList<RadioStream> mRadioStreams = new ArrayList<>();

    /**
     * Chosen in the app, never sent by the server.
     */
    private int mSelectedStreamIndex = 0;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public String getLogoMiniUrl() {
        return mLogoMiniUrl;
    }

    public String getRadioUrl() {
        return mRadioUrl;
    }

    /**
     * The categories joined with ", ", for example "Поп, Рок".
     */
    public String getCategoriesString() {
        return TextUtils.join(", ", mCategories);
    }

    public ArrayList<RadioStream> getRadioStreams() {
        return mRadioStreams;
    }

    public String[] getRadioStreamsTitles() {
        String[] titles = new String[mRadioStreams.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = mRadioStreams.get(i).getStreamTitle();
        }
        return titles;
    }

    public int getSelectedStreamIndex() {
        return mSelectedStreamIndex;
    }

    public void setSelectedStreamIndex(int selectedStreamIndex) {
        mSelectedStreamIndex = selectedStreamIndex;
    }
}
