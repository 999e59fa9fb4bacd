package sakh.com.market.sellers.business.controllers;

import sakh.com.main.BaseController;
import sakh.com.market.sellers.business.controllers.responses.ExamplesListResponse;

public class ExamplesListController extends BaseController {

    /**
     * Profile id, offset and row count; for example "7", 30 and 31 give
     * "/market/v2/profiles/7/portfolio/?offset=30&limit=31".
     */
    private static final String END_POINT = "/market/v2/profiles/%s/portfolio/?offset=%s&limit=%s";

    private static ExamplesListController mExamplesListController;

    public static ExamplesListController getInstance() {
        if (mExamplesListController == null) {
            mExamplesListController = new ExamplesListController();
        }
        return mExamplesListController;
    }

    /**
     * The result is the last page only; the fragment appends pages itself.
     */
    public void getExamples(final String profileId, int offset, int limit) {
        getRequest(String.format(END_POINT, profileId, offset, limit), ExamplesListResponse.class);
    }

    @Override
    public void destroy() {
        super.destroy();
        mExamplesListController = null;
    }
}
