/*
 * Checks the photo gallery screen, which is built from an intent holding a list of image URLs and
 * a start index. The intent may also hold a video URL with the index of its thumbnail. The pager
 * opens at the start index, and the action bar title counts "Фото N из M" from one. Only the page
 * at the video index shows a play button, and tapping its image starts a VIEW intent for the
 * video. Without a video extra, no page does.
 */
package sakh.com.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import sakh.com.testing.ScreenTest;

public class GalleryActivityTest extends ScreenTest {

    /**
     * Three URLs. In the first test the last one is the video's thumbnail, because
     * video_image_index is 2.
     */
    private static final ArrayList<String> IMAGES = new ArrayList<>(List.of(
            "https://img.example/1.jpg", "https://img.example/2.jpg", "https://img.example/video-thumb.jpg"));

    /**
     * Builds and sets up the activity, then idles the main looper so that posted work, such as
     * attaching the pager's page fragments, runs before the test reads views.
     */
    private static GalleryActivity launch(Intent intent) {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** The page fragment at a pager position, among those the pager keeps. */
    private static View page(GalleryActivity activity, String imageUrl) {
        // Treats the activity's first fragment as the one hosting the pages. Each of its child
        // fragments is matched by its "image_url" argument, and a page the pager has not kept
        // gives null.
        Fragment pages = activity.getSupportFragmentManager().getFragments().get(0);
        for (Fragment page : pages.getChildFragmentManager().getFragments())
            if (imageUrl.equals(page.getArguments().getString("image_url")))
                return page.getView();
        return null;
    }

    @Test
    public void opensOnTheTappedPhotoAndTheVideoPageOpensTheVideo() throws Exception {
        // As the auto ad details build it: the tapped position, and the video at its thumbnail's index.
        Intent intent = new Intent().putExtra("images_url", IMAGES).putExtra("select_image_index", 1)
                .putExtra("video_url", "https://video.example/review").putExtra("video_image_index", 2);
        GalleryActivity activity = launch(intent);
        ViewPager pager = activity.findViewById(R.id.pager);

        // select_image_index 1 is the second photo, so the title reads 2 of 3 and that page shows
        // no play button.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Фото 2 из 3", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, page(activity, IMAGES.get(1)).findViewById(R.id.play_btn).getVisibility());

        // Moves to position 2, the video index, and idles so the page is attached and the title is
        // updated before being read.
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Фото 3 из 3", activity.getSupportActionBar().getTitle().toString());
        View videoPage = page(activity, IMAGES.get(2));
        assertEquals(View.VISIBLE, videoPage.findViewById(R.id.play_btn).getVisibility());
        // A tap on the image of the video page starts a VIEW intent whose data is video_url.
        videoPage.findViewById(R.id.zoomableImage).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://video.example/review", video.getDataString());

        // The home (up) item finishes the gallery.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAVideoNoPageOffersOne() throws Exception {
        // As the market and company details build it: only the list and the tapped position.
        GalleryActivity activity = launch(new Intent().putExtra("images_url", IMAGES).putExtra("select_image_index", 0));

        // With no video_url, the play button stays hidden and a tap on the image starts nothing.
        assertEquals("Фото 1 из 3", activity.getSupportActionBar().getTitle().toString());
        View first = page(activity, IMAGES.get(0));
        assertEquals(View.GONE, first.findViewById(R.id.play_btn).getVisibility());
        first.findViewById(R.id.zoomableImage).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
