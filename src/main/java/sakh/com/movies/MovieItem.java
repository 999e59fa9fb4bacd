/*
 * Holds one video as Gson parses it. The same class serves rows in a MovieListItems page and the
 * single video in MovieDetailsResponse. Every field is set from JSON by its serialized name, and
 * setFavorites is the only way to change a value after parsing.
 */
package sakh.com.movies;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.ShareData;
import sakh.com.recyclers.items.ItemWithAdvert;

/**
 * One video, both as a list row and as the details request returns it.
 */
public class MovieItem extends ItemWithAdvert {

    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String mName;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("image_url")
    private String mImageUrl;

    @SerializedName("video_url")
    private String mVideoUrl;

    /**
     * Length as shown, for example "03:15".
     */
    @SerializedName("duration")
    private String mTime;

    @SerializedName("nick")
    private String mNick;

    @SerializedName("date")
    private String mDateTime;

    @SerializedName("user_photo")
    private String mUserPhotoUrl;

    /**
     * Primitive counters stay 0 when their key is missing.
     */
    @SerializedName("shows")
    private int mShows;

    @SerializedName("comments")
    private int mCommentsCount;

    /**
     * The list key of the video's category, used to load the videos beside it.
     */
    @SerializedName("category")
    private String mCategoryId;

    /**
     * -1 when the video has no forum thread.
     */
    @SerializedName("forum_theme_id")
    private int mForumThemeId = -1;

    @SerializedName("favorites")
    private boolean mFavorites;

    /**
     * Null when the response has no "sharing" block, so callers must check before sharing.
     */
    @SerializedName("sharing")
    private ShareData mShareData;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public String getTime() {
        return mTime;
    }

    public String getNick() {
        return mNick;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public String getUserPhotoUrl() {
        return mUserPhotoUrl;
    }

    public int getShows() {
        return mShows;
    }

    public int getCommentsCount() {
        return mCommentsCount;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public int getForumThemeId() {
        return mForumThemeId;
    }

    public boolean isFavorites() {
        return mFavorites;
    }

    /**
     * Updates only this copy, for example after a favorites request succeeds; it sends nothing by
     * itself.
     */
    public void setFavorites(boolean favorites) {
        mFavorites = favorites;
    }

    public ShareData getShareData() {
        return mShareData;
    }
}
