/*
 * Shows a profile's contacts as one-line RecyclerView rows and turns a tap into a system intent.
 * Phone contacts open the dialer with a tel: URI, web contacts open their value as a URI with
 * ACTION_VIEW, and address contacts do nothing. The holder reads the tapped contact from the
 * adapter's own list, and if no app can handle the intent a short Toast is shown instead of the
 * exception escaping.
 */
package sakh.com.market.sellers.business.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.market.sellers.business.models.ProfileContact;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactItemViewHolder> {

    /**
     * The caller's list is kept by reference, so later changes to it reach the screen only after
     * the adapter is notified of them.
     */
    private final ArrayList<ProfileContact> mContacts;

    private final Context mContext;

    public ContactsAdapter(Context context, ArrayList<ProfileContact> list) {
        mContacts = list;
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @NonNull
    @Override
    public ContactItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContactItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_business_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ContactItemViewHolder holder, int position) {
        holder.bind(mContacts.get(position));
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    public class ContactItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView mContactView;

        public ContactItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // The holder is its own click listener, so one listener per inflated row serves every
            // contact later bound to it.
            itemView.setOnClickListener(this);
            mContactView = itemView.findViewById(R.id.contact);
        }

        public void bind(ProfileContact contact) {
            mContactView.setText(contact.getTitle());
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than kept from bind, so a recycled holder
            // opens the contact it now shows.
            ProfileContact contact = mContacts.get(getAdapterPosition());
            Intent intent = new Intent();
            switch (contact.getContactType()) {
                case Phone: {
                    intent.setAction(Intent.ACTION_DIAL);
                    // For example, a value of 5551234 becomes tel:5551234; ACTION_DIAL only
                    // prefills the dialer and places no call.
                    intent.setData(Uri.parse("tel:" + contact.getValue()));
                    break;
                }
                case Web: {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(contact.getValue()));
                    break;
                }
                case Address: {
                    // Address contacts return before startActivity, so tapping them has no effect.
                    return;
                }
            }
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "Невозможно открыть контакт. " +
                        "На устройстве отсутсвует приложение способное открывать данный тип ссылок.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
