/*
 * Builds a Last.fm track.getInfo request URL from an artist and a track name. It hands that URL to
 * the base controller's direct-URL request, asking for JSON and naming RadioLastfmResponse as the
 * response type. One shared instance lives in a static field: getInstance replaces it when asked
 * for a fresh one, and destroy clears it.
 */
package sakh.com.radio.lastfm;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import sakh.com.main.BaseController;

public class RadioLastfmController extends BaseController {

    private static final String BASE_URL_LAST_FM = "http://ws.audioscrobbler.com/2.0/";
    private static final String API_KEY = "YOUR_LASTFM_API_KEY";
    private static final String API_SECRET = "YOUR_LASTFM_API_SECRET";

    private static RadioLastfmController mRadioLastfmController;

    public static RadioLastfmController getInstance(boolean isFirstCreated) {
        if ((mRadioLastfmController == null) || isFirstCreated) {
            mRadioLastfmController = new RadioLastfmController();
        }
        return mRadioLastfmController;
    }

    public void getTrackInfo(String artist, String track) {

        String urlTrackInfo = String.format("%s?method=track.getInfo&api_key=%s&artist=%s&track=%s&format=json",
                BASE_URL_LAST_FM, API_KEY, encodeParam(artist), encodeParam(track));


        getRequestDirectUrl(urlTrackInfo, RadioLastfmResponse.class);
    }

    /**
     * Percent-encodes one query value as UTF-8 form data, so "Daft Punk" becomes "Daft+Punk" and
     * "AC/DC" becomes "AC%2FDC". A null value stays null, and String.format then writes it as the
     * text null.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


    @Override
    public void destroy() {
        mRadioLastfmController = null;
    }
}
