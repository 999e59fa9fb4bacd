/*
 * Shows map pages in a WebView and switches a ViewFlipper between waiting, content and error views
 * as loads start, finish or fail. Device location comes from LocationManager and is pushed into
 * the page by calling its showPosition script function. The page controls tracking through the
 * android_app bridge: without tracking, the first fix unsubscribes; with it, updates continue
 * until stopUserLocation. onCreateView must run before onActivityCreated, because the latter uses
 * the WebView it creates.
 */
package sakh.com.map;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import java.util.List;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseFragment;
import sakh.com.main.Global;
import sakh.com.main.Permissions;
import sakh.com.utils.Log;

public class MapsFragment extends BaseFragment implements BaseActivity.BackPressListener {

    private static final String MAP_URL = "map_url", SHOW_WHERE_I_AM = "show_where_i_am";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 3749;
    private WebView mMapsContent;
    private ViewFlipper mFlipper;
    private Toolbar mToolbar;
    private String mMapUrl;
    private double mLatitudeLocation, mLongitudeLocation;
    /**
     * mShowWhereIAm asks for one location lookup after the first page finishes; mTrackLocation,
     * set by the page, keeps updates running instead of stopping after one fix.
     */
    private boolean mShowWhereIAm, mTrackLocation;
    private LocationManager mLocationManager;
    private Handler mHandler;
    /**
     * Child indexes of the ViewFlipper, which must match the order of its children in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0, CONTENT_LAYOUT = 1, ERROR_LAYOUT = 2;
    private Button mRetryButton;
    private TextView mErrorText;

    public static MapsFragment newInstance(String url, boolean whereAmI) {
        MapsFragment fragment = new MapsFragment();

        Bundle bundle = new Bundle();
        bundle.putString(MAP_URL, url);
        bundle.putBoolean(SHOW_WHERE_I_AM, whereAmI);

        // Set arguments
        fragment.setArguments(bundle);
        return fragment;
    }

    public MapsFragment() {
        mMapsContent = null;
        mFlipper = null;
        // The Handler binds to the looper of the thread that constructs the fragment; the bridge
        // methods post to it so their work leaves the WebView's bridge thread.
        mHandler = new Handler();
    }

    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // Without tracking, the listener unsubscribes on its first fix, making the request a
            // one-shot lookup; with tracking, every fix is forwarded.
            if (!mTrackLocation) {
                mLocationManager.removeUpdates(mLocationListener);
            }
            mLatitudeLocation = location.getLatitude();
            mLongitudeLocation = location.getLongitude();
            // Coordinates are formatted with %s, so for 10.5 and 20.25 the page receives
            // javascript:showPosition(10.5,20.25).
            mMapsContent.loadUrl(String.format("javascript:showPosition(%s,%s)", mLatitudeLocation, mLongitudeLocation));
            Log.i(Global.DEBUG_TAG, String.format("Latitude = %s, Longitude = %s", mLatitudeLocation, mLongitudeLocation));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mLocationManager stays null until getUserLocation has run with permission, so this skips
        // the call when location was never used.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; if it is granted, the lookup that triggered the
        // request is retried.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getUserLocation();
        }
    }

    private void getUserLocation() {
        // Bails out when the fragment is detached, since the permission check and getSystemService
        // need a host; permission and bridge callbacks can arrive late.
        if (!isAdded()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        Analytics.trackEventToYandex("Карта", "{\"Главная\": {\"Нажата кнопка\":\"Где я?\"}}");

        if (Permissions.hasPermissions(getContext(), Permissions.LOCATION_PERMISSIONS)) {
            mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (mLocationManager != null) {
                // Если GPS и сети выключены, отображаем всплывающее сообщение.
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        && !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    Toast.makeText(getActivity(), "Не удалось определить ваше местоположение.",
                            Toast.LENGTH_SHORT).show();
                } else {   //если сеть или GPS доступны, подключаемся к ним.
                    // Each enabled provider is subscribed with a 1000 ms and 1 m minimum; both can
                    // feed the same listener, and whichever fixes first reaches onLocationChanged
                    // first.
                    if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mLocationListener);
                    }
                    if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, mLocationListener);
                    }
                }
            }
        } else {
            if (!Permissions.hasPermissions(getContext(), Permissions.LOCATION_PERMISSIONS)) {
                requestPermissions(Permissions.LOCATION_PERMISSIONS, LOCATION_PERMISSION_REQUEST);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        final View v = inflater.inflate(R.layout.fragment_map, container, false);
        mToolbar = v.findViewById(R.id.toolbar);
        mFlipper = v.findViewById(R.id.flipper);
        mMapsContent = v.findViewById(R.id.webView);
        mMapsContent.getSettings().setJavaScriptEnabled(true);
        mMapsContent.getSettings().setUserAgentString("AndroidApp");
        mMapsContent.setWebChromeClient(new WebChromeClient());
        mMapsContent.addJavascriptInterface(new WebViewCallbackInterface(), "android_app");

        mErrorText = v.findViewById(R.id.error_text);
        mRetryButton = v.findViewById(R.id.retry_button);
        // Retry reloads whatever URL the WebView last held, which after a main-frame error is the
        // failed page.
        mRetryButton.setOnClickListener(view -> mMapsContent.loadUrl(mMapsContent.getUrl()));

        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackEventToYandex("Карта", "{\"Главная\": \"Просмотр\"}");
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(true);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.map_section);

        if (savedInstanceState == null) {
            // The arguments give the values on first creation; after recreation, saved state holds
            // the URL the user last viewed instead of the original one.
            mMapUrl = getArguments().getString(MAP_URL);
            mShowWhereIAm = getArguments().getBoolean(SHOW_WHERE_I_AM);
        } else {
            mMapUrl = savedInstanceState.getString(MAP_URL);
            mShowWhereIAm = savedInstanceState.getBoolean(SHOW_WHERE_I_AM);
        }

        // The client is installed before any load, so the first page already drives the flipper
        // and the one-shot location request.
        mMapsContent.setWebViewClient(new Callback());

        // After recreation nothing is loaded here; onViewStateRestored restores the WebView's own
        // history instead.
        if (savedInstanceState == null) {
            // Only https URLs on the map host load in place; any other non-null URL goes to an
            // external viewer through ACTION_VIEW, and a null URL loads nothing.
            if (isMapUrl(mMapUrl)) {
                mMapsContent.loadUrl(mMapUrl);
                mMapsContent.reload();
            } else if (mMapUrl != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mMapUrl)));
            }
        }
    }

    private static boolean isMapUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Scheme and host compare case-insensitively: https on the map host passes, while http on
        // that host, or any other host, returns false.
        return "https".equalsIgnoreCase(uri.getScheme())
                && "maps.citymap.example".equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        mMapsContent.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the WebView's current URL rather than the argument, plus its navigation history
        // through saveState.
        savedInstanceState.putString(MAP_URL, mMapsContent.getUrl());
        savedInstanceState.putBoolean(SHOW_WHERE_I_AM, mShowWhereIAm);
        mMapsContent.saveState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BaseActivity) getActivity()).removeBackPressListener(this);
        // While tracking, updates stop when the fragment leaves the foreground and restart in
        // onResume through getUserLocation; the null check limits both to cases where location was
        // already requested.
        if (mTrackLocation && mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).addBackPressListener(this);
        if (mTrackLocation && mLocationManager != null) {
            getUserLocation();
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // Returning true consumes the press by stepping back in web history; false lets the
        // activity handle it.
        if (mMapsContent.canGoBack()) {
            mMapsContent.goBack();
            return true;
        }
        return false;
    }

    private class Callback extends WebViewClient {
        /**
         * Per-load flag, set by handleError and read in onPageFinished, which still fires after a
         * failed main-frame load.
         */
        private boolean error = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            error = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            if (isMapUrl(url)) {
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.i(Global.DEBUG_TAG, "No activity for " + url);
                }
            }
            // Always true because every URL is handled here: map URLs load into the same view,
            // others go to an external activity, and a missing handler is only logged.
            return true;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // The one-shot location request waits for a finished page so that showPosition is
            // called on a loaded page; clearing the flag stops later pages from repeating it.
            if (mShowWhereIAm) {
                getUserLocation();
                mShowWhereIAm = false;
            }
            // After a failure the error view stays on screen; otherwise the content is shown. The
            // flag then resets for the next load.
            if (!error) {
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
            error = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Sub-resource failures are ignored, so a missing image or script does not replace a
            // loaded page with the error view.
            if (request.isForMainFrame()) {
                handleError(error.getDescription().toString());
            }
        }

        /**
         * Marks the current load as failed so that onPageFinished keeps the error view on screen.
         */
        private void handleError(String errorText) {
            error = true;
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    protected class WebViewCallbackInterface {
        @JavascriptInterface
        public void startUserLocation() {
            // Bridge calls arrive on a WebView thread, so the field change and the location work
            // are posted to the Handler.
            mHandler.post(() -> {
                mTrackLocation = true;
                getUserLocation();
            });
        }

        @JavascriptInterface
        public void stopUserLocation() {
            mHandler.post(() -> {
                // Clearing tracking means a later getUserLocation call goes back to one-shot
                // behaviour.
                mTrackLocation = false;
                if (mLocationManager != null) {
                    mLocationManager.removeUpdates(mLocationListener);
                }
            });
        }
    }
}
