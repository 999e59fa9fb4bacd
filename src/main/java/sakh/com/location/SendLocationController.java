package sakh.com.location;

import android.content.Context;

import java.util.HashMap;

import sakh.com.main.BaseController;
import sakh.com.main.SimpleResponse;

/**
 * Tells the portal the city the user has chosen; the answer is not read.
 */
public class SendLocationController extends BaseController {

    private static final String CITY_LOCATION_URL = "/city_location";

    private static SendLocationController mSendLocationController;

    /**
     * The request needs no context; callers pass theirs.
     */
    public static SendLocationController getInstance(Context context) {
        if (mSendLocationController == null)
            mSendLocationController = new SendLocationController();
        return mSendLocationController;
    }

    public void sendCityLocation(String cityKey) {
        HashMap<String, String> params = new HashMap<>();
        params.put("city", cityKey);
        postRequest(CITY_LOCATION_URL, params, SimpleResponse.class);
    }

    @Override
    public void destroy() {
        super.destroy();
        mSendLocationController = null;
    }
}
