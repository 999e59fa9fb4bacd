/*
 * Ties a section of ItemVideo items to Section.Movies, and builds its root fragment by calling
 * MoviesPagesFragment.newInstance(false) each time it is asked.
 */
package sakh.com.start.models.video;

import androidx.fragment.app.Fragment;

import sakh.com.main.Section;
import sakh.com.movies.MoviesPagesFragment;
import sakh.com.start.models.StartListItemSection;

public class ListItemVideoSection extends StartListItemSection<ItemVideo, ItemVideo> {

    @Override
    public Section getSection() {
        return Section.Movies;
    }

    @Override
    public Fragment getRootFragment() {
        return MoviesPagesFragment.newInstance(false);
    }
}
