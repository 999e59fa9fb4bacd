/*
 * Binds a video tile on the start screen and opens the video on tap. The preview and title are
 * shown only when they are present, while the duration is always set. A tap starts
 * MovieDetailsActivity with the video id and logs a home-screen analytics event keyed by the video
 * section's title. Views are looked up once in the constructor, and bindView only fills them.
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
import sakh.com.movies.MovieDetailsActivity;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.ListItemType;
import sakh.com.start.models.video.ItemVideo;

/**
 * Holder для отображения видосиков
 **/

public class VideoItemViewHolder extends StartItemViewHolder<ItemVideo> {

    private final ImageView mImage;
    private final TextView mVideoDuration;
    private final TextView mTitle;

    public VideoItemViewHolder(Context context, View rootView) {
        super(context, rootView);

        mImage = (ImageView) rootView.findViewById(R.id.image);
        mVideoDuration = (TextView) rootView.findViewById(R.id.video_duration);
        mTitle = (TextView) rootView.findViewById(R.id.title);
    }

    @Override
    public void bindView(final ItemVideo video) {

        // Превью показываем только при наличии ссылки на картинку
        if (!TextUtils.isEmpty(video.getImageUrl())) {
            mImage.setVisibility(View.VISIBLE);
            GlideApp.with(getContext()).load(video.getImageUrl()).into(mImage);
        } else {
            // GONE, unlike the INVISIBLE used in the search row, removes the image's space, so the
            // tile collapses when there is no preview.
            mImage.setVisibility(View.GONE);
        }

        // Заголовок скрываем, если он пустой
        if (!TextUtils.isEmpty(video.getTitle())) {
            mTitle.setText(video.getTitle());
            mTitle.setVisibility(View.VISIBLE);
        } else {
            // On a rebind from a titled item to an untitled one, the old text stays in the
            // TextView but is hidden. The visible branch always overwrites it.
            mTitle.setVisibility(View.GONE);
        }

        mVideoDuration.setText(video.getDuration());

        // Открытие видео при нажатии на элемент
        itemView.setOnClickListener(v -> {
            // The id goes under the "movie_id" extra, the same key the search result holder uses
            // for the same activity.
            Intent intent = new Intent(getContext(), MovieDetailsActivity.class);
            intent.putExtra("movie_id", video.getId());
            getContext().startActivity(intent);
            // Событие при нажатии на какое-то видосик
            Analytics.trackEventToYandex("Главная", new HashMap<String, Object>() {{
                // The key comes from ListItemType.VideoSection.toTitle(), so changing that title
                // changes the analytics key.
                put(ListItemType.VideoSection.toTitle(), "Переход к объявлению");
            }});
        });
    }
}
