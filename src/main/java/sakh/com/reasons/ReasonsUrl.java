/*
 * Collects the complaint endpoints for each section as constants. Each section has a URL for
 * fetching reasons and a URL for posting a complaint. The auto and rabota URLs are built on
 * `BaseController.API_URL`, while market, automarket and dom use `LEGACY_API_URL`.
 */
package sakh.com.reasons;

import sakh.com.main.BaseController;

public class ReasonsUrl {

	public static final String AUTO_REASONS_GET_URL = BaseController.API_URL+"/auto/100/complaints/getReasons";
	public static final String AUTO_REASONS_POST_URL = BaseController.API_URL+"/auto/100/complaints/complain";
	public static final String MARKET_REASONS_GET_URL = BaseController.LEGACY_API_URL+"/market/getReasons";
	public static final String MARKET_REASONS_POST_URL = BaseController.LEGACY_API_URL+"/market/complain";
	public static final String AUTO_MARKET_REASONS_GET_URL = BaseController.LEGACY_API_URL+"/automarket/getReasons";
	public static final String AUTO_MARKET_REASONS_POST_URL = BaseController.LEGACY_API_URL+"/automarket/complain";
	/**
	 * Only a posting URL is defined for rabota.
	 */
	public static final String JOB_REASONS_POST_URL = BaseController.API_URL+"/rabota/100/complaints/complain";
	public static final String ESTATE_REASONS_GET_URL = BaseController.LEGACY_API_URL+"/dom/getReasons";
	public static final String ESTATE_REASONS_POST_URL = BaseController.LEGACY_API_URL+"/dom/complain";	
	
}
