/*
 * Holds the names shared between a ContentProvider and its callers, with one nested BaseColumns
 * class per table. Each class carries the table name, its column names, a default projection, path
 * strings, content URIs built from AUTHORITY plus those paths, and the directory and item MIME
 * types. Every URI is made of the content scheme, AUTHORITY and a path. AUTHORITY must therefore
 * match the authority the provider is registered under, or resolving these URIs finds no provider.
 * Every member is a static constant, so there is no behaviour here, only names that the provider
 * and queries must agree on.
 */
package sakh.com.database.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class DatabaseContract {
    /**
     * Used both as the URI authority and, after vnd., in every MIME subtype, so changing it
     * changes both the URIs and the reported types.
     */
    public static final String AUTHORITY = "com.mivario.app.Database";

    /**
     * Column set for the accounts table. _ID is inherited from BaseColumns, and the other columns
     * are declared below as constants.
     */
    public static final class Accounts implements BaseColumns{

        /**
         * The projection refers to constants declared further down. This works because they are
         * compile-time constant strings and are inlined, so no entry can be null. Cursor column
         * indexes follow this array order, with _ID at 0 and ACCOUNT_BALANCE last.
         */
        public static final String[] DEFAULT_PROJECTION =
                new String[] {_ID, Accounts.ACCOUNT_USER_ID, Accounts.ACCOUNT_USER_NAME, Accounts.ACCOUNT_USER_PHOTO, Accounts.ACCOUNT_USER_AGE,
                        Accounts.ACCOUNT_USER_RATING, Accounts.ACCOUNT_USER_REPUTATION, Accounts.ACCOUNT_USER_GENDER, Accounts.ACCOUNT_USER_ZODIAC, Accounts.ACCOUNT_BALANCE};

        /**
         * The collection path and its variant with a trailing slash; the variant is the prefix for
         * addressing a single row.
         */
        public static final String PATH_ACCOUNTS = "accounts";
        public static final String PATH_ACCOUNTS_ID = "accounts/";
        /**
         * URI for the whole accounts collection, made of the content scheme, AUTHORITY and the
         * path accounts.
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + PATH_ACCOUNTS);
        /**
         * The path already ends in a slash, so appending the text 42 to this URI's string form
         * gives the single-row path accounts/42.
         */
        public static final Uri CONTENT_ID_URI_BASE
                = Uri.parse("content://" + AUTHORITY + "/" + PATH_ACCOUNTS_ID);
        /**
         * Follows the Android convention: the dir type is for a cursor of many rows and the item
         * type for one row. Both subtypes end in AUTHORITY, a dot and the table name. The
         * qualified Accounts.TABLE form lets this initializer refer to TABLE declared below, and
         * TABLE already holds its value because it is a compile-time constant.
         */
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + Accounts.TABLE;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "." + Accounts.TABLE;

        /**
         * Also part of both MIME subtypes above, so renaming the table changes the types the
         * provider reports.
         */
        public static final String TABLE = "accounts";
        public static final String ACCOUNT_USER_ID = "account_user_id";
        public static final String ACCOUNT_USER_NAME = "account_user_name";
        public static final String ACCOUNT_USER_PHOTO = "account_user_photo";
        public static final String ACCOUNT_USER_AGE = "account_user_age";
        public static final String ACCOUNT_USER_RATING = "account_user_rating";
        public static final String ACCOUNT_USER_REPUTATION = "account_user_reputation";
        public static final String ACCOUNT_USER_GENDER = "account_user_gender";
        public static final String ACCOUNT_USER_ZODIAC = "account_user_zodiac";
        public static final String ACCOUNT_BALANCE = "account_balance";

        /**
         * The private constructor prevents instances; the class only groups constants.
         */
        private Accounts() {}
    }

    public static final class News implements BaseColumns{

        /**
         * Fourteen entries beginning with _ID; callers reading columns by position rely on this
         * order, not on the order of the declarations below.
         */
        public static final String[] DEFAULT_PROJECTION =
                new String[] {_ID, News.NEWS_ID, News.NEWS_TAG, News.NEWS_READABLE_DATE, News.NEWS_DATE, News.NEWS_NEXT_DATE, News.NEWS_TIME,
                        News.NEWS_TITLE, News.NEWS_DESCRIPTION, News.NEWS_IMPORTANT, News.NEWS_FORUM_ID, News.NEWS_VIEWS_COUNT,
                        News.NEWS_COMMENTS_COUNT, News.NEWS_IMAGE};

        /**
         * Two-segment paths, news then items, unlike the single-segment accounts path; the ID
         * variant again adds the trailing slash.
         */
        public static final String PATH_NEWS = "news/items";
        public static final String PATH_NEWS_ID = "news/items/";
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + PATH_NEWS);
        public static final Uri CONTENT_ID_URI_BASE
                = Uri.parse("content://" + AUTHORITY + "/" + PATH_NEWS_ID);
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + News.TABLE;
        /**
         * Same convention as Accounts, with the table name news as the final part of the subtype.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "." + News.TABLE;

        public static final String TABLE = "news";
        public static final String NEWS_ID = "news_id";
        public static final String NEWS_TAG = "news_tag";
        public static final String NEWS_READABLE_DATE = "news_readable_date";
        public static final String NEWS_DATE = "news_date";
        public static final String NEWS_NEXT_DATE = "news_next_date";
        public static final String NEWS_TIME = "news_time";
        public static final String NEWS_TITLE = "news_title";
        public static final String NEWS_DESCRIPTION = "news_description";
        public static final String NEWS_IMPORTANT = "news_important";
        public static final String NEWS_FORUM_ID = "news_forum_id";
        public static final String NEWS_VIEWS_COUNT = "news_views_count";
        public static final String NEWS_COMMENTS_COUNT = "news_comments_count";
        public static final String NEWS_IMAGE = "news_image";

        private News() {}
    }

    /**
     * The path constants keep the names PATH_NEWS and PATH_NEWS_ID but hold news_categories paths.
     * News.PATH_NEWS and NewsCategories.PATH_NEWS are therefore different strings, and an
     * unqualified reference resolves to the copy in the enclosing class.
     */
    public static final class NewsCategories implements BaseColumns{

        /**
         * Three columns: _ID, the category id and the category name, in that index order.
         */
        public static final String[] DEFAULT_PROJECTION =
                new String[] {_ID, NewsCategories.NEWS_CATEGORY_ID, NewsCategories.NEWS_CATEGORY_NAME};

        public static final String PATH_NEWS = "news_categories/items";
        public static final String PATH_NEWS_ID = "news_categories/items/";
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + PATH_NEWS);
        public static final Uri CONTENT_ID_URI_BASE
                = Uri.parse("content://" + AUTHORITY + "/" + PATH_NEWS_ID);
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + NewsCategories.TABLE;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "." + NewsCategories.TABLE;

        public static final String TABLE = "news_categories";
        public static final String NEWS_CATEGORY_ID = "news_category_id";
        public static final String NEWS_CATEGORY_NAME = "news_category_name";

        private NewsCategories() {}
    }

    public static final class SkiPasses implements BaseColumns{

        /**
         * Index order is _ID, number, sync flag, balance.
         */
        public static final String[] DEFAULT_PROJECTION =
                new String[] {_ID, SkiPasses.SKI_PASS_NUMBER,
                        SkiPasses.SKI_PASS_IN_SYNC, SkiPasses.SKI_PASS_BALANCE};

        /**
         * The first path segment is ski_passes, which is distinct from the ski_passes_packages
         * segment used by SkiPassPackages.
         */
        public static final String PATH_SKI_PASSES = "ski_passes/items";
        public static final String PATH_SKI_PASS_ID = "ski_passes/items/";
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + PATH_SKI_PASSES);
        public static final Uri CONTENT_ID_URI_BASE
                = Uri.parse("content://" + AUTHORITY + "/" + PATH_SKI_PASS_ID);
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + SkiPasses.TABLE;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "." + SkiPasses.TABLE;

        public static final String TABLE = "ski_passes";
        public static final String SKI_PASS_NUMBER = "ski_pass_number";
        public static final String SKI_PASS_IN_SYNC = "ski_pass_in_sync";
        public static final String SKI_PASS_BALANCE = "ski_pass_balance";

    }

    public static final class SkiPassPackages implements BaseColumns{

        /**
         * SKI_PASS_ID is listed before title and status although it is declared last. Cursor
         * indexes follow this array, so ski_pass_id sits at index 1.
         */
        public static final String[] DEFAULT_PROJECTION =
                new String[] {_ID, SkiPassPackages.SKI_PASS_ID, SkiPassPackages.SKI_PASS_PACKAGE_TITLE, SkiPassPackages.SKI_PASS_PACKAGE_STATUS};

        public static final String PATH_SKI_PASS_PACKAGES = "ski_passes_packages/items";
        public static final String PATH_SKI_PASS_PACKAGE_ID = "ski_passes_packages/items/";
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + PATH_SKI_PASS_PACKAGES);
        public static final Uri CONTENT_ID_URI_BASE
                = Uri.parse("content://" + AUTHORITY + "/" + PATH_SKI_PASS_PACKAGE_ID);
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + SkiPassPackages.TABLE;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "." + SkiPassPackages.TABLE;

        /**
         * Table ski_passes_packages; its column ski_pass_id has the same text as no column of
         * SkiPasses, which uses ski_pass_number.
         */
        public static final String TABLE = "ski_passes_packages";
        public static final String SKI_PASS_PACKAGE_TITLE = "ski_pass_package_title";
        public static final String SKI_PASS_PACKAGE_STATUS = "ski_pass_package_status";
        public static final String SKI_PASS_ID = "ski_pass_id";

    }

    public static final class BusinessCompanyCache implements BaseColumns{

        /**
         * Eleven entries. COMPANY_CACHE_DATE comes before COMPANY_VIEWS_COUNT here, the reverse of
         * their declaration order, so the cache date is at index 9 and the views count at index
         * 10.
         */
        public static final String[] DEFAULT_PROJECTION =
                new String[] {_ID, BusinessCompanyCache.COMPANY_ID,
                        BusinessCompanyCache.COMPANY_NAME, BusinessCompanyCache.COMPANY_IS_PAID, BusinessCompanyCache.COMPANY_IS_CLOSED, BusinessCompanyCache.COMPANY_ADDRESS,
                        BusinessCompanyCache.COMPANY_ADDRESS_LATITUDE, BusinessCompanyCache.COMPANY_ADDRESS_LONGITUDE,
                        BusinessCompanyCache.COMPANY_DETAILS, BusinessCompanyCache.COMPANY_CACHE_DATE, BusinessCompanyCache.COMPANY_VIEWS_COUNT};

        /**
         * The business tables all use paths under the companies segment: cache, favorites,
         * categories and subcategories. Each adds its own second segment before items.
         */
        public static final String PATH_CACHE_COMPANIES = "companies/cache/items";
        public static final String PATH_CACHE_COMPANIES_ID = "companies/cache/items/";
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + PATH_CACHE_COMPANIES);
        public static final Uri CONTENT_ID_URI_BASE
                = Uri.parse("content://" + AUTHORITY + "/" + PATH_CACHE_COMPANIES_ID);
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + BusinessCompanyCache.TABLE;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "." + BusinessCompanyCache.TABLE;

        public static final String TABLE = "business_company_cache";
        /**
         * These column strings are identical to those in BusinessCompanyFavorites; only the table
         * name separates the two.
         */
        public static final String COMPANY_ID = "company_id";
        public static final String COMPANY_NAME = "company_name";
        public static final String COMPANY_IS_PAID = "company_is_paid";
        public static final String COMPANY_IS_CLOSED = "company_is_closed";
        public static final String COMPANY_ADDRESS = "company_address";
        public static final String COMPANY_ADDRESS_LATITUDE= "company_address_latitude";
        public static final String COMPANY_ADDRESS_LONGITUDE= "company_address_longitude";
        public static final String COMPANY_DETAILS= "company_details";
        public static final String COMPANY_VIEWS_COUNT= "company_views_count";
        public static final String COMPANY_CACHE_DATE= "company_cache_date";
    }

    //all favourite companies
    public static final class BusinessCompanyFavorites implements BaseColumns{

        /**
         * Indexes 0 to 8 match the BusinessCompanyCache projection. Index 9 holds
         * COMPANY_SYNC_ACTION here instead of the cache date, and there is no views count.
         */
        public static final String[] DEFAULT_PROJECTION =
                new String[] {_ID, BusinessCompanyFavorites.COMPANY_ID,
                        BusinessCompanyFavorites.COMPANY_NAME, BusinessCompanyFavorites.COMPANY_IS_PAID, BusinessCompanyFavorites.COMPANY_IS_CLOSED, BusinessCompanyFavorites.COMPANY_ADDRESS,
                        BusinessCompanyFavorites.COMPANY_ADDRESS_LATITUDE, BusinessCompanyFavorites.COMPANY_ADDRESS_LONGITUDE,
                        BusinessCompanyFavorites.COMPANY_DETAILS, BusinessCompanyFavorites.COMPANY_SYNC_ACTION};

        public static final String PATH_FAVORITES_COMPANIES = "companies/favorites/items";
        public static final String PATH_FAVORITES_COMPANIES_ID = "companies/favorites/items/";
        /**
         * The two action paths extend the favorites items prefix with action/remove or action/add
         * in place of a row id segment.
         */
        public static final String PATH_FAVORITES_COMPANIES_FOR_REMOVE = "companies/favorites/items/action/remove";
        public static final String PATH_FAVORITES_COMPANIES_FOR_ADD = "companies/favorites/items/action/add";
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + PATH_FAVORITES_COMPANIES);
        public static final Uri CONTENT_ID_URI_BASE
                = Uri.parse("content://" + AUTHORITY + "/" + PATH_FAVORITES_COMPANIES_ID);
        /**
         * Separate URIs for the remove and add action paths, built the same way as CONTENT_URI.
         */
        public static final Uri CONTENT_URI_MARK_FOR_REMOVE
                = Uri.parse("content://" + AUTHORITY + "/" + PATH_FAVORITES_COMPANIES_FOR_REMOVE);
        public static final Uri CONTENT_URI_MARK_FOR_ADD
                = Uri.parse("content://" + AUTHORITY + "/" + PATH_FAVORITES_COMPANIES_FOR_ADD);
        /**
         * The MIME subtypes end in business_company_favorites, the table name below.
         */
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + BusinessCompanyFavorites.TABLE;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "." + BusinessCompanyFavorites.TABLE;

        public static final String TABLE = "business_company_favorites";
        public static final String COMPANY_ID = "company_id";
        public static final String COMPANY_NAME = "company_name";
        public static final String COMPANY_IS_PAID = "company_is_paid";
        public static final String COMPANY_IS_CLOSED = "company_is_closed";
        public static final String COMPANY_ADDRESS = "company_address";
        public static final String COMPANY_ADDRESS_LATITUDE= "company_address_latitude";
        public static final String COMPANY_ADDRESS_LONGITUDE= "company_address_longitude";
        public static final String COMPANY_DETAILS= "company_details";
        /**
         * The only column here that the cache table does not also declare.
         */
        public static final String COMPANY_SYNC_ACTION= "company_sync_action";
    }

    public static final class BusinessCategories implements BaseColumns{

        /**
         * Index order is _ID, category id, name, companies count.
         */
        public static final String[] DEFAULT_PROJECTION =
                new String[] {_ID, BusinessCategories.CATEGORY_ID,
                        BusinessCategories.CATEGORY_NAME, BusinessCategories.CATEGORY_COMPANIES_COUNT};

        /**
         * The ID variant differs only by its trailing slash, as in the other classes.
         */
        public static final String PATH_CATEGORIES = "companies/categories/items";
        public static final String PATH_CATEGORIES_ID = "companies/categories/items/";
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + PATH_CATEGORIES);
        public static final Uri CONTENT_ID_URI_BASE
                = Uri.parse("content://" + AUTHORITY + "/" + PATH_CATEGORIES_ID);
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + BusinessCategories.TABLE;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "." + BusinessCategories.TABLE;

        public static final String TABLE = "business_categories";
        public static final String CATEGORY_ID = "category_id";
        public static final String CATEGORY_NAME = "category_name";
        public static final String CATEGORY_COMPANIES_COUNT = "category_companies_count";
    }

    public static final class BusinessSubcategories implements BaseColumns{

        /**
         * CATEGORY_ID sits at index 2, between the subcategory id and the name.
         */
        public static final String[] DEFAULT_PROJECTION =
                new String[] {_ID, BusinessSubcategories.SUBCATEGORY_ID, BusinessSubcategories.CATEGORY_ID,
                        BusinessSubcategories.SUBCATEGORY_NAME, BusinessSubcategories.SUBCATEGORY_COMPANIES_COUNT};

        public static final String PATH_SUBCATEGORIES = "companies/subcategories/items";
        public static final String PATH_SUBCATEGORIES_ID = "companies/subcategories/items/";
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + PATH_SUBCATEGORIES);
        public static final Uri CONTENT_ID_URI_BASE
                = Uri.parse("content://" + AUTHORITY + "/" + PATH_SUBCATEGORIES_ID);
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + BusinessSubcategories.TABLE;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "." + BusinessSubcategories.TABLE;

        public static final String TABLE = "business_subcategories";
        public static final String SUBCATEGORY_ID = "subcategory_id";
        /**
         * Same column string, category_id, as BusinessCategories.CATEGORY_ID, though it is
         * declared separately in this class.
         */
        public static final String CATEGORY_ID = "category_id";
        public static final String SUBCATEGORY_NAME = "subcategory_name";
        public static final String SUBCATEGORY_COMPANIES_COUNT = "subcategory_companies_count";
    }

    public static final class WeatherCities implements BaseColumns{

        /**
         * Five entries: _ID, id, name, position and source, in that index order.
         */
        public static final String[] DEFAULT_PROJECTION =
                new String[] {_ID, WeatherCities.WEATHER_CITY_ID, WeatherCities.WEATHER_CITY_NAME, WeatherCities.WEATHER_CITY_POSITION, WeatherCities.WEATHER_CITY_SOURCE};

        /**
         * The path segment is weather_cities, followed by items, like the other two-segment paths.
         */
        public static final String PATH_WEATHER_CITIES = "weather_cities/items";
        public static final String PATH_WEATHER_CITIES_ID = "weather_cities/items/";
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + PATH_WEATHER_CITIES);
        public static final Uri CONTENT_ID_URI_BASE
                = Uri.parse("content://" + AUTHORITY + "/" + PATH_WEATHER_CITIES_ID);
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + WeatherCities.TABLE;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "." + WeatherCities.TABLE;

        /**
         * Table weather_cities; the columns below all share the weather_city_ prefix.
         */
        public static final String TABLE = "weather_cities";
        public static final String WEATHER_CITY_ID = "weather_city_id";
        public static final String WEATHER_CITY_NAME = "weather_city_name";
        public static final String WEATHER_CITY_POSITION = "weather_city_position";
        public static final String WEATHER_CITY_SOURCE = "weather_city_source";

        /**
         * The private constructor prevents instances; WeatherCities only groups constants.
         */
        private WeatherCities() {}
    }
}
