package sakh.com.market.sellers.business.models;

/**
 * Section with the seller's ads.
 */
public class SectionProducts extends Section {
}
