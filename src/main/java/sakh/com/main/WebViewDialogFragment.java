/*
 * Shows a URL in a WebView inside an alert dialog with a title and a single close button.
 * newInstance stores the title and URL in the arguments, and onCreateDialog inflates and
 * configures the WebView. onActivityCreated runs after it, sets session cookies and then loads the
 * URL.
 */
package sakh.com.main;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mivario.app.R;

import sakh.com.utils.WebViewUtils;

public class WebViewDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance and the two lifecycle methods that read the arguments.
     */
    public static final String TITLE = "title", LINK_URL = "link_url";
    private WebView webView;

    public static WebViewDialogFragment newInstance(String title, String url) {
        WebViewDialogFragment fragment = new WebViewDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(LINK_URL, url);

        // Set arguments
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cookies are set on the legacy API URL before loadUrl, so the first request already
        // carries guid, token, version and build; the version and build cookies both hold the app
        // version code.
        CookieManager.getInstance().setCookie(BaseController.LEGACY_API_URL, String.format("guid=%s", BaseController.getGuid()));
        CookieManager.getInstance().setCookie(BaseController.LEGACY_API_URL, String.format("token=%s", BaseController.getAuthToken()));
        CookieManager.getInstance().setCookie(BaseController.LEGACY_API_URL, String.format("version=%s", BaseController.getAppVersionCode()));
        CookieManager.getInstance().setCookie(BaseController.LEGACY_API_URL, String.format("build=%s", BaseController.getAppVersionCode()));
        // webView is non-null here only because the dialog, and the WebView with it, was built in
        // onCreateDialog earlier in the lifecycle.
        webView.loadUrl(getArguments().getString(LINK_URL), WebViewUtils.getCustomHeaders(getContext()));
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_webview, null);

        webView = view.findViewById(R.id.webview);
        // The cache is cleared each time the dialog is built, so pages load fresh.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        // A null listener still lets the button dismiss the dialog, which is standard AlertDialog
        // behaviour.
        builder.setPositiveButton("Закрыть", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getArguments().getString(TITLE));
        return alertDialog;
    }
}
