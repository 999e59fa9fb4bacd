/*
 * Hosts the forum inside a WebView and bridges the page to the app. onCreateView configures the
 * WebView and its two clients, and onActivityCreated installs cookies and then either restores
 * saved WebView state or loads the URL passed to newInstance. A ViewFlipper switches between
 * waiting, content and error layouts as the WebViewClient reports page start, page finish and
 * host-lookup failures. A page's file field goes through onShowFileChooser, an optional
 * runtime-permission round trip, a chooser of gallery and camera apps, and onActivityResult, with
 * the page's pending callback held in uploadMessage until it is answered. Page scripts can call
 * the JavaScript bridge to redo the account login, open links or share text.
 */
package sakh.com.forum;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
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
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import sakh.com.utils.PermissionUtils;
import sakh.com.utils.WebViewUtils;
import sakh.com.views.NestedWebView;

public class ForumFragment extends BaseFragment implements BaseActivity.BackPressListener {

    /**
     * Only its scheme and host matter to isForumUrl; it is also the URL the cookies are set on in
     * initCookies.
     */
    private static final String FORUM_DOMAIN = "https://forum.example";
    /**
     * Request code for the gallery/camera chooser; onActivityResult builds a file list only for
     * this code.
     */
    private static final int REQUEST_PICK_FILES = 100;
    public static final int REQUEST_PERMISSIONS = 6969;
    /**
     * Width limit handed to FileUtils.getResizedImageUri for every attached image.
     */
    private static final int ALLOWED_IMAGE_WIDTH = 1920;

    private NestedWebView webView = null;
    private ViewFlipper mFlipper = null;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Child positions passed to mFlipper.setDisplayedChild, so they must follow the order of the
     * flipper's children in the inflated layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private Toolbar mToolbar;

    /**
     * When set, onResume reloads the form if an account now exists and otherwise finishes the
     * activity.
     */
    private boolean mIsAuthRequired;

