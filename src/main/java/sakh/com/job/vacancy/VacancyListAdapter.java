/*
 * Shows vacancies in a RecyclerAdapterWithAdvert, which owns the item list mItems, the context and
 * the view types; this class only builds and binds vacancy rows. Each row holder fills its views
 * from a VacancyListItem and, on tap, opens JobDetailsActivity for that vacancy. The try-again
 * action from the base adapter is passed on to a listener set through setOnTryAgainClick.
 */
package sakh.com.job.vacancy;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.job.main.JobDetailsActivity;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;

/**
 * List of vacancy adapter
 */
public class VacancyListAdapter extends RecyclerAdapterWithAdvert {

    private OnTryAgainClick onTryAgainClick;

    public VacancyListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every vacancy row uses the same item_newjob_vacancy layout, whatever view type is asked
        // for.
        return new VacancyListItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_newjob_vacancy, parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position, int viewType) {
        // Only rows of type ITEM are bound here, and their entry in mItems must be a
        // VacancyListItem for the cast to succeed.
        switch (viewHolder.getItemViewType()) {
            case ITEM:
                ((VacancyListItemHolder)viewHolder).bind((VacancyListItem) mItems.get(position));
                break;
        }
    }

    public void setOnTryAgainClick(OnTryAgainClick onTryAgainClick) {
        this.onTryAgainClick = onTryAgainClick;
    }

    /**
     * setOnTryAgainClick must be called before this runs, as the listener is used without a null
     * check.
     */
    @Override
    public void onTryAgainClick() {
        onTryAgainClick.onTryAgain();
    }

    @Override
    public void onSubscribeClick() {
    }

    /**
     * Keeps the item it last bound so a tap on a recycled row opens the vacancy now shown in it.
     */
    class VacancyListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView vacancyName;
        private final TextView vacancySalary;
        private final TextView vacancyCity;
        private final TextView vacancyCompanyName;
        private final TextView date;
        private final TextView vacancyDescription;
        private final LinearLayout iconLayout;
        private final ImageView paidIcon;
        private final ImageView expressIcon;
        private final ImageView availableToHandicapped;

        private VacancyListItem vacancy;

        public VacancyListItemHolder(View itemView) {
            super(itemView);
            vacancyName = itemView.findViewById(R.id.title);
            vacancySalary = itemView.findViewById(R.id.vacancy_salary);
            vacancyCity = itemView.findViewById(R.id.vacancy_city);
            vacancyCompanyName = itemView.findViewById(R.id.vacancy_company_name);
            date = itemView.findViewById(R.id.date);
            vacancyDescription = itemView.findViewById(R.id.vacancy_description);
            iconLayout = itemView.findViewById(R.id.icon_layout);
            paidIcon = itemView.findViewById(R.id.ic_paid);
            expressIcon = itemView.findViewById(R.id.ic_express);
            availableToHandicapped = itemView.findViewById(R.id.ic_available_to_handicapped);
        }

        public void bind(VacancyListItem item) {
            vacancy = item;

            vacancyName.setText(vacancy.getPosition());

            // Unlike the details screen, the salary is trimmed first, so a salary of only spaces
            // hides the line.
            if (vacancy.getSalary() != null && !vacancy.getSalary().trim().isEmpty()) {
                vacancySalary.setVisibility(View.VISIBLE);
                vacancySalary.setText(vacancy.getSalary());
            } else {
                vacancySalary.setVisibility(View.GONE);
            }

            vacancyCity.setText(vacancy.getCityName());
            vacancyCompanyName.setText(vacancy.getCompanyName());
            date.setText(vacancy.getUpdatedAt());
            vacancyDescription.setText(vacancy.getDescription());

            if(vacancy.isPaid()) {
                paidIcon.setVisibility(View.VISIBLE);
            } else {
                paidIcon.setVisibility(View.GONE);
            }

            if(vacancy.isExpress()) {
                expressIcon.setVisibility(View.VISIBLE);
            } else {
                expressIcon.setVisibility(View.GONE);
            }

            if(vacancy.isAvailableToHandicapped()) {
                availableToHandicapped.setVisibility(View.VISIBLE);
            } else {
                availableToHandicapped.setVisibility(View.GONE);
            }

            // The icon row is shown when at least one icon is visible; for example, paid false,
            // express true, handicapped false shows the row with only the express icon.
            if(vacancy.isPaid() || vacancy.isExpress() || vacancy.isAvailableToHandicapped()){
                iconLayout.setVisibility(View.VISIBLE);
            } else {
                iconLayout.setVisibility(View.GONE);
            }

            // Set on each bind; onClick reads the vacancy field, which the latest bind set.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // REORDER_TO_FRONT brings an already running JobDetailsActivity in the task to the
            // front instead of starting another one; the vacancy id is passed under "details_id".
            Intent intent = new Intent(mContext, JobDetailsActivity.class);
            intent.putExtra("details_id", vacancy.getVacancyId());
            intent.putExtra("is_vacan\u0441y", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mContext.startActivity(intent);
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Список вакансий", "Переход", "Детали вакансии"));
        }
    }

    /**
     * Receives the try-again action forwarded by onTryAgainClick.
     */
    public interface OnTryAgainClick {
        void onTryAgain();
    }
}
