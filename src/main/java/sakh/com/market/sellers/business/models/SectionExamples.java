package sakh.com.market.sellers.business.models;

/**
 * Section with the seller's portfolio examples.
 */
public class SectionExamples extends Section {
}
