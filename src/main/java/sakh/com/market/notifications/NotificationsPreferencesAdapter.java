/*
 * Shows each notification preference as a labelled checkbox and keeps the user's choices in the
 * list it was given. Binding reads an item's value, where "1" means checked, and a click writes
 * "1" or "0" back into that same item, so the caller's list is changed in place. getPostParams
 * then turns the edited list into name-to-value pairs for saving. The last row also shows a link
 * that opens a Telegram bot page.
 */
package sakh.com.market.notifications;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationsPreferencesAdapter extends RecyclerView.Adapter<NotificationsPreferencesAdapter.NotificationPreferenceViewHolder> {

    /**
     * The same list object the fragment received from the response; edits made through the
     * checkboxes land here.
     */
    private ArrayList<NotificationPreferencesItem> mItems;

    public NotificationsPreferencesAdapter(ArrayList<NotificationPreferencesItem> notificationPreferencesItems) {
        mItems = notificationPreferencesItems;
    }

    /**
     * Builds one entry per item, keyed by its name; if two items share a name, the later one wins
     * because HashMap.put overwrites. An empty list gives an empty map.
     */
    public HashMap<String, String> getPostParams() {
        HashMap<String, String> params = new HashMap<>();

        for (NotificationPreferencesItem item : mItems) {
            params.put(item.getName(), item.getValue());
        }

        return params;
    }

    @NonNull
    @Override
    public NotificationPreferenceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotificationPreferenceViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_market_notification_preference, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationPreferenceViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class NotificationPreferenceViewHolder extends RecyclerView.ViewHolder {

        private CheckBox notificationPreference;
        private TextView telegramLink;

        public NotificationPreferenceViewHolder(@NonNull View itemView) {
            super(itemView);

            notificationPreference = (CheckBox) itemView.findViewById(R.id.notification_preference);
            telegramLink = (TextView) itemView.findViewById(R.id.telegram_link);
        }

        public void bind(NotificationPreferencesItem preferenceItem) {
            notificationPreference.setText(preferenceItem.getLabel());
            // Any value other than exactly "1" shows as unchecked; a null value would make equals
            // throw here.
            notificationPreference.setChecked(preferenceItem.getValue().equals("1"));
            // The listener reads isChecked after the checkbox has toggled itself, so the stored
            // value matches what is now shown; it captures the item being bound and is replaced on
            // every rebind.
            notificationPreference.setOnClickListener(v -> preferenceItem.setValue(notificationPreference.isChecked() ? "1" : "0"));

            // The Telegram link is shown only under the last preference
            if (mItems.indexOf(preferenceItem) == mItems.size() - 1) {
                telegramLink.setVisibility(View.VISIBLE);
                telegramLink.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://t.me/example_bot"));
                    v.getContext().startActivity(intent);
                });
            } else {
                // Hidden explicitly because holders are recycled: a holder that last bound the
                // final item would otherwise keep showing the link.
                telegramLink.setVisibility(View.GONE);
            }
        }
    }
}
