/*
 * Binds one video search result into a row and opens the video when the row is tapped. Title,
 * preview image, duration, author-and-date text and view count all come from the ItemVideo. A tap
 * starts MovieDetailsActivity with the video id and logs a two-level analytics event. The
 * constructor looks up the five views once, so bindView only sets values and can be called again
 * for another item on the same holder.
 */
package sakh.com.start.adapters.viewholders.video;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivario.app.R;

import java.util.HashMap;

import sakh.com.analytics.Analytics;
import sakh.com.main.GlideApp;
import sakh.com.main.Section;
import sakh.com.movies.MovieDetailsActivity;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.video.ItemVideo;

public class SearchVideoItemViewHolder extends StartItemViewHolder<ItemVideo> {

    private final TextView mVideoName;
    private final ImageView mVideoPreviewImage;
    private final TextView mVideoDuration;
    private final TextView mVideoInfo;
    private final TextView mVideoViewsCount;

    public SearchVideoItemViewHolder(Context context, View rootView) {
        super(context, rootView);
        mVideoName = (TextView) rootView.findViewById(R.id.video_name);
        mVideoPreviewImage = (ImageView) rootView.findViewById(R.id.video_preview);
        mVideoDuration = (TextView) rootView.findViewById(R.id.video_duration);
        mVideoInfo = (TextView) rootView.findViewById(R.id.video_info);
        mVideoViewsCount = (TextView) rootView.findViewById(R.id.video_views_count);
    }

    @Override
    public void bindView(final ItemVideo video) {
        mVideoName.setText(video.getTitle());

        // TextUtils.isEmpty treats null and "" alike. With no URL the preview is set INVISIBLE
        // rather than GONE, so it still keeps its space in the row layout.
        if (!TextUtils.isEmpty(video.getImageUrl())) {
            mVideoPreviewImage.setVisibility(View.VISIBLE);
            GlideApp.with(getContext()).load(video.getImageUrl()).into(mVideoPreviewImage);
        } else {
            mVideoPreviewImage.setVisibility(View.INVISIBLE);
        }

        mVideoDuration.setText(video.getDuration());
        mVideoInfo.setText(video.getNickAndDate());
        mVideoViewsCount.setText(video.getShows());

        // The lambda captures the video passed to this bind. Each bind replaces the previous
        // listener, so a rebound holder opens the newest item.
        itemView.setOnClickListener(view -> {
            getContext().startActivity(new Intent(getContext(),
                    MovieDetailsActivity.class).putExtra("movie_id", video.getId()));
            // Событие при нажатии на какое-то видосик
            Analytics.trackEventToYandex("Поиск", new HashMap<String, Object>() {{
                // The event payload is nested: the outer key is the search-results group, and the
                // inner map pairs the Movies section title with the action text. Both maps are
                // anonymous HashMap subclasses filled in instance initializers.
                put("Результаты поиска", new HashMap<String, Object>(){{
                    put(Section.Movies.toTitle(), "Переход к видео");
                }});
            }});
        });
    }
}
