/*
 * Shows a dialog of five ad statuses: damaged, exchange, no documents, preorder and confirmed
 * phone. newInstance packs the flags and an availability text into the arguments. onCreateDialog
 * inflates the layout and, for each status, picks the enabled or disabled icon and makes the label
 * bold when the status applies. The documents row works the other way round: it is highlighted
 * when documents do not exist. The dialog has a title and one button that only closes it.
 */
package sakh.com.auto;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.mivario.app.R;

public class AutoStatusDialog extends DialogFragment {

    /**
     * Argument keys shared by newInstance and onCreateDialog.
     */
    private static final String IS_DAMAGED = "is_damaged";
    private static final String IS_EXCHANGE = "is_exchange";
    private static final String IS_DOCUMENTS_EXIST = "is_documents_exist";
    private static final String IS_TO_ORDER = "is_to_order";
    private static final String AVAILABILITY = "availability";
    private static final String IS_PHONE_CONFIRM = "is_phone_confirm";
    /**
     * These view fields are set only in onCreateDialog and are not used anywhere else.
     */
    private ImageView status_damaged;
    private TextView status_damaged_text;
    private ImageView status_exchange;
    private TextView status_exchange_text;
    private ImageView status_without_docs;
    private TextView status_without_docs_text;
    private ImageView status_preorder;
    private TextView status_preorder_text;
    private ImageView status_confirmed;
    private TextView status_confirmed_text;

    /**
     * Storing the values as arguments keeps them when the dialog is re-created.
     */
    public static AutoStatusDialog newInstance(boolean isDamaged, boolean isExchange,
                                               boolean isDocumentsExist, boolean isToOrder,
                                               String availability, boolean isPhoneConfirm) {
        AutoStatusDialog fragment = new AutoStatusDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_DAMAGED, isDamaged);
        bundle.putBoolean(IS_EXCHANGE, isExchange);
        bundle.putBoolean(IS_DOCUMENTS_EXIST, isDocumentsExist);
        bundle.putBoolean(IS_TO_ORDER, isToOrder);
        bundle.putString(AVAILABILITY, availability);
        bundle.putBoolean(IS_PHONE_CONFIRM, isPhoneConfirm);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The root is null because the view is handed to the AlertDialog rather than to a parent;
        // the lint warning for that is suppressed.
        @SuppressLint("InflateParams") View view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_auto_status, null);
        status_damaged = view.findViewById(R.id.status_damaged);
        status_exchange = view.findViewById(R.id.status_exchange);
        status_without_docs = view.findViewById(R.id.status_without_docs);
        status_preorder = view.findViewById(R.id.status_preorder);
        status_confirmed = view.findViewById(R.id.status_confirmed);
        status_damaged_text = view.findViewById(R.id.status_damaged_text);
        status_exchange_text = view.findViewById(R.id.status_exchange_text);
        status_without_docs_text = view.findViewById(R.id.status_without_docs_text);
        status_preorder_text = view.findViewById(R.id.status_preorder_text);
        status_confirmed_text = view.findViewById(R.id.status_confirmed_text);

        status_damaged.setImageDrawable(ContextCompat.getDrawable(getContext(),
                getArguments().getBoolean(IS_DAMAGED) ? R.drawable.auto_damaged_icon_enabled
                        : R.drawable.auto_damaged_icon_disabled));
        status_damaged_text.setTypeface(null, getArguments().getBoolean(IS_DAMAGED) ? Typeface.BOLD : Typeface.NORMAL);

        status_exchange.setImageDrawable(ContextCompat.getDrawable(getContext(),
                getArguments().getBoolean(IS_EXCHANGE) ? R.drawable.auto_exchange_icon_enabled
                        : R.drawable.auto_exchange_icon_disabled));
        status_exchange_text.setTypeface(null, getArguments().getBoolean(IS_EXCHANGE) ? Typeface.BOLD : Typeface.NORMAL);

        // The logic is inverted here: isDocumentsExist true gives the disabled icon and normal
        // text, and false gives the enabled icon and bold text.
        status_without_docs.setImageDrawable(ContextCompat.getDrawable(getContext(),
                getArguments().getBoolean(IS_DOCUMENTS_EXIST) ? R.drawable.auto_without_docs_icon_disabled
                        : R.drawable.auto_without_docs_icon_enabled));
        status_without_docs_text.setTypeface(null, getArguments().getBoolean(IS_DOCUMENTS_EXIST) ? Typeface.NORMAL : Typeface.BOLD);

        status_preorder.setImageDrawable(ContextCompat.getDrawable(getContext(),
                getArguments().getBoolean(IS_TO_ORDER) ? R.drawable.auto_preorder_icon_enabled
                        : R.drawable.auto_preorder_icon_disabled));
        // The availability text replaces the label from the layout only when it is non-empty; null
        // or "" keeps the layout's text.
        if (!TextUtils.isEmpty(getArguments().getString(AVAILABILITY, "")))
            status_preorder_text.setText(getArguments().getString(AVAILABILITY));
        // Bold text depends on isToOrder, not on whether an availability text was given.
        status_preorder_text.setTypeface(null, getArguments().getBoolean(IS_TO_ORDER) ? Typeface.BOLD : Typeface.NORMAL);

        status_confirmed.setImageDrawable(ContextCompat.getDrawable(getContext(),
                getArguments().getBoolean(IS_PHONE_CONFIRM) ? R.drawable.auto_confirm_icon_enabled
                        : R.drawable.auto_confirm_icon_disabled));
        status_confirmed_text.setTypeface(null, getArguments().getBoolean(IS_PHONE_CONFIRM) ? Typeface.BOLD : Typeface.NORMAL);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        // With a null listener, the button only closes the dialog.
        builder.setPositiveButton("Понятно", null);
        AlertDialog dialog = builder.create();
        dialog.setTitle("Информация");
        return dialog;
    }

}
