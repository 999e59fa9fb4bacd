/*
 * Enum with two banner kinds, Eat and None.
 */
package sakh.com.business;

public enum BusinessBanner {

    Eat,
    None
}
