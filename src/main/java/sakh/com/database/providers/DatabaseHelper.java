/*
 * Defines the SQLite schema for the app's local store of account, news, weather city, ski pass and
 * business directory data, and manages its lifecycle through Android's SQLiteOpenHelper. The
 * framework calls onCreate once when no database file exists and onUpgrade when the stored version
 * is below DB_VERSION. It calls onOpen on every open, after either of those. The public CREATE
 * statements hold each table's layout, and foreign-key cascades tie ski pass packages to ski
 * passes and subcategories to categories.
 */
package sakh.com.database.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import sakh.com.main.Global;
import sakh.com.utils.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "account_db";
    /**
     * Raising this makes the framework call onUpgrade on existing installs, passing the stored
     * number as oldVersion; new installs go straight to onCreate at this version.
     */
    private static final int DB_VERSION = 6;

    /**
     * Unlike the other tables, accounts has no _id column; user id and user name are each UNIQUE,
     * so inserting a row that repeats either value fails.
     */
    public static final String CREATE_ACCOUNTS_TABLE = "CREATE TABLE accounts(" +
            "account_user_id INTEGER NOT NULL UNIQUE," +
            "account_user_name TEXT NOT NULL UNIQUE," +
            "account_user_photo TEXT," +
            "account_user_rating TEXT," +
            "account_user_reputation TEXT," +
            "account_user_age INTEGER," +
            "account_user_gender TEXT," +
            "account_user_zodiac INTEGER," +
            "account_balance INTEGER" +
            ");";

    public static final String CREATE_WEATHER_CITIES_TABLE = "CREATE TABLE weather_cities(" +
            "_id INTEGER PRIMARY KEY," +
            "weather_city_id TEXT NOT NULL," +
            "weather_city_name TEXT," +
            "weather_city_source TEXT," +
            "weather_city_position INTEGER" +
            ");";

    public static final String CREATE_NEWS_CATEGORIES_TABLE = "CREATE TABLE news_categories(" +
            "_id INTEGER PRIMARY KEY," +
            "news_category_id TEXT NOT NULL," +
            "news_category_name TEXT NOT NULL" +
            ");";

    public static final String CREATE_NEWS_TABLE = "CREATE TABLE news(" +
            "_id INTEGER PRIMARY KEY," +
            "news_id INTEGER NOT NULL," +
            "news_tag TEXT," +
            "news_readable_date TEXT NOT NULL," +
            "news_date TEXT NOT NULL," +
            "news_next_date TEXT," +
            "news_time TEXT," +
            "news_title TEXT," +
            "news_description TEXT," +
            "news_important INTEGER," +
            "news_forum_id INTEGER," +
            "news_views_count INTEGER DEFAULT 0," +
            "news_comments_count INTEGER DEFAULT 0," +
            "news_image TEXT" +
            ");";

    public static final String CREATE_SKI_PASSES_TABLE = "CREATE TABLE ski_passes(" +
            "_id INTEGER PRIMARY KEY," +
            "ski_pass_in_sync INTEGER," +
            "ski_pass_number TEXT NOT NULL UNIQUE," +
            "ski_pass_balance TEXT NOT NULL DEFAULT '0'" +
            ");";

    /**
     * Deleting a ski_passes row also removes its packages through the cascade, but only while
     * foreign keys are enabled in onOpen.
     */
    public static final String CREATE_SKI_PASS_PACKAGES = "CREATE TABLE ski_passes_packages(" +
            "_id INTEGER PRIMARY KEY," +
            "ski_pass_id TEXT," +
            "ski_pass_package_title TEXT," +
            "ski_pass_package_status TEXT, " +
            "FOREIGN KEY (ski_pass_id) REFERENCES ski_passes" +
            "(_id) ON DELETE CASCADE" +
            ");";

    /**
     * company_id is UNIQUE, so each company has at most one cached row, and company_views_count
     * starts at 1 for a new row.
     */
    public static final String CREATE_BUSINESS_COMPANY_CACHE_TABLE = "CREATE TABLE business_company_cache(" +
            "_id INTEGER PRIMARY KEY," +
            "company_id INTEGER NOT NULL UNIQUE," +
            "company_name TEXT," +
            "company_address TEXT," +
            "company_address_latitude REAL DEFAULT 0," +
            "company_address_longitude REAL DEFAULT 0," +
            "company_is_closed INTEGER DEFAULT 0," +
            "company_is_paid INTEGER DEFAULT 0," +
            "company_details TEXT," +
            "company_cache_date TEXT," +
            "company_views_count INTEGER DEFAULT 1" +
            ");";

    /**
     * Uses the same company columns as the cache table, but replaces the cache date and view count
     * with company_sync_action, which defaults to 0.
     */
    public static final String CREATE_BUSINESS_COMPANY_FAVORITES_TABLE = "CREATE TABLE business_company_favorites(" +
            "_id INTEGER PRIMARY KEY," +
            "company_id INTEGER NOT NULL UNIQUE," +
            "company_name TEXT," +
            "company_address TEXT," +
            "company_address_latitude REAL DEFAULT 0," +
            "company_address_longitude REAL DEFAULT 0," +
            "company_is_closed INTEGER DEFAULT 0," +
            "company_is_paid INTEGER DEFAULT 0," +
            "company_details TEXT," +
            "company_sync_action INTEGER DEFAULT 0" +
            ");";

    public static final String CREATE_BUSINESS_CATEGORIES_TABLE = "CREATE TABLE business_categories(" +
            "_id INTEGER PRIMARY KEY," +
            "category_id INTEGER NOT NULL UNIQUE," +
            "category_name TEXT," +
            "category_companies_count INTEGER" +
            ");";

    /**
     * The foreign key points at business_categories.category_id rather than _id; SQLite accepts
     * that parent key only because the column is UNIQUE, so dropping that constraint would make
     * writes here fail with a foreign key mismatch.
     */
    public static final String CREATE_BUSINESS_SUBCATEGORIES_TABLE = "CREATE TABLE business_subcategories(" +
            "_id INTEGER PRIMARY KEY," +
            "subcategory_id INTEGER NOT NULL," +
            "category_id INTEGER NOT NULL," +
            "subcategory_name TEXT," +
            "subcategory_companies_count INTEGER," +
            "FOREIGN KEY(category_id) REFERENCES business_categories" +
            "(category_id) ON DELETE CASCADE" +
            ");";

    public DatabaseHelper(final Context context) {
        // Passing null selects the default cursor factory.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Log.i(Global.DEBUG_TAG, "Создание базы данных.");
        // All ten tables are created in one pass. Each parent table (ski_passes,
        // business_categories) is created before the table whose foreign key refers to it.
        db.execSQL(CREATE_ACCOUNTS_TABLE);
        db.execSQL(CREATE_NEWS_CATEGORIES_TABLE);
        db.execSQL(CREATE_NEWS_TABLE);
        db.execSQL(CREATE_WEATHER_CITIES_TABLE);
        db.execSQL(CREATE_SKI_PASSES_TABLE);
        db.execSQL(CREATE_SKI_PASS_PACKAGES);
        db.execSQL(CREATE_BUSINESS_COMPANY_CACHE_TABLE);
        db.execSQL(CREATE_BUSINESS_COMPANY_FAVORITES_TABLE);
        db.execSQL(CREATE_BUSINESS_CATEGORIES_TABLE);
        db.execSQL(CREATE_BUSINESS_SUBCATEGORIES_TABLE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // There is a single upgrade step: any install older than version 6 loses the
        // private_messages_threads table, and IF EXISTS keeps the drop from failing where that
        // table was never created. For example, going from 5 to 6 drops it, while from 6 onward
        // this does nothing; the other tables are left as they are.
        if (oldVersion < 6) {
            db.execSQL("DROP TABLE IF EXISTS private_messages_threads");
        }
    }

}
