/*
 * Requests the search-source list via getRequestNewAPI, parsed as SearchSourcesResponse, either
 * unfiltered or narrowed by a target parameter.
 */
package sakh.com.start.search.controllers;

import sakh.com.main.BaseController;
import sakh.com.start.search.controllers.responses.SearchSourcesResponse;

public class SearchSourcesController extends BaseController {

	private static String SEARCH_SOURCES_URL = "/search/100/sources/list";
	private static String SEARCH_SOURCES_WITH_TARGET_URL = "/search/100/sources/list?target=%s";

	public void getSources() {
		getRequestNewAPI(SEARCH_SOURCES_URL, SearchSourcesResponse.class);
	}

	/**
	 * The target is formatted in unencoded, as passed.
	 */
	public void getSources(String target) {
		getRequestNewAPI(String.format(SEARCH_SOURCES_WITH_TARGET_URL, target), SearchSourcesResponse.class);
	}
}
