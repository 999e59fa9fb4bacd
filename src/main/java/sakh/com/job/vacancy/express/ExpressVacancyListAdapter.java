/*
 * Shows express vacancies in a recycler list built on RecyclerAdapterWithAdvert, which supplies
 * mItems, mContext, the ITEM view type and the load and error footers. Each holder fills the
 * title, company, salary and date from one vacancy, and opens the details screen when tapped.
 * Retry taps on the error footer are passed to the listener set with setOnTryAgainClick.
 */
package sakh.com.job.vacancy.express;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.job.main.JobDetailsActivity;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;

public class ExpressVacancyListAdapter extends RecyclerAdapterWithAdvert {

    private OnTryAgainClick onTryAgainClick;

    public interface OnTryAgainClick {
        void onTryAgain();
    }

    public ExpressVacancyListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ExpressVacancyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_newjob_express_vacancy_vertical,
                parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, int itemType) {
        // Only rows of the ITEM type are bound here; for them the entry at the same position in
        // mItems is cast to ExpressVacancy.
        if (viewHolder.getItemViewType() == ITEM) {
            ExpressVacancyHolder holder = (ExpressVacancyHolder) viewHolder;
            ExpressVacancy expressVacancyItem = (ExpressVacancy) mItems.get(position);
            holder.bind(expressVacancyItem);
        }
    }

    @Override
    public void onSubscribeClick() {

    }

    /**
     * Keeps the last bound vacancy in item so a click on a recycled row opens the vacancy it
     * currently shows.
     */
    class ExpressVacancyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView vacancyName;
        private final TextView vacancyCompanyName;
        private final TextView vacancySalary;
        private final TextView date;

        private ExpressVacancy item;

        public ExpressVacancyHolder(View itemView) {
            super(itemView);
            vacancyName = (TextView) itemView.findViewById(R.id.title);
            vacancySalary = (TextView) itemView.findViewById(R.id.vacancy_salary);
            vacancyCompanyName = (TextView) itemView.findViewById(R.id.vacancy_company_name);
            date = (TextView) itemView.findViewById(R.id.date);
        }

        public void bind(ExpressVacancy item) {
            this.item = item;
            vacancyName.setText(item.getPosition());
            // Visibility is set in both branches because holders are reused: a row without a
            // salary must hide a salary left from an earlier bind. A blank string such as "  "
            // also hides it.
            if ((item.getSalary() != null) && !item.getSalary().trim().isEmpty()) {
                vacancySalary.setText(item.getSalary());
                vacancySalary.setVisibility(View.VISIBLE);
            } else {
                vacancySalary.setVisibility(View.GONE);
            }
            vacancyCompanyName.setText(item.getCompanyName());
            date.setText(item.getUpdatedAt());
            // Set on every bind with the holder itself as listener, so onClick reads the current
            // item field.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, JobDetailsActivity.class);
            intent.putExtra("details_id", item.getId());
            // The boolean extra is sent together with the id to the details screen.
            intent.putExtra("is_vacan\u0441y", true);
            mContext.startActivity(intent);

            // The event body is a JSON-shaped string: {"Список срочных вакансий":
            // {"Переход":"Детали срочной вакансии"}}.
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}",
                    "Список срочных вакансий",
                    "Переход",
                    "Детали срочной вакансии"));
        }
    }

    @Override
    public void onTryAgainClick() {
        // Requires setOnTryAgainClick to have been called first; the fragment sets the listener
        // right after it creates the adapter.
        onTryAgainClick.onTryAgain();
    }

    public void setOnTryAgainClick(OnTryAgainClick onTryAgainClick) {
        this.onTryAgainClick = onTryAgainClick;
    }
}
