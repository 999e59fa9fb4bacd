/*
 * Feeds individual vacancy rows to a RecyclerView on top of the advert-aware base adapter. The
 * base adapter decides the row types; this class inflates and binds only the vacancy rows, whose
 * holder opens the details activity on tap. Retry clicks from the base adapter are passed on to a
 * callback set by the list fragment.
 */
package sakh.com.job.vacancy.individual;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;

public class IndividualVacancyListAdapter  extends RecyclerAdapterWithAdvert {

    public IndividualVacancyListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new IndividualVacancyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_newjob_individual_vacancy, parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position, int itemType) {
        // Only ITEM rows are bound here; other row types of the base adapter are not handled by
        // this method.
        if (holder.getItemViewType() == ITEM) {
            ((IndividualVacancyHolder) holder).bind((IndividualVacancyItem) mItems.get(position));
        }
    }

    @Override
    public void onTryAgainClick() {
        // Delegates to the callback from setOnTryAgainClick, so it must be set before a retry
        // click; the list fragment sets it when it creates the adapter.
        onTryAgainClick.onTryAgain();
    }

    @Override
    public void onSubscribeClick() {

    }

    private OnTryAgainClick onTryAgainClick;

    public void setOnTryAgainClick(OnTryAgainClick onTryAgainClick) {
        this.onTryAgainClick = onTryAgainClick;
    }

    public interface OnTryAgainClick {
        void onTryAgain();
    }


    class IndividualVacancyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private IndividualVacancyItem individualVacancyItem;
        private TextView title;
        private TextView city;
        private TextView date;
        private TextView description;

        public IndividualVacancyHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            city = itemView.findViewById(R.id.city);
            date = itemView.findViewById(R.id.date);
            description = itemView.findViewById(R.id.description);
        }

        public void bind(IndividualVacancyItem individualVacancyItem) {
            // The item is kept so onClick can read its id later, and the listener is reattached on
            // each bind because holders are reused for other positions.
            this.individualVacancyItem = individualVacancyItem;

            title.setText(this.individualVacancyItem.getPosition());
            city.setText(this.individualVacancyItem.getCity());
            date.setText(this.individualVacancyItem.getUpdatedAt());
            description.setText(this.individualVacancyItem.getOptions());

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens the details activity with this item's id under the key that activity reads,
            // then logs the navigation event.
            Intent intent = new Intent(mContext, IndividualVacancyDetailsActivity.class);
            intent.putExtra(IndividualVacancyDetailsActivity.INDIVIDUAL_ID, individualVacancyItem.getId());
            mContext.startActivity(intent);

            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Список частных вакансий", "Переход", "Детали частной вакансии"));
        }
    }
}
