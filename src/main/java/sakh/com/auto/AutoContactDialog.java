package sakh.com.auto;

import androidx.fragment.app.DialogFragment;

import sakh.com.main.PhoneAction;

/**
 * Contact dialog of a car ad. Callers use only its listener contract, which the parent fragment
 * implements to call or write to the chosen number.
 */
public class AutoContactDialog extends DialogFragment {
    public interface OnPhoneActionListener {
        void onPhoneAction(String phone, PhoneAction action);
    }
}
