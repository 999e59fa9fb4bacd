/*
 * Displays resumes as list rows, binding each ResumeListItem's title, optional salary, update
 * date, description and first photo into an inflated row view. The base adapter supplies the
 * shared context and item list, and this class only creates and binds rows of the ITEM view type.
 * Tapping a row opens the details screen for that resume and logs an analytics event. A retry tap
 * reported by the base adapter is passed to the callback set through setOnTryAgainClick.
 */
package sakh.com.job.resume;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.job.main.JobDetailsActivity;
import sakh.com.main.GlideApp;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;

public class ResumeListAdapter extends RecyclerAdapterWithAdvert {

    private OnTryAgainClick onTryAgainClick;

    public ResumeListAdapter(Context context) {
        super(context);
    }

    /**
     * Every row uses the same resume layout. attachToRoot is false because the RecyclerView
     * attaches the row itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ResumeListItemHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_newjob_resume, parent, false));
    }

    /**
     * Only holders of the ITEM view type are bound here. The position indexes straight into the
     * shared item list, so that entry must be a ResumeListItem.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int type) {
        if (holder.getItemViewType() == ITEM)
            ((ResumeListItemHolder) holder).bind((ResumeListItem) mItems.get(position));
    }

    class ResumeListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView vacancyName;
        private final ImageView photo;
        private final TextView vacancySalary;
        private final TextView dotDivider;
        private final TextView date;
        private final TextView vacancyDescription;

        /**
         * Item last bound to this holder. The click handler reads its id and ownership flag, so it
         * changes whenever the holder is recycled.
         */
        private ResumeListItem resumeListItem;

        public ResumeListItemHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            vacancyName = view.findViewById(R.id.title);
            photo = view.findViewById(R.id.photo);
            vacancySalary = view.findViewById(R.id.vacancy_salary);
            dotDivider = view.findViewById(R.id.dot_divider);
            date = view.findViewById(R.id.date);
            vacancyDescription = view.findViewById(R.id.vacancy_description);
        }

        public void bind(ResumeListItem resumeListItem) {

            this.resumeListItem = resumeListItem;
            vacancyName.setText(resumeListItem.getTitle().trim());

            // Salary and its dot separator are shown or hidden together. A null, empty or
            // whitespace-only salary such as "  " hides both, so no stray divider is left beside
            // the date.
            String salary = resumeListItem.getSalary();
            if (salary != null && !salary.trim().isEmpty()) {
                vacancySalary.setText(salary);
                vacancySalary.setVisibility(View.VISIBLE);
                dotDivider.setVisibility(View.VISIBLE);
            } else {
                vacancySalary.setVisibility(View.GONE);
                dotDivider.setVisibility(View.GONE);
            }

            date.setText(resumeListItem.getUpdatedAt());
            vacancyDescription.setText(resumeListItem.getDescription());

            // Only the first image URL is loaded, cropped to a circle. A null or empty list hides
            // the photo view instead.
            if (resumeListItem.getImagesList() != null && !resumeListItem.getImagesList().isEmpty()) {
                photo.setVisibility(View.VISIBLE);
                GlideApp
                        .with(mContext)
                        .load(resumeListItem.getImagesList().get(0))
                        .circleCrop()
                        .into(photo);
            } else {
                photo.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Opens the details screen for a resume (not a vacancy), passing the resume id and the
            // ownership flag, then logs the navigation.
            Intent intent = new Intent(mContext, JobDetailsActivity.class);
            intent.putExtra("details_id", resumeListItem.getResumeId());
            intent.putExtra("is_my", resumeListItem.isMine());
            intent.putExtra("is_vacan\u0441y", false);
            mContext.startActivity(intent);
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Список резюме", "Переход", "Детали резюме"));
        }
    }

    public void setOnTryAgainClick(OnTryAgainClick onTryAgainClick) {
        this.onTryAgainClick = onTryAgainClick;
    }

    /**
     * Passes the base adapter's retry tap on to the listener set through setOnTryAgainClick.
     */
    @Override
    public void onTryAgainClick() {
        onTryAgainClick.onTryAgain();
    }

    @Override
    public void onSubscribeClick() {

    }

    public interface OnTryAgainClick {
        void onTryAgain();
    }
}
