/*
 * Gson model of the business catalog: a "Dirs" array of categories, each with an id, a name, a
 * company count and a "SubDirs" array of subcategories with an id, a name and a count. The getters
 * return the lists as parsed, so they are null when the JSON leaves them out. The page fragment
 * flattens this tree into its category and subcategory tables.
 */
package sakh.com.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BusinessCategories {

    @SerializedName("Dirs")
    private ArrayList<Items> mDirs = null;

    public ArrayList<Items> getItems() {
        return mDirs;
    }

    public class Items {

        @SerializedName("id")
        private int mCategoryId;

        @SerializedName("name")
        private String mName = null;

        /**
         * The field starts at -1 in its initializer. SubItems gives both its id and its count the
         * same -1 start.
         */
        @SerializedName("count")
        private int mCount = -1;

        @SerializedName("SubDirs")
        private ArrayList<SubItems> mSubItems = null;

        public String getName() {
            return mName;
        }

        public int getCategoryId() {
            return mCategoryId;
        }

        public ArrayList<SubItems> getSubItems() {
            return mSubItems;
        }

        public int getCount() {
            return mCount;
        }
    }

    public class SubItems {

        @SerializedName("id")
        private int mId = -1;

        @SerializedName("name")
        private String mName = null;

        @SerializedName("count")
        private int mCount = -1;

        public int getId() {
            return mId;
        }

        public int getCount() {
            return mCount;
        }

        public String getName() {
            return mName;
        }
    }
}
