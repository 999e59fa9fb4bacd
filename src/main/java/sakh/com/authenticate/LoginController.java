/*
 * Keeps one shared controller, so a recreated fragment can reattach to a request already running.
 * login posts the two fields as parameters to LoginFragment's sign-in address.
 */
package sakh.com.authenticate;

import java.util.HashMap;

import sakh.com.main.BaseController;

/**
 * Signs in with the portal's login and password; the answer is a SakhAccountResponse.
 */
public class LoginController extends BaseController {

    private static LoginController mLoginController;

    /**
     * forceNew replaces the shared instance; LoginFragment passes true only on a fresh start.
     */
    public static LoginController getInstance(boolean forceNew) {
        if (mLoginController == null || forceNew)
            mLoginController = new LoginController();
        return mLoginController;
    }

    public void login(String login, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("login", login);
        params.put("password", password);
        postRequestDirectUrl(LoginFragment.LOGIN_END_POINT, params, SakhAccountResponse.class);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Cleared so the next getInstance builds a new controller.
        mLoginController = null;
    }
}
