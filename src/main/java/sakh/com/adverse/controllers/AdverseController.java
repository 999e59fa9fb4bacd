/*
 * Loads one advert for a given block id by calling BaseController's getRequest with the id in the
 * div query parameter and AdverseResponse as the parse target; getInstance keeps one shared
 * controller, which destroy drops.
 */
package sakh.com.adverse.controllers;

import sakh.com.adverse.responses.AdverseResponse;
import sakh.com.main.BaseController;

public class AdverseController extends BaseController {
    private final static String GET_ADV_URL = "/adv/banner/?div=%s";

    private static AdverseController adverseController;

    public static AdverseController getInstance(boolean isNew) {
        if (adverseController == null || isNew) {
            adverseController = new AdverseController();
        }

        return adverseController;
    }

    @Override
    public void destroy() {
        adverseController = null;
    }

    public void getAdv(String divId) {
        getRequest(String.format(GET_ADV_URL, divId), AdverseResponse.class);
    }
}
