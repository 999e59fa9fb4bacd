/*
 * Renders the estate main page as a vertical list of sections, each hosting its own nested
 * RecyclerView: a two-row sideways grid of popular categories, a vertical list of ads, or a
 * horizontal strip of agency banners. getItemViewType maps each section object in mItems to one of
 * three view types, and the create and bind switches dispatch on that type to the matching holder.
 * Each holder casts mItems at its position back to its section class and builds a fresh inner
 * adapter from that section's items. Clicks in the inner lists open EstateListActivity with
 * filters, EstateDetailsActivity with an ad id, or an external URL, and user actions are reported
 * through Analytics.
 */
package sakh.com.estate.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.adverse.AdverseTracking;
import sakh.com.analytics.Analytics;
import sakh.com.estate.ads_list.EstateFavoritesController;
import sakh.com.estate.ads_list.EstateListActivity;
import sakh.com.estate.ads_list.EstateListItem;
import sakh.com.estate.details.EstateDetailsActivity;
import sakh.com.estate.sections.EstateAdsSection;
import sakh.com.estate.sections.EstateAgenciesSection;
import sakh.com.estate.sections.EstateCategorySection;
import sakh.com.estate.sections.EstateSection;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.main.SakhApp;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.items.Item;
import sakh.com.recyclers.items.ItemWithAdvert;

public class EstateMainPageAdapter extends RecyclerAdapterWithAdvert {

    /**
     * Section view types returned by getItemViewType for regular positions; the create and bind
     * switches key on these same values, so a new section kind needs a constant here plus a case
     * in all three methods.
     */
    private static final int ITEM_POPULAR_CATEGORIES_SECTION = 8;
    private static final int ITEM_ADS_LIST_SECTION = 9;
    private static final int ITEM_AGENCIES_SECTION = 10;

