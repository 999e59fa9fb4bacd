/*
 * Binds one resume row of a job list: avatar image, name, HTML description and salary. Each is
 * hidden with GONE when its source string is empty. Tapping opens the job details activity,
 * flagged as not a vacancy, with the resume id. It then logs an analytics event chosen by whether
 * the row's root view is a search item or a start item.
 */
package sakh.com.start.adapters.viewholders.job;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivario.app.R;

import java.util.HashMap;

import sakh.com.analytics.Analytics;
import sakh.com.job.main.JobDetailsActivity;
import sakh.com.main.GlideApp;
import sakh.com.main.Section;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.ListItemType;
import sakh.com.start.models.job.ItemJobResume;

public class ResumeItemViewHolder extends StartItemViewHolder<ItemJobResume> {

    private final ImageView mUserAvatar;

    private final TextView mTitle;

    private final TextView mSalary;

    private final TextView mText;

    public ResumeItemViewHolder(Context context, View itemView) {
        super(context, itemView);

        mUserAvatar = itemView.findViewById(R.id.user_avatar);

        mTitle = itemView.findViewById(R.id.title);

        mSalary = itemView.findViewById(R.id.salary);

        mText = itemView.findViewById(R.id.text);
    }

    @Override
    public void bindView(final ItemJobResume resume) {
        if (!TextUtils.isEmpty(resume.getAvatarUrl())) {
            mUserAvatar.setVisibility(View.VISIBLE);

            // Glide loads the avatar asynchronously into the image view using the holder's
            // context. The empty case only hides the view and starts no load.
            GlideApp.with(getContext()).load(resume.getAvatarUrl()).into(mUserAvatar);
        } else {
            mUserAvatar.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(resume.getName())) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(resume.getName());
        } else {
            mTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(resume.getDescription())) {
            mText.setVisibility(View.VISIBLE);

            // The description is parsed as HTML. API 24 and later need an explicit mode, and
            // FROM_HTML_MODE_LEGACY keeps the behaviour of the single-argument call used on
            // earlier versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mText.setText(Html.fromHtml(resume.getDescription(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mText.setText(Html.fromHtml(resume.getDescription()));
            }
        } else {
            mText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(resume.getSalary())) {
            mSalary.setVisibility(View.VISIBLE);
            mSalary.setText(resume.getSalary());
        } else {
            mSalary.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(view ->
        {
            // The boolean extra set to false tells the details screen to read details_id as a
            // resume id. The vacancy row sends true with the same keys.
            getContext().
                    startActivity(new Intent(getContext(), JobDetailsActivity.class)
                            .putExtra("is_vacan\u0441y", false)
                            .putExtra("details_id", resume.getId()));

            // Only the search_item and start_item ids produce an event. The search event nests the
            // job section title inside a results map, while the start event uses the job section
            // title as its key directly.
            switch (itemView.getId()) {
                case R.id.search_item:
                    Analytics.trackEventToYandex("Поиск",
                            new HashMap<String, Object>() {{
                                put("Результаты поиска",
                                        new HashMap<String, Object>() {{
                                            put(Section.Job.toTitle(), "Переход к резюме");
                                        }});
                            }});
                    break;
                case R.id.start_item:
                    Analytics.trackEventToYandex("Главная",
                            new HashMap<String, Object>() {{
                                put(ListItemType.JobSection.toTitle(), "Переход к резюме");
                            }});
                    break;
            }
        });
    }
}
