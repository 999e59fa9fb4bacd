/*
 * Shows a list of help entries in an alert dialog, each with a title, description, phone and link.
 * The list arrives as a parcelable argument from newInstance and is restored from the saved state
 * when the dialog is recreated. The inner RecyclerView adapter reads that list directly.
 */
package sakh.com.communal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.communal.models.EventsHelpItem;
import sakh.com.recyclers.RecyclerDividerItemDecoration;

public class EventsHelpDialog extends DialogFragment
{
	public static final String COMMUNAL_HELP = "communal_help";

	/**
	 * Source list for the adapter, taken from the arguments on first creation and from the saved
	 * state after that.
	 */
	private ArrayList<EventsHelpItem> mEventsHelpItems;

	private RecyclerView mHelpList;

	@NonNull
	public static EventsHelpDialog newInstance(@Nullable final ArrayList<EventsHelpItem> helpItems)
	{
		final Bundle args = new Bundle();
		// Stored under the same key that the saved state uses, so both paths read it back the same
		// way.
		args.putParcelableArrayList(EventsHelpDialog.COMMUNAL_HELP, helpItems);
		final EventsHelpDialog dialog = new EventsHelpDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Writes the list the dialog currently holds, so a recreated dialog restores it from the
		// saved state instead of the arguments.
		outState.putParcelableArrayList(EventsHelpDialog.COMMUNAL_HELP, mEventsHelpItems);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState)
	{
		// Inflated without a parent because the alert dialog attaches the view itself through
		// setView.
		final View helpFrameLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_communal_help, null);

		mHelpList = helpFrameLayout.findViewById(R.id.help_list);

		if (savedInstanceState == null)
		{
			// First creation: the list comes from the arguments set in newInstance.
			mEventsHelpItems = getArguments().getParcelableArrayList(EventsHelpDialog.COMMUNAL_HELP);
		}
		else
		{
			mEventsHelpItems = savedInstanceState.getParcelableArrayList(EventsHelpDialog.COMMUNAL_HELP);
		}

		mHelpList.setLayoutManager(new LinearLayoutManager(getContext()));
		mHelpList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));
		final HelpAdapter helpAdapter = new HelpAdapter();
		mHelpList.setAdapter(helpAdapter);

		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Информация");
		// With no click listener the button only closes the dialog.
		builder.setPositiveButton("ОК", null);
		builder.setView(helpFrameLayout);

		return builder.create();
	}

	private class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpItemViewHolder>
	{
		@NonNull
		@Override
		public HelpAdapter.HelpItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
		{
			return new HelpAdapter.HelpItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_communal_help, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull final HelpAdapter.HelpItemViewHolder holder, final int position)
		{
			// Binds the entry at the same position; getItemCount reads the same list, so the two
			// stay in step.
			holder.bind(mEventsHelpItems.get(position));
		}

		@Override
		public int getItemCount()
		{
			return mEventsHelpItems.size();
		}

		class HelpItemViewHolder extends RecyclerView.ViewHolder
		{
			private final TextView title;
			private final TextView description;
			private final TextView phone;
			private final TextView url;

			public HelpItemViewHolder(@NonNull final View helpView)
			{
				super(helpView);

				title = helpView.findViewById(R.id.title);
				description = helpView.findViewById(R.id.description);
				phone = helpView.findViewById(R.id.phone);
				url = helpView.findViewById(R.id.url);
			}

			/**
			 * Copies the four text fields of the entry straight into the matching views.
			 */
			public void bind(final EventsHelpItem eventsHelpItem)
			{
				title.setText(eventsHelpItem.getTitle());
				description.setText(eventsHelpItem.getDescription());
				phone.setText(eventsHelpItem.getPhone());
				url.setText(eventsHelpItem.getUrl());
			}
		}
	}
}
