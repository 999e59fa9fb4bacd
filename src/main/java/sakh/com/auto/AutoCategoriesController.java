package sakh.com.auto;

import android.util.SparseArray;

import sakh.com.main.BaseController;

public class AutoCategoriesController extends BaseController {

    /**
     * One controller per page number, so a recreated page finds its loaded result.
     */
    private static final SparseArray<AutoCategoriesController> mCachedControllers = new SparseArray<>();

    /**
     * Page 1 gives the popular models, 2 the brands and 3 the other vehicle types.
     */
    private static final String AUTO_CATEGORIES_URL = "/auto/100/sales/categories?page=%s";

    public static AutoCategoriesController getInstance(int page) {
        AutoCategoriesController controller = mCachedControllers.get(page);
        if (controller == null) {
            controller = new AutoCategoriesController();
            mCachedControllers.put(page, controller);
        }
        return controller;
    }

    public void getAutoCategories(int page) {
        getRequestNewAPI(String.format(AUTO_CATEGORIES_URL, page), AutoCategoriesResponse.class);
    }

    @Override
    public void destroy() {
        super.destroy();
        int index = mCachedControllers.indexOfValue(this);
        if (index >= 0) mCachedControllers.removeAt(index);
    }
}
