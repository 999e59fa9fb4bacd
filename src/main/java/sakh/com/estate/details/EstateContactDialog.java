/*
 * Shows a dialog with one phone number and a single button that passes the number and its
 * PhoneAction to the parent fragment. newInstance packs both values into arguments. onCreate reads
 * them from those arguments on first creation, or from the saved state after recreation, and
 * onSaveInstanceState writes them back out. onAttach must find a parent fragment that implements
 * OnPhoneActionListener, because the button click is routed there.
 */
package sakh.com.estate.details;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mivario.app.R;

import sakh.com.main.PhoneAction;

public class EstateContactDialog extends DialogFragment {
    /**
     * Implemented by the parent fragment; it receives the number and action when the button is
     * pressed.
     */
    public interface OnPhoneActionListener {
        void onPhoneAction(String number, PhoneAction action);
    }

    private final static String PHONE = "phone";
    private final static String PHONE_ACTION = "phone_action";

    private String mPhone;
    /**
     * Placeholder only: onCreate always overwrites it from the arguments or the saved state.
     */
    private PhoneAction mPhoneAction = PhoneAction.CALL;
    private OnPhoneActionListener mOnPhoneActionListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the parent fragment does not implement the listener, the cast fails and is
            // rethrown with a message naming that fragment.
            mOnPhoneActionListener = (OnPhoneActionListener)getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement OnPhoneActionListener");
        }
    }

    public static EstateContactDialog newInstance(String phone, PhoneAction phoneAction) {
        EstateContactDialog estateContactDialog = new EstateContactDialog();
        Bundle args = new Bundle();
        args.putString(PHONE, phone);
        // The enum is stored by name and rebuilt with PhoneAction.valueOf, so the arguments must
        // come from this factory.
        args.putString(PHONE_ACTION, phoneAction.name());
        estateContactDialog.setArguments(args);
        return estateContactDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means first creation, so the values come from the factory arguments; after
        // recreation they come from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            mPhoneAction = PhoneAction.valueOf(getArguments().getString(PHONE_ACTION));
            mPhone = getArguments().getString(PHONE);
        } else {
            mPhoneAction = PhoneAction.valueOf(savedInstanceState.getString(PHONE_ACTION));
            mPhone = savedInstanceState.getString(PHONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHONE, mPhone);
        outState.putString(PHONE_ACTION, mPhoneAction.name());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_contact_button, null);
        TextView phoneConfirmed = (TextView)view.findViewById(R.id.phone_confirmed);
        TextView phone = (TextView)view.findViewById(R.id.phone_number);
        phone.setText(mPhone);
        phoneConfirmed.setVisibility(View.GONE);
        // The whatsapp_icon view is shown only for WRITE_MESSAGE. The button text and title below
        // switch between CALL and every other action.
        view.findViewById(R.id.whatsapp_icon).setVisibility(mPhoneAction == PhoneAction.WRITE_MESSAGE ? View.VISIBLE : View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setView(view);
        // The null listener is replaced in onShow. A listener set through the builder would
        // dismiss the dialog after each click, while one set on the button directly leaves it
        // open.
        builder.setPositiveButton(mPhoneAction == PhoneAction.CALL ? "Позвонить" : "Написать", null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // This is done in onShow because the button is only available once the dialog is
                // shown.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnPhoneActionListener.onPhoneAction(mPhone, mPhoneAction);
                    }
                });
            }
        });
        alertDialog.setTitle(mPhoneAction == PhoneAction.CALL ? "Позвонить по телефону:" : "Написать в WhatsApp:");
        return alertDialog;
    }
}
