/*
 * Holds fixed, ordered option lists for list screens, each entry pairing a display label with a
 * path fragment that either starts with a slash or is empty. Sort lists use "/sort/..." fragments,
 * own-ad lists use "/status/..." and the job list uses "/period/...". The lists are built once
 * when the class loads and are shared by every caller through static fields.
 */
package sakh.com.main;

import java.util.ArrayList;

public class SortFilters {

    /**
     * Double-brace initialization: each list is an anonymous ArrayList subclass whose instance
     * initializer adds the entries, so the add order is the display order. The field is final but
     * the list stays mutable, so an add or remove by any caller changes it for all others.
     */
    public final static ArrayList<SortFilter> AUTO_LIST_SORT_FILTERS = new ArrayList<SortFilter>() {
        {
            // The default entry carries an empty fragment, so appending it to a path leaves the
            // path unchanged.
            add(new SortFilter("По умолчанию", ""));
            add(new SortFilter("По дате создания", "/sort/newest"));
            add(new SortFilter("По убыванию цены", "/sort/price:HighToLow"));
            add(new SortFilter("По возрастанию цены", "/sort/price:LowToHigh"));
            add(new SortFilter("Сначала новые модели", "/sort/year:HighToLow"));
            add(new SortFilter("Сначала старые модели", "/sort/year:LowToHigh"));
        }
    };

    /**
     * Status fragments here are disabled and rejected, while the parts, market and estate own-ad
     * lists use off, expired and deleted, so one code path cannot assume a single set of status
     * values.
     */
    public final static ArrayList<SortFilter> AUTO_MY_ADS_SORT_FILTERS = new ArrayList<SortFilter>() {
        {
            add(new SortFilter("Все объявления", "/status/all"));
            add(new SortFilter("Активные", "/status/active"));
            add(new SortFilter("Отключенные", "/status/disabled"));
            add(new SortFilter("Отклоненные", "/status/rejected"));
            add(new SortFilter("Архивные", "/status/archived"));
        }
    };

    /**
     * Two distinct orderings, fav-newest and sale-newest, sit beside the empty default.
     */
    public final static ArrayList<SortFilter> AUTO_FAV_LIST_SORT_FILTERS = new ArrayList<SortFilter>() {
        {
            add(new SortFilter("По умолчанию", ""));
            add(new SortFilter("По дате добавления ", "/sort/fav-newest"));
            add(new SortFilter("По дате создания", "/sort/sale-newest"));
        }
    };

    public final static ArrayList<SortFilter> AUTO_PARTS_MY_ADS_SORT_FILTERS = new ArrayList<SortFilter>() {
        {
            add(new SortFilter("Все объявления", "/status/all"));
            add(new SortFilter("Активные", "/status/active"));
            add(new SortFilter("Отключенные", "/status/off"));
            add(new SortFilter("Устаревшие", "/status/expired"));
            add(new SortFilter("Удаленные", "/status/deleted"));
        }
    };

    public final static ArrayList<SortFilter> AUTO_PARTS_LIST_SORT_FILTERS = new ArrayList<SortFilter>() {
        {
            add(new SortFilter("По умолчанию", ""));
            add(new SortFilter("По дате создания", "/sort/newest"));
            add(new SortFilter("По убыванию цены", "/sort/price:HighToLow"));
            add(new SortFilter("По возрастанию цены", "/sort/price:LowToHigh"));
        }
    };

    /**
     * Filters by period rather than by sort order, though it shares the element type and the empty
     * default.
     */
    public final static ArrayList<SortFilter> JOB_SORT_FILTERS = new ArrayList<SortFilter>() {
        {
            add(new SortFilter("По умолчанию", ""));
            add(new SortFilter("Сегодня", "/period/today"));
            add(new SortFilter("Вчера", "/period/yesterday"));
            add(new SortFilter("За неделю", "/period/week"));
            add(new SortFilter("За месяц", "/period/month"));
        }
    };

    public final static ArrayList<SortFilter> MARKET_LIST_SORT_FILTERS = new ArrayList<SortFilter>() {
        {
            add(new SortFilter("По умолчанию", ""));
            add(new SortFilter("По дате создания", "/sort/newest"));
            add(new SortFilter("По убыванию цены", "/sort/price:HighToLow"));
            add(new SortFilter("По возрастанию цены", "/sort/price:LowToHigh"));
        }
    };

    public final static ArrayList<SortFilter> MARKET_MY_ADS_SORT_FILTERS = new ArrayList<SortFilter>() {
        {
            add(new SortFilter("Все объявления", "/status/all"));
            add(new SortFilter("Активные", "/status/active"));
            add(new SortFilter("Отключенные", "/status/off"));
            add(new SortFilter("Устаревшие", "/status/expired"));
            add(new SortFilter("Удаленные", "/status/deleted"));
        }
    };

    /**
     * Unlike the other list filters, the default entry here has a non-empty fragment,
     * "/sort/paid2", so choosing it still adds a sort segment.
     */
    public final static ArrayList<SortFilter> ESTATE_LIST_SORT_FILTERS = new ArrayList<SortFilter>() {
        {
            add(new SortFilter("По умолчанию", "/sort/paid2"));
            add(new SortFilter("По цене за кв. метр", "/sort/sm_price"));
            add(new SortFilter("По цене", "/sort/price"));
        }
    };

    public final static ArrayList<SortFilter> ESTATE_MY_ADS_SORT_FILTERS = new ArrayList<SortFilter>() {
        {
            add(new SortFilter("Все объявления", "/status/all"));
            add(new SortFilter("Активные", "/status/active"));
            add(new SortFilter("Отключенные", "/status/off"));
            add(new SortFilter("Устаревшие", "/status/expired"));
            add(new SortFilter("Удаленные", "/status/deleted"));
        }
    };

}
