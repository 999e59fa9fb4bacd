/*
 * Five period choices for job search, each carrying its Russian display label in periodName.
 */
package sakh.com.job.main.pages.main.search;

public enum  JobPeriodFilter {
    all("Все"),
    today("Сегодня"),
    yesterday("Вчера"),
    week("За неделю"),
    month("За месяц");

    public String periodName;

    JobPeriodFilter(String periodName) {
        this.periodName = periodName;
    }
}
