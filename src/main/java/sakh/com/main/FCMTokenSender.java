/*
 * Sends a push registration id to the server once, on a new thread, with every value carried in
 * the Cookie header rather than the body.
 */
package sakh.com.main;

import okhttp3.Request;

public class FCMTokenSender {

 public static void sendRegistrationToServer(final String id) {
  Thread thread = new Thread(() -> {
   try {
    Request request = new Request.Builder()
            .url(BaseController.LEGACY_API_URL + "/gcmid")
            .addHeader("User-Agent", ContentLoader.USER_AGENT)
            .addHeader("Cookie",
                    String.format("guid=%s;gcmid=%s;token=%s;version=%s;build=%s",
                            BaseController.getGuid(), id, BaseController.getAuthToken(),
                            BaseController.getAppVersionCode(), BaseController.getAppVersionCode()))
            .build();
    // The response is closed unread, and failures are only printed.
    BaseController.getHttpClient().newCall(request).execute().close();
   } catch (Exception e) {
    e.printStackTrace();
   }
  });
  thread.start();
 }
}
