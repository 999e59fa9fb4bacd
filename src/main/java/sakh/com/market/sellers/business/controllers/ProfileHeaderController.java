/*
 * Lazily created shared controller that requests a profile's header data, parsed as
 * ProfileResponse; destroy clears the shared instance so the next getInstance call builds a new
 * one.
 */
package sakh.com.market.sellers.business.controllers;

import sakh.com.main.BaseController;
import sakh.com.market.sellers.business.controllers.responses.ProfileResponse;

public class ProfileHeaderController extends BaseController {

    private static final String END_POINT = "/market/v2/profiles/%s/header/";

    /**
     * Public, so code outside getInstance and destroy can read or replace the shared instance
     * directly.
     */
    public static ProfileHeaderController profileHeaderController;

    public static ProfileHeaderController getInstance() {
        if (profileHeaderController == null) {
            profileHeaderController = new ProfileHeaderController();
        }
        return profileHeaderController;
    }

    public void getProfile(final String id) {
        getRequest(String.format(END_POINT, id), ProfileResponse.class);
    }

    @Override
    public void destroy() {
        profileHeaderController = null;
    }
}
