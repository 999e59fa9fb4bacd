/*
 * Inflates the About layout, fills its version line from the build's version name, and hands the
 * layout's toolbar to the hosting BaseActivity once the activity is created.
 */
package sakh.com.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mivario.app.BuildConfig;
import com.mivario.app.R;

/**
 * The About section: the app's name and version.
 */
public class AboutFragment extends BaseFragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) view.findViewById(R.id.version)).setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The toolbar is set here because it needs getView(), which exists only after onCreateView
        // has returned, and it relies on the host being a BaseActivity.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar((Toolbar) getView().findViewById(R.id.toolbar));
    }
}
