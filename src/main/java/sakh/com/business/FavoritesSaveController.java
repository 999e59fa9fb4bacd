package sakh.com.business;

import java.util.ArrayList;
import java.util.HashMap;

import sakh.com.main.BaseController;

/**
 * Asks the server for one vCard file holding the given companies; the result is the file's address.
 */
public class FavoritesSaveController extends BaseController {

    private static final String FAVORITES_VCARD_URL = "/biz/vcard/";

    private static FavoritesSaveController favoritesSaveController;

    public static FavoritesSaveController getInstance() {
        if (favoritesSaveController == null) {
            favoritesSaveController = new FavoritesSaveController();
        }

        return favoritesSaveController;
    }

    /**
     * Posts the company ids as repeated "ids[]" fields.
     */
    public void getSvcUrl(ArrayList<String> companyIds) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ids[]", companyIds);
        postRequest(FAVORITES_VCARD_URL, params, VCardUrlResponse.class);
    }

    @Override
    public String getResult() {
        return (String) super.getResult();
    }

    @Override
    public void destroy() {
        super.destroy();
        favoritesSaveController = null;
    }
}
