/*
 * Displays a list of help entries inside an AlertDialog, each row showing a title, description,
 * phone and url. The entries arrive as a parcelable list in the arguments set by newInstance.
 * onCreateDialog takes them from the saved state when there is one and from the arguments
 * otherwise, and onSaveInstanceState writes them back, so a recreated dialog shows the same list.
 * The inner adapter reads the shared mPowerHelpItems field, which must be set before the adapter
 * is attached.
 */
package sakh.com.power;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.power.models.PowerHelpItem;
import sakh.com.recyclers.RecyclerDividerItemDecoration;

public class PowerHelpDialog extends DialogFragment {
    public static final String POWER_HELP = "power_help";

    private ArrayList<PowerHelpItem> mPowerHelpItems;
    private RecyclerView mPowerHelpList;

    public static PowerHelpDialog newInstance(ArrayList<PowerHelpItem> powerHelp) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(POWER_HELP, powerHelp);
        PowerHelpDialog fragment = new PowerHelpDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current list so that onCreateDialog reads it from savedInstanceState when the
        // dialog is recreated.
        outState.putParcelableArrayList(POWER_HELP, mPowerHelpItems);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated without a parent because the AlertDialog, not a container, takes
        // ownership of it through setView.
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_power_help, null);
        mPowerHelpList = (RecyclerView) view.findViewById(R.id.help_list);
        // A first creation has no saved state, so the list comes from the arguments; later
        // recreations use the copy saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            mPowerHelpItems = getArguments().getParcelableArrayList(POWER_HELP);
        } else {
            mPowerHelpItems = savedInstanceState.getParcelableArrayList(POWER_HELP);
        }
        mPowerHelpList.setLayoutManager(new LinearLayoutManager(getContext()));
        mPowerHelpList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));
        // The adapter is attached only after mPowerHelpItems is assigned above, since getItemCount
        // and onBindViewHolder read that field.
        mPowerHelpList.setAdapter(new PowerHelpAdapter());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setTitle("Информация");
        // With no listener, the positive button simply dismisses the dialog.
        dialogBuilder.setPositiveButton("ОК", null);
        dialogBuilder.setView(view);
        return dialogBuilder.create();
    }

    private class PowerHelpAdapter extends RecyclerView.Adapter<PowerHelpAdapter.PowerHelpItemViewHolder> {
        @Override
        public PowerHelpItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PowerHelpItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_power_help, parent, false));
        }

        @Override
        public void onBindViewHolder(PowerHelpItemViewHolder holder, int position) {
            holder.bind(mPowerHelpItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mPowerHelpItems.size();
        }

        /**
         * Looks up the four TextViews once per inflated row; bind then overwrites all four on
         * every reuse, so a recycled row never keeps text from an earlier position.
         */
        class PowerHelpItemViewHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            private final TextView description;
            private final TextView phone;
            private final TextView url;

            public PowerHelpItemViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                description = (TextView) itemView.findViewById(R.id.description);
                phone = (TextView) itemView.findViewById(R.id.phone);
                url = (TextView) itemView.findViewById(R.id.url);
            }

            public void bind(PowerHelpItem powerHelpItem) {
                title.setText(powerHelpItem.getTitle());
                description.setText(powerHelpItem.getDescription());
                phone.setText(powerHelpItem.getPhone());
                url.setText(powerHelpItem.getUrl());
            }
        }
    }
}
