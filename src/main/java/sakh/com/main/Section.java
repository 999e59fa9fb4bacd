/*
 * Each constant pairs a fixed title string with a drawer menu item id, both set through the
 * constructor and read back by the two getters. Constants keep their declaration order, so
 * ordinal() and values() follow it and reordering them changes anything built on that order.
 */
package sakh.com.main;

import com.mivario.app.R;

/**
 * The app's sections, each with its drawer title and drawer item (0 for those without one).
 */
public enum Section {
    Main("Главная", R.id.main),
    Weather("Погода", R.id.weather),
    Currency("Курсы валют", R.id.сurrency),
    Market("Барахолка", R.id.market),
    Auto("Авто", R.id.auto),
    AutoMarket("Автозапчасти", R.id.automarket),
    Realty("Недвижимость", R.id.estate),
    Job("Работа", R.id.job),
    Communal("Отключения", R.id.communal),
    Horoscope("Гороскоп", R.id.horoscope),
    Map("Карта", R.id.map),
    Airport("Аэропорт", R.id.airport),
    Schedule("Расписания", R.id.schedules),
    Business("Справочник", R.id.business),
    Radio("Радио", R.id.radio),
    Afisha("Афиша", R.id.afisha),
    Eat("Еда", R.id.eat),
    Ticket("Билеты", R.id.tickets),
    Movies("Видео", R.id.video),
    Messages("Сообщения", R.id.messages),
    Forum("Форум", R.id.forum),
    About("О программе", R.id.about),
    Settings("Настройки", R.id.settings),
    /**
     * SignIn and Profile share the id 0, so the menu id alone cannot tell them apart, and neither
     * has a drawer item to select.
     */
    SignIn("Вход", 0),
    Profile("Профиль", 0);

    private final String mTitle;
    private final int mMenuId;

    Section(String title, int menuId) {
        mTitle = title;
        mMenuId = menuId;
    }

    /**
     * Titles are literal strings, not string resources, so they do not follow the device locale.
     */
    public String toTitle() {
        return mTitle;
    }

    public int getMenuId() {
        return mMenuId;
    }
}
