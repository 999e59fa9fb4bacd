package sakh.com.payment;

import java.util.ArrayList;

import sakh.com.addform.FormItem;

/**
 * Класс для хранения всех свойств поля формы платежа,
 * полученного с сервера в JSON-пакете.
 */
public class PaymentFormItem
{
    /**
     * Перечисление возможных типов данных в отображаемом значении параметра.
     */
    public enum DataType
    {
        /**
         * Число
         */
        Int,
        /**
         * Строка
         */
        String,
        /**
         * Массив (могут быть вложеные элементы списка)
         */
        Array,
        /**
         * Динамический тип с автоматически индикацией данных.
         */
        Variable
    }

    /**
     * Перечисление всех возможных интерфейсных типов поля.
     */
    public enum ElementType
    {
        /**
         * Выпадающий список.
         */
        Select,
        /**
         * Поле редактирования.
         */
        Input,
        /**
         * Многострочное поле редактирования (список).
         */
        List,
        /**
         * Выключатель.
         */
        CheckBox,
        /**
         * Просто для отображения HTML текста.
         */
        HTML,
        /**
         * Дата.
         */
        Calendar
    }

    /**
     * Интерфейсный тип поля.
     */
    public FormItem.ElementType type;

    /**
     * Имя параметра для управляющих полей.
     */
    public String name = null;

    /**
     * Справочная информация о возможных значениях поля.
     */
    public String data = null;

    /**
     * Значение поля.
     */
    public String value = null;

    /**
     * Описание значения поля.
     */
    public String description = null;

    /**
     * Массив вариантов, в зависимости от типа элемента.
     * {@link PaymentItemKeyData}
     */
    public ArrayList<PaymentItemKeyData> datasource = null;

    /**
     * Необходимые комментарии к полю.
     */
    public String comment = null;

    /**
     * Тип отображаемых данных в поле.
     */
    public FormItem.DataType dataType = FormItem.DataType.Variable;

    /**
     * Обязательно ли заполнение поля.
     */
    public boolean require = false;

    /**
     * Не добавлять разделитель.
     */
    public boolean noDivider = false;
}
