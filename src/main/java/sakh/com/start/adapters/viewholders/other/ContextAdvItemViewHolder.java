/*
 * Binds a contextual advertisement to a row. Eight text fields go through setValueOrHide, and a
 * click opens the ad's URL or, if there is none, dials its phone number. Both the impression and
 * the click are reported through RecyclerAdapterWithAdvert, and the click also sends a search
 * analytics event. The impression call sits in bindView, so every rebind of a row during scrolling
 * reports again.
 */
package sakh.com.start.adapters.viewholders.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivario.app.R;

import java.util.HashMap;

import sakh.com.analytics.Analytics;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.other.ItemContextAdv;

public class ContextAdvItemViewHolder extends StartItemViewHolder<ItemContextAdv> {

    private final TextView mTitle;
    private final TextView mAgeLimit;
    private final TextView mLink;
    private final TextView mLegalInfo;
    private final TextView mAddress;
    private final TextView mPhone;
    private final TextView mDescription;
    private final TextView mDisclaimer;

    public ContextAdvItemViewHolder(Context context, View view) {
        super(context, view);

        mTitle = view.findViewById(R.id.title);
        mAgeLimit = view.findViewById(R.id.age_limit);
        mLink = view.findViewById(R.id.link);
        mLegalInfo = view.findViewById(R.id.legalInfo);
        mAddress = view.findViewById(R.id.address);
        mPhone = view.findViewById(R.id.phone);
        mDescription = view.findViewById(R.id.description);
        mDisclaimer = view.findViewById(R.id.disclaimer);
    }

    @Override
    public void bindView(ItemContextAdv item) {

        setValueOrHide(item.getTitle(), mTitle, false);
        setValueOrHide(item.getAgeLimit(), mAgeLimit, false);
        setValueOrHide(item.getLegalInfo(), mLegalInfo, false);
        setValueOrHide(item.getUrlDisplayed(), mLink, false);
        setValueOrHide(item.getAddress(), mAddress, false);
        setValueOrHide(item.getPhone(), mPhone, false);
        setValueOrHide(item.getDisclaimer(), mDisclaimer, false);
        // Only the description passes true as the third argument; the other seven fields pass
        // false.
        setValueOrHide(item.getText(), mDescription, true);

        itemView.setOnClickListener(v -> {
            // The URL takes priority over the phone number. With neither, nothing is started, but
            // the click is still tracked below.
            if (TextUtils.isEmpty(item.getUrl())) {
                if (!TextUtils.isEmpty(item.getPhone())) {
                    // The raw phone string is joined into a tel: URI. ACTION_DIAL opens the dialer
                    // with the number filled in and needs no call permission.
                    getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getPhone())));
                }
            } else {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(item.getUrl())));
            }
            // Runs after whichever branch ran, including the case where nothing was launched.
            RecyclerAdapterWithAdvert.clickContextAdTrack(item);

            Analytics.trackEventToYandex("Поиск", new HashMap<String, Object>() {{
                put("Результаты поиска", new HashMap<String, Object>() {{
                    put("Контекстная реклама", "Переход к рекламе");
                }});
            }});

        });

        // Outside the listener, so this counts each bind of the row rather than each click.
        RecyclerAdapterWithAdvert.contextAdTrack(item);
    }
}
