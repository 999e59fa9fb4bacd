/*
 * Turns content URIs into SQLite reads and writes: the static UriMatcher gives each path pattern
 * an integer code, and query, insert, delete and update each switch on that code to pick a table
 * and, for item paths, a where clause built from the URI's last segment. Item keys go through
 * toSqlValue or sqlEscapeString before they are spliced into SQL text. onCreate must run before
 * any operation, because every operation uses the helper and the preferences it sets up. Query
 * registers the cursor on the request URI. The write paths call notifyChange on that same URI when
 * rows were affected, though some cases skip it.
 */
package sakh.com.database.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import sakh.com.authenticate.SakhAccountSettings;
import sakh.com.business.BusinessSyncAction;

/**
 * Content provider for the com.mivario.app.Database authority. It maps each matched URI to one SQLite
 * table opened through DatabaseHelper. The one exception is account_settings, which insert writes
 * to shared preferences. Each operation accepts only some of the URIs and throws on the rest, and
 * getType has no case for account_settings.
 */
public class DatabaseProvider extends ContentProvider {
	/**
	 * Built once in the static block and shared by every instance. match returns NO_MATCH for any
	 * path not registered below, and that value falls to the default branch of each switch, which
	 * throws.
	 */
	private static final UriMatcher uriMatcher;
	
	/**
	 * Match codes are compared only inside this class, so their values only need to stay distinct
	 * from one another.
	 */
	private static final int URI_ACCOUNTS = 3;
	private static final int URI_ACCOUNT = 4;
	private static final int URI_ACCOUNT_SETTINGS = 5;
	private static final int URI_NEWS = 6;
	private static final int URI_NEWS_ITEM = 7;
	private static final int URI_NEWS_CATEGORIES = 8;
	private static final int URI_NEWS_CATEGORIES_ITEM = 9;
	private static final int URI_WEATHER_CITIES = 10;
	private static final int URI_WEATHER_CITY = 11;
	private static final int URI_SKI_PASSES = 12;
	private static final int URI_SKI_PASS = 13;
	private static final int URI_SKI_PASS_PACKAGES = 14;
	private static final int URI_SKI_PASS_PACKAGE = 15;
	private static final int URI_CACHE_COMPANIES = 16;
	private static final int URI_CACHE_COMPANIES_ITEM = 17;
	private static final int URI_FAVORITES_COMPANIES = 18;
	/**
	 * These two codes have no id in their path. In query they select favorites rows by their sync
	 * action instead.
	 */
	private static final int URI_FAVORITES_COMPANIES_FOR_REMOVE = 19;
	private static final int URI_FAVORITES_COMPANIES_FOR_ADD = 20;
	private static final int URI_FAVORITES_COMPANIES_ITEM = 21;
	private static final int URI_CATEGORIES_COMPANIES = 22;
	private static final int URI_CATEGORIES_COMPANIES_ITEM = 23;
	private static final int URI_SUBCATEGORIES_COMPANIES = 24;
	private static final int URI_SUBCATEGORIES_COMPANIES_ITEM = 25;
	
