/*
 * Lists the kinds of start-page entries: sections, and the item kinds shown inside them. toTitle
 * maps section kinds to readable titles, which the view holders use as analytics keys.
 */
package sakh.com.start.models;

public enum ListItemType {
    NewsSection,
    NewsItem,
    NewsWithPhotoItem,

    WeatherSection,
    WeatherItem,

    ForumSection,

    ForumThreadItem,

    AfishaSection,
    AfishaItem,

    AutoSection,
    AutoItem,

    MarketSection,
    MarketItem,

    JobSection,
    ResumeItem,
    VacancyItem,
    CompanyItem,

    BizSection,
    BizCompanyItem,

    RealtySection,
    RealtyItem,

    CurrencySection,

    VideoSection,
    VideoItem,

    WebLinkItem,
    ContextAdvItem;

    /**
     * Only the eleven *Section constants have explicit titles. Every item kind falls to the
     * default and returns its constant name, so VideoItem yields "VideoItem".
     */
    public String toTitle() {
        switch (this) {
            case NewsSection:
                return "Секция Новости";
            case WeatherSection:
                return "Секция Погода";
            case ForumSection:
                return "Секция Форум";
            case AfishaSection:
                return "Секция Афиша";
            case AutoSection:
                return "Секция Авто";
            case MarketSection:
                return "Секция Объявления";
            case JobSection:
                return "Секция Работа";
            case BizSection:
                return "Секция Бизнес";
            case RealtySection:
                return "Секция Недвижимость";
            case CurrencySection:
                return "Секция Курсы валют";
            case VideoSection:
                return "Секция Видео";
            default:
                return this.name();
        }
    }
}
