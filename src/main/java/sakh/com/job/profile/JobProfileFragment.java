/*
 * Shows the personal account web pages in a WebView and ties them to the app. Before the first
 * load it sets session cookies on the base URL. Callback keeps links under the base or payment
 * prefix inside the WebView, sends other links to external apps, and flips a three-page flipper
 * between waiting, content and error. Page scripts reach the native toolbar and back handling
 * through the AndroidApp bridge. File uploads go through a system chooser, and onActivityResult
 * routes its result back to one of two pending callbacks by request code. Back presses walk the
 * web history while the fragment is resumed.
 */
package sakh.com.job.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.utils.Log;

public class JobProfileFragment extends BaseFragment implements BaseActivity.BackPressListener {

    private static final String TAG = "JOB_PROFILE";

    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private WebView mProfileWebView = null;
    private ViewFlipper mFlipper = null;
    private Button mRetryRequestButton;
    private String mUrl;

    /**
     * Single-Uri callback for the openFileChooser path; it is held until onActivityResult answers
     * it under FILE_CHOOSER_RESULT_CODE.
     */
    private ValueCallback<Uri> mUploadMessage;

    private Toolbar mToolbar;
    /**
     * Bound to the looper of the thread that creates the fragment, the main thread in normal use.
     * The JavaScript bridge posts its UI work here because bridge methods run on a WebView
     * background thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Multi-Uri callback from onShowFileChooser, answered in onActivityResult under
     * REQUEST_SELECT_FILE.
     */
    private ValueCallback<Uri[]> uploadMessage;
    private static final int REQUEST_SELECT_FILE = 100;
    private final static int FILE_CHOOSER_RESULT_CODE = 1;

    public static JobProfileFragment newInstance(String url) {
        JobProfileFragment f = new JobProfileFragment();

        Bundle args = new Bundle();
        args.putString(JobProfileActivity.JOB_PROFILE_URL, url);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_job_profile, container, false);

        mToolbar = view.findViewById(R.id.toolbar);

        mFlipper = view.findViewById(R.id.flipper);

