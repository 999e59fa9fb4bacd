package sakh.com.market.sellers.business.models;

/**
 * The "type" of a profile main page section, matched by constant name.
 */
public enum SectionType {
    Examples,
    Ads
}
