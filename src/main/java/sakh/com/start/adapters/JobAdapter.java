/*
 * Shows job entries of three kinds, resume, vacancy and company, in a RecyclerView through the
 * RecyclerAdapterWithAdvert base. getItemViewType turns the base ITEM type into one of three local
 * codes based on each item's getType. onCreateItemViewHolder maps that code to a holder and
 * layout, and onBindItemViewHolder binds the item at the position through the shared
 * StartItemViewHolder type.
 */
package sakh.com.start.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.adapters.viewholders.job.CompanyItemViewHolder;
import sakh.com.start.adapters.viewholders.job.ResumeItemViewHolder;
import sakh.com.start.adapters.viewholders.job.VacancyItemViewHolder;
import sakh.com.start.models.StartListItem;
import sakh.com.start.models.job.ItemJob;

public class JobAdapter extends RecyclerAdapterWithAdvert {

    /**
     * Local view-type codes that getItemViewType returns in place of ITEM; onCreateItemViewHolder
     * and onBindItemViewHolder switch on the same values, so all three methods must be changed
     * together.
     */
    public static final int ITEM_RESUME = 8;
    public static final int ITEM_VACANCY = 9;
    public static final int ITEM_COMPANY = 10;


    public JobAdapter(Context context, final ArrayList<ItemJob> items) {
        super(context);
        addItems(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Starts from the base type so that rows the base class classifies differently keep their
        // own type, and only ITEM rows are refined. For example, an ITEM row whose StartListItem
        // reports VacancyItem returns 9, which builds a VacancyItemViewHolder from
        // start_item_job_vacancy.
        final int viewType = super.getItemViewType(position);
        // plain list items are split by job item kind
        if (viewType == ITEM) {
            StartListItem item = (StartListItem) mItems.get(position);
            switch (item.getType()) {
                case ResumeItem:
                    return ITEM_RESUME;
                case VacancyItem:
                    return ITEM_VACANCY;
                case CompanyItem:
                    return ITEM_COMPANY;
            }
        }
        // Non-ITEM types, and ITEM rows with any other getType value, come back unchanged;
        // onCreateItemViewHolder returns null for them and onBindItemViewHolder skips them.
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_RESUME:
                return new ResumeItemViewHolder(
                        parent.getContext(),
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_job_resume,
                                parent, false));
            case ITEM_VACANCY:
                return new VacancyItemViewHolder(
                        parent.getContext(),
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_job_vacancy,
                                parent, false));
            case ITEM_COMPANY:
                return new CompanyItemViewHolder(
                        parent.getContext(),
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_job_company,
                                parent, false));
        }
        return null;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        switch (viewType) {
            case ITEM_RESUME:
            case ITEM_VACANCY:
            case ITEM_COMPANY:
                ((StartItemViewHolder) holder).bind(mItems.get(position));
                break;
        }
    }

}
