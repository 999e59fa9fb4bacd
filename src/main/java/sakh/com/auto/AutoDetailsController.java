package sakh.com.auto;

import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;

public class AutoDetailsController extends BaseController {

    /**
     * One controller per ad id, so a recreated screen finds the loaded details.
     */
    private static final HashMap<String, AutoDetailsController> mCachedControllers = new HashMap<>();

    private static final String AUTO_DETAILS_URL = "/auto/100/sales/view?id=%s";

    /**
     * refresh puts a fresh controller in the cache for that id.
     */
    public static AutoDetailsController getInstance(String adsId, boolean refresh) {
        if (!mCachedControllers.containsKey(adsId) || refresh)
            mCachedControllers.put(adsId, new AutoDetailsController());
        return mCachedControllers.get(adsId);
    }

    public void getAutoDetails(String adsId) {
        getRequestNewAPI(String.format(AUTO_DETAILS_URL, adsId), AutoDetailsResponse.class);
    }

    @Override
    public void destroy() {
        super.destroy();
        for (Map.Entry<String, AutoDetailsController> entry : mCachedControllers.entrySet()) {
            if (entry.getValue() == this) {
                mCachedControllers.remove(entry.getKey());
                break;
            }
        }
    }
}
