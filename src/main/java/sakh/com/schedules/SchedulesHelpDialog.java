/*
 * Shows help entries in an alert dialog with a fixed title and an OK button; each entry has a
 * title, phone, address and optional URL. newInstance puts the list into the arguments.
 * onCreateDialog reads it from the saved state when one exists and from the arguments otherwise.
 * onSaveInstanceState writes the current list back under the same key. The inner adapter reads
 * mScheduleHelpItems directly, so the field must be set before the adapter is attached.
 */
package sakh.com.schedules;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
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

import sakh.com.recyclers.RecyclerDividerItemDecoration;
import sakh.com.schedules.models.ScheduleHelpItem;

public class SchedulesHelpDialog extends DialogFragment {

    public static final String SCHEDULES_HELP = "schedules_help";

    private ArrayList<ScheduleHelpItem> mScheduleHelpItems;
    private RecyclerView mScheduleHelpList;

    public static SchedulesHelpDialog newInstance(ArrayList<ScheduleHelpItem> helpItems) {
        final Bundle args = new Bundle();
        args.putParcelableArrayList(SCHEDULES_HELP, helpItems);
        final SchedulesHelpDialog fragment = new SchedulesHelpDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(SCHEDULES_HELP, mScheduleHelpItems);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the view is handed to the dialog builder rather than
        // added to a container.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_schedules_help, null);
        mScheduleHelpList = view.findViewById(R.id.help_list);
        // A recreated dialog takes the list from its saved state, which onSaveInstanceState wrote
        // under the same key as the arguments.
        if (savedInstanceState == null) {
            mScheduleHelpItems = getArguments().getParcelableArrayList(SCHEDULES_HELP);
        } else {
            mScheduleHelpItems = savedInstanceState.getParcelableArrayList(SCHEDULES_HELP);
        }
        mScheduleHelpList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Draws a divider between help entries.
        mScheduleHelpList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));
        mScheduleHelpList.setAdapter(new ScheduleHelpAdapter());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Информация");
        // With a null listener the OK button only dismisses the dialog.
        builder.setPositiveButton("ОК", null);
        builder.setView(view);
        return builder.create();
    }

    /**
     * A non-static inner class, so it reads the dialog's mScheduleHelpItems field each time it
     * binds or counts.
     */
    private class ScheduleHelpAdapter extends RecyclerView.Adapter<ScheduleHelpAdapter.ScheduleHelpItemViewHolder> {

        @Override
        public ScheduleHelpItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScheduleHelpItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_schedule_help, parent, false));
        }

        @Override
        public void onBindViewHolder(ScheduleHelpItemViewHolder holder, int position) {
            holder.bind(mScheduleHelpItems.get(position));
        }

        @Override
        public int getItemCount() {
            // The row count comes straight from the list, so the list has to be set before the
            // adapter is attached.
            return mScheduleHelpItems.size();
        }

        class ScheduleHelpItemViewHolder extends RecyclerView.ViewHolder {

            private final TextView title;
            private final TextView phone;
            private final TextView address;
            private final TextView url;

            public ScheduleHelpItemViewHolder(View v) {
                super(v);
                title = v.findViewById(R.id.title);
                phone = v.findViewById(R.id.phone);
                address = v.findViewById(R.id.address);
                url = v.findViewById(R.id.url);
            }

            public void bind(ScheduleHelpItem item) {
                title.setText(item.getTitle());
                phone.setText(item.getPhone());
                address.setText(item.getAddress());
                // The URL row is hidden when the URL is null or empty. Both branches set
                // visibility because a recycled holder keeps whatever state an earlier bind left.
                if (!TextUtils.isEmpty(item.getUrl())) {
                    url.setVisibility(View.VISIBLE);
                    url.setText(item.getUrl());
                } else {
                    url.setVisibility(View.GONE);
                }
            }

        }

    }

}
