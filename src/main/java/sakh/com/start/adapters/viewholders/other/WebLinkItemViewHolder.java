/*
 * Binds a web search result row: a host label, a title, an HTML description rendered as styled
 * text, and a click that opens the link in any app handling ACTION_VIEW, followed by a search
 * analytics event.
 */
package sakh.com.start.adapters.viewholders.other;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivario.app.R;

import java.util.HashMap;

import sakh.com.analytics.Analytics;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.other.ItemWebLink;

public class WebLinkItemViewHolder extends StartItemViewHolder<ItemWebLink> {

    private final TextView mTitle;
    private final TextView mDescription;
    private final TextView mHost;

    public WebLinkItemViewHolder(Context context, View view) {
        super(context, view);

        mTitle = view.findViewById(R.id.title);
        mDescription = view.findViewById(R.id.description);
        mHost = view.findViewById(R.id.host);
    }

    @Override
    public void bindView(ItemWebLink item) {

        // With a host, the label is fixed text followed by the host; without one, only a fixed
        // label is shown.
        if (!TextUtils.isEmpty(item.getHost())) {
            mHost.setText(String.format("CA\u0419\u0422 \u2022 %s", item.getHost()));
        } else {
            mHost.setText("\u0421\u0410\u0419\u0422");
        }
        mTitle.setText(item.getTitle());
        // Html.fromHtml(String, int) exists only from API 24 (N). Older devices use the
        // single-argument form, which parses in the same legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mDescription.setText(Html.fromHtml(item.getText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            mDescription.setText(Html.fromHtml(item.getText()));
        }

        itemView.setOnClickListener(v -> {
            // If no installed app handles the URL, startActivity throws ActivityNotFoundException.
            // Catching it stops the click from crashing and still lets the analytics event below
            // be sent.
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(item.getUrl())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            Analytics.trackEventToYandex("Поиск", new HashMap<String, Object>() {{
                put("Результаты поиска", new HashMap<String, Object>() {{
                    put("Веб ссылка", "Переход по ссылке");
                }});
            }});
        });
    }
}
