/*
 * Ties a section of ItemJob items, the supertype of the company, resume and vacancy items, to
 * Section.Job. It builds its root fragment by calling JobMainFragment.newInstance(false).
 */
package sakh.com.start.models.job;

import androidx.fragment.app.Fragment;

import sakh.com.job.main.JobMainFragment;
import sakh.com.main.Section;
import sakh.com.start.models.StartListItemSection;

public class ListItemJobSection extends StartListItemSection<ItemJob, ItemJob> {

    @Override
    public Section getSection() {
        return Section.Job;
    }

    @Override
    public Fragment getRootFragment() {
        return JobMainFragment.newInstance(false);
    }
}
