/*
 * Drives the start screen list, where each content row is a section (auto, weather, market and
 * others) holding its own nested RecyclerView. getItemViewType turns each item's section type into
 * a view type. onCreateItemViewHolder picks the matching holder subclass and layout, and
 * onBindItemViewHolder hands the position to that holder's bind. The abstract SectionItemHolder
 * does the shared work of title, show-all button and either a plain list or a tab strip, while
 * each subclass only supplies the nested adapter for an item list or for a chosen tab. Taps on the
 * title or show-all button go to the OnShowAllClickListener given to the constructor and are also
 * sent as analytics events.
 */
package sakh.com.start.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import sakh.com.analytics.Analytics;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.start.models.ItemTabSection;
import sakh.com.start.models.SectionListViewType;
import sakh.com.start.models.StartListItem;
import sakh.com.start.models.StartListItemSection;
import sakh.com.start.models.afisha.ListItemAfishaSection;
import sakh.com.start.models.auto.ListItemAutoSection;
import sakh.com.start.models.currency.ListItemCurrencySection;
import sakh.com.start.models.job.ItemJobVacancy;
import sakh.com.start.models.job.ListItemJobSection;
import sakh.com.start.models.market.ListItemMarketSection;
import sakh.com.start.models.realty.ListItemRealtySection;
import sakh.com.start.models.video.ListItemVideoSection;
import sakh.com.start.models.weather.ListItemWeatherSection;

public class StartAdapter extends RecyclerAdapterWithAdvert {
  /**
   * View types for section rows, one per section type. getItemViewType returns them and both bind
   * and create callbacks switch on them, so a new section needs a case in each place plus a holder
   * subclass.
   */
  protected static final int ITEM_NEWS_SECTION     =  8;
  protected static final int ITEM_FORUM_SECTION    =  9;
  protected static final int ITEM_AUTO_SECTION     = 10;
  protected static final int ITEM_WEATHER_SECTION  = 11;
  protected static final int ITEM_MARKET_SECTION   = 12;
  protected static final int ITEM_AFISHA_SECTION   = 13;
  protected static final int ITEM_JOB_SECTION      = 14;
  protected static final int ITEM_REALTY_SECTION   = 15;
  protected static final int ITEM_CURRENCY_SECTION = 16;
  protected static final int ITEM_VIDEO_SECTION    = 17;
  /**
   * Called without a null check from both click handlers in SectionItemHolder, so the constructor
   * argument must be non-null.
   */
  protected OnShowAllClickListener mOnShowAllClickListener;

  public StartAdapter(Context context, ArrayList<StartListItem> items, OnShowAllClickListener onShowAllClickListener) {
    super(context);

    // Removes every null entry from the caller's own list in place before adding, so the casts in
    // getItemViewType and bind never meet a null item.
    items.removeAll(Collections.singleton(null));
    addItems(items);
    mOnShowAllClickListener = onShowAllClickListener;
  }

