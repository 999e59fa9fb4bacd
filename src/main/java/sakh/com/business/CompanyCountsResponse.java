package sakh.com.business;

import sakh.com.main.BaseResponse;

/**
 * Filled by BusinessCompaniesCountDeserializer, which sets mCompanyCounts by reflection.
 */
public class CompanyCountsResponse extends BaseResponse {

    private CompanyCounts mCompanyCounts;

    @Override
    public CompanyCounts getContent() {
        return mCompanyCounts;
    }
}