    /**
     * The sections are appended to the base class's mItems as given, so the caller's list order is
     * the on-screen order.
     */
    public EstateMainPageAdapter(Context context, ArrayList<EstateSection<ItemWithAdvert>> items) {
        super(context);
        mItems.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Only the three section view types produce a holder; any other value reaches the default
        // branch and returns null.
        switch (viewType) {
            case ITEM_POPULAR_CATEGORIES_SECTION:
                return new ItemCategoriesListViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_estate_category_list, parent, false));
            case ITEM_ADS_LIST_SECTION:
                return new ItemAdsListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_estate_ads_list, parent, false));
            case ITEM_AGENCIES_SECTION:
                return new ItemAgenciesListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_estate_agencies_list, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        // Each holder reads its own section from mItems by position, so only the position is
        // passed; an unmatched view type binds nothing.
        switch (viewType) {
            case ITEM_POPULAR_CATEGORIES_SECTION:
                ((ItemCategoriesListViewHolder) holder).bind(position);
                break;
            case ITEM_ADS_LIST_SECTION:
                ((ItemAdsListViewHolder) holder).bind(position);
                break;
            case ITEM_AGENCIES_SECTION:
                ((ItemAgenciesListViewHolder) holder).bind(position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only regular (non-advert) positions are mapped to section view types
        if (super.getItemViewType(position) != ITEM)
            return super.getItemViewType(position);

        // Dispatch is by the runtime class of the section: for example an EstateAdsSection at
        // position 1 yields ITEM_ADS_LIST_SECTION (9), which onCreateItemViewHolder turns into an
        // ItemAdsListViewHolder.
        final Item item = mItems.get(position);
        if (item instanceof EstateCategorySection) {
            return ITEM_POPULAR_CATEGORIES_SECTION;
        } else if (item instanceof EstateAdsSection) {
            return ITEM_ADS_LIST_SECTION;
        } else if (item instanceof EstateAgenciesSection) {
            return ITEM_AGENCIES_SECTION;
        }
        // A section of any other class keeps the base class's view type.
        return super.getItemViewType(position);
    }

    /**
     * Holder for a categories section; its nested list's animator and layout manager are set once
     * here, and only its adapter is replaced on each bind.
     */
    class ItemCategoriesListViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final RecyclerView categoriesList;

        public ItemCategoriesListViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.module_title);
            categoriesList = itemView.findViewById(R.id.categories_list);
            // Two spans laid out horizontally give two rows of category cells that scroll
            // sideways.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
            categoriesList.setItemAnimator(new DefaultItemAnimator());
            categoriesList.setLayoutManager(layoutManager);
        }

        public void bind(int position) {
            EstateCategorySection section = (EstateCategorySection) mItems.get(position);
            // A new adapter is created on every bind, so a recycled holder never shows the
            // previous section's categories.
            CategoriesAdapter adapter = new CategoriesAdapter(section.getItems());
            categoriesList.setAdapter(adapter);
            // With a null or empty title the view keeps whatever text it already has, which for a
            // recycled holder is the previous section's title.
            if (section.getTitle() != null && !section.getTitle().isEmpty()) {
                title.setText(section.getTitle());
            }
        }

        public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ItemCategoryHolder> {

            /**
             * This field shadows the outer adapter's mItems, so every mItems reference inside
             * CategoriesAdapter and ItemCategoryHolder means this category list, not the sections.
             */
            private final ArrayList<EstateCategoryItem> mItems;

            public CategoriesAdapter(ArrayList<EstateCategoryItem> items) {
                mItems = items;
            }

            @Override
            public ItemCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // getContext() here resolves to the enclosing EstateMainPageAdapter, since
                // RecyclerView.Adapter has no such method.
                return new ItemCategoryHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_estate_category, parent, false));
            }

            @Override
            public void onBindViewHolder(ItemCategoryHolder holder, int position) {
                holder.bind(mItems.get(position));
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }

            /**
             * The whole cell is clickable and the holder itself is the listener.
             */
            class ItemCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                private final TextView categoryName;

                public ItemCategoryHolder(View itemView) {
                    super(itemView);
                    categoryName = itemView.findViewById(R.id.category_name);
                    itemView.setOnClickListener(this);
                }

                public void bind(EstateCategoryItem item) {
                    categoryName.setText(item.getName());
                }

                @Override
                public void onClick(View v) {
                    // The category is looked up by getAdapterPosition at click time, so it matches
                    // the row's current contents rather than a position captured at bind.
                    EstateCategoryItem category = mItems.get(getAdapterPosition());
                    Intent intent = new Intent(getContext(), EstateListActivity.class);
                    // The category's filters go in the filters extra with is_search_result set to
                    // true, the same pair the ads section's show-all link sends, so both open
                    // EstateListActivity the same way.
                    intent.putExtra("filters", category.getFilters());
                    intent.putExtra("is_search_result", true);
                    getContext().startActivity(intent);
                    // The analytics payload is a JSON object string assembled by concatenation.
                    Analytics.trackEventToYandex("Недвижимость", "{\"" + "Главная" + "\": {\"Нажата кнопка\":\"" + "Просмотр категории" + "\"}}");
                }
            }
        }
    }

    /**
     * Holder for an ads section: a vertical list of ads plus an optional show-all link.
     */
    class ItemAdsListViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView adsList;
        private final TextView title;
        private final TextView showAllText;

        public ItemAdsListViewHolder(View itemView) {
            super(itemView);
            adsList = itemView.findViewById(R.id.ads_list);
            title = itemView.findViewById(R.id.module_title);
            showAllText = itemView.findViewById(R.id.show_all_text);
        }

        public void bind(int position) {
            final EstateAdsSection section = (EstateAdsSection) mItems.get(position);
            title.setText(section.getTitle());

            // Animator, layout manager and a new adapter are all set on every bind rather than
            // once in the constructor.
            adsList.setItemAnimator(new DefaultItemAnimator());
            adsList.setLayoutManager(new LinearLayoutManager(getContext()));
            // The inner adapter receives the outer adapter's context, so its own getContext() and
            // mContext refer to the same context.
            adsList.setAdapter(new AdsListAdapter(getContext(), section.getItems()));

            // Only expandable sections show the link; the else branch hides it so a recycled
            // holder does not keep a link left from an expandable section.
            if (section.isExpandable()) {
                showAllText.setText(section.getExpandableText());
                showAllText.setVisibility(View.VISIBLE);
                // The lambda captures this bind's section, so the filters sent are those of the
                // section currently shown.
                showAllText.setOnClickListener(view -> {
                    Intent intent = new Intent(getContext(), EstateListActivity.class);
                    intent.putExtra("filters", section.getFilters());
                    intent.putExtra("is_search_result", true);
                    getContext().startActivity(intent);
                    // String.format inserts the link text into the JSON payload, so the event
                    // records which link label was tapped.
                    Analytics.trackEventToYandex("Недвижимость", String.format("{\"Главная\": {\"Нажата кнопка\":\"%s\"}}", section.getExpandableText()));
                });
            } else {
                showAllText.setVisibility(View.GONE);
            }
        }

        /**
         * Nested list of ads; extending RecyclerAdapterWithAdvert gives it its own mItems,
         * mContext and getContext(), which the row holder below uses instead of the outer
         * adapter's.
         */
        class AdsListAdapter extends RecyclerAdapterWithAdvert {

            public AdsListAdapter(Context context, ArrayList<EstateListItem> items) {
                super(context);
                // Items go through the base class's addItems, unlike the outer constructor, which
                // adds straight into mItems.
                addItems(items);
            }

            @Override
            public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                // Every regular item uses the same row layout, so viewType is ignored.
                return new ListItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_estate_list, parent, false));
            }

            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
                ((ListItemHolder) holder).bind(position);
            }

            /**
             * Row for one ad: clicking the row opens its details, clicking the heart toggles its
             * favorite state.
             */
            class ListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                TextView title;
                TextView address;
                TextView adsCity;
                TextView label;
                ImageView image;
                ImageView favorite;
                TextView price;
                LinearLayout itemContainer;
                TextView announce;
                FrameLayout imageLayout;
                /**
                 * The image's scale type from the layout, kept so it can be restored after a
                 * no-photo bind switched it to CENTER.
                 */
                ImageView.ScaleType imageScaleType;

                public ListItemHolder(View itemView) {
                    super(itemView);
                    itemContainer = itemView.findViewById(R.id.firstItemContainer);
                    imageLayout = itemView.findViewById(R.id.image_layout);
                    itemView.setOnClickListener(this);
                    favorite = itemView.findViewById(R.id.in_favorites);
                    // The item is looked up by getAdapterPosition when clicked, so the toggle acts
                    // on the ad currently shown in this row.
                    favorite.setOnClickListener(view -> {
                        EstateListItem item = (EstateListItem) mItems.get(getAdapterPosition());
                        Analytics.trackEventToYandex("Недвижимость", "{\"" + "Элемент списка" + "\": {\"Нажата кнопка\":\"" + "Добавить в избранное" + "\"}}");
                        // Without an account the tap starts account creation instead; that cast
                        // requires the adapter's context to be a BaseActivity.
                        if (SakhApp.isAccountExists()) {
                            EstateFavoritesController favoritesController = EstateFavoritesController.getInstance();
                            // A new observer is registered on the shared controller for each tap
                            // and removes itself when the request succeeds or fails.
                            favoritesController.registerObserver(new DataLoadListener() {
                                @Override
                                public void onStarted(BaseController controller) {
                                    // The heart stays disabled while the request runs, so a second
                                    // tap cannot start another request meanwhile.
                                    favorite.setEnabled(false);
                                }

                                @Override
                                public void onSucceeded(BaseController controller) {
                                    // Unregistering first means this observer gets no callbacks
                                    // from later favorite requests on the same controller.
                                    controller.unregisterObserver(this);
                                    favorite.setEnabled(true);
                                    // The local flag is flipped only after success; for example an
                                    // ad with isFavorite false that is added becomes true, shows
                                    // favorite_enable and the added toast.
                                    item.setIsFavorite(!item.isFavorite());
                                    favorite.setImageResource(item.isFavorite() ? R.drawable.favorite_enable : R.drawable.favorite_disable);
                                    Toast.makeText(getContext(), item.isFavorite() ? "Добавлено в избранное" : "Удалено из избранного", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailed(BaseController controller) {
                                    controller.unregisterObserver(this);
                                    favorite.setEnabled(true);
                                    // On failure the flag and icon stay as they were and the
                                    // controller's error message is shown.
                                    Toast.makeText(getContext(), controller.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                            // The current flag picks the request: a favorite ad is removed, any
                            // other is added.
                            if (item.isFavorite()) {
                                favoritesController.removeFromFavorites(item.getId());
                            } else {
                                favoritesController.addToFavorites(item.getId());
                            }
                        } else {
                            ((BaseActivity) AdsListAdapter.this.getContext()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                        }
                    });

                    title = itemView.findViewById(R.id.adsListItem_title);
                    address = itemView.findViewById(R.id.adsListItem_address);
                    adsCity = itemView.findViewById(R.id.ads_city);
                    label = itemView.findViewById(R.id.adsListItem_label);
                    image = itemView.findViewById(R.id.adsListItem_image);
                    // Read once from the inflated layout, before any bind changes it.
                    imageScaleType = image.getScaleType();
                    price = itemView.findViewById(R.id.adsListItem_price);
                    announce = itemView.findViewById(R.id.adsListItem_announce);
                }

                /**
                 * Each view is set explicitly on every bind, either shown with the new value or
                 * hidden, because the holder is recycled across ads.
                 */
                public void bind(int position) {
                    EstateListItem item = (EstateListItem) mItems.get(position);
                    adsCity.setText(item.getCity());

                    // Title and label are rendered through Html.fromHtml, so they may carry
                    // markup; address and city are set as plain text.
                    if (item.getTitle() != null && !item.getTitle().isEmpty()) {
                        title.setVisibility(View.VISIBLE);
                        title.setText(Html.fromHtml(item.getTitle()));
                    } else title.setVisibility(View.GONE);

                    // Disabled ads hide the favorite button and, further down, get a shadow_gray
                    // background instead of transparent.
                    if (item.isEnabled()) {
                        favorite.setVisibility(View.VISIBLE);
                        favorite.setImageDrawable(ContextCompat.getDrawable(getContext(), item.isFavorite() ? R.drawable.favorite_enable : R.drawable.favorite_disable));
                    } else
                        favorite.setVisibility(View.GONE);

                    if (item.getAddress() != null && !item.getAddress().isEmpty()) {
                        address.setVisibility(View.VISIBLE);
                        address.setText(item.getAddress());
                    } else address.setVisibility(View.GONE);

                    if (item.getLabel() != null && !item.getLabel().isEmpty()) {
                        label.setVisibility(View.VISIBLE);
                        label.setText(Html.fromHtml(item.getLabel()));
                    } else label.setVisibility(View.GONE);

                    // Price is a string and is hidden only when it equals exactly "0", so "0.00"
                    // or an empty string still leaves the view visible; getPrice() must not return
                    // null here.
                    if (!item.getPrice().equals(String.valueOf(0))) {
                        price.setVisibility(View.VISIBLE);
                        price.setText(item.getPrice());
                    } else price.setVisibility(View.GONE);

                    if (!item.isEnabled()) {
                        itemContainer.setBackgroundColor(mContext.getResources().getColor(R.color.shadow_gray));
                    } else
                        itemContainer.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

                    // With an image URL the saved scale type is restored before Glide loads it
                    // over a placeholder; without one a centered no-photo icon is shown.
                    if (item.getImageUrl() != null && item.getImageUrl().length() != 0) {
                        image.setScaleType(imageScaleType);
                        GlideApp.with(mContext)
                                .load(item.getImageUrl())
                                .placeholder(R.drawable.image_loader_placeholder)
                                .into(image);
                    } else {
                        image.setScaleType(ImageView.ScaleType.CENTER);
                        image.setImageResource(R.drawable.ic_no_photo);
                    }

                    // Shortcut items hide the whole image area and show the announce text; all
                    // other items show the image area and hide the announce.
                    if (item.getItemViewType() == EstateListItem.ItemViewType.shortcut) {
                        imageLayout.setVisibility(View.GONE);
                        announce.setVisibility(View.VISIBLE);
                        announce.setText(item.getAnnounce());
                    } else {
                        announce.setVisibility(View.GONE);
                        imageLayout.setVisibility(View.VISIBLE);
                        if (item.getImageUrl() != null && item.getImageUrl().length() != 0) {
                            GlideApp.with(mContext)
                                    .load(item.getImageUrl())
                                    .placeholder(R.drawable.image_loader_placeholder)
                                    .into(image);
                        } else {
                            image.setScaleType(ImageView.ScaleType.CENTER);
                            image.setImageResource(R.drawable.ic_no_photo);
                        }
                    }
                }

                @Override
                public void onClick(View v) {
                    // The details screen receives only the ad id, under the ads_id extra.
                    EstateListItem item = (EstateListItem) mItems.get(getAdapterPosition());
                    Intent intent = new Intent(mContext, EstateDetailsActivity.class);
                    intent.putExtra("ads_id", item.getId());
                    getContext().startActivity(intent);
                    Analytics.trackEventToYandex("Недвижимость", "{\"Главная\": \"Переход к объявлению\"}");
                }
            }
        }
    }

    /**
     * Holder for an agencies section: a horizontal strip of agency banners, each with its own
     * advertiser disclosure controls.
     */
    class ItemAgenciesListViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final RecyclerView agenciesList;

        public ItemAgenciesListViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.module_title);
            agenciesList = itemView.findViewById(R.id.agencies_list);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            agenciesList.setLayoutManager(layoutManager);
        }

        public void bind(int position) {
            EstateAgenciesSection section = (EstateAgenciesSection) mItems.get(position);
            // Unlike the categories holder, an empty or null title hides the title view.
            if (!TextUtils.isEmpty(section.getTitle())) {
                title.setVisibility(View.VISIBLE);
                title.setText(section.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }

            AgenciesAdapter adapter = new AgenciesAdapter(section.getItems());
            agenciesList.setAdapter(adapter);
        }

        class AgenciesAdapter extends RecyclerView.Adapter<AgenciesAdapter.AgencyItemViewHolder> {

            /**
             * Named items, not mItems, so the outer adapter's section list is not shadowed; the
             * click handler reads banners from this list.
             */
            private final ArrayList<EstateAgencyItem> items;

            public AgenciesAdapter(ArrayList<EstateAgencyItem> items) {
                this.items = items;
            }

            @NonNull
            @Override
            public AgenciesAdapter.AgencyItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new AgenciesAdapter.AgencyItemViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_estate_agency, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull AgencyItemViewHolder holder, int position) {
                holder.bind(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            class AgencyItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private final ImageView agencyLogo;
                private final ImageView.ScaleType agencyLogoScaleType;

                private final View advContent;
                private final View advInfo;
                private final TextView advLabel;

                private final View advAbout;

                private final TextView advOwner;

                private final View advToken;

                /**
                 * Panel visibilities as inflated; bind restores them so a panel toggled on one
                 * banner does not carry over when this holder is rebound to another.
                 */
                private final int advContentVisibility;
                private final int advInfoVisibility;

                public AgencyItemViewHolder(View itemView) {
                    super(itemView);
                    // The whole banner opens the advert URL; the label, about, owner and token
                    // views get their own listeners in bind.
                    itemView.setOnClickListener(this);

                    agencyLogo = itemView.findViewById(R.id.agency_logo);
                    agencyLogoScaleType = agencyLogo.getScaleType();

                    advContent = itemView.findViewById(R.id.advContent);
                    advInfo = itemView.findViewById(R.id.advInfo);
                    advLabel = itemView.findViewById(R.id.advLabel);
                    advContentVisibility = advContent.getVisibility();
                    advInfoVisibility = advInfo.getVisibility();

                    advAbout = itemView.findViewById(R.id.advAbout);

                    advOwner = itemView.findViewById(R.id.advOwner);

                    advToken = itemView.findViewById(R.id.advToken);
                }

                public void bind(EstateAgencyItem item) {

                    if (!TextUtils.isEmpty(item.getAdvertImage())) {
                        agencyLogo.setScaleType(agencyLogoScaleType);
                        // Glide is given the outer adapter's context explicitly, since this plain
                        // RecyclerView.Adapter has no mContext of its own.
                        GlideApp.with(EstateMainPageAdapter.this.mContext)
                                .load(item.getAdvertImage())
                                .placeholder(R.drawable.image_loader_placeholder)
                                .into(agencyLogo);
                    } else {
                        agencyLogo.setScaleType(ImageView.ScaleType.CENTER);
                        agencyLogo.setImageResource(R.drawable.ic_no_photo);
                    }

                    advContent.setVisibility(advContentVisibility);
                    advInfo.setVisibility(advInfoVisibility);
                    // The label toggles between the content and info panels: each tap shows one
                    // and hides the other, starting from the visibilities just restored.
                    if (!TextUtils.isEmpty(item.getAdvertLabel())) {
                        advLabel.setVisibility(View.VISIBLE);
                        advLabel.setText(item.getAdvertLabel());
                        advLabel.setOnClickListener(view -> {
                            if (advContent.getVisibility() == View.VISIBLE) {
                                advContent.setVisibility(View.GONE);
                                advInfo.setVisibility(View.VISIBLE);
                            } else {
                                advContent.setVisibility(View.VISIBLE);
                                advInfo.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        advLabel.setVisibility(View.GONE);
                    }

                    // The about link opens the label URL through ACTION_VIEW and logs a banner
                    // event.
                    if (!TextUtils.isEmpty(item.getAdvertLabelUrl())) {
                        advAbout.setVisibility(View.VISIBLE);
                        advAbout.setOnClickListener(view -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(item.getAdvertLabelUrl()));
                            EstateMainPageAdapter.this.getContext().startActivity(intent);
                            Analytics.trackEventToYandex("Баннер", "{\"Переход\": \"На стоимость размещения\"}");
                        });
                    } else {
                        advAbout.setVisibility(View.GONE);
                    }

                    // The owner line is always shown, getAdvLegalInfo appended to a fixed prefix;
                    // tapping it opens the brief URL only when there is one.
                    advOwner.setText("Рекламодатель: " + item.getAdvLegalInfo());
                    advOwner.setOnClickListener(view -> {
                        if (!TextUtils.isEmpty(item.getAdvBriefUrl())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(item.getAdvBriefUrl()));
                            EstateMainPageAdapter.this.getContext().startActivity(intent);
                        }
                    });

                    // The token button appears only for items with a creative token; tapping
                    // copies the token as plain text to the system clipboard and confirms with a
                    // toast.
                    if (!TextUtils.isEmpty(item.getAdvCreativeToken())) {
                        advToken.setVisibility(View.VISIBLE);
                        // The token is checked again inside the listener, against the same item
                        // captured at bind.
                        advToken.setOnClickListener(view -> {
                            if (!TextUtils.isEmpty(item.getAdvCreativeToken())) {
                                ClipboardManager clipboard = (ClipboardManager) EstateMainPageAdapter.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("Скопированный текст", item.getAdvCreativeToken());
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(EstateMainPageAdapter.this.getContext(), "Текст скопирован в буфер обмена", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        advToken.setVisibility(View.GONE);
                    }

                    // AdverseTracking.track runs on every bind, so an item scrolled back into view
                    // is passed to it again.
                    AdverseTracking.track(item);
                }

                @Override
                public void onClick(View view) {
                    // Tapping the banner opens its advert URL and does nothing when that URL is
                    // empty.
                    EstateAgencyItem item = items.get(getAdapterPosition());
                    if (!TextUtils.isEmpty(item.getAdvertUrl())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(item.getAdvertUrl()));
                        EstateMainPageAdapter.this.getContext().startActivity(intent);
                    }
                }
            }
        }
    }
}
