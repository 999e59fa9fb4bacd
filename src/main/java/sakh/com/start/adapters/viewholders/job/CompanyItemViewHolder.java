/*
 * Binds one company row of a job list with its name, description and a labelled vacancy count.
 * Each of these is hidden with GONE when its text is empty. A tap opens the company details
 * activity with the company id as an extra. It then records an analytics event whose shape depends
 * on which layout id the row's root view carries.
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
import sakh.com.job.company.JobCompanyDetailsActivity;
import sakh.com.main.Section;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.ListItemType;
import sakh.com.start.models.job.ItemJobCompany;

public class CompanyItemViewHolder extends StartItemViewHolder<ItemJobCompany> {

    private final TextView mTitle;

    private final TextView mDescription;

    private final TextView mCompanyVacancyCount;

    public CompanyItemViewHolder(final Context context, View itemView) {
        super(context, itemView);

        mTitle = itemView.findViewById(R.id.title);

        mDescription = itemView.findViewById(R.id.description);

        mCompanyVacancyCount = itemView.findViewById(R.id.company_vacancy_count);
    }

    @Override
    public void bindView(final ItemJobCompany company) {
        if (!TextUtils.isEmpty(company.getName())) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(company.getName());
        } else {
            mTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(company.getDescription())) {
            mDescription.setVisibility(View.VISIBLE);
            mDescription.setText(company.getDescription());
        } else {
            mDescription.setVisibility(View.GONE);
        }

        // The count arrives as a string and is appended to a fixed label, so "12" becomes the
        // label followed by 12. An empty or null count hides the view instead.
        if (!TextUtils.isEmpty(company.getVacanciesCount())) {
            mCompanyVacancyCount.setVisibility(View.VISIBLE);
            mCompanyVacancyCount.setText(String.format("Вакансий: %s", company.getVacanciesCount()));
        } else {
            mCompanyVacancyCount.setVisibility(View.GONE);
        }

        // The listener is set on each bind, so the captured company is always the one on display.
        itemView.setOnClickListener(view ->
        {
            getContext().
                    startActivity(new Intent(getContext(), JobCompanyDetailsActivity.class).putExtra("company_id", company.getId()));

            // The root view's id tells which screen the row belongs to. Search results log a
            // nested map under the search event, and start-screen rows log a flat map keyed by the
            // job section title. Any other id logs nothing.
            switch (itemView.getId()) {
                case R.id.search_item:
                    Analytics.trackEventToYandex("Поиск",
                            new HashMap<String, Object>() {{
                                put("Результаты поиска",
                                        new HashMap<String, Object>() {{
                                            put(Section.Job.toTitle(), "Переход к компании");
                                        }});
                            }});
                    break;
                case R.id.start_item:
                    Analytics.trackEventToYandex("Главная",
                            new HashMap<String, Object>() {{
                                put(ListItemType.JobSection.toTitle(), "Переход к компании");
                            }});
                    break;
            }
        });
    }
}
