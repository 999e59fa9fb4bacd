package sakh.com.testing;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * A device's WebView.restoreState(null) restores nothing and returns null; Robolectric's shadow
 * throws instead. Screens that restore their web view from a null state (the map) need the
 * device's behaviour. Registered for every test in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowNullStateWebView extends ShadowWebView {

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        return inState == null ? null : super.restoreState(inState);
    }
}