    /**
     * MediaStore row created by getTakePictureIntent before the chooser opens, so a camera app has
     * somewhere to write; deleteCameraImage removes it when the result does not use it.
     */
    private Uri cameraImageUri = null;
    /**
     * Pending file request from the page, kept across the permission and chooser steps until
     * onActivityResult or a cancel answers it.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * Main-thread handler; JavaScript bridge methods run off the UI thread, so work that touches
     * views or dialogs is posted here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Chrome client despite its name: it decides web permission requests and turns the page's file
     * inputs into the chooser flow.
     */
    private class CustomWebViewClient extends WebChromeClient {

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Web permission requests, such as camera or microphone access from page scripts, get
            // every requested resource when the origin has the forum scheme and host, and are
            // denied for any other origin.
            if (isForumUrl(request.getOrigin())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Android 13 (TIRAMISU) and later use a separate permission array, the same choice
            // getPermissions makes.
            String[] requiredPermissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ?
                    Permissions.STORAGE_AND_CAMERA_PERMISSION_ANDROID13 : Permissions.STORAGE_AND_CAMERA_PERMISSION;
            if(Permissions.hasPermissions(getContext(), requiredPermissions)) {
                // An earlier request that is still waiting is answered with null first, so the
                // page is not left holding a callback that will never fire.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;

                // Returning true tells the WebView this fragment now owns filePathCallback; the
                // answer is given in onActivityResult.
                try {
                    startActivityForResult(getTakePictureIntent(), REQUEST_PICK_FILES);
                } catch (ActivityNotFoundException e) {
                    // When no app can take the chooser, the callback is dropped and false is
                    // returned, handing the request back to the WebView.
                    uploadMessage = null;
                    Toast.makeText(getContext(), "Нет приложения для выбора файлов", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            } else {
                // Without permissions the callback is still stored and true returned;
                // onRequestPermissionsResult opens the chooser once request code 3746 is granted,
                // and the denial paths answer the callback with null.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                }
                uploadMessage = filePathCallback;
                getPermissions();
                return true;
            }
        }
    }

    /**
     * Keeps navigation inside the WebView only for forum links, and drives the flipper from page
     * load events.
     */
    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Forum links load in place with the custom headers; a link with any other scheme or
            // host goes to an external app, and true is always returned so the WebView never loads
            // such a link itself.
            if (isForumUrl(Uri.parse(url)))
                view.loadUrl(url, WebViewUtils.getCustomHeaders(getContext()));
            else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // isAdded guards against callbacks that arrive after the fragment has left its
            // activity. During a swipe refresh the current content stays visible under the spinner
            // instead of flipping to the waiting layout.
            if(isAdded()) {
                if(!mSwipeRefreshLayout.isRefreshing())
                    mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures count; a failed image or script inside the page leaves the
            // layout alone.
            if (request.isForMainFrame())
                handleError(error.getErrorCode(), error.getDescription());
        }

        private void handleError(int errorCode, CharSequence description) {
            // Only host-lookup failures switch to the error layout; other error codes return here,
            // so onPageFinished then reveals whatever the WebView shows.
            if(errorCode != WebViewClient.ERROR_HOST_LOOKUP) {
                return;
            }
            mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
            // The retry button's reload fires onPageStarted, which flips back to the waiting
            // layout and so leaves this state unless a swipe refresh is running.
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Deprecated overload with a plain error code; it also stops the refresh spinner
            // before sharing handleError with the newer overload.
            mSwipeRefreshLayout.setRefreshing(false);
            handleError(errorCode, description);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(isAdded()) {
                mSwipeRefreshLayout.setRefreshing(false);
                // An error shown during this load stays on screen; otherwise the page is scrolled
                // to the top and revealed.
                if(mFlipper.getDisplayedChild() != ERROR_LAYOUT) {
                    view.scrollTo(0,0);
                    mFlipper.setDisplayedChild(CONTENT_LAYOUT);
                }
            }
        }
    };

    public ForumFragment() {}

    /**
     * Scheme and host are compared case-insensitively while port and path are ignored, so the bare
     * site and any page under it both match. A null URI, or one without a scheme or host, yields
     * false, since equalsIgnoreCase(null) is false.
     */
    private static boolean isForumUrl(Uri uri) {
        if (uri == null) {
            return false;
        }
        Uri forum = Uri.parse(FORUM_DOMAIN);
        return forum.getScheme().equalsIgnoreCase(uri.getScheme())
                && forum.getHost().equalsIgnoreCase(uri.getHost());
    }

