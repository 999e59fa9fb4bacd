/*
 * Time spans for a currency history chart; each span maps to a request key and a display
 * description.
 */
package sakh.com.currency.charts;

public enum CurrencyHistoryRange {
    WEEK, MONTH, SIX_MONTH, YEAR, TWO_YEARS;

    //0 week, 1 month, 2 - 6 months, 3 year, 4 - 2 years
    public String toUrlKey(){
        switch (this){
            case MONTH: return "month";
            case YEAR: return "year";
            case TWO_YEARS: return "2year";
            case SIX_MONTH : return "6month";
            // WEEK shares the default branch, so WEEK and any constant without its own case get
            // the week key. toDescription repeats this pattern.
            case WEEK:
            default: return "week";
        }
    }

    public String toDescription(){
        switch (this){
            case MONTH:return "История курса за месяц";
            case YEAR: return "История курса за год";
            case TWO_YEARS: return "История курса за 2 года";
            case SIX_MONTH : return "История курса за 6 месяцев";
            case WEEK:
            default: return "История курса за неделю";
        }
    }
}
