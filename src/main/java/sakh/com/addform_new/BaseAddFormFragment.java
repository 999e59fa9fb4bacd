/*
 * Shows the ad form in a WebView and links it to native features. onCreateView configures the
 * WebView and its two clients and exposes this fragment to page scripts as "AndroidApp".
 * onActivityCreated then sets cookies and either restores saved WebView state or loads the form
 * URL from the arguments. A file input in the page parks its callback in uploadMessage and
 * launches a gallery/camera chooser, and onActivityResult resizes the picked images and answers
 * that callback. Script calls report a created or edited sale to the calling activity, open
 * external links, or trigger a fresh login through AccountManager, after which cookies are reset
 * and the page reloads.
 */
package sakh.com.addform_new;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.Permissions;
import sakh.com.main.ProgressDialogFragment;
import sakh.com.main.SakhApp;
import sakh.com.utils.FileUtils;
import sakh.com.utils.WebViewUtils;
import sakh.com.views.NestedWebView;

public class BaseAddFormFragment extends BaseFragment implements BaseActivity.BackPressListener {
    public static final String SALE_ID = "sale_id";

    /**
     * Child indices of the ViewFlipper; they must match the order of its children in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private NestedWebView webView = null;
    private ViewFlipper mFlipper = null;
    private static final int REQUEST_PICK_FILES = 100;
    /**
     * Pending file-input callback from the page; WebView expects one answer per chooser request,
     * so each path below either passes results or null to it, or clears it.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * MediaStore entry handed to the camera as its output; onActivityResult falls back to it when
     * the result carries no file data.
     */
    private Uri cameraImageUri = null;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    private Toolbar mToolbar;
    /**
     * When set, onResume reloads the form if an account exists, or else closes the screen.
     */
    private boolean mIsAuthRequired;
    /**
     * Target width passed to FileUtils.getResizedImageUri for every attached image.
     */
    private static final int ALLOWED_IMAGE_WIDTH = 1920;



    /**
     * The link is stored under FORM_URL, which onActivityCreated, onResume and isFormHost read
     * back.
     */
    public static BaseAddFormFragment newInstance(String formLink) {
        BaseAddFormFragment fragment = new BaseAddFormFragment();
        final Bundle args = new Bundle();
        args.putString(BaseAddFormActivity.FORM_URL, formLink);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // WebView state is nested in its own bundle under a key that onActivityCreated reads on
        // recreation.
        Bundle webViewBundle = new Bundle();
        webView.saveState(webViewBundle);
        outState.putBundle("add_form_saved_state", webViewBundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        // Cookies are set before the first load so that the first request already carries guid and
        // token.
        initCookies();
        webView.getSettings().setUserAgentString("AndroidApp");

        // On recreation the WebView's saved back/forward state is restored instead of loading the
        // form URL anew.
        if (savedInstanceState != null)
            webView.restoreState(savedInstanceState.getBundle("add_form_saved_state"));
        else
            webView.loadUrl(getArguments().getString(BaseAddFormActivity.FORM_URL), WebViewUtils.getCustomHeaders(getContext()));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_webview_with_toolbar, container, false);

        mToolbar = rootView.findViewById(R.id.toolbar);

        mFlipper = rootView.findViewById(R.id.flipper);

        webView = rootView.findViewById(R.id.webView);
        // Clearing the cache, disk files included, each time the view is built means the form is
        // fetched fresh.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Scripts may call window.open, but with multiple windows unsupported the new page loads
        // in this same WebView.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setTextZoom(100);

        webView.setWebViewClient(new Callback());
        webView.setWebChromeClient(new CustomWebViewClient());
        // Only the methods marked @JavascriptInterface below are callable from the page as
        // window.AndroidApp.
        webView.addJavascriptInterface(this, "AndroidApp");

        mErrorRequestText = rootView.findViewById(R.id.error_text);
        mRetryRequestButton = rootView.findViewById(R.id.retry_button);

        // A reload fires onPageStarted, which swaps the error view back to the wait view.
        mRetryRequestButton.setOnClickListener(v -> webView.reload());

        setHasOptionsMenu(true);
        return rootView;

    }


    /**
     * Navigation client: it keeps every link inside this WebView and drives the wait, content and
     * error views from page events.
     */
    private class Callback extends WebViewClient {
        public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
            // Custom headers go only to the form or API host, so other sites get a plain request;
            // returning true stops WebView from loading the URL a second time.
            if (isFormHost(Uri.parse(url)))
                webView.loadUrl(url, WebViewUtils.getCustomHeaders(getContext()));
            else
                webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Page events can arrive after the fragment is detached; isAdded guards the view
            // access.
            if (isAdded())
                mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures switch views; a failed image or script inside the page is
            // ignored.
            if (request.isForMainFrame())
                handleError(error.getErrorCode(), error.getDescription());
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The older callback has no frame information, so every reported error is passed on.
            handleError(errorCode, description);
        }

