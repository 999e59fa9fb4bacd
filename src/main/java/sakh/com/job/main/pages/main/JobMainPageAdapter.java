/*
 * Feeds the job section's main page list, turning each model item into one of nine row layouts and
 * wiring each row's tap to a screen or dialog. getItemViewType maps the item at a position to a
 * type constant from its class, onCreateItemViewHolder inflates the matching holder, and
 * onBindItemViewHolder casts the holder back and calls its bind with the position. Every holder
 * reads its model from the base adapter's shared mItems list, and the three carousel rows build a
 * nested adapter over a list taken from their model. Taps start search, details or company
 * activities, or show a notification dialog, and each tap also records an analytics event.
 */
package sakh.com.job.main.pages.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.job.company.CompaniesItem;
import sakh.com.job.company.Company;
import sakh.com.job.company.JobCompanyDetailsActivity;
import sakh.com.job.main.JobDetailsActivity;
import sakh.com.job.main.pages.main.categories.JobCategoriesItem;
import sakh.com.job.main.pages.main.categories.JobCategory;
import sakh.com.job.main.pages.main.search.JobSearchResultActivity;
import sakh.com.job.notifications.JobNotificationInvitation;
import sakh.com.job.notifications.JobNotificationResponse;
import sakh.com.job.notifications.JobNotificationSubscription;
import sakh.com.job.notifications.NotificationDetailsDialogFragment;
import sakh.com.job.vacancy.VacancyListItem;
import sakh.com.job.vacancy.express.ExpressVacancy;
import sakh.com.job.vacancy.express.ExpressVacancyListItem;
import sakh.com.job.vacancy.individual.IndividualVacancyDetailsActivity;
import sakh.com.job.vacancy.individual.IndividualVacancyItem;
import sakh.com.main.GlideApp;
import sakh.com.main.ShowAllItem;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.items.Item;
import sakh.com.search.SearchFilter;

public class JobMainPageAdapter extends RecyclerAdapterWithAdvert {

    /**
     * Type codes for the rows this adapter draws; they share one int space with the base adapter's
     * own types returned from getItemViewType, so they must not equal any of those.
     */
    private static final int ITEM_TYPE_SUBSCRIBE = 8;
    private static final int ITEM_POPULAR_CATEGORIES = 9;
    private static final int ITEM_VACANCY = 10;
    private static final int ITEM_EXPRESS_VACANCY = 11;
    private static final int ITEM_COMPANY = 12;
    private static final int ITEM_SHOW_ALL = 13;
    private static final int ITEM_INDIVIDUAL_VACANCY = 14;
    private static final int ITEM_INVITATION = 15;
    private static final int ITEM_RESPONSE = 16;

    /**
     * Held as AppCompatActivity because the invitation and response rows need
     * getSupportFragmentManager to show their dialog.
     */
    private final AppCompatActivity activity;

    /**
     * The cast throws ClassCastException at construction if the container activity is not an
     * AppCompatActivity.
     */
    public JobMainPageAdapter(Context context, Activity containerActivity) {
        super(context);
        activity = (AppCompatActivity) containerActivity;
    }

