package sakh.com.utils;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class FragmentUtils {

    /**
     * Hands an activity result on to every child fragment, and theirs in turn.
     */
    public static void callOnActivityResultOnChildFragments(Fragment parent, int requestCode, int resultCode, Intent data) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (child != null) {
                child.onActivityResult(requestCode, resultCode, data);
                callOnActivityResultOnChildFragments(child, requestCode, resultCode, data);
            }
        }
    }
}