  @Override
  public int getItemViewType(int position) {
    // Only positions the base class reports as ITEM are content rows, and for these the item's
    // section type chooses the view type. Any other position, and any section type not listed
    // below, keeps the base class's view type.
    if(super.getItemViewType(position) == ITEM) {
      StartListItem startListItem = (StartListItem) mItems.get(position);
      switch (startListItem.getType()) {
        case NewsSection:
          return ITEM_NEWS_SECTION;
        case ForumSection:
          return ITEM_FORUM_SECTION;
        case AutoSection:
          return ITEM_AUTO_SECTION;
        case WeatherSection:
          return ITEM_WEATHER_SECTION;
        case MarketSection:
          return ITEM_MARKET_SECTION;
        case AfishaSection:
          return ITEM_AFISHA_SECTION;
        case JobSection:
          return ITEM_JOB_SECTION;
        case RealtySection:
          return ITEM_REALTY_SECTION;
        case CurrencySection:
          return ITEM_CURRENCY_SECTION;
        case VideoSection:
          return ITEM_VIDEO_SECTION;
      }
    }
    return super.getItemViewType(position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    // Every section but weather shares start_item_page_section. Weather uses its own layout
    // because its holder also looks up forecast_provider.
    switch (viewType) {
      case ITEM_AUTO_SECTION:
        return new AutoSectionItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_page_section, parent, false));
      case ITEM_WEATHER_SECTION:
        return new WeatherSectionItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_page_section_weather, parent, false));
      case ITEM_MARKET_SECTION:
        return new MarketSectionItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_page_section, parent, false));
      case ITEM_AFISHA_SECTION:
        return new AfishaSectionItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_page_section, parent, false));
      case ITEM_JOB_SECTION:
        return new JobSectionItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_page_section, parent, false));
      case ITEM_REALTY_SECTION:
        return new RealtySectionItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_page_section, parent, false));
      case ITEM_CURRENCY_SECTION:
        return new CurrencySectionItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_page_section, parent, false));
      case ITEM_VIDEO_SECTION:
        return new VideoSectionItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_page_section, parent, false));
    }
    return null;
  }

  @Override
  public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
    // All section view types bind the same way, through SectionItemHolder.bind, which subclasses
    // extend where needed. Other view types are not touched here.
    switch (viewType) {
      case ITEM_NEWS_SECTION:
      case ITEM_FORUM_SECTION:
      case ITEM_AUTO_SECTION:
      case ITEM_WEATHER_SECTION:
      case ITEM_MARKET_SECTION:
      case ITEM_AFISHA_SECTION:
      case ITEM_JOB_SECTION:
      case ITEM_REALTY_SECTION:
      case ITEM_CURRENCY_SECTION:
      case ITEM_VIDEO_SECTION:
        ((SectionItemHolder)holder).bind(position);
        break;
    }
  }

  /**
   * Base for every section row. The type parameter fixes which section model bind casts the item
   * to and which model the two adapter factories receive. Each layout used by a subclass must
   * contain title_layout, title, tabs, list, show_all_layout and show_all.
   */
  abstract public class SectionItemHolder <SectionType extends StartListItemSection> extends RecyclerView.ViewHolder {
    protected View              mTitleLayout;
    protected TextView          mTitle;
    protected RecyclerView      mTabs;
    protected RecyclerView      mList;
    protected TextView          mShowAllButton;
    protected View              mShowAllButtonLayout;

    public SectionItemHolder(View itemView) {
      super(itemView);

      mTitleLayout  = itemView.findViewById(R.id.title_layout);
      mTitle        = (TextView) itemView.findViewById(R.id.title);
      // The position is read at tap time rather than at construction, so after recycling the tap
      // reports the section currently bound to this holder.
      mTitle.setOnClickListener((v) -> {
        mOnShowAllClickListener.onClick((StartListItemSection) mItems.get(getAdapterPosition()));
        Analytics.trackEventToYandex("Главная", new HashMap<String, Object>() {
          {
            put(getSectionName(), "Нажатие на заголовок");
          }
        });
      });

      mTabs         = (RecyclerView) itemView.findViewById(R.id.tabs);
      mList         = (RecyclerView) itemView.findViewById(R.id.list);

      mShowAllButtonLayout  = itemView.findViewById(R.id.show_all_layout);
      mShowAllButton = (TextView) itemView.findViewById(R.id.show_all);
      // Sends the same section as a title tap, but the analytics event nests the button's current
      // label under the section name, which reflects the expandable text set by the last bind.
      mShowAllButton.setOnClickListener((view) -> {
        mOnShowAllClickListener.onClick((StartListItemSection) mItems.get(getAdapterPosition()));
        Analytics.trackEventToYandex("Главная", new HashMap<String, Object>() {
          {
            put(getSectionName(), new HashMap<String, Object>() {
              {
                put("Нажата кнопка", mShowAllButton.getText().toString());
              }
            });
          }
        });
      });
    }

    /**
     * Builds the nested adapter for a section with a plain item list. bind calls it when getItems
     * is non-null.
     */
    abstract RecyclerView.Adapter getListAdapter(SectionType sectionType);

    /**
     * Builds the nested adapter for one tab. It is called on each tab selection, including the
     * initial one that TabsAdapter reports from its constructor.
     */
    abstract RecyclerView.Adapter getTabAdapter(SectionType sectionType, ItemTabSection itemTabSection);

    /**
     * Grid gives a 3-column grid and List_Vertical a vertical list, while List_Horizontal or any
     * other value gives a horizontal list. A new instance is made per call because a layout
     * manager can be attached to only one RecyclerView.
     */
    protected RecyclerView.LayoutManager getLayoutManager(SectionListViewType viewType) {
      switch (viewType) {
        case List_Horizontal:
          return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        case List_Vertical:
          return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        case Grid:
          return new GridLayoutManager(getContext(), 3);
        default:
          return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
      }
    }

    /**
     * Reads the section at the holder's current position, so analytics labels follow the item
     * bound when the event happens.
     */
    private String getSectionName() {
      return ((StartListItem) mItems.get(getAdapterPosition())).getType().toTitle();
    }

    /**
     * Each view is set to VISIBLE or GONE on every call, so a recycled row never keeps state from
     * the section it showed before. The title and show-all rows appear only for non-empty text,
     * with TextUtils.isEmpty also treating null as empty.
     */
    protected void bind(int position) {
      SectionType listItemSection = (SectionType) mItems.get(position);

      if (!TextUtils.isEmpty(listItemSection.getTitle())) {
        mTitleLayout.setVisibility(View.VISIBLE);
        mTitle.setText(listItemSection.getTitle());
      } else {
        mTitleLayout.setVisibility(View.GONE);
      }

      if (!TextUtils.isEmpty(listItemSection.getExpandableText())) {
        mShowAllButtonLayout.setVisibility(View.VISIBLE);
        mShowAllButton.setText(listItemSection.getExpandableText());
      } else {
        mShowAllButtonLayout.setVisibility(View.GONE);
      }

      // Items take priority over tabs. A section with both non-null gets list VISIBLE and tabs
      // GONE.
      if (listItemSection.getItems() != null) {
        mList.setVisibility(View.VISIBLE);
        mList.setLayoutManager(getLayoutManager(listItemSection.getSectionViewType()));
        mList.setAdapter(getListAdapter(listItemSection));
        mTabs.setVisibility(View.GONE);
      }
      else if (listItemSection.getTabs() != null) {
        mList.setVisibility(View.VISIBLE);
        mTabs.setVisibility(View.VISIBLE);
        mTabs.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mTabs.setAdapter(new TabsAdapter(getContext(), listItemSection.getTabs(), (tabSection) -> {
          // The layout manager is set before getTabAdapter runs, so a subclass may override it
          // there, as the job holder does.
          mList.setLayoutManager(getLayoutManager(tabSection.getSectionViewType()));
          mList.setAdapter(getTabAdapter(listItemSection, tabSection));
          Analytics.trackEventToYandex("Главная",
    new HashMap<String, Object>() {
              {
                put(getSectionName(), new HashMap<String, Object>() {
                  {
                    put("Выбор таба", tabSection.getTitle());
                  }
                });
              }
            });
        }));
      }
      else {
        // With neither items nor tabs the whole content area is hidden, and the show-all row is
        // hidden as well, even if expandable text made it visible above.
        mList.setVisibility(View.GONE);
        mTabs.setVisibility(View.GONE);
        mShowAllButtonLayout.setVisibility(View.GONE);
      }
    }
  }

  public class AutoSectionItemHolder extends SectionItemHolder<ListItemAutoSection> {

    public AutoSectionItemHolder(View itemView) {
      super(itemView);
    }

    @Override
    RecyclerView.Adapter getListAdapter(ListItemAutoSection listItemSection) {
      return new AutoAdapter(getContext(), listItemSection.getItems());
    }

    @Override
    RecyclerView.Adapter getTabAdapter(ListItemAutoSection listItemSection, ItemTabSection itemTabSection) {
      return new AutoAdapter(getContext(), itemTabSection);
    }
  }

  public class WeatherSectionItemHolder extends SectionItemHolder<ListItemWeatherSection> {
    private final TextView mForecastProvider;

    public WeatherSectionItemHolder(View itemView) {
      super(itemView);
      mForecastProvider = (TextView) itemView.findViewById(R.id.forecast_provider);
    }

    @Override
    RecyclerView.Adapter getListAdapter(ListItemWeatherSection listItemWeatherSection) {
      return new WeatherAdapter(getContext(), listItemWeatherSection.getItems());
    }

    @Override
    RecyclerView.Adapter getTabAdapter(ListItemWeatherSection listItemWeatherSection, ItemTabSection itemTabSection) {
      return new WeatherAdapter(getContext(), itemTabSection);
    }

    /**
     * Runs the shared binding first, then shows the provider text only when it is non-empty and
     * hides it otherwise.
     */
    @Override
    protected void bind(int position) {
      super.bind(position);

      ListItemWeatherSection listItemWeatherSection = (ListItemWeatherSection) mItems.get(position);
      if(!TextUtils.isEmpty(listItemWeatherSection.getForecastProvider())) {
        mForecastProvider.setVisibility(View.VISIBLE);
        mForecastProvider.setText(listItemWeatherSection.getForecastProvider());
      }
      else {
        mForecastProvider.setVisibility(View.GONE);
      }
    }
  }

  public class MarketSectionItemHolder extends SectionItemHolder<ListItemMarketSection> {

    public MarketSectionItemHolder(View itemView) {
      super(itemView);
    }

    @Override
    RecyclerView.Adapter getListAdapter(ListItemMarketSection listItemSection) {
      return new MarketAdapter(getContext(), listItemSection.getItems());
    }

    @Override
    RecyclerView.Adapter getTabAdapter(ListItemMarketSection listItemSection, ItemTabSection itemTabSection) {
      return new MarketAdapter(getContext(), itemTabSection);
    }
  }

  public class AfishaSectionItemHolder extends SectionItemHolder<ListItemAfishaSection> {

    public AfishaSectionItemHolder(View itemView) {
      super(itemView);
    }

    @Override
    RecyclerView.Adapter getListAdapter(ListItemAfishaSection listItemSection) {
      return new AfishaAdapter(getContext(), listItemSection.getItems());
    }

    @Override
    RecyclerView.Adapter getTabAdapter(ListItemAfishaSection listItemSection, ItemTabSection itemTabSection) {
      // Passes the tab's item list rather than the tab itself, so both paths use the list-taking
      // AfishaAdapter constructor.
      return new AfishaAdapter(getContext(), itemTabSection.getItems());
    }
  }

  public class JobSectionItemHolder extends SectionItemHolder<ListItemJobSection> {

    public JobSectionItemHolder(View itemView) {
      super(itemView);
    }

    @Override
    RecyclerView.Adapter getListAdapter(ListItemJobSection listItemSection) {
      return new JobAdapter(getContext(), listItemSection.getItems());
    }

    @Override
    RecyclerView.Adapter getTabAdapter(ListItemJobSection listItemSection, ItemTabSection itemTabSection) {
      // Replaces the manager set by the tab listener with a 2-row horizontal staggered grid when
      // the tab holds vacancies. An empty tab keeps the manager set by the tab listener.
      if(!itemTabSection.getItems().isEmpty() && itemTabSection.getItems().get(0) instanceof ItemJobVacancy)
        mList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
      return new JobAdapter(getContext(), itemTabSection.getItems());
    }
  }

  public class RealtySectionItemHolder extends SectionItemHolder<ListItemRealtySection> {

    public RealtySectionItemHolder(View itemView) {
      super(itemView);
    }

    @Override
    RecyclerView.Adapter getListAdapter(ListItemRealtySection listItemSection) {
      return new RealtyAdapter(getContext(), listItemSection.getItems());
    }

    @Override
    RecyclerView.Adapter getTabAdapter(ListItemRealtySection listItemSection, ItemTabSection itemTabSection) {
      return new RealtyAdapter(getContext(), itemTabSection);
    }
  }

  public class CurrencySectionItemHolder extends SectionItemHolder<ListItemCurrencySection> {

    public CurrencySectionItemHolder(View itemView) {
      super(itemView);
    }

    @Override
    RecyclerView.Adapter getListAdapter(ListItemCurrencySection listItemSection) {
      return new CurrencyAdapter(getContext(), listItemSection.getItems(), listItemSection.getDate());
    }

    @Override
    RecyclerView.Adapter getTabAdapter(ListItemCurrencySection listItemSection, ItemTabSection itemTabSection) {
      // The date always comes from the parent section, so every tab of the currency section shows
      // the same date.
      return new CurrencyAdapter(getContext(), itemTabSection, listItemSection.getDate());
    }
  }

  public class VideoSectionItemHolder extends SectionItemHolder<ListItemVideoSection> {

    public VideoSectionItemHolder(View itemView) {
      super(itemView);
    }

    @Override
    RecyclerView.Adapter getListAdapter(ListItemVideoSection listItemSection) {
      return new VideoAdapter(getContext(), listItemSection.getItems());
    }

    @Override
    RecyclerView.Adapter getTabAdapter(ListItemVideoSection listItemSection, ItemTabSection itemTabSection) {
      return new VideoAdapter(getContext(), itemTabSection);
    }
  }

  /**
   * Receives the section at the tapped row. Title taps and show-all taps pass the same section.
   */
  public interface OnShowAllClickListener {
    void onClick(StartListItemSection startListItemSection);
  }
}