    /**
     * Inflates one layout per type constant, with attachToRoot false so the RecyclerView adds the
     * view itself; only the nine constants above get a holder here.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case ITEM_TYPE_SUBSCRIBE:
                return new ItemSubscriptionHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_newjob_subscribe, parent, false));

            case ITEM_POPULAR_CATEGORIES:
                return new ItemPopularCategoriesHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_job_category_list, parent, false));

            case ITEM_VACANCY:
                return new ItemVacancyHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_newjob_vacancy, parent, false));

            case ITEM_EXPRESS_VACANCY:
                return new ItemExpressVacancyListHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_newjob_express_vacany_list, parent, false));

            case ITEM_COMPANY:
                return new ItemCompanyListHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_newjob_company_list, parent, false));

            case ITEM_SHOW_ALL:
                return new ItemShowAllHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_newjob_show_all, parent, false));

            case ITEM_INDIVIDUAL_VACANCY:
                return new ItemIndividualVacancyHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_newjob_individual_vacancy, parent, false));

            case ITEM_INVITATION:
                return new ItemInvitationHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_newjob_invite, parent, false));

            case ITEM_RESPONSE:
                return new ItemResponseHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_newjob_response, parent, false));

            default:
                return null;

        }
    }

    /**
     * Each cast relies on viewType being the same constant that produced the holder in
     * onCreateItemViewHolder; a type without a case binds nothing here.
     */
    @Override
    public void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, int viewType) {

        switch (viewType) {
            case ITEM_TYPE_SUBSCRIBE:
                ((ItemSubscriptionHolder) holder).bind(position);
                break;

            case ITEM_POPULAR_CATEGORIES:
                ((ItemPopularCategoriesHolder) holder).bind(position);
                break;

            case ITEM_VACANCY:
                ((ItemVacancyHolder) holder).bind(position);
                break;

            case ITEM_EXPRESS_VACANCY:
                ((ItemExpressVacancyListHolder) holder).bind(position);
                break;

            case ITEM_COMPANY:
                ((ItemCompanyListHolder) holder).bind(position);
                break;

            case ITEM_SHOW_ALL:
                ((ItemShowAllHolder) holder).bind(position);
                break;

            case ITEM_INDIVIDUAL_VACANCY:
                ((ItemIndividualVacancyHolder) holder).bind(position);
                break;

            case ITEM_INVITATION:
                ((ItemInvitationHolder) holder).bind(position);
                break;

            case ITEM_RESPONSE:
                ((ItemResponseHolder) holder).bind(position);
                break;
        }

    }

    /**
     * Only positions the base adapter reports as ITEM are inspected, so advert and other base rows
     * keep the base type.
     */
    @Override
    public int getItemViewType(int position) {

        // type 0 from the base adapter means a regular (non-advert) item
        if (super.getItemViewType(position) == ITEM) {

            // Picks the first class match in this order; an ITEM whose class matches none of these
            // falls through to the base value below.
            Item item = mItems.get(position);
            if (item instanceof JobNotificationSubscription) {
                return ITEM_TYPE_SUBSCRIBE;
            } else if (item instanceof JobCategoriesItem) {
                return ITEM_POPULAR_CATEGORIES;
            } else if (item instanceof VacancyListItem) {
                return ITEM_VACANCY;
            } else if (item instanceof CompaniesItem) {
                return ITEM_COMPANY;
            } else if (item instanceof ExpressVacancyListItem) {
                return ITEM_EXPRESS_VACANCY;
            } else if (item instanceof ShowAllItem) {
                return ITEM_SHOW_ALL;
            } else if (item instanceof IndividualVacancyItem) {
                return ITEM_INDIVIDUAL_VACANCY;
            } else if (item instanceof JobNotificationInvitation) {
                return ITEM_INVITATION;
            } else if (item instanceof JobNotificationResponse) {
                return ITEM_RESPONSE;
            }
        }

        // Reached for non-ITEM positions and for ITEM positions of an unlisted class.
        return super.getItemViewType(position);
    }

    @Override
    public void onTryAgainClick() {

    }

    @Override
    public void onSubscribeClick() {

    }

    /**
     * Row for a saved search subscription: shows its name, parameters and a count of new entries,
     * and opens the search results for it on tap.
     */
    class ItemSubscriptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView subscribeTitle;
        private final TextView newSubscribeResultCount;
        private final TextView newSubscribeCountNames;
        private final TextView subscribeParams;
        private final TextView plusic;
        private final ImageButton questionMenu;


        /**
         * Set in bind and read in onClick, so a tap always uses the subscription most recently
         * bound to this holder.
         */
        private JobNotificationSubscription jobNotificationSubscription;

        public ItemSubscriptionHolder(@NonNull View itemView) {
            super(itemView);

            plusic = itemView.findViewById(R.id.plusic);
            subscribeTitle = itemView.findViewById(R.id.subscribe_title);
            subscribeParams = itemView.findViewById(R.id.subscribe_params);
            newSubscribeResultCount = itemView.findViewById(R.id.new_subscribe_result_count);
            newSubscribeCountNames = itemView.findViewById(R.id.new_subscribe_count_names);
            questionMenu = itemView.findViewById(R.id.question_menu);
            // Hidden once at creation and never shown again by this holder.
            questionMenu.setVisibility(View.GONE);

            itemView.setOnClickListener(this);

        }

        /**
         * Every view's text or visibility is set on both branches because holders are recycled and
         * would otherwise keep a previous row's state.
         */
        public void bind(int position) {

            jobNotificationSubscription = (JobNotificationSubscription) mItems.get(position);

            subscribeTitle.setText(jobNotificationSubscription.getName());
            // A null description is replaced by an empty string so a recycled row does not keep an
            // older description.
            if (jobNotificationSubscription.getDescription() != null) {
                subscribeParams.setText(jobNotificationSubscription.getDescription());
            } else {
                subscribeParams.setText("");
            }
            // With zero or fewer new entries the count, its label and the plus marker are all
            // hidden; with a positive count all three are shown together.
            if (jobNotificationSubscription.getNewEntries() > 0) {

                newSubscribeResultCount.setVisibility(View.VISIBLE);
                newSubscribeCountNames.setVisibility(View.VISIBLE);
                plusic.setVisibility(View.VISIBLE);

                newSubscribeResultCount.setText(String.valueOf(jobNotificationSubscription.getNewEntries()));
                newSubscribeCountNames.setText(getEndingString(jobNotificationSubscription.getNewEntries()));

            } else {

                newSubscribeResultCount.setVisibility(View.GONE);
                newSubscribeCountNames.setVisibility(View.GONE);
                plusic.setVisibility(View.GONE);

            }
        }

        // Russian plural form of the label for the given count
        private String getEndingString(int newEntries) {

            String endingString = "новых объявлений";
            // Counts ending in 11 to 19 always take the plural form held in the default, e.g. 12
            // gives lastTwoDigits 12 and returns at once, as does 111.
            int lastTwoDigits = newEntries % 100;

            if (lastTwoDigits >= 11 && lastTwoDigits <= 19) {
                return endingString;
            }

            // Otherwise the last digit picks the form: 21 gives 1 and the singular form, 3 or 24
            // give 4-type digits and the few form, and 5, 10 or 20 keep the default; a negative
            // count gives a negative digit and also keeps the default.
            int lastDigit = newEntries % 10;

            switch (lastDigit) {
                case 1:
                    endingString = "новое объявление";
                    break;
                case 2:
                case 3:
                case 4:
                    endingString = "новых объявления";
                    break;
            }

            return endingString;
        }

        /**
         * Opens the search results screen with the subscription's own filters, so the results
         * match the saved search.
         */
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(mContext, JobSearchResultActivity.class);
            // The flag tells the receiving screen the filters arrive as a parcelable list, and
            // ALREADY_SUBSCRIBED marks that this search is a subscription already.
            intent.putParcelableArrayListExtra("filters", jobNotificationSubscription.getFilters());
            intent.putExtra("HAS_PARCELABLE_FILTERS", true);
            intent.putExtra("vacancy", jobNotificationSubscription.getSubscriptionType());
            intent.putExtra("ALREADY_SUBSCRIBED", true);

            mContext.startActivity(intent);
            // Builds a small JSON string by hand, e.g. a title of Cooks yields {"Поиск":
            // {"Переход":"Cooks"}}; the title is inserted without escaping.
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Поиск", "Переход", subscribeTitle.getText()));
        }
    }

    /**
     * Row holding a two-row horizontal grid of categories; tapping a category starts a search
     * filtered by it.
     */
    class ItemPopularCategoriesHolder extends RecyclerView.ViewHolder {

        private final RecyclerView categoriesList;
        /**
         * Filter key for the categories currently bound, stored on this outer holder so the nested
         * category holders can read it at tap time.
         */
        private String filterNameGetParam;

        public ItemPopularCategoriesHolder(@NonNull View itemView) {
            super(itemView);

            categoriesList = itemView.findViewById(R.id.categories_list);

            // With HORIZONTAL orientation the span count 2 means two rows that scroll sideways,
            // not two columns.
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
            categoriesList.setItemAnimator(new DefaultItemAnimator());
            categoriesList.setLayoutManager(staggeredGridLayoutManager);

        }

        /**
         * Each bind swaps in a fresh adapter, so the grid shows exactly the categories of the item
         * at this position and the filter key is updated before any tap.
         */
        public void bind(int position) {

            JobCategoriesItem jobCategoriesItem = (JobCategoriesItem) mItems.get(position);
            filterNameGetParam = jobCategoriesItem.getFilterName();

            categoriesList.setAdapter(new CategoriesAdapter(jobCategoriesItem.getJobCategories()));
        }

        /**
         * Nested adapter over one item's category list; it holds the list it is given and draws
         * one name per category.
         */
        public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ItemCategoryHolder> {

            /**
             * This field shadows the outer adapter's mItems, so inside this class mItems means the
             * category list, not the page items.
             */
            private final ArrayList<JobCategory> mItems;

            public CategoriesAdapter(ArrayList<JobCategory> mItems) {
                this.mItems = mItems;
            }

            @NonNull
            @Override
            public ItemCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // getContext here is the outer page adapter's, since a RecyclerView.Adapter has no
                // context of its own.
                return new ItemCategoryHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_job_category, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ItemCategoryHolder holder, int position) {
                holder.bind(mItems.get(position));
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }

            /**
             * One category chip; the bound category is kept so onClick can build the filter from
             * it.
             */
            class ItemCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private final TextView categoryName;

                private JobCategory jobCategory;

                public ItemCategoryHolder(@NonNull View itemView) {
                    super(itemView);

                    categoryName = itemView.findViewById(R.id.category_name);

                    itemView.setOnClickListener(this);
                }

                public void bind(JobCategory jobCategory) {

                    this.jobCategory = jobCategory;

                    categoryName.setText(jobCategory.getName());

                }

                @Override
                public void onClick(View view) {

                    // Builds a one-element filter list from the category's name, the outer
                    // holder's filter key and the id as a string, e.g. id 42 becomes "42".
                    SearchFilter searchFilter = new SearchFilter(jobCategory.getName(), filterNameGetParam, String.valueOf(jobCategory.getId()));
                    ArrayList<SearchFilter> filters = new ArrayList<>();
                    filters.add(searchFilter);


                    Intent searchIntent = new Intent(getContext(), JobSearchResultActivity.class);
                    searchIntent.putParcelableArrayListExtra("filters", filters);
                    searchIntent.putExtra("HAS_PARCELABLE_FILTERS", true);
                    // Category searches always ask for the vacancy kind, unlike subscription taps
                    // which pass the subscription's own type.
                    searchIntent.putExtra("vacancy", "vacancy");

                    mContext.startActivity(searchIntent);
                    Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Поиск", "Выбор категории", categoryName.getText()));
                }
            }
        }
    }

    /**
     * Row for one vacancy summary with optional salary and up to three badge icons; tapping opens
     * the vacancy details screen.
     */
    class ItemVacancyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView vacancyName;
        private final TextView vacancySalary;
        private final TextView vacancyCity;
        private final TextView vacancyCompanyName;
        private final TextView date;
        private final LinearLayout iconLayout;
        private final ImageView paidIcon;
        private final ImageView expressIcon;
        private final ImageView availableToHandicapped;
        private final TextView vacancyDescription;

        private VacancyListItem item;

        public ItemVacancyHolder(@NonNull View itemView) {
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

        /**
         * The click listener is attached on every bind and onClick reads item, so the tap always
         * acts on the vacancy last bound here.
         */
        public void bind(int position) {

            item = (VacancyListItem) mItems.get(position);

            vacancyName.setText(item.getPosition());
            // A null or empty salary hides the salary view rather than showing a blank line.
            if (item.getSalary() != null && !item.getSalary().isEmpty()) {
                vacancySalary.setText(item.getSalary());
                vacancySalary.setVisibility(View.VISIBLE);
            } else {
                vacancySalary.setVisibility(View.GONE);
            }
            vacancyCity.setText(item.getCityName());
            vacancyCompanyName.setText(item.getCompanyName());
            date.setText(item.getUpdatedAt());
            vacancyDescription.setText(item.getDescription());

            if (item.isPaid()) {
                paidIcon.setVisibility(View.VISIBLE);
            } else {
                paidIcon.setVisibility(View.GONE);
            }
            if (item.isExpress()) {
                expressIcon.setVisibility(View.VISIBLE);
            } else {
                expressIcon.setVisibility(View.GONE);
            }
            if (item.isAvailableToHandicapped()) {
                availableToHandicapped.setVisibility(View.VISIBLE);
            } else {
                availableToHandicapped.setVisibility(View.GONE);
            }

            // The icon container is hidden only when all three badges are off, so no empty gap
            // remains; if any one flag is set it is shown.
            if (!item.isPaid() && !item.isExpress() && !item.isAvailableToHandicapped()) {
                iconLayout.setVisibility(View.GONE);
            } else {
                iconLayout.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(this);
        }

        /**
         * Passes the vacancy id and whether it belongs to the current user so the details screen
         * can open in the right mode.
         */
        @Override
        public void onClick(View v) {
            Intent intentDetails = new Intent(activity, JobDetailsActivity.class);
            intentDetails.putExtra("details_id", item.getVacancyId());
            intentDetails.putExtra("is_my", item.isMine());
            intentDetails.putExtra("is_vacan\u0441y", true);

            mContext.startActivity(intentDetails);
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Поиск", "Переход", "Детали вакансии"));

        }
    }

    /**
     * Row holding a horizontal carousel of express vacancies.
     */
    class ItemExpressVacancyListHolder extends RecyclerView.ViewHolder {

        private final RecyclerView expressVacancyList;

        public ItemExpressVacancyListHolder(@NonNull View itemView) {
            super(itemView);

            expressVacancyList = itemView.findViewById(R.id.express_vacancy_list);

            // LinearLayout.HORIZONTAL has the same value as the RecyclerView horizontal
            // orientation, so the carousel scrolls sideways.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
            expressVacancyList.setItemAnimator(new DefaultItemAnimator());
            expressVacancyList.setLayoutManager(linearLayoutManager);
        }

        /**
         * A new nested adapter per bind makes the carousel follow the item at this position when
         * the holder is recycled.
         */
        public void bind(int position) {

            ExpressVacancyListItem item = (ExpressVacancyListItem) mItems.get(position);
            expressVacancyList.setAdapter(new ExpressVacanciesAdapter(item.getExpressVacancies()));
        }

        /**
         * Nested adapter over one item's express vacancy list; its mItems shadows the page list
         * the same way as in the categories adapter.
         */
        public class ExpressVacanciesAdapter extends RecyclerView.Adapter<ExpressVacanciesAdapter.ItemExpressVacancyHolder> {

            private final ArrayList<ExpressVacancy> mItems;

            public ExpressVacanciesAdapter(ArrayList<ExpressVacancy> mItems) {
                this.mItems = mItems;
            }

            @NonNull
            @Override
            public ItemExpressVacancyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ItemExpressVacancyHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_newjob_express_vacancy, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ItemExpressVacancyHolder holder, int position) {
                holder.bind(mItems.get(position));
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }

            /**
             * Card for one express vacancy showing title, salary, company and date, opening
             * details on tap.
             */
            class ItemExpressVacancyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private final TextView vacancyName;
                private final TextView vacancySalary;
                private final TextView vacancyCompanyName;
                private final TextView date;

                private ExpressVacancy item;

                public ItemExpressVacancyHolder(@NonNull View itemView) {
                    super(itemView);

                    vacancyName = itemView.findViewById(R.id.title);
                    vacancySalary = itemView.findViewById(R.id.vacancy_salary);
                    vacancyCompanyName = itemView.findViewById(R.id.vacancy_company_name);
                    date = itemView.findViewById(R.id.date);
                }

                /**
                 * Salary is set as given, with no empty check, unlike the full vacancy row.
                 */
                public void bind(ExpressVacancy expressVacancy) {

                    item = expressVacancy;
                    vacancyName.setText(item.getPosition());
                    vacancySalary.setText(item.getSalary());
                    vacancyCompanyName.setText(item.getCompanyName());
                    date.setText(item.getUpdatedAt());

                    itemView.setOnClickListener(this);
                }

                /**
                 * Starts the details screen through the stored activity; unlike the full vacancy
                 * row it sends no ownership flag.
                 */
                @Override
                public void onClick(View v) {

                    Intent intentDetails = new Intent(activity, JobDetailsActivity.class);
                    intentDetails.putExtra("details_id", item.getId());
                    intentDetails.putExtra("is_vacan\u0441y", true);

                    activity.startActivity(intentDetails);
                    Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Поиск", "Переход", "Детали срочной вакансии"));

                }
            }
        }
    }

    /**
     * Row holding a horizontal carousel of companies, each showing a logo and vacancy count.
     */
    class ItemCompanyListHolder extends RecyclerView.ViewHolder {

        private final RecyclerView companiesList;

        public ItemCompanyListHolder(@NonNull View itemView) {
            super(itemView);

            companiesList = itemView.findViewById(R.id.companies_list);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
            companiesList.setItemAnimator(new DefaultItemAnimator());
            companiesList.setLayoutManager(linearLayoutManager);
        }

        /**
         * Replaces the nested adapter with one over this item's companies on each bind.
         */
        public void bind(int position) {

            CompaniesItem companiesItem = (CompaniesItem) mItems.get(position);
            companiesList.setAdapter(new CompanyAdapter(companiesItem.getCompanies()));

        }

        /**
         * Nested adapter over one item's company list; its mItems is that list, not the page list.
         */
        public class CompanyAdapter extends RecyclerView.Adapter<CompanyAdapter.ItemCompanyHolder> {

            private final ArrayList<Company> mItems;

            public CompanyAdapter(ArrayList<Company> mItems) {
                this.mItems = mItems;
            }

            @NonNull
            @Override
            public ItemCompanyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ItemCompanyHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_newjob_company, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ItemCompanyHolder holder, int position) {
                holder.bind(mItems.get(position));
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }

            /**
             * One company card; the bound company is kept for the tap, which opens that company's
             * details screen.
             */
            class ItemCompanyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private final ImageView companyLogo;
                private final TextView countText;
                private final TextView vacancyText;

                Company company;

                public ItemCompanyHolder(@NonNull View itemView) {
                    super(itemView);

                    companyLogo = itemView.findViewById(R.id.company_logo);
                    countText = itemView.findViewById(R.id.count_text);
                    vacancyText = itemView.findViewById(R.id.vacancy_text);

                    itemView.setOnClickListener(this);

                }

                public void bind(Company company) {

                    this.company = company;

                    // Concatenating with an empty string turns the int count into text, e.g. 7
                    // becomes "7".
                    countText.setText("" + company.getVacancyCount());
                    vacancyText.setText(getEndingString(company.getVacancyCount()));

                    // Loads the logo with the image library, showing the placeholder until the
                    // image arrives; the load targets the same ImageView on rebind.
                    GlideApp.with(getContext()).load(company.getLogoUrl()).placeholder(R.drawable.image_loader_placeholder).into(companyLogo);

                }

                // Russian plural form of "vacancy" for the given count
                private String getEndingString(int vacancyCount) {

                    String endingString = "вакансий";
                    // Same plural rule as the subscription label: 11 to 19 keep the default form,
                    // e.g. 14 or 112; otherwise last digit 1 gives the singular, 2 to 4 the few
                    // form, e.g. 23, and other digits the default, e.g. 0 or 25.
                    int lastTwoDigits = vacancyCount % 100;

                    if (lastTwoDigits >= 11 && lastTwoDigits <= 19) {
                        return endingString;
                    }

                    int lastDigit = vacancyCount % 10;

                    switch (lastDigit) {
                        case 1:
                            endingString = "вакансия";
                            break;
                        case 2:
                        case 3:
                        case 4:
                            endingString = "вакансии";
                            break;
                    }

                    return endingString;
                }

                /**
                 * Sends only the company id; the details screen is started from the stored
                 * activity.
                 */
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, JobCompanyDetailsActivity.class);
                    intent.putExtra("company_id", company.getId());

                    activity.startActivity(intent);
                    Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Поиск", "Переход", "Детали компании"));

                }
            }
        }
    }

    /**
     * Row with a single title that hands "show all" handling back to the item's own listener.
     */
    class ItemShowAllHolder extends RecyclerView.ViewHolder {

        private final TextView mTitle;

        public ItemShowAllHolder(@NonNull View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.title);

        }

        public void bind(int position) {

            ShowAllItem item = (ShowAllItem) mItems.get(position);

            mTitle.setText(item.getTitle());
            // Only the title text is clickable, and the lambda captures this bind's item, so a
            // recycled holder calls the listener of its latest item.
            mTitle.setOnClickListener(v -> item.getShowAllListener().showAll());

        }
    }

    /**
     * Row for an individual (private) vacancy showing title, city, date and options, opening its
     * own details screen on tap.
     */
    class ItemIndividualVacancyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView title;
        private final TextView city;
        private final TextView date;
        private final TextView description;

        private IndividualVacancyItem individualVacancyItem;

        public ItemIndividualVacancyHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            city = itemView.findViewById(R.id.city);
            date = itemView.findViewById(R.id.date);
            description = itemView.findViewById(R.id.description);

        }

        public void bind(int position) {

            individualVacancyItem = (IndividualVacancyItem) mItems.get(position);

            title.setText(individualVacancyItem.getPosition());
            city.setText(individualVacancyItem.getCity());
            date.setText(individualVacancyItem.getUpdatedAt());
            // Null options are replaced by an empty string so a recycled row does not show an
            // older description.
            if (individualVacancyItem.getOptions() != null) {
                description.setText(individualVacancyItem.getOptions());
            } else {
                description.setText("");
            }

            itemView.setOnClickListener(this);


        }

        /**
         * Sends only the individual vacancy id to the details activity, started from the adapter's
         * context.
         */
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(mContext, IndividualVacancyDetailsActivity.class);
            intent.putExtra("individual_id", individualVacancyItem.getId());

            mContext.startActivity(intent);
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Поиск", "Переход", "Детали частной вакансии"));

        }
    }

    /**
     * Row for an invitation notification; a tap opens a details dialog for it.
     */
    class ItemInvitationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView invitationParams;
        private JobNotificationInvitation jobNotificationInvitation;

        public ItemInvitationHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            invitationParams = itemView.findViewById(R.id.invite_params);

        }

        public void bind(int position) {

            jobNotificationInvitation = (JobNotificationInvitation) mItems.get(position);

            // A null title leaves the text view as it was.
            if (jobNotificationInvitation.getInvitationTitle() != null) {
                invitationParams.setText(jobNotificationInvitation.getInvitationTitle());
            }


        }

        /**
         * Opens the shared notification dialog with the invitation id and the kind "invitation",
         * cancelable by back or outside tap.
         */
        @Override
        public void onClick(View v) {

            NotificationDetailsDialogFragment dialogFragment = NotificationDetailsDialogFragment.newInstance(jobNotificationInvitation.getInvitationId(), "invitation");
            dialogFragment.setCancelable(true);
            dialogFragment.show(activity.getSupportFragmentManager(), "Notification Details Dialog Fragment");
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Поиск", "Переход", "Детали приглашения"));

        }
    }

    /**
     * Row for a response notification; a tap opens the same details dialog as invitations with a
     * different kind.
     */
    class ItemResponseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView responseTitle;
        private JobNotificationResponse jobNotificationResponse;

        public ItemResponseHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            responseTitle = itemView.findViewById(R.id.response_title);

        }

        public void bind(int position) {

            jobNotificationResponse = (JobNotificationResponse) mItems.get(position);

            // A null title leaves the text view as it was.
            if (jobNotificationResponse.getResponseTitle() != null) {
                responseTitle.setText(jobNotificationResponse.getResponseTitle());
            }

        }

        /**
         * Passes the response id with the kind "response" so the dialog shows a response; the
         * dialog tag is the same one invitations use.
         */
        @Override
        public void onClick(View v) {
            NotificationDetailsDialogFragment dialogFragment = NotificationDetailsDialogFragment.newInstance(jobNotificationResponse.getResponseId(), "response");
            dialogFragment.setCancelable(true);
            dialogFragment.show(activity.getSupportFragmentManager(), "Notification Details Dialog Fragment");
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Поиск", "Переход", "Детали отклика"));

        }
    }

}
