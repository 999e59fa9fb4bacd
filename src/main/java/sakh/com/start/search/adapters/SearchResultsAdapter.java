/*
 * Extends StartAdapter with view types for search results. getItemViewType first asks StartAdapter
 * for the type; when it says ITEM, the item's own type picks one of twelve codes from 18 to 29.
 * onCreateItemViewHolder builds holders for those codes with search layouts, and also for
 * StartAdapter's section types. onBindItemViewHolder binds all twelve codes through
 * StartItemViewHolder.bind. Every other type is handed back to StartAdapter, so both methods must
 * agree on which codes this class handles.
 */
package sakh.com.start.search.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.start.adapters.StartAdapter;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.adapters.viewholders.auto.SearchAutoItemViewHolder;
import sakh.com.start.adapters.viewholders.business.SearchBusinessItemViewHolder;
import sakh.com.start.adapters.viewholders.job.CompanyItemViewHolder;
import sakh.com.start.adapters.viewholders.job.ResumeItemViewHolder;
import sakh.com.start.adapters.viewholders.job.VacancyItemViewHolder;
import sakh.com.start.adapters.viewholders.market.SearchMarketItemViewHolder;
import sakh.com.start.adapters.viewholders.other.ContextAdvItemViewHolder;
import sakh.com.start.adapters.viewholders.other.WebLinkItemViewHolder;
import sakh.com.start.adapters.viewholders.realty.SearchRealtyItemViewHolder;
import sakh.com.start.adapters.viewholders.video.SearchVideoItemViewHolder;
import sakh.com.start.models.StartListItem;

@SuppressWarnings("unchecked")
public abstract class SearchResultsAdapter extends StartAdapter {

    /**
     * The switches below match on the bare int, so these codes must stay distinct from each other
     * and from the view types StartAdapter returns.
     */
    protected static final int ITEM_AUTO = 18;
    protected static final int ITEM_MARKET = 19;
    protected static final int ITEM_NEWS = 20;
    protected static final int ITEM_BUSINESS = 21;
    protected static final int ITEM_FORUM = 22;
    protected static final int ITEM_RESUME = 23;
    protected static final int ITEM_VACANCY = 24;
    protected static final int ITEM_COMPANY = 25;
    protected static final int ITEM_VIDEO = 26;
    protected static final int ITEM_WEB_LINK = 27;
    protected static final int ITEM_CONTEXT_ADV = 28;
    protected static final int ITEM_REALTY = 29;

    /**
     * Only passes its arguments to StartAdapter; the items list and show-all listener are managed
     * there.
     */
    public SearchResultsAdapter(Context context,
                                ArrayList<StartListItem> items,
                                StartAdapter.OnShowAllClickListener onShowAllClickListener) {
        super(context, items, onShowAllClickListener);
    }

    @Override
    public int getItemViewType(int position) {
        // Only positions StartAdapter calls ITEM are refined, and those entries are cast to
        // StartListItem. An AutoItem, for example, maps to ITEM_AUTO, 18.
        if (super.getItemViewType(position) == ITEM) {
            StartListItem item = (StartListItem) mItems.get(position);
            switch (item.getType()) {
                case AutoItem:
                    return ITEM_AUTO;
                case MarketItem:
                    return ITEM_MARKET;
                case NewsItem:
                    return ITEM_NEWS;
                case BizCompanyItem:
                    return ITEM_BUSINESS;
                case ForumThreadItem:
                    return ITEM_FORUM;
                case ResumeItem:
                    return ITEM_RESUME;
                case VacancyItem:
                    return ITEM_VACANCY;
                case CompanyItem:
                    return ITEM_COMPANY;
                case VideoItem:
                    return ITEM_VIDEO;
                case WebLinkItem:
                    return ITEM_WEB_LINK;
                case ContextAdvItem:
                    return ITEM_CONTEXT_ADV;
                case RealtyItem:
                    return ITEM_REALTY;
            }
        }
        // Reached for every position that is not ITEM, and for ITEM entries whose type has no case
        // above, which keep StartAdapter's code.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            // Section view types of StartAdapter, inflated with the search layouts

            case ITEM_AUTO_SECTION:
                return new AutoSectionItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_item_page_section, parent, false));

            case ITEM_WEATHER_SECTION:
                return new WeatherSectionItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_item_page_section_weather, parent, false));

            case ITEM_MARKET_SECTION:
                return new MarketSectionItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_item_page_section, parent, false));

            case ITEM_AFISHA_SECTION:
                return new AfishaSectionItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_item_page_section, parent, false));

            case ITEM_JOB_SECTION:
                return new JobSectionItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_item_page_section, parent, false));

            case ITEM_REALTY_SECTION:
                return new RealtySectionItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_item_page_section, parent, false));

            case ITEM_CURRENCY_SECTION:
                return new CurrencySectionItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_item_page_section, parent, false));

            case ITEM_VIDEO_SECTION:
                return new VideoSectionItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_item_page_section, parent, false));

            // Items

            case ITEM_AUTO:
                return new SearchAutoItemViewHolder(parent.getContext(),
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_auto_list, parent, false));

            case ITEM_MARKET:
                return new SearchMarketItemViewHolder(parent.getContext(),
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_market_list, parent, false));

            case ITEM_BUSINESS:
                return new SearchBusinessItemViewHolder(parent.getContext(),
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_business, parent, false));

            case ITEM_RESUME:
                return new ResumeItemViewHolder(parent.getContext(),
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_job_resume, parent, false));

            case ITEM_VACANCY:
                return new VacancyItemViewHolder(parent.getContext(),
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_job_vacancy, parent, false));

            case ITEM_COMPANY:
                return new CompanyItemViewHolder(parent.getContext(),
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_job_company, parent, false));

            case ITEM_VIDEO:
                return new SearchVideoItemViewHolder(parent.getContext(),
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_video_simple, parent, false));

            case ITEM_WEB_LINK:
                return new WebLinkItemViewHolder(parent.getContext(),
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_web_link, parent, false));

            case ITEM_CONTEXT_ADV:
                return new ContextAdvItemViewHolder(parent.getContext(),
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_context_adv, parent, false));

            case ITEM_REALTY:
                return new SearchRealtyItemViewHolder(parent.getContext(),
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_realty_list, parent, false));
        }
        // Handles every code not matched above, including ITEM_NEWS and ITEM_FORUM.
        return super.onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, int viewType) {
        // The twelve search codes share one binding path. The holder is cast to
        // StartItemViewHolder, so any holder made for these codes, including those StartAdapter
        // builds for news and forum, must be one, or the cast throws ClassCastException.
        switch (viewType) {
            case ITEM_AUTO:
            case ITEM_BUSINESS:
            case ITEM_NEWS:
            case ITEM_MARKET:
            case ITEM_FORUM:
            case ITEM_RESUME:
            case ITEM_VACANCY:
            case ITEM_COMPANY:
            case ITEM_VIDEO:
            case ITEM_WEB_LINK:
            case ITEM_CONTEXT_ADV:
            case ITEM_REALTY:
                ((StartItemViewHolder) holder).bind(mItems.get(position));
                break;
            default:
                // Section types and other codes are bound by StartAdapter.
                super.onBindItemViewHolder(holder, position, viewType);
        }
    }

}