        private void handleError(int errorCode, CharSequence description) {
            // Only a host-lookup failure, such as no network, shows the error view; other codes
            // leave the flipper as it is.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Once the error view is shown it stays, so a failed load does not flip to blank
            // content.
            if (isAdded() && mFlipper.getDisplayedChild() != ERROR_LAYOUT) {
                view.scrollTo(0, 0);
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }

    /**
     * Appends one copy of the intent for each activity that can handle it, each pinned to that
     * package, and returns the same list; with no handlers the list is unchanged.
     */
    private ArrayList<Intent> addIntentsToList(Context context, ArrayList<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }


    /**
     * Builds a chooser that lists gallery apps and camera apps together; it returns null when
     * neither intent has a handler.
     */
    private Intent getTakePictureIntent() {
        ArrayList<Intent> allIntents = new ArrayList<>();
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "MyPicture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Photo taken on " + System.currentTimeMillis());
        // A MediaStore row is inserted on every call, even if the user then picks from the
        // gallery, so the camera has a content URI to write into.
        cameraImageUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);


        allIntents = addIntentsToList(getContext(), allIntents, galleryIntent);
        allIntents = addIntentsToList(getContext(), allIntents, cameraIntent);

        Intent openInChooser = null;
        if (allIntents.size() > 0) {
            // The last collected intent becomes the chooser's main target and the rest go into
            // EXTRA_INITIAL_INTENTS; e.g. with two gallery apps and one camera app, the camera
            // intent is the target and both gallery intents are extras.
            openInChooser = Intent.createChooser(allIntents.remove(allIntents.size() - 1), getResources().getString(R.string.select_files_source));
            Intent[] extraIntents = new Intent[allIntents.size()];

            int i = 0;
            for (Intent intent : allIntents) {
                extraIntents[i] = intent;
                i++;
            }
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        }

