/*
 * Shows one gallery image in a zoomable view, loaded with Glide from the URL in the fragment
 * arguments, with an optional caption below it. When a video URL is present, a play marker appears
 * and tapping the image opens that URL in whatever app handles it. Views are looked up in
 * onCreateView and used in onActivityCreated, which the framework calls afterwards.
 */
package sakh.com.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.mivario.app.R;

import sakh.com.main.BaseFragment;
import sakh.com.main.GlideApp;

public class GalleryPageFragment extends BaseFragment {
    private static final String IMAGE_URL = "image_url";
    private static final String IMAGE_DESCRIPTION = "image_description";
	private static final String VIDEO_URL = "video_url";

	private PhotoView mTouchImageView = null;
    private TextView mImageDescription = null;
	private ImageView mPlayButton = null;

    /**
     * Variant for the page that carries a video. A null videoUrl behaves like the two-argument
     * form, because only a non-null VIDEO_URL enables playback.
     */
    public static GalleryPageFragment newInstance(String imageUrl, String videoUrl, String imgDescription) {
        GalleryPageFragment f = new GalleryPageFragment();

        Bundle b = new Bundle();
        b.putString(IMAGE_URL, imageUrl);
		b.putString(VIDEO_URL, videoUrl);
        b.putString(IMAGE_DESCRIPTION, imgDescription);

        f.setArguments(b);

        return f;
    }

    public static GalleryPageFragment newInstance(String imageUrl, String imgDescription) {
        GalleryPageFragment f = new GalleryPageFragment();

        Bundle b = new Bundle();
        b.putString(IMAGE_URL, imageUrl);
        b.putString(IMAGE_DESCRIPTION, imgDescription);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		// The placeholder drawable is shown while the image is still loading.
		GlideApp.with(getActivity())
				.load(getArguments().getString(IMAGE_URL))
				.placeholder(R.drawable.image_loader_placeholder)
				.into(mTouchImageView);

        // если есть ссылка на видео, выводим play
		if(getArguments().getString(VIDEO_URL) != null){
			mPlayButton.setVisibility(View.VISIBLE);
			// The URL is read from the arguments again on each click, and ACTION_VIEW leaves the
			// choice of player to the system.
			mTouchImageView.setOnClickListener(v -> {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getArguments().getString(VIDEO_URL)));
				startActivity(myIntent);
			});
		}

        // описание фото
        if(!TextUtils.isEmpty(getArguments().getString(IMAGE_DESCRIPTION))) {
            // An empty or missing description leaves the text view as the layout defines it.
            mImageDescription.setText(getArguments().getString(IMAGE_DESCRIPTION));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.gallery_image_layout, container, false);

        mTouchImageView = (PhotoView) rootView.findViewById(R.id.zoomableImage);
		mPlayButton = (ImageView) rootView.findViewById(R.id.play_btn);
        mImageDescription = (TextView) rootView.findViewById(R.id.image_description);

        return rootView;
    }

}
