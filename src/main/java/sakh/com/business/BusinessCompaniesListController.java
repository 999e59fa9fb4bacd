package sakh.com.business;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import sakh.com.main.BaseController;
import sakh.com.main.ContentLoader;

/**
 * Loads the companies of a catalogue section, or of a search, page by page. The pages loaded since
 * the last clearResult() are kept together as the result.
 */
public class BusinessCompaniesListController extends BaseController {

    private static final String COMPANIES_LIST_URL = "/biz/list/?id=%s&offset=%d&count=%d";
    private static final String COMPANIES_SEARCH_URL = "/biz/search/?q=%s&offset=%d&count=%d";
    private static final String SORT_BY_NAME_PARAM = "&sort=name";
    private static final String COMPANY_VIEW_URL = "/biz/view/?id=%d";

    private static BusinessCompaniesListController businessCompaniesListController;

    private final ArrayList<CompanyItem> mCompanies = new ArrayList<>();

    /**
     * Passing true always replaces the current instance, even if one exists.
     */
    public static BusinessCompaniesListController getInstance(boolean newInstance) {
        if (businessCompaniesListController == null || newInstance) {
            businessCompaniesListController = new BusinessCompaniesListController();
        }

        return businessCompaniesListController;
    }

    public void getCompaniesList(String key, int offset, int count, boolean isSearch) {
        getCompaniesList(key, offset, count, isSearch, false);
    }

    /**
     * The key is the search text when isSearch is set, otherwise the section id.
     */
    public void getCompaniesList(String key, int offset, int count, boolean isSearch, boolean sortByName) {
        String url;
        if (isSearch) {
            url = String.format(COMPANIES_SEARCH_URL, encode(key), offset, count);
        } else {
            url = String.format(COMPANIES_LIST_URL, encode(key), offset, count);
        }
        if (sortByName) {
            url += SORT_BY_NAME_PARAM;
        }
        getRequest(url, CompaniesItemsResponse.class);
    }

    @Override
    protected void onLoadDataSucceeded() {
        CompaniesItemsResponse response = getLastResponse();
        if (response != null && response.getContent() != null && response.getContent().getCompaniesList() != null) {
            mCompanies.addAll(response.getContent().getCompaniesList());
        }
    }

    /**
     * All companies loaded since the last clearResult(), or null before the first answer.
     */
    @Override
    public ArrayList<CompanyItem> getResult() {
        return mResponse == null ? null : mCompanies;
    }

    /**
     * The last page received, or null when the last answer was an error.
     */
    @Override
    public CompaniesItemsResponse getLastResponse() {
        return mResponse instanceof CompaniesItemsResponse ? (CompaniesItemsResponse) mResponse : null;
    }

    /**
     * How many companies the request matches on the server, as the last page reported.
     */
    public int getTotalCount() {
        CompaniesItemsResponse response = getLastResponse();
        return response != null && response.getContent() != null ? response.getContent().getTotalCount() : 0;
    }

    @Override
    public void clearResult() {
        super.clearResult();
        mCompanies.clear();
    }

    @Override
    public void destroy() {
        super.destroy();
        businessCompaniesListController = null;
    }

    /**
     * Counts a view of the company's card on the server. Nobody waits for the answer.
     */
    public static void setViewCompany(int companyId) {
        Request request = new Request.Builder()
                .url(LEGACY_API_URL + String.format(COMPANY_VIEW_URL, companyId))
                .addHeader("User-Agent", ContentLoader.USER_AGENT)
                .addHeader("Cookie", getCookieString())
                .build();
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
