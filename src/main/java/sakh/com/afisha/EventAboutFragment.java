package sakh.com.afisha;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.google.gson.Gson;
import com.mivario.app.R;

import sakh.com.main.BaseFragment;
import sakh.com.main.GlideApp;

/**
 * The description page of an event: picture, title, type, age limit, text and the tickets link.
 */
public class EventAboutFragment extends BaseFragment {

    private static final String EVENT_DETAILS = "event_details";

    /**
     * The details travel in the arguments as JSON written and read by a plain Gson: the app's Gson
     * reads a rating only in its two-number array form, which it does not write.
     */
    static EventAboutFragment newInstance(EventDetails eventDetails) {
        EventAboutFragment fragment = new EventAboutFragment();
        Bundle args = new Bundle();
        args.putString(EVENT_DETAILS, new Gson().toJson(eventDetails));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_about, container, false);
        final EventDetails details = new Gson().fromJson(getArguments().getString(EVENT_DETAILS), EventDetails.class);

        ImageView image = v.findViewById(R.id.event_image);
        TextView name = v.findViewById(R.id.name);
        TextView eventType = v.findViewById(R.id.event_type);
        TextView ageLimit = v.findViewById(R.id.age_limit);
        TextView description = v.findViewById(R.id.description);
        Button tickets = v.findViewById(R.id.tickets_button);

        GlideApp.with(this).load(details.getUrlImage()).into(image);
        name.setText(details.getName());
        eventType.setText(details.getEventType());
        ageLimit.setText(details.getAge());
        if (!TextUtils.isEmpty(details.getDescription())) {
            description.setText(HtmlCompat.fromHtml(details.getDescription(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        if (!TextUtils.isEmpty(details.getTicketsUrl())) {
            tickets.setVisibility(View.VISIBLE);
            tickets.setOnClickListener(view ->
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(details.getTicketsUrl()))));
        } else {
            tickets.setVisibility(View.GONE);
        }
        return v;
    }
}
