package sakh.com.business;

import sakh.com.main.BaseResponse;

/**
 * Filled by BusinessCategoriesDeserializer, which sets mBusinessCategories by reflection.
 */
public class BusinessCategoriesResponse extends BaseResponse {

    private BusinessCategories mBusinessCategories;

    @Override
    public BusinessCategories getContent() {
        return mBusinessCategories;
    }
}
