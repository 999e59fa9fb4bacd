/*
 * Shows an indeterminate progress dialog whose title, message and cancelability are stored in the
 * fragment arguments. Because they are stored there, the system can rebuild the same dialog from
 * them when it recreates the fragment.
 */
package sakh.com.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A progress dialog that survives rotation.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String CANCELABLE = "cancelable";

    public static ProgressDialogFragment newInstance(String title, String message, boolean cancelable) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putBoolean(CANCELABLE, cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are read here, not kept in fields, so a recreated fragment restores the
        // same settings; setCancelable controls whether back or an outside tap can dismiss the
        // dialog.
        setCancelable(getArguments().getBoolean(CANCELABLE));
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getArguments().getString(TITLE));
        dialog.setMessage(getArguments().getString(MESSAGE));
        // In indeterminate mode the dialog shows a spinner with no progress value.
        dialog.setIndeterminate(true);
        return dialog;
    }
}
