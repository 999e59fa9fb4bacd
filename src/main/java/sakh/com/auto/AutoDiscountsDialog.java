/*
 * newInstance stores the discount rows in the fragment arguments, and onCreateDialog reads them
 * back to build an AlertDialog whose body is a RecyclerView fed by DiscountsInfoListAdapter.
 * Because the rows are kept in the arguments rather than in a field, they come back when the
 * framework recreates the dialog.
 */
package sakh.com.auto;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lists the discounts that make up the ad's discounted price.
 */
public class AutoDiscountsDialog extends DialogFragment {

    private static final String DISCOUNTS = "discounts";

    public static AutoDiscountsDialog newInstance(ArrayList<AutoDetailsParams> discounts) {
        AutoDiscountsDialog dialog = new AutoDiscountsDialog();
        Bundle args = new Bundle();
        // Both ArrayList and AutoDetailsParams are Serializable, which putSerializable needs.
        args.putSerializable(DISCOUNTS, discounts);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Requires the arguments set by newInstance; a missing key gives null here.
        ArrayList<AutoDetailsParams> discounts = (ArrayList<AutoDetailsParams>) getArguments().getSerializable(DISCOUNTS);

        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // A null list becomes an empty one, so the adapter always gets a list.
        list.setAdapter(new DiscountsInfoListAdapter(discounts != null ? discounts : new ArrayList<>()));

        return new AlertDialog.Builder(getContext())
                .setTitle("Скидки")
                .setView(list)
                .setPositiveButton("Понятно", null)
                .create();
    }
}