	static {
		// Using NO_MATCH as the root code means the bare authority URI, with no path, matches
		// nothing.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.mivario.app.Database", "accounts", URI_ACCOUNTS);
		// The * wildcard matches one segment of any text, so accounts/someone resolves here, while
		// accounts/a/b matches no pattern.
		uriMatcher.addURI("com.mivario.app.Database", "accounts/*", URI_ACCOUNT);
		uriMatcher.addURI("com.mivario.app.Database", "news/items/*", URI_NEWS_ITEM);
		uriMatcher.addURI("com.mivario.app.Database", "news/items", URI_NEWS);
		uriMatcher.addURI("com.mivario.app.Database", "news_categories/items/*", URI_NEWS_CATEGORIES_ITEM);
		uriMatcher.addURI("com.mivario.app.Database", "news_categories/items", URI_NEWS_CATEGORIES);
		uriMatcher.addURI("com.mivario.app.Database", "weather_cities/items", URI_WEATHER_CITIES);
		uriMatcher.addURI("com.mivario.app.Database", "weather_cities/items/*", URI_WEATHER_CITY);
		uriMatcher.addURI("com.mivario.app.Database", "account_settings", URI_ACCOUNT_SETTINGS);
		uriMatcher.addURI("com.mivario.app.Database", "ski_passes/items", URI_SKI_PASSES);
		uriMatcher.addURI("com.mivario.app.Database", "ski_passes/items/*", URI_SKI_PASS);
		uriMatcher.addURI("com.mivario.app.Database", "ski_passes_packages/items", URI_SKI_PASS_PACKAGES);
		uriMatcher.addURI("com.mivario.app.Database", "ski_passes_packages/items/*", URI_SKI_PASS_PACKAGE);
		uriMatcher.addURI("com.mivario.app.Database", "companies/cache/items/*", URI_CACHE_COMPANIES_ITEM);
		uriMatcher.addURI("com.mivario.app.Database", "companies/cache/items", URI_CACHE_COMPANIES);
		// The # wildcard matches digits only, so items/15 lands here. A non-numeric single segment
		// such as items/abc matches none of these patterns. The two-segment action paths are
		// matched by their own patterns below.
		uriMatcher.addURI("com.mivario.app.Database", "companies/favorites/items/#", URI_FAVORITES_COMPANIES_ITEM);
		uriMatcher.addURI("com.mivario.app.Database", "companies/favorites/items", URI_FAVORITES_COMPANIES);
		uriMatcher.addURI("com.mivario.app.Database", "companies/favorites/items/action/remove", URI_FAVORITES_COMPANIES_FOR_REMOVE);
		uriMatcher.addURI("com.mivario.app.Database", "companies/favorites/items/action/add", URI_FAVORITES_COMPANIES_FOR_ADD);
		// Category items also require a numeric id. Subcategory items below use * and accept any
		// single segment.
		uriMatcher.addURI("com.mivario.app.Database", "companies/categories/items/#", URI_CATEGORIES_COMPANIES_ITEM);
		uriMatcher.addURI("com.mivario.app.Database", "companies/categories/items", URI_CATEGORIES_COMPANIES);
		uriMatcher.addURI("com.mivario.app.Database", "companies/subcategories/items/*", URI_SUBCATEGORIES_COMPANIES_ITEM);
		uriMatcher.addURI("com.mivario.app.Database", "companies/subcategories/items", URI_SUBCATEGORIES_COMPANIES);
	}

	/**
	 * Set in onCreate. Every operation asks it for a readable or writable database on each call.
	 */
	private DatabaseHelper mDatabaseHelper;
	/**
	 * Receives the account_settings values that insert writes. No other method reads or writes it.
	 */
	private SharedPreferences mSharedPreferences;

