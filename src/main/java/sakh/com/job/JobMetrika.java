/*
 * Holds the Russian labels that make up analytics event payloads for the job section. Screen
 * labels serve as outer JSON keys, and action labels serve as inner keys or values. The add form,
 * for example, sends {ADD_FORM: REVIEW_ACTION} when it opens and {ADD_FORM: {PRESS_BTN_ACTION:
 * CREATE}} when it saves. The values are the text that gets sent, so editing one changes the
 * recorded event name.
 */
package sakh.com.job;

public class JobMetrika {

    /**
     * Screen names for the main page, list pages and detail pages.
     */
    public static final String MAIN = "Главная";
    public static final String VACANCY_LIST = "Список вакансий";
    public static final String COMPANY_DETAILS = "Детали компании";
    public static final String VACANCY_DETAILS = "Детали вакансии";

    /**
     * SEARCH and SEARCH_TAB hold the same text, so events built from either cannot be told apart
     * once sent.
     */
    public static final String SEARCH = "Поиск";
    public static final String SEARCH_TAB = "Поиск";
    public static final String SEARCH_VACANCY = "Найти вакансии";
    public static final String SEARCH_RESUME = "Найти резюме";
    public static final String SELECT_CATEGORY = "Выбор категории";
    public static final String FILTER = "Фильтр";
    public static final String SEARCH_RESULT = "Результаты поиска";

    public static final String INVITE_LIST = "Список приглашений";
    public static final String INVITATION_DETAILS = "Детали приглашения";
    public static final String INVITE = "Приглашение";
    public static final String PHOTO = "Фото";

    public static final String NOTIFICATION_LIST = "Список уведомлений";
    public static final String SUBSCRIPTION_LIST = "Список подписок";
    public static final String SUBSCRIBE = "Подписаться";
    /**
     * UPDATE is also the action logged when a resume edit is saved in the add form.
     */
    public static final String UPDATE = "Обновить";
    public static final String DELETE = "Удалить";

    public static final String MY_RESUME_LIST = "Мои резюме";
    public static final String MY_RESUME_DETAILS = "Детали моего резюме";

    public static final String RESUME = "Резюме";
    public static final String RESUME_DETAILS = "Детали резюме";
    public static final String RESUME_LIST = "Список резюме";
    /**
     * CREATE is the action logged when the add form reports a newly created resume.
     */
    public static final String CREATE = "Создать";
    public static final String EDIT = "Редактировать";

    public static final String RESPONSE = "Отклик";
    public static final String RESPONSE_DETAILS = "Детали отклика";
    public static final String RESPONSE_LIST = "Список откликов";


    public static final String CONTACTS = "Контакты";
    public static final String CALL = "Позвонить";
    public static final String EMAIL = "Написать письмо";
    public static final String ESCORT_DETAILS = "Сопроводительное письмо";

    public static final String FEEDBACK_TAB = "Отклики";
    /**
     * RESUME_TAB equals RESUME, so a tab event and a resume screen event share one label.
     */
    public static final String RESUME_TAB = "Резюме";

    public static final String SHARE = "Поделиться";
    public static final String REPORT = "Пожаловаться";

    public static final String DECLINE = "Отказаться";
    public static final String SEND = "Отправить";

    public static final String EXPRESS_VACANCY_LIST = "Список срочных вакансий";
    public static final String EXPRESS_VACANCY_DETAILS = "Детали срочной вакансии";

    public static final String INDIVIDUAL_VACANCY_LIST = "Список частных вакансий";
    public static final String INDIVIDUAL_VACANCY_DETAILS = "Детали частной вакансии";

    public static final String COMPANY_VACANCIES = "Вакансии компании";


    public static final String VACANCY = "Вакансия";
    public static final String ADD = "Добавить объявление";
    /**
     * ADD_FORM is the outer key of all three events the add form fragment sends.
     */
    public static final String ADD_FORM = "Добавление/редактирование резюме";
    //Действия
    public static final String SELECT_TAB_ACTION = "Выбор таба";
    /**
     * PRESS_BTN_ACTION nests a button label under a screen key. REVIEW_ACTION is used directly as
     * the value when a screen is opened.
     */
    public static final String PRESS_BTN_ACTION = "Нажата кнопка";
    public static final String REVIEW_ACTION = "Просмотр";

    public static final String CHANGE_VISIBILITY = "Изменить видимость";
    public static final String PAYMENT = "Оплатить";
    public static final String PERIOD_FILTER = "Фильтр период";


    public static final String HIDE = "Свернуть";

    //Переходы

    public static final String ENTER_ACTION = "Переход";

}
