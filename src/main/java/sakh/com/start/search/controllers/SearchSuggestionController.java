package sakh.com.start.search.controllers;

import android.net.Uri;

import sakh.com.main.BaseController;
import sakh.com.start.search.controllers.responses.SearchSuggestionResponse;

public class SearchSuggestionController extends BaseController {

	private static final String SUGGESTIONS_URL = "/search/100/suggestions/list?q=%s";
	private static final String SUGGESTIONS_WITH_URL = "/search/100/suggestions/list?q=%s&target=%s";

	/**
	 * Both overloads hit the same suggestions endpoint. The query is URL-encoded; the target is
	 * formatted into the URL exactly as passed.
	 */
	public void getSuggestions(String query) {
		getRequestNewAPI(String.format(SUGGESTIONS_URL, Uri.encode(query)), SearchSuggestionResponse.class);
	}

	/**
	 * Adds a target parameter to the suggestions request.
	 */
	public void getSuggestions(String query, String target) {
		getRequestNewAPI(String.format(SUGGESTIONS_WITH_URL, Uri.encode(query), target), SearchSuggestionResponse.class);
	}
}
