/*
 * Hosts the start page and everything opened from it in a child fragment stack placed in
 * content_frame. It registers as a back-press listener from onActivityCreated until onDestroy.
 * While that stack has entries, back pops one of them; otherwise the press is left to the
 * activity.
 */
package sakh.com.start;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseFragment;

public class StartPageContainer extends BaseFragment implements BaseActivity.BackPressListener {

    public static StartPageContainer newInstance() {
        return new StartPageContainer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).addBackPressListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BaseActivity) getActivity()).removeBackPressListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.start_fragment_container, container, false);
        // The first child is added only on a fresh start; after recreation the child fragment
        // manager restores its own fragments, and adding one again would create a duplicate.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, StartPageFragment.newInstance(), "start_page_fragment")
                    .commit();
        }
        return root;
    }

    @Override
    public boolean onBackKeyPressed() {
        // Returning true consumes the back press after one pop; false, when the stack is empty,
        // lets the activity handle it.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }

        return false;
    }
}