    /**
     * The URL is stored as the form_url argument, which onActivityCreated and onResume read back.
     */
    public static ForumFragment newInstance(String formUrl) {
        ForumFragment fragment = new ForumFragment();
        Bundle args = new Bundle();
        args.putString("form_url", formUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives the page the device guid, the auth token and the app version as cookies on the forum
     * domain; version and build both carry getAppVersionCode. It runs before the first load and
     * again after addAccount, so the reload sends the new token.
     */
    public void initCookies() {
        CookieManager.getInstance().setCookie(FORUM_DOMAIN, String.format("guid=%s", BaseController.getGuid()));
        CookieManager.getInstance().setCookie(FORUM_DOMAIN, String.format("token=%s", BaseController.getAuthToken()));
        CookieManager.getInstance().setCookie(FORUM_DOMAIN, String.format("version=%s", BaseController.getAppVersionCode()));
        CookieManager.getInstance().setCookie(FORUM_DOMAIN, String.format("build=%s", BaseController.getAppVersionCode()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // WebView state goes into its own bundle under a fixed key, so onActivityCreated can hand
        // exactly that bundle back to restoreState.
        Bundle webViewBundle = new Bundle();
        webView.saveState(webViewBundle);
        outState.putBundle("add_form_saved_state", webViewBundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Depends on onCreateView having already assigned mToolbar and webView.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.forum_section);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(true);

        initCookies();
        // Page scripts can recognise the app by this user agent string.
        webView.getSettings().setUserAgentString("AndroidApp");
        // A restored instance resumes the saved history instead of loading the argument URL again.
        if(savedInstanceState != null) {
            webView.restoreState(savedInstanceState.getBundle("add_form_saved_state"));
        } else {
            webView.loadUrl(getArguments().getString("form_url"), WebViewUtils.getCustomHeaders(getContext()));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View forumLayout = inflater.inflate(R.layout.fragment_forum, container, false);
        mToolbar =(Toolbar) forumLayout.findViewById(R.id.toolbar);
        mFlipper = (ViewFlipper) forumLayout.findViewById(R.id.flipper);
        mSwipeRefreshLayout = (SwipeRefreshLayout) forumLayout.findViewById(R.id.swipe_to_refresh);
        // The swipe gesture and the retry button both reload the current page.
        mSwipeRefreshLayout.setOnRefreshListener(() -> webView.reload());
        webView = (NestedWebView) forumLayout.findViewById(R.id.webView);
        // The cache is cleared on every view creation, so each visit fetches the page fresh.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(100);

        webView.setWebViewClient(new Callback());
        webView.setWebChromeClient(new CustomWebViewClient());
        // Exposes this fragment's @JavascriptInterface methods to page scripts as the global
        // object AndroidApp.
        webView.addJavascriptInterface(this, "AndroidApp");

        mErrorRequestText = (TextView) forumLayout.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) forumLayout.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(view -> webView.reload());
        setHasOptionsMenu(true);
        return forumLayout;
    }

    /**
     * Adds one copy of the intent for each activity that can handle it, each pinned to that
     * activity's package, so the chooser lists every app separately; the list passed in is changed
     * and returned.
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

    @JavascriptInterface
    public void onAuthRequired() {
        // The account calls open AccountManager screens and dialogs, so the work is posted to the
        // main thread. An existing account is removed and then added again through updateAccount;
        // with no account, addAccount starts the login flow directly.
        mHandler.post(() -> {
            if(SakhApp.isAccountExists()) {
                updateAccount(SakhApp.getCurrentAccount());
            } else {
                addAccount();
            }
        });
    }

    @JavascriptInterface
    public void openURL(String url) {
        // Opens the link in whatever external app handles it; when there is none, the exception is
        // only logged.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void shareData(String title, String url) {
        mHandler.post(() -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Title and URL are joined by a line break into a single plain-text share.
            intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, "Поделиться"));
        });
    }

    /**
     * Builds a chooser whose main target is the last intent found and whose extra entries are the
     * rest. Camera intents are added after gallery ones, so with two gallery apps and one camera
     * app, the camera becomes the main target and the two gallery intents go into
     * EXTRA_INITIAL_INTENTS. When no app matches, the method returns null.
     */
    private Intent getTakePictureIntent() {
        ArrayList<Intent> allIntents = new ArrayList<Intent>();
        // EXTRA_ALLOW_MULTIPLE lets a gallery return several images through ClipData.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "MyPicture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Photo taken on " + System.currentTimeMillis());
        // The camera output row is inserted now, before the user picks a source, so cameraImageUri
        // is set even if a gallery app is chosen.
        cameraImageUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        allIntents = addIntentsToList(getContext(), allIntents, galleryIntent);
        allIntents = addIntentsToList(getContext(), allIntents, cameraIntent);
        Intent chooserIntent = null;
        if (allIntents.size() > 0) {
            chooserIntent = Intent.createChooser(allIntents.remove(allIntents.size()-1), getResources().getString(R.string.select_files_source));
            Intent[] intentArray = new Intent[allIntents.size()];
            int index = 0;
            for (final Intent intent : allIntents) {
                intentArray[index] = intent;
                index++;
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        }
        return chooserIntent;
    }

    /**
     * Removes the row made by getTakePictureIntent; with no row pending it does nothing.
     */
    private void deleteCameraImage() {
        if (cameraImageUri != null) {
            getContext().getContentResolver().delete(cameraImageUri, null, null);
            cameraImageUri = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array changes nothing. Any single denial ends processing: for request
        // 3746 the user is told, and the page's file request is answered with null.
        if(grantResults.length > 0) {
            for(int result : grantResults) {
                if(result == PackageManager.PERMISSION_DENIED) {
                    if(requestCode == 3746) {
                        Toast.makeText(getContext(), "Выполенение действия невозможно, т.к у приложения недостаточно прав.", Toast.LENGTH_SHORT).show();
                        if (uploadMessage != null)
                            uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }
                    return;
                }
            }
            // With every result granted, the chooser that onShowFileChooser deferred is opened
            // now.
            if(requestCode == 3746) {
                Intent intent = getTakePictureIntent();
                try {
                    startActivityForResult(intent, REQUEST_PICK_FILES);
                } catch (ActivityNotFoundException e) {
                    cancelUpload();
                    Toast.makeText(getContext(), "Нет приложения для выбора файлов", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Answers the page's pending file request with nothing, so its file field can be used again.
     */
    private void cancelUpload() {
        if (uploadMessage != null)
            uploadMessage.onReceiveValue(null);
        uploadMessage = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any non-OK result, whatever the request code, removes the unused camera row and answers
        // the page with null.
        if (resultCode != Activity.RESULT_OK) {
            deleteCameraImage();
            if (uploadMessage != null)
                uploadMessage.onReceiveValue(null);
            uploadMessage = null;
            return;
        }

        if (requestCode == REQUEST_PICK_FILES) {
            // There is nothing to deliver to if the request was already answered or never stored.
            if (uploadMessage == null)
                return;
            Uri[] results = null;
            try {
                if (intent != null) {
                    // ClipData means a multi-select from a gallery; each item is resized, and the
                    // camera row, unused here, is removed.
                    if (intent.getClipData() != null) {
                        results = new Uri[intent.getClipData().getItemCount()];
                        for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                            results[i] = FileUtils.getResizedImageUri(intent.getClipData().getItemAt(i).getUri(), ALLOWED_IMAGE_WIDTH, getContext());
                        }
                        deleteCameraImage();
                    } else if (intent.getData() != null) {
                        results = new Uri[]{FileUtils.getResizedImageUri(intent.getData(), ALLOWED_IMAGE_WIDTH, getContext())};
                        // A single returned URI keeps the camera row only when it is that row
                        // itself.
                        if (!intent.getData().equals(cameraImageUri))
                            deleteCameraImage();
                    } else {
                        // An OK result with no data URI is treated as a camera capture written to
                        // cameraImageUri.
                        results = new Uri[]{FileUtils.getResizedImageUri(cameraImageUri, ALLOWED_IMAGE_WIDTH, getContext())};
                    }
                }  else {
                    results = new Uri[]{FileUtils.getResizedImageUri(cameraImageUri, ALLOWED_IMAGE_WIDTH , getContext())};
                }
                uploadMessage.onReceiveValue(results);
            } catch (Exception e) {
                // A resize failure on any item answers the page with null and tells the user the
                // file could not be attached.
                e.printStackTrace();
                uploadMessage.onReceiveValue(null);
                Toast.makeText(getContext(), "Не удалось прикрепить файл. Возможно файл поврежден.", Toast.LENGTH_SHORT).show();
            }
        }
        // Cleared after every OK result, including other request codes, so the next file input
        // starts fresh.
        uploadMessage = null;
    }

    @Override
    public void onPause() {
        // Back presses reach onBackKeyPressed only while this fragment is resumed.
        super.onPause();
        ((BaseActivity) getActivity()).removeBackPressListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).addBackPressListener(this);
        // After a login flow, the form is reloaded from its original URL; without an account the
        // whole activity closes.
        if (mIsAuthRequired) {
            if (SakhApp.isAccountExists()) {
                mIsAuthRequired = false;
                webView.loadUrl(getArguments().getString("form_url"), WebViewUtils.getCustomHeaders(getContext()));
            } else
                getActivity().finish();
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // Returning true tells BaseActivity the press was used for WebView history; false lets the
        // activity handle it.
        if(webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Removes the account while a progress dialog is shown, then runs addAccount on success or
     * shows a toast on failure. The dialog is dismissed after either outcome, including an
     * exception from getResult.
     */
    private void updateAccount(Account account) {
        String title = "Выполняется выход...";
        String message = "Пожалуйста подождите";
        ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(title, message, false);
        progressDialogFragment.show(getChildFragmentManager(), "exit_progress_dialog");

        AccountManager accountManager = AccountManager.get(getContext());
        // new Handler() binds the callback to the calling thread's looper, which is the main
        // thread here because onAuthRequired posts to mHandler.
        accountManager.removeAccount(account, getActivity(), new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                try {
                    Boolean res = accountManagerFuture.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                    if(res) {
                        addAccount();
                    } else {
                        String errorMessage = "Не удалось удалить учетную запись.";
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialogFragment.dismiss();
            }
        }, new Handler());
    }

    private void addAccount() {
        AccountManager accountManager = AccountManager.get(getContext());
        // Starts the login screen for the app's account type from the activity; the callback runs
        // once the user finishes or cancels.
        accountManager.addAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS", null, null, getActivity(),
                accountManagerFuture -> {
                    try {
                        // getResult throws when the flow was cancelled or failed, which skips the
                        // sync, the cookies and the reload.
                        Bundle bnd = accountManagerFuture.getResult();
                        SakhApp.requestSync(SakhApp.getCurrentAccount(), new Bundle());
                        SakhApp.sendFirebaseToken();
                        // Cookies are refreshed before the reload so the page sees the new token;
                        // the reload is posted to the WebView's own queue.
                        initCookies();
                        webView.post(() -> webView.reload());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, new Handler());
    }

    public void getPermissions() {
        // Uses the same per-version permission array as onShowFileChooser and requests it with
        // code 3746, which onRequestPermissionsResult matches.
        String[] requiredPermissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ?
                Permissions.STORAGE_AND_CAMERA_PERMISSION_ANDROID13 : Permissions.STORAGE_AND_CAMERA_PERMISSION;
        PermissionUtils.checkPermission(getActivity(), requiredPermissions, new PermissionUtils.PermissionAskListener() {
            @Override
            public void onPermissionRequest() {
                // Shows an explanation before the system prompt; OK requests the permissions, and
                // dismissing the dialog answers the page's file request with null.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                        .setMessage("Следующие разрешения нужны для добавления изображений к вашим сообшениям")
                        .setPositiveButton("ОК", (dialogInterface, which) -> {
                            requestPermissions(requiredPermissions, 3746);
                        })
                        .setOnCancelListener(dialogInterface -> cancelUpload());
                dialog.create().show();
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                // No explanation this time; the system prompt is shown directly.
                requestPermissions(requiredPermissions, 3746);
            }

            @Override
            public void onPermissionDisabled() {
                // The page's request is answered at once, since access now has to be granted in
                // system settings; the dialog only offers a shortcut to this app's details screen.
                cancelUpload();
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Требуются разрешения")
                        .setMessage("Требуется разрешение для доступа фотографиям и медиа на вашем устройстве.")
                        .setPositiveButton("Настройки", (dialogInterface, which) -> {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        })
                        .setNegativeButton("Отмена", (dialogInterface, which) -> dialogInterface.cancel());
                dialog.show();
            }

            @Override
            public void onPermissionGranted() {

            }
        });
    }

}