        mProfileWebView = view.findViewById(R.id.webView);
        mProfileWebView.getSettings().setUserAgentString("AndroidApp");
        mProfileWebView.getSettings().setJavaScriptEnabled(true);
        mProfileWebView.getSettings().setAllowFileAccess(true);
        mProfileWebView.getSettings().setDomStorageEnabled(true);
        // Page scripts call these methods through the global name AndroidApp, the same string set
        // as the user agent above.
        mProfileWebView.addJavascriptInterface(new WebViewCallbackInterface(), "AndroidApp");
        // Callback handles navigation and the waiting, content and error pages. WebViewClient, a
        // chrome client despite its name, handles file choosing.
        mProfileWebView.setWebViewClient(new Callback());
        mProfileWebView.setWebChromeClient(new WebViewClient());
        // Downloads are not saved here; the URL goes to whatever external app handles ACTION_VIEW.
        mProfileWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        mRetryRequestButton = view.findViewById(R.id.retry_button);
        // Reloads the current page, and Callback then moves the flipper back to waiting.
        mRetryRequestButton.setOnClickListener((v) -> mProfileWebView.reload());

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch answers its callback once and then clears it, so a later chooser does not
        // find a stale one. parseResult gives null on cancel.
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null)
                return;
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessage = null;
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (mUploadMessage == null)
                return;
            // A cancelled pick or a missing intent is answered with null.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(true);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle("Личный кабинет");

        // Check if we are recreating previous state or creating a new class
        if (savedInstanceState == null) {
            // A first start reads the URL from the arguments; after recreation it comes from the
            // saved state under the same key.
            mUrl = getArguments().getString(JobProfileActivity.JOB_PROFILE_URL);
        } else {
            mUrl = savedInstanceState.getString(JobProfileActivity.JOB_PROFILE_URL);
        }

        // The cookies are set before any load, so the first request already carries guid, token
        // and version. Version and build both hold the version code.
        CookieManager.getInstance().setCookie(JobProfileActivity.JOB_PROFILE_BASE_URL, String.format("guid=%s", BaseController.getGuid()));
        CookieManager.getInstance().setCookie(JobProfileActivity.JOB_PROFILE_BASE_URL, String.format("token=%s", BaseController.getAuthToken()));
        CookieManager.getInstance().setCookie(JobProfileActivity.JOB_PROFILE_BASE_URL, String.format("version=%s", BaseController.getAppVersionCode()));
        CookieManager.getInstance().setCookie(JobProfileActivity.JOB_PROFILE_BASE_URL, String.format("build=%s", BaseController.getAppVersionCode()));

        // Only a fresh start loads a page; after recreation onViewStateRestored brings back the
        // saved history instead. A URL that fails isProfileUrl, null included, falls back to the
        // base URL.
        if (savedInstanceState == null)
            mProfileWebView.loadUrl(isProfileUrl(mUrl) ? mUrl : JobProfileActivity.JOB_PROFILE_BASE_URL);
    }

    /**
     * True only for URLs under the profile base or the payment prefix. These pages stay in the
     * WebView, and other links leave the app.
     */
    private static boolean isProfileUrl(String url) {
        return url != null
                && (url.startsWith(JobProfileActivity.JOB_PROFILE_BASE_URL)
                || url.startsWith("https://pay.example/payment"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mProfileWebView.destroy();
    }

    @Override
    public void onPause() {
        // The back listener is held only while the fragment is resumed, so back presses reach the
        // web history only while this screen is in front.
        super.onPause();

        ((BaseActivity) getActivity()).removeBackPressListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseActivity) getActivity()).addBackPressListener(this);
    }

    @Override
    public boolean onBackKeyPressed() {
        // Returns true when the WebView used the press to go back; false lets the activity handle
        // it.
        if (mProfileWebView.canGoBack()) {
            mProfileWebView.goBack();
            return true;
        }

        return false;
    }

    /**
     * Methods exposed to page scripts under the name AndroidApp. Each one posts its work to
     * mHandler because it touches the action bar or the WebView from off the main thread.
     */
    protected class WebViewCallbackInterface {

        @JavascriptInterface
        public void hideNativeToolbar() {
            Log.i(TAG, "hideNativeToolbar");
            mHandler.post(() -> ((BaseActivity) getActivity()).getSupportActionBar().hide());
        }

        @JavascriptInterface
        public void showNativeToolbar() {
            Log.i(TAG, "showNativeToolbar");
            mHandler.post(() -> ((BaseActivity) getActivity()).getSupportActionBar().show());
        }

        /**
         * Lets the page ask for a back step: the web history is used first, then the activity's
         * own back handling.
         */
        @JavascriptInterface
        public void clickBackNative() {
            Log.i(TAG, "clickBackNative");
            mHandler.post(() -> {
                if (mProfileWebView.canGoBack()) {
                    Log.i(TAG, "webview_click_back");
                    mProfileWebView.goBack();
                } else {
                    Log.i(TAG, "system_click_back");
                    getActivity().onBackPressed();
                }
            });
        }
    }

    protected class WebViewClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Any pending callback is answered with null first, since the new request replaces it.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                // The result arrives in onActivityResult under REQUEST_SELECT_FILE.
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                // With no chooser app, the callback is dropped and false tells the WebView the
                // chooser was not shown.
                uploadMessage = null;
                Toast.makeText(getContext(), "Нет приложения для выбора файлов", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

        /**
         * These overloads store a single-Uri callback and open a GET_CONTENT chooser; the answer
         * comes back under FILE_CHOOSER_RESULT_CODE.
         */
        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(acceptType);
            startActivityForResult(Intent.createChooser(i, "Выберите файл"), FILE_CHOOSER_RESULT_CODE);
        }

        public void openFileChooser(ValueCallback<Uri> aUploadMsg, String aAcceptType, String aCapture) {
            mUploadMessage = aUploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(aAcceptType);
            startActivityForResult(Intent.createChooser(i, "Выберите файл"), FILE_CHOOSER_RESULT_CODE);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // This overload has no accept type from the page and asks for fixed image types.
            i.setType("image/png,image/jpg");
            startActivityForResult(Intent.createChooser(i, "Выберите файл"), FILE_CHOOSER_RESULT_CODE);
        }
    }

    protected class Callback extends android.webkit.WebViewClient {

        /**
         * Set by a main-frame error and cleared on each page start or finish, so a failed load
         * keeps the error page.
         */
        private boolean isError = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i(TAG, "onPageStarted");
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            isError = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String link = request.getUrl().toString();
            if (isProfileUrl(link)) {
                view.loadUrl(link);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG, "onPageFinished");
            // Example: a failed load runs started (waiting page), then error (error page, flag
            // set), then finished (the flag blocks the content page and is then reset).
            if (!isError) {
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
            isError = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.i(TAG, "onReceivedError");
            // Subresource errors are ignored, so a missing image does not replace the page with
            // the error screen.
            if (request.isForMainFrame())
                handleError();
        }

        private void handleError() {
            isError = true;
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Brings back the WebView history saved in onSaveInstanceState, which is why the initial
        // load is skipped on recreation.
        mProfileWebView.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key equals JOB_PROFILE_URL, so onActivityCreated finds the URL after recreation.
        outState.putString("job_profile_url", mUrl);
        mProfileWebView.saveState(outState);
    }

}
