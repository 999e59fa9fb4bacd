/*
 * Shows tides content as HTML in a WebView, and switches a ViewFlipper among wait, content and
 * error panels as the shared TidesController reports progress. onCreateView inflates and wires the
 * views. onActivityCreated then sets up the toolbar, subscribes to the controller, and either
 * requests data or reuses a result the controller already holds. onSucceeded loads the returned
 * string into the WebView, and the Callback client flips to the content panel once the page
 * finishes. onDestroy unsubscribes and clears the shared controller.
 */
package sakh.com.weather.tides;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;

public class TidesFragment extends BaseFragment implements DataLoadListener
{
    // layouts
    private static final int PLEASE_WAIT_LAYOUT = 0;
    /**
     * Child indexes passed to the flipper's setDisplayedChild are 0 for wait, 1 for content and 2
     * for error, so they must match the child order of the flipper in fragment_tides.
     */
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    // widgets
    private WebView mTides = null;
    private ViewFlipper mFlipper = null;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private Toolbar mToolbar;

    private TidesController mTidesModel;

    public static TidesFragment newInstance()
    {
        return new TidesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A null saved state means a fresh start, so the shared controller is rebuilt and any
        // earlier result is dropped; on recreation the old instance and its result are kept.
        mTidesModel = TidesController.getInstance(savedInstanceState == null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle("Приливы и отливы");

        // Subscribing before any request is made lets this fragment receive onStarted, onSucceeded
        // and onFailed from the controller.
        mTidesModel.registerObserver(this);
        if (mTidesModel.getResult() == null)
        {
            mTidesModel.getTides();
        }
        else //если не изменилось состояние фрагмента, то данные уже полученные используем
        {
            onSucceeded(mTidesModel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View inflatedLayout = inflater.inflate(R.layout.fragment_tides, container, false);
        mToolbar = inflatedLayout.findViewById(R.id.toolbar);
        mTides = inflatedLayout.findViewById(R.id.webView);
        // JavaScript is turned on so scripts in the returned HTML can run; pinch zoom works while
        // the on-screen zoom buttons stay hidden.
        mTides.getSettings().setJavaScriptEnabled(true);
        mTides.getSettings().setBuiltInZoomControls(true);
        mTides.getSettings().setDisplayZoomControls(false);
        mFlipper = inflatedLayout.findViewById(R.id.flipper);
        mErrorRequestText = inflatedLayout.findViewById(R.id.error_text);
        mRetryRequestButton = inflatedLayout.findViewById(R.id.retry_button);
        // Retry just repeats the request, and the controller's callbacks then move the flipper
        // through wait to content or error.
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mTidesModel.getTides();
            }
        });
        return inflatedLayout;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mTides != null)
        {
            mTides.destroy();
        }
        // The observer is removed before destroy nulls the static instance, so the next
        // getInstance call builds a fresh controller.
        mTidesModel.unregisterObserver(this);
        mTidesModel.destroy();
    }

    @Override
    public void onStarted(BaseController controller)
    {
        // isAdded skips callbacks that arrive after the fragment is detached, when its activity
        // and views may no longer be usable.
        if (isAdded())
        {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller)
    {
        if(isAdded())
        {
            String data = (String) controller.getResult();

            // A null or empty string is treated as a failed load and shows the fixed error text
            // instead of a blank page.
            if (!TextUtils.isEmpty(data))
            {
                // The charset is passed as UTF-8 with the MIME type. The content layout is shown only when
                // Callback sees the page finish, not here.
                mTides.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                mTides.setWebViewClient(new Callback());
            }
            else
            {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller)
    {
        if(isAdded())
        {
            // Here the controller supplies the message, unlike the fixed text used when the data
            // comes back empty.
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * Keeps link navigation inside this WebView and reveals the content panel only after a page
     * has finished loading.
     */
    private class Callback extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // Loading the URL here and returning true keeps the navigation inside this WebView
            // rather than handing it to another app.
            view.loadUrl(request.getUrl().toString());
            return (true);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Runs for every finished page, including pages opened from links, so the content
            // panel stays visible after navigation.
            mFlipper.setDisplayedChild(CONTENT_LAYOUT);
        }
    }
}