        return openInChooser;
    }

    /**
     * Chrome client that serves page file inputs and media permission requests.
     */
    private class CustomWebViewClient extends WebChromeClient {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
            String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Permissions.STORAGE_AND_CAMERA_PERMISSION_ANDROID13 : Permissions.STORAGE_AND_CAMERA_PERMISSION;
            if (Permissions.hasPermissions(getContext(), permissions)) {
                // A still-pending earlier callback is answered with null first, so that request is
                // closed before it is replaced.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;
                try {
                    // Returning true tells WebView the callback will be answered later, in
                    // onActivityResult.
                    startActivityForResult(getTakePictureIntent(), REQUEST_PICK_FILES);
                    return true;
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    Toast.makeText(getContext(), "Нет приложения для выбора файлов", Toast.LENGTH_LONG).show();
                    return false;
                }
            } else
                ((BaseAddFormActivity) getActivity()).getPermissions();

            return false;
        }


        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // Camera or microphone access requested by page scripts is granted only to the form or
            // API origin; every other origin is denied.
            if (isFormHost(request.getOrigin()))
                request.grant(request.getResources());
            else
                request.deny();
        }
    }

    /**
     * Compares the host ignoring case against the form URL's host and the host of
     * BaseController.API_URL. A null URI or missing host gives false, and missing arguments leave
     * only the API check; e.g. a host differing from the form host only in letter case matches.
     */
    private boolean isFormHost(Uri uri) {
        String host = uri != null ? uri.getHost() : null;
        if (host == null)
            return false;
        Bundle args = getArguments();
        String formUrl = args != null ? args.getString(BaseAddFormActivity.FORM_URL) : null;
        return (formUrl != null && host.equalsIgnoreCase(Uri.parse(formUrl).getHost()))
                || host.equalsIgnoreCase(Uri.parse(BaseController.API_URL).getHost());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any denied entry ends handling at once; for code 3746 the user is told and the pending
        // callback is dropped.
        if (grantResults.length > 0) {
            for (int res : grantResults) {
                if (res == PackageManager.PERMISSION_DENIED) {
                    if (requestCode == 3746) {
                        Toast.makeText(getContext(), "Выполнение действия невозможно, т.к у приложения недостаточно прав.", Toast.LENGTH_SHORT).show();
                        uploadMessage = null;
                    }

                    return;
                }
            }

            // All requested permissions were granted, so for code 3746 the chooser is opened
            // directly.
            if (requestCode == 3746) {
                Intent intent = getTakePictureIntent();
                try {
                    startActivityForResult(intent, REQUEST_PICK_FILES);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    Toast.makeText(getContext(), "Нет приложения для выбора файлов", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Any result other than OK, such as a cancel, sends null so the page's input can be used
        // again.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_FILES) {
                // Nothing is pending, so the result is ignored.
                if (uploadMessage == null)
                    return;

                try {
                    // Clip data holds a multi-select, e.g. three gallery photos give an array of
                    // three; data holds one pick; with neither, or with no intent, the photo is
                    // taken from cameraImageUri, because camera apps given EXTRA_OUTPUT may return
                    // no data.
                    Uri[] results = null;
                    // Check that the response is a good one
                    if (intent != null) {
                        if (intent.getClipData() != null) { // multiple files
                            results = new Uri[intent.getClipData().getItemCount()];
                            for (int i = 0; i < intent.getClipData().getItemCount(); i++)
                                results[i] = FileUtils.getResizedImageUri(intent.getClipData().getItemAt(i).getUri(), ALLOWED_IMAGE_WIDTH, getContext());

                        } else if (intent.getData() != null) // single file
                            results = new Uri[]{FileUtils.getResizedImageUri(intent.getData(), ALLOWED_IMAGE_WIDTH, getContext())};
                        else
                            results = new Uri[]{FileUtils.getResizedImageUri(cameraImageUri, ALLOWED_IMAGE_WIDTH, getContext())};

                    } else { // take picture method #2
                        results = new Uri[]{FileUtils.getResizedImageUri(cameraImageUri, ALLOWED_IMAGE_WIDTH, getContext())};
                    }

                    uploadMessage.onReceiveValue(results);

                } catch (Exception e) {
                    // A failure while resizing any file aborts the whole batch: the page gets null
                    // and the user a toast.
                    e.printStackTrace();
                    uploadMessage.onReceiveValue(null);
                    Toast.makeText(getContext(), "Не удалось прикрепить файл. Возможно файл поврежден.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (uploadMessage != null)
                uploadMessage.onReceiveValue(null);
        }

        // Cleared in every branch that gets here, so the next onShowFileChooser starts fresh.
        uploadMessage = null;
    }

    @Override
    public void onPause() {
        // Back presses are routed here only while resumed; a paused fragment does not consume
        // them.
        super.onPause();
        ((BaseActivity) getActivity()).removeBackPressListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).addBackPressListener(this);
        // If an account now exists, the form is reloaded with fresh headers; otherwise the screen
        // is closed.
        if (mIsAuthRequired) {
            if (SakhApp.isAccountExists()) {
                mIsAuthRequired = false;
                webView.loadUrl(getArguments().getString(BaseAddFormActivity.FORM_URL), WebViewUtils.getCustomHeaders(getContext()));
            }
            else
                getActivity().finish();
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // Back first steps through the WebView history; false lets the activity handle it, which
        // closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    @JavascriptInterface
    public void onSaleCreated(String id) {
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(SALE_ID, id));
        getActivity().finish();
    }

    @JavascriptInterface
    public void onSaleEdited(String id) {
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(SALE_ID, id));
        getActivity().finish();
    }


    @JavascriptInterface
    public void openURL(String url) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse(url));
        try {
            startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void onAuthRequired() {
        webView.post(() -> {
            if (SakhApp.isAccountExists())
                updateAccount(SakhApp.getCurrentAccount());
            else
                addAccount();
        });
    }


    /**
     * Shows a progress dialog and removes the account; the callback runs on the Handler created
     * here, on the UI thread. On success it starts addAccount, otherwise it shows a toast, and the
     * dialog is dismissed by tag either way.
     */
    private void updateAccount(Account account) {
        DialogFragment progressDialog = ProgressDialogFragment.newInstance("Выполняется выход...", "Пожалуйста подождите", false);
        progressDialog.show(getChildFragmentManager(), "exit_progress_dialog");
        AccountManager.get(getContext())
                .removeAccount(account, getActivity(), future -> {
                    try {
                        Bundle b = future.getResult();

                        if (b.getBoolean(AccountManager.KEY_BOOLEAN_RESULT))
                            addAccount();
                        else
                            Toast.makeText(getContext(), "Не удалось удалить учетную запись.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DialogFragment progressFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag("exit_progress_dialog");
                    progressFragment.dismiss();
                }, new Handler());
    }

    private void addAccount() {
        AccountManager.get(getContext())
                .addAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS", null, null, getActivity(), future -> {
                    try {
                        Bundle bnd = future.getResult();
                        SakhApp.requestSync(SakhApp.getCurrentAccount(), new Bundle());
                        SakhApp.sendFirebaseToken();
                        initCookies();
                        webView.post(() -> {
                            webView.reload();
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, new Handler());
    }


    public void initCookies() {
        // All four cookies are set for API_URL only, so only requests there carry them; version
        // and build both carry getAppVersionCode().
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("guid=%s", BaseController.getGuid()));
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("token=%s", BaseController.getAuthToken()));
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("version=%s", BaseController.getAppVersionCode()));
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("build=%s", BaseController.getAppVersionCode()));
    }
}