	/**
	 * The preferences file name is the package name plus "_preferences", the name the platform
	 * uses for default shared preferences, so flags written by insert land in that file. Returning
	 * true reports that the provider started.
	 */
	@Override
	public boolean onCreate() {
		mDatabaseHelper = new DatabaseHelper(getContext());
		mSharedPreferences = getContext().getSharedPreferences(getContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
		return true;
	}

	/**
	 * Collection codes return dir types and single-row codes return item types. Any code without a
	 * case throws IllegalArgumentException.
	 */
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case URI_ACCOUNTS:
				return "vnd.android.cursor.dir/vnd.com.sakh.app.Database.accounts";
			case URI_ACCOUNT:
				return "vnd.android.cursor.item/vnd.com.sakh.app.Database.accounts";
			case URI_CACHE_COMPANIES:
				return "vnd.android.cursor.dir/vnd.com.sakh.app.Database.business_company_cache";
			case URI_CACHE_COMPANIES_ITEM:
				return "vnd.android.cursor.item/vnd.com.sakh.app.Database.business_company_cache";
			case URI_CATEGORIES_COMPANIES:
				return "vnd.android.cursor.dir/vnd.com.sakh.app.Database.business_categories";
			case URI_CATEGORIES_COMPANIES_ITEM:
				return "vnd.android.cursor.item/vnd.com.sakh.app.Database.business_categories";
			case URI_SUBCATEGORIES_COMPANIES:
				return "vnd.android.cursor.dir/vnd.com.sakh.app.Database.business_subcategories";
			case URI_SUBCATEGORIES_COMPANIES_ITEM:
				return "vnd.android.cursor.item/vnd.com.sakh.app.Database.business_subcategories";
			case URI_FAVORITES_COMPANIES:
			// The add and remove action paths filter the favorites table in query and return sets
			// of rows, so they share the collection type.
			case URI_FAVORITES_COMPANIES_FOR_ADD:
			case URI_FAVORITES_COMPANIES_FOR_REMOVE:
				return "vnd.android.cursor.dir/vnd.com.sakh.app.Database.business_company_favorites";
			case URI_FAVORITES_COMPANIES_ITEM:
				return "vnd.android.cursor.item/vnd.com.sakh.app.Database.business_company_favorites";
			case URI_NEWS:
				return "vnd.android.cursor.dir/vnd.com.sakh.app.Database.news";
			case URI_NEWS_ITEM:
				return "vnd.android.cursor.item/vnd.com.sakh.app.Database.news";
			case URI_NEWS_CATEGORIES:
				return "vnd.android.cursor.dir/vnd.com.sakh.app.Database.news_categories";
			case URI_NEWS_CATEGORIES_ITEM:
				return "vnd.android.cursor.item/vnd.com.sakh.app.Database.news_categories";
			case URI_SKI_PASSES:
				return "vnd.android.cursor.dir/vnd.com.sakh.app.Database.ski_passes";
			case URI_SKI_PASS:
				return "vnd.android.cursor.item/vnd.com.sakh.app.Database.ski_passes";
			case URI_SKI_PASS_PACKAGES:
				return "vnd.android.cursor.dir/vnd.com.sakh.app.Database.ski_passes_packages";
			case URI_SKI_PASS_PACKAGE:
				return "vnd.android.cursor.item/vnd.com.sakh.app.Database.ski_passes_packages";
			case URI_WEATHER_CITIES:
				return "vnd.android.cursor.dir/vnd.com.sakh.app.Database.weather_cities";
			case URI_WEATHER_CITY:
				return "vnd.android.cursor.item/vnd.com.sakh.app.Database.weather_cities";
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	/**
	 * Two filter styles are used. For account, news, news category, ski pass, package and weather
	 * city items, the key from the URI replaces the caller's selection entirely. For the company
	 * item and action paths, the key goes into appendWhere, and the builder ANDs it with the
	 * caller's selection. Example: companies/cache/items/42 with selection "name=?" reads
	 * business_company_cache where (company_id=42) AND (name=?).
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		String myWhere = null;

		Cursor c;
		switch (uriMatcher.match(uri)) {
			case URI_ACCOUNT:
				// COLLATE NOCASE makes the user name comparison ignore ASCII case, so a segment of
				// "Bob" finds a row stored as "bob". The caller's selection is dropped for this
				// path.
				myWhere = String.format("account_user_name=%s COLLATE NOCASE", DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				qb.setTables("accounts");
				break;
			case URI_ACCOUNTS:
				myWhere = selection;
				qb.setTables("accounts");
				break;
			case URI_NEWS:
				myWhere = selection;
				qb.setTables("news");
				break;
			case URI_NEWS_ITEM:
				// toSqlValue leaves a numeric segment unquoted, so news/items/42 gives news_id=42,
				// while news/items/x7 gives news_id='x7'.
				myWhere = String.format("news_id=%s", toSqlValue(uri.getLastPathSegment()));
				qb.setTables("news");
				break;
			case URI_NEWS_CATEGORIES:
				myWhere = selection;
				qb.setTables("news_categories");
				break;
			case URI_NEWS_CATEGORIES_ITEM:
				// This key is always quoted, even when numeric: segment 5 becomes the string
				// literal '5'.
				myWhere = String.format("news_category_id=%s", DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				qb.setTables("news_categories");
				break;
			case URI_SKI_PASSES:
				myWhere = selection;
				qb.setTables("ski_passes");
				break;
			case URI_SKI_PASS:
				myWhere = String.format("_id=%s", toSqlValue(uri.getLastPathSegment()));
				qb.setTables("ski_passes");
				break;
			case URI_SKI_PASS_PACKAGES:
				myWhere = selection;
				qb.setTables("ski_passes_packages");
				break;
			case URI_SKI_PASS_PACKAGE:
				// BaseColumns._ID is the column "_id", so this builds the same filter form as the
				// ski pass item case.
				myWhere = String.format("%s=%s", BaseColumns._ID, toSqlValue(uri.getLastPathSegment()));
				qb.setTables("ski_passes_packages");
				break;
			case URI_WEATHER_CITIES:
				myWhere = selection;
				qb.setTables("weather_cities");
				break;
			case URI_WEATHER_CITY:
				myWhere = String.format("weather_city_id=%s", DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				qb.setTables("weather_cities");
				break;
			case URI_CACHE_COMPANIES_ITEM:
				qb.setTables("business_company_cache");
				// appendWhere text is kept apart from the selection passed to query, so both
				// filters apply together. The same pattern repeats for the favorites, category and
				// subcategory items.
				qb.appendWhere(String.format("company_id=%s", toSqlValue(uri.getLastPathSegment())));
				myWhere = selection;
				break;
			case URI_CACHE_COMPANIES:
				qb.setTables("business_company_cache");
				myWhere = selection;
				break;
			case URI_FAVORITES_COMPANIES_ITEM:
				qb.setTables("business_company_favorites");
				qb.appendWhere(String.format("company_id=%s", toSqlValue(uri.getLastPathSegment())));
				myWhere = selection;
				break;
			case URI_FAVORITES_COMPANIES_FOR_REMOVE:
				qb.setTables("business_company_favorites");
				// Compares company_sync_action with the integer value of the mark-for-remove
				// constant. The caller's selection can narrow these rows further.
				qb.appendWhere(String.format("company_sync_action=%s", Integer.valueOf(BusinessSyncAction.MARK_FOR_REMOVE)));
				myWhere = selection;
				break;
			case URI_FAVORITES_COMPANIES_FOR_ADD:
				qb.setTables("business_company_favorites");
				qb.appendWhere(String.format("company_sync_action=%s", Integer.valueOf(BusinessSyncAction.MARK_FOR_ADD)));
				myWhere = selection;
				break;
			case URI_FAVORITES_COMPANIES:
				qb.setTables("business_company_favorites");
				myWhere = selection;
				break;
			case URI_CATEGORIES_COMPANIES_ITEM:
				qb.setTables("business_categories");
				qb.appendWhere(String.format("category_id=%s", toSqlValue(uri.getLastPathSegment())));
				myWhere = selection;
				break;
			case URI_CATEGORIES_COMPANIES:
				qb.setTables("business_categories");
				myWhere = selection;
				break;
			case URI_SUBCATEGORIES_COMPANIES_ITEM:
				qb.setTables("business_subcategories");
				qb.appendWhere(String.format("subcategory_id=%s", toSqlValue(uri.getLastPathSegment())));
				myWhere = selection;
				break;
			case URI_SUBCATEGORIES_COMPANIES:
				qb.setTables("business_subcategories");
				myWhere = selection;
				break;
			default: 
				throw new IllegalArgumentException("Wrong URI: "+uri);
		}
       // A null projection returns every column. No grouping or having clause is used, so the
       // cursor holds plain rows in the caller's sort order.
       c = qb.query(
                db,            // The database to query
                projection,    // The columns to return from the query
                myWhere,       // The where clause
                selectionArgs, // The values for the where clause
                null,          // don't group the rows
                null,          // don't filter by row groups
                sortOrder 	   // The sort order
            );
        // Registering the request URI lets this cursor learn of later notifyChange calls that the
        // write methods make for the same data.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	/**
	 * Only collection URIs and account_settings accept inserts; item and action URIs throw
	 * UnsupportedOperationException. db.insert returns -1 on failure. In that case no notification
	 * is sent, yet a URI ending in /-1 is still returned, so that last segment, not a null result,
	 * signals the failure. News and news category results are built from the request URI; the
	 * others are built from contract constants.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		long id;
		switch (uriMatcher.match(uri)) {
			case URI_ACCOUNTS:
				id = db.insert("accounts", null, values);
				if (id != -1) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				return DatabaseContract.Accounts.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
			case URI_ACCOUNT_SETTINGS:
				// Each flag is committed synchronously through its own editor, so eight separate
				// writes happen in this order. Seven incoming keys are stored under different
				// preference names, and the job flag keeps its own name.
				mSharedPreferences.edit().putBoolean("notifications", values.getAsBoolean("notifications_enabled")).commit();
				mSharedPreferences.edit().putBoolean("privatki", values.getAsBoolean("notifications_messages_enabled")).commit();
				mSharedPreferences.edit().putBoolean("auto", values.getAsBoolean("notifications_auto_enabled")).commit();
				mSharedPreferences.edit().putBoolean("dom", values.getAsBoolean("notifications_estate_enabled")).commit();
				mSharedPreferences.edit().putBoolean("market", values.getAsBoolean("notifications_market_enabled")).commit();
				mSharedPreferences.edit().putBoolean("news", values.getAsBoolean("notifications_news_all_enabled")).commit();
				mSharedPreferences.edit().putBoolean("news_main", values.getAsBoolean("notifications_news_main_enabled")).commit();
				mSharedPreferences.edit().putBoolean("notifications_job_enabled", values.getAsBoolean("notifications_job_enabled")).commit();
				// Settings inserts touch no table and send no change notification.
				return SakhAccountSettings.ACCOUNT_SETTINGS_URI;
			case URI_NEWS:
				id = db.insert("news", null, values);
				if (id != -1) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				return uri.buildUpon().appendPath(String.valueOf(id)).build();
			case URI_NEWS_CATEGORIES:
				id = db.insert("news_categories", null, values);
				if (id != -1) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				return uri.buildUpon().appendPath(String.valueOf(id)).build();
			case URI_SKI_PASSES:
				id = db.insert("ski_passes", null, values);
				if (id != -1) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				return DatabaseContract.SkiPasses.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
			case URI_SKI_PASS_PACKAGES:
				id = db.insert("ski_passes_packages", null, values);
				if (id != -1) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				return DatabaseContract.SkiPassPackages.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
			case URI_WEATHER_CITIES:
				id = db.insert("weather_cities", null, values);
				if (id != -1) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				return DatabaseContract.WeatherCities.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
			case URI_CACHE_COMPANIES:
				id = db.insert("business_company_cache", null, values);
				if (id != -1) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				return DatabaseContract.BusinessCompanyCache.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
			case URI_FAVORITES_COMPANIES:
				id = db.insert("business_company_favorites", null, values);
				if (id != -1) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				return DatabaseContract.BusinessCompanyFavorites.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
			case URI_CATEGORIES_COMPANIES:
				id = db.insert("business_categories", null, values);
				if (id != -1) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				return DatabaseContract.BusinessCategories.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
			case URI_SUBCATEGORIES_COMPANIES:
				id = db.insert("business_subcategories", null, values);
				if (id != -1) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				return DatabaseContract.BusinessSubcategories.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
			default: throw new UnsupportedOperationException("URI: "+uri+" not supported.");
		}
	}

	/**
	 * Returns the number of rows removed. Codes without a case throw IllegalArgumentException;
	 * these include the news, news category, weather city, cache and subcategory items, the
	 * favorites action paths and account_settings.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		int rowsDeleted = 0;
		String myWhere = null;
		switch (uriMatcher.match(uri)) {
			case URI_ACCOUNT:
				myWhere = String.format("account_user_name=%s COLLATE NOCASE", DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				// Unlike query, this path keeps the caller's selection and ANDs it after the name
				// match. The parentheses stop an OR inside the selection from widening the match
				// to other accounts.
				if (selection != null) myWhere = myWhere + " AND (" + selection + ")";
				rowsDeleted = db.delete("accounts", myWhere, selectionArgs);
				break;
			case URI_ACCOUNTS:
				// Clears the whole accounts table whatever selection was passed. A where clause of
				// "1" is true for every row and lets delete report how many rows went. No change
				// notification follows.
				rowsDeleted = db.delete("accounts", "1", null);
				break;
			case URI_NEWS:
				rowsDeleted = db.delete("news", selection, selectionArgs);
				// A selection of exactly "1", which wipes the table, deletes without notifying
				// observers; any other selection that removes rows notifies. The check compares
				// the exact string, so "1=1" or "1 " would still notify.
				if (rowsDeleted > 0 && !"1".equals(selection)) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_NEWS_CATEGORIES:
				rowsDeleted = db.delete("news_categories", selection, selectionArgs);
				if (rowsDeleted > 0 && !"1".equals(selection)) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_SKI_PASSES:
				rowsDeleted = db.delete("ski_passes", selection, selectionArgs);
				if (rowsDeleted > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_SKI_PASS:
				// Ski pass and package item deletes match on _id, ignore the caller's selection
				// and arguments, and send no notification.
				rowsDeleted = db.delete("ski_passes", String.format("_id=%s", toSqlValue(uri.getLastPathSegment())), null);
				break;
			case URI_SKI_PASS_PACKAGES:
				rowsDeleted = db.delete("ski_passes_packages", selection, selectionArgs);
				if (rowsDeleted > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_SKI_PASS_PACKAGE:
				rowsDeleted = db.delete("ski_passes_packages", String.format("_id=%s", toSqlValue(uri.getLastPathSegment())), null);
				break;
			case URI_WEATHER_CITIES:
				rowsDeleted = db.delete("weather_cities", selection, selectionArgs);
				if (rowsDeleted > 0 && !"1".equals(selection)) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_CACHE_COMPANIES:
				rowsDeleted = db.delete("business_company_cache", selection, selectionArgs);
				if (rowsDeleted > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_FAVORITES_COMPANIES:
				rowsDeleted = db.delete("business_company_favorites", selection, selectionArgs);
				if (rowsDeleted > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_FAVORITES_COMPANIES_ITEM:
				// The company id from the path replaces the caller's selection. Observers are
				// notified when anything was removed.
				rowsDeleted = db.delete("business_company_favorites", String.format("company_id=%s", toSqlValue(uri.getLastPathSegment())), selectionArgs);
				if (rowsDeleted > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_CATEGORIES_COMPANIES:
				rowsDeleted = db.delete("business_categories", selection, selectionArgs);
				if (rowsDeleted > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_CATEGORIES_COMPANIES_ITEM:
				// Category item deletes replace the caller's selection and send no notification,
				// unlike the favorites item above.
				rowsDeleted = db.delete("business_categories", String.format("category_id=%s", toSqlValue(uri.getLastPathSegment())), selectionArgs);
				break;
			case URI_SUBCATEGORIES_COMPANIES:
				rowsDeleted = db.delete("business_subcategories", selection, selectionArgs);
				if (rowsDeleted > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			default: throw new IllegalArgumentException("Wrong URI: "+uri);
		}
		return rowsDeleted;
	}

	/**
	 * Returns the number of rows changed. Codes without a case throw
	 * UnsupportedOperationException; these include the accounts collection, the category and
	 * subcategory paths, the favorites action paths and account_settings. Every supported branch
	 * notifies on the request URI when at least one row changed, except weather city collection
	 * updates that carry weather_city_source.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		int rowsUpdated;
		String myWhere;
		switch (uriMatcher.match(uri)) {
			case URI_ACCOUNT:
				myWhere = String.format("account_user_name=%s COLLATE NOCASE", DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				// As in query, the user name match ignores ASCII case, and the caller's selection
				// is not used.
				rowsUpdated = db.update("accounts", values, myWhere, selectionArgs);
				if (rowsUpdated > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_NEWS:
				rowsUpdated = db.update("news", values, selection, selectionArgs);
				if (rowsUpdated > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_NEWS_ITEM:
				myWhere = String.format("news_id=%s", toSqlValue(uri.getLastPathSegment()));
				rowsUpdated = db.update("news", values, myWhere, selectionArgs);
				if (rowsUpdated > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_NEWS_CATEGORIES:
				rowsUpdated = db.update("news_categories", values, selection, selectionArgs);
				if (rowsUpdated > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_NEWS_CATEGORIES_ITEM:
				// The category key is quoted as a string here too, the same form query uses for
				// this path.
				String whereClause = String.format("news_category_id=%s", DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				rowsUpdated = db.update("news_categories", values, whereClause, selectionArgs);
				if (rowsUpdated > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_SKI_PASSES:
				rowsUpdated = db.update("ski_passes", values, selection, selectionArgs);
				if (rowsUpdated > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_SKI_PASS:
				myWhere = String.format("ski_pass_number=%s COLLATE NOCASE", DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				rowsUpdated = db.update("ski_passes", values, myWhere, selectionArgs);
				if (rowsUpdated > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_SKI_PASS_PACKAGES:
				rowsUpdated = db.update("ski_passes_packages", values, selection, selectionArgs);
				if (rowsUpdated > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_SKI_PASS_PACKAGE:
				rowsUpdated = db.update("ski_passes_packages", values, String.format("_id=%s", toSqlValue(uri.getLastPathSegment())), selectionArgs);
				if (rowsUpdated > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_WEATHER_CITIES:
				rowsUpdated = db.update("weather_cities", values, selection, selectionArgs);
				// An update whose values include weather_city_source changes rows without
				// notifying. For example, such an update touching three rows returns 3 and stays
				// silent, while the same update without that key notifies.
				if (!values.containsKey("weather_city_source") && rowsUpdated > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_WEATHER_CITY:
				// Here the id goes through toSqlValue, so a numeric segment such as 12 is compared
				// unquoted.
				rowsUpdated = db.update("weather_cities", values, String.format("weather_city_id=%s", toSqlValue(uri.getLastPathSegment())), selectionArgs);
				if (rowsUpdated > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_CACHE_COMPANIES:
				rowsUpdated = db.update("business_company_cache", values, selection, selectionArgs);
				if (rowsUpdated > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_CACHE_COMPANIES_ITEM:
				myWhere = String.format("company_id=%s", toSqlValue(uri.getLastPathSegment()));
				// The caller's selection is kept, parenthesised and ANDed after the id match, so
				// it can only narrow the rows for that company.
				if (selection != null) myWhere = myWhere + " AND (" + selection + ")";
				rowsUpdated = db.update("business_company_cache", values, myWhere, selectionArgs);
				if (rowsUpdated > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_FAVORITES_COMPANIES:
				rowsUpdated = db.update("business_company_favorites", values, selection, selectionArgs);
				if (rowsUpdated > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case URI_FAVORITES_COMPANIES_ITEM:
				myWhere = String.format("company_id=%s", toSqlValue(uri.getLastPathSegment()));
				if (selection != null) myWhere = myWhere + " AND (" + selection + ")";				
				rowsUpdated = db.update("business_company_favorites", values, myWhere, selectionArgs);
				if (rowsUpdated > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			default: throw new UnsupportedOperationException("URI: "+uri+" not supported.");
		}
		return rowsUpdated;
	}

	/**
	 * Returns a segment unchanged only when the whole string is an optional minus sign followed by
	 * digits, so it compares as a number; anything else is quoted. Examples: "42" and "-7" pass
	 * through, and "007" also passes and reads as the integer 7. "4.5", "+3" and "abc" fail the
	 * pattern and become '4.5', '+3' and 'abc'. A null segment becomes the quoted text 'null'
	 * through String.valueOf.
	 */
	private static String toSqlValue(String segment) {
		if (segment != null && segment.matches("-?\\d+")) {
			return segment;
		}
		return DatabaseUtils.sqlEscapeString(String.valueOf(segment));
	}

}
