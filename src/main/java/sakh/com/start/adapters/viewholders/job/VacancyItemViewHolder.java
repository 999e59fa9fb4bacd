/*
 * Binds one vacancy row of a job list with its title, company name and salary. On tap it opens the
 * job details activity flagged as a vacancy and logs an analytics event chosen by the row's root
 * view id. Unlike the other job rows, empty fields are hidden with INVISIBLE, so they keep their
 * space and the row height stays the same.
 */
package sakh.com.start.adapters.viewholders.job;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivario.app.R;

import java.util.HashMap;

import sakh.com.analytics.Analytics;
import sakh.com.job.main.JobDetailsActivity;
import sakh.com.main.Section;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.ListItemType;
import sakh.com.start.models.job.ItemJobVacancy;

public class VacancyItemViewHolder extends StartItemViewHolder<ItemJobVacancy> {

    private final TextView mTitle;

    private final TextView mSalary;

    private final TextView mCompanyName;

    public VacancyItemViewHolder(final Context context, View itemView) {
        super(context, itemView);

        mTitle = itemView.findViewById(R.id.title);

        mSalary = itemView.findViewById(R.id.salary);

        mCompanyName = itemView.findViewById(R.id.company_name);
    }

    @Override
    public void bindView(final ItemJobVacancy vacancy) {
        if (!TextUtils.isEmpty(vacancy.getName())) {
            mTitle.setVisibility(View.VISIBLE);

            mTitle.setText(vacancy.getName());
        } else {
            // INVISIBLE rather than GONE keeps the title's slot in the layout, so neighbouring
            // views do not shift when the name is missing.
            mTitle.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(vacancy.getCompanyName())) {
            mCompanyName.setVisibility(View.VISIBLE);

            mCompanyName.setText(vacancy.getCompanyName());
        } else {
            mCompanyName.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(vacancy.getSalary())) {
            mSalary.setVisibility(View.VISIBLE);

            mSalary.setText(vacancy.getSalary());
        } else {
            mSalary.setVisibility(View.INVISIBLE);
        }

        // Rebinding replaces the listener, so each tap uses the vacancy last bound to this holder.
        itemView.setOnClickListener(view ->
        {
            // The extras use the same keys as the resume row, with the flag set to true so that
            // details_id is read as a vacancy id.
            getContext().
                    startActivity(new Intent(getContext(), JobDetailsActivity.class)
                            .putExtra("is_vacan\u0441y", true)
                            .putExtra("details_id", vacancy.getId()));

            // Rows outside the search_item and start_item layouts still open the details screen
            // but send no event.
            switch (itemView.getId()) {
                case R.id.search_item:
                    Analytics.trackEventToYandex("Поиск",
                            new HashMap<String, Object>() {{
                                put("Результаты поиска",
                                        new HashMap<String, Object>() {{
                                            put(Section.Job.toTitle(), "Переход к вакансии");
                                        }});
                            }});
                    break;
                case R.id.start_item:
                    Analytics.trackEventToYandex("Главная",
                            new HashMap<String, Object>() {{
                                put(ListItemType.JobSection.toTitle(), "Переход к вакансии");
                            }});
                    break;
            }
        });
    }
}
