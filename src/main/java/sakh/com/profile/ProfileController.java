/*
 * Lazily created singleton that requests a user's profile page and parses it as ProfileResponse.
 * destroy clears the instance, so the next getInstance call creates a fresh controller.
 */
package sakh.com.profile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import sakh.com.main.BaseController;

public class ProfileController extends BaseController {

    protected static String PROFILE_URL = "/user_home_page/%s";

    private static ProfileController profileController;

    public static ProfileController getInstance() {
        if (profileController == null) {
            profileController = new ProfileController();
        }
        return profileController;
    }

    @Override
    public void destroy() {
        profileController = null;
    }

    public void getProfile(String login) {
        try {
            // The login is URL-encoded before being placed in the path, e.g. "a b" gives
            // "/user_home_page/a+b". Encoding failures are only printed, and no request is made.
            getRequest(String.format(PROFILE_URL, URLEncoder.encode(login, "UTF-8")), ProfileResponse.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
