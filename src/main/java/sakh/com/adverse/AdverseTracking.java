/*
 * Reports an advert impression once per item by sending a GET to the counter endpoint with the
 * item's advert key, for both AdverseData and ItemWithAdvert items. Each item's own two flags are
 * the shared state. The in-progress flag blocks duplicate requests while one is in flight. The
 * viewed flag blocks every later request once any response has arrived. Callers may therefore call
 * track repeatedly, for example on every rebind, because only a call that finds both flags false
 * sends anything.
 */
package sakh.com.adverse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import sakh.com.adverse.models.AdverseData;
import sakh.com.main.BaseController;
import sakh.com.recyclers.items.ItemWithAdvert;

public class AdverseTracking {
    /**
     * The advert key replaces %s in the query, so key abc gives a URL ending in
     * /adv/counter/?key=abc.
     */
    private static final String ADV_COUNTER_URL = BaseController.LEGACY_API_URL + "/adv/counter/?key=%s";

    public static void track(AdverseData item) {
        if (!item.isViewedProgress() && !item.isViewed()) {
            item.setViewedIsProgress(true);
            Request request = new Request.Builder()
                    .url(String.format(ADV_COUNTER_URL, item.getAdvKey()))
                    .addHeader("User-Agent", "AndroidApp")
                    .addHeader("Cookie", BaseController.getCookieString())
                    .build();

            BaseController.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure only clears the in-progress flag, so the next track call
                    // for this item tries again.
                    item.setViewedIsProgress(false);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Any response, whatever its status code, counts as a recorded view; closing
                    // it first releases the OkHttp connection and body.
                    response.close();
                    item.setViewedIsProgress(false);
                    item.setViewed(true);
                }
            });
        }
    }

    public static void track(ItemWithAdvert item) {
        if (!item.isViewedProgress() && !item.isViewed()) {
            item.setViewedIsProgress(true);
            Request request = new Request.Builder()
                    .url(String.format(ADV_COUNTER_URL, item.getAdvKey()))
                    .addHeader("User-Agent", "AndroidApp")
                    .addHeader("Cookie", BaseController.getCookieString())
                    .build();

            BaseController.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    item.setViewedIsProgress(false);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                    item.setViewedIsProgress(false);
                    item.setViewed(true);
                }
            });
        }
    }
}
