package sakh.com.main;

/**
 * What a contact dialog does with the chosen number.
 */
public enum PhoneAction {
    CALL,
    WRITE_MESSAGE
}
