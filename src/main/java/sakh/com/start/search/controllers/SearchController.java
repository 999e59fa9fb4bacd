/*
 * Builds the search-results URL from source, query, optional page and correction flag, then sends
 * it through getRequestNewAPI so the reply parses into SearchResultResponse.
 */
package sakh.com.start.search.controllers;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import sakh.com.main.BaseController;
import sakh.com.start.search.controllers.responses.SearchResultResponse;

public class SearchController extends BaseController {

	private static String SEARCH_URL = "/search/100/results/items?source=%s&query=%s&no_correction=%s";

	public void search(String source, String query, String page, boolean autoCorrect) {
		try {
			query = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The page parameter is added only when page is non-empty; no_correction is the inverse of
		// autoCorrect. Example: ("all", "a b", "2", true) gives
		// source=all&query=a+b&no_correction=false&page=2.
		if (!TextUtils.isEmpty(page)) {
			getRequestNewAPI(String.format(SEARCH_URL + "&page=%s", source, query, !autoCorrect, page),
					SearchResultResponse.class);
		} else {
			getRequestNewAPI(String.format(SEARCH_URL, source, query, !autoCorrect), SearchResultResponse.class);
		}
	}
}
