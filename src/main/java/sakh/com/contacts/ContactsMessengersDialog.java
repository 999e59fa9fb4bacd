/*
 * Shows a dialog that lists messenger contacts and opens the chosen one in another app.
 * newInstance passes the list in through the fragment arguments, onCreate reads it back, and the
 * inner adapter and its view holders share it through the fragment field, rendering each entry's
 * label and type icon. A tap builds an intent from the entry's URL. Email entries go through an
 * app chooser with a send-to intent, all other entries open as a view intent, and a missing
 * handler shows a short toast instead of crashing.
 */
package sakh.com.contacts;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

public class ContactsMessengersDialog extends DialogFragment {

    public static final String TAG = "ContactsMessengersDialog";

    private static final String MESSENGERS = "messengers";

    private RecyclerView mMessengersList;

    private ArrayList<MessengerContact> mMessengers;

    /**
     * Stores the list in the arguments bundle rather than in a field so the fragment can rebuild
     * it after recreation. onCreate reads these arguments, so the dialog has to be created through
     * this factory.
     */
    public static ContactsMessengersDialog newInstance(ArrayList<MessengerContact> messengers) {
        ContactsMessengersDialog dialog = new ContactsMessengersDialog();

        Bundle args = new Bundle();
        args.putParcelableArrayList(MESSENGERS, messengers);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog in the fragment lifecycle, so the adapter finds the list
        // already loaded.
        mMessengers = getArguments().getParcelableArrayList(MESSENGERS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog becomes the view's container through
        // setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_contact_list, null);

        mMessengersList = view.findViewById(R.id.contact_list);
        mMessengersList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mMessengersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMessengersList.setHasFixedSize(true);
        mMessengersList.setAdapter(new MessengersListAdapter());

        // The positive button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Связаться с продавцом")
                .setView(view)
                .setPositiveButton("Закрыть", null)
                .create();
    }

    /**
     * Reads the fragment's mMessengers directly, so its rows follow the size and order of the list
     * passed to newInstance.
     */
    private class MessengersListAdapter extends RecyclerView.Adapter<MessengersListAdapter.MessangerItemViewHolder> {

        @Override
        public MessangerItemViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new MessangerItemViewHolder(
                    getLayoutInflater().inflate(R.layout.item_messenger_contact, parent, false));
        }

        @Override
        public void onBindViewHolder(MessangerItemViewHolder holder, int position) {
            holder.bind(mMessengers.get(position));
        }

        @Override
        public int getItemCount() {
            return mMessengers.size();
        }

        private class MessangerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView mMessengerIcon;
            private TextView mMessengerTitle;

            public MessangerItemViewHolder(View itemView) {
                super(itemView);
                // The whole row is the click target, handled by onClick below.
                itemView.setOnClickListener(this);
                mMessengerIcon = itemView.findViewById(R.id.icon);
                mMessengerTitle = itemView.findViewById(R.id.title);
            }

            public void bind(MessengerContact contact) {
                mMessengerTitle.setText(contact.getLabel());
                // A null type is treated as Unknown because a switch on a null enum throws
                // NullPointerException.
                switch (contact.getType() != null ? contact.getType() : MessengerContact.Type.Unknown) {
                    case Telegram:
                        mMessengerIcon.setImageResource(R.drawable.ic_telegram);
                        break;
                    case WhatsApp:
                        mMessengerIcon.setImageResource(R.drawable.ic_whatsapp);
                        break;
                    case Email:
                    case Unknown:
                        mMessengerIcon.setImageResource(R.drawable.ic_mail_outline);
                        break;
                }
            }

            @Override
            public void onClick(View view) {
                // Looks up the tapped contact by its current adapter position, which reads from
                // the same list the row was bound from.
                MessengerContact messengerContact = mMessengers.get(getAdapterPosition());
                if (messengerContact.getType() == MessengerContact.Type.Email) {
                    // Email entries use ACTION_SENDTO with the contact URL as data; getUrl gives
                    // an empty string for a missing URL. Wrapping the intent in a chooser lets the
                    // user pick among the apps that can send it.
                    final Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(messengerContact.getUrl()));
                    try {
                        startActivity(Intent.createChooser(intent, "Выберите приложение"));
                    } catch (Exception ex) {
                        // Any exception from the launch is caught here and turned into a toast
                        // rather than propagating.
                        Toast.makeText(getContext(), "Нет приложения для отправки email", Toast.LENGTH_SHORT)
                                .show();
                    }


                } else {
                    // Every other type, including Unknown, opens the URL with ACTION_VIEW.
                    // ActivityNotFoundException means no installed app handles the link.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(messengerContact.getUrl()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getContext(), "Нет приложения для открытия ссылки", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }
    }

}
