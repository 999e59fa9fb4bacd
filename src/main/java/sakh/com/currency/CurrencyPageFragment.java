/*
 * Shows one currency's banks as an expandable list with a single ad row at the end. The currency
 * arrives through newInstance or, after recreation, as JSON saved in the state bundle.
 * onCreateView builds the views, and onActivityCreated then fills the description and builds the
 * adapter, so that order is required. Tapping a bank toggles its contacts, and tapping a contact
 * opens a map, the dialer, a mail chooser or a browser. The vote buttons send a vote and refresh
 * that bank's rows.
 */
package sakh.com.currency;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import sakh.com.adverse.views.AdverseView;
import sakh.com.main.BaseFragment;
import sakh.com.main.Contact;
import sakh.com.main.ContentLoader;
import sakh.com.map.MapsActivity;
import sakh.com.recyclers.RecyclerExpandableAdapter;

/**
 * Фрагмент отображения страниц с информацией о валютах
 *
 */
public class CurrencyPageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeToRefresh = null;
    private RecyclerView mCurrencyList = null;
    private TextView mCurrencyDescr = null;
    /**
     * The page's only data source. It must be non-null by onActivityCreated, which reads it
     * without a check.
     */
    private Currency mCurrency = null;
    private CurrencyAdapter mCurrencyAdapter = null;

    /**
     * The currency goes into a field rather than the arguments bundle, so after recreation it
     * comes back only from what onSaveInstanceState wrote.
     */
    public static CurrencyPageFragment newInstance(Currency currency) {
        CurrencyPageFragment frg = new CurrencyPageFragment();
        frg.setCurrency(currency);
        return frg;
    }

    public void setCurrency(Currency currency)
    {
        this.mCurrency = currency;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // восстанавливаем информацию о списке отображаемых валют
        if (savedInstanceState != null) {
            // Replaces any currency given through newInstance with the saved copy, parsed with the
            // shared Gson from ContentLoader.
            mCurrency = ContentLoader.getGson().fromJson(savedInstanceState.getString("currency"),Currency.class);
        }
    }

    /**
     * Stores the whole currency, banks and details included, as one JSON string under the key that
     * onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // сохраняем информацию о списке отображаемых валют
        outState.putString("currency", ContentLoader.getGson().toJson(mCurrency));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views exist here; a null currency would throw at this
        // point.
        mCurrencyDescr.setText(mCurrency.getDescription());
        // The adapter is built once from the bank list. onRefresh only calls the controller and
        // does not replace this adapter.
        mCurrencyAdapter = new CurrencyAdapter(getContext(), mCurrency.getBanks());
        mCurrencyList.setAdapter(mCurrencyAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_currency, container, false);

        mSwipeToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange,R.color.orange_dark);
        // The fragment itself handles pull-to-refresh through onRefresh.
        mSwipeToRefresh.setOnRefreshListener(this);

        mCurrencyDescr = (TextView) view.findViewById(R.id.currencyDesc);
        mCurrencyList = (RecyclerView)view.findViewById(R.id.currencyList);
        mCurrencyList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Only one divider is drawn, under the first row currently laid out.
        mCurrencyList.addItemDecoration(new CurrencyDividerDecoration(getContext()));

        return view;
    }

    @Override
    public void onRefresh() {
        // Passing false reuses the existing controller instead of creating a new one.
        CurrencyController.getInstance(false).getCurrency();
    }

    /**
     * Расширяемый адаптер для отображения данных о валюте
     * Работает с классами расширяемыми от RecyclerExpandableAdapter.ListItem
     */
    class CurrencyAdapter extends RecyclerExpandableAdapter<RecyclerExpandableAdapter.ListItem> {
        // типы элементов списка
        private static final int VIEW_TYPE_GROUP = 1000;
        /**
         * Each row type maps to its own layout in onCreateViewHolder. VIEW_TYPE_CHILD is also the
         * fallback there for any other value.
         */
        private static final int VIEW_TYPE_CHILD = 1001;
        private static final int VIEW_TYPE_AD_NATIVE = 1004;

        /**
         * Created when the adapter is built in onActivityCreated, on the main thread, so runnables
         * posted here run where views and adapter data may be touched.
         */
        private Handler mHandler = new Handler();
        /**
         * All rows in build order. The base class gets them through setItems and keeps the shown
         * rows in visibleItems, which holder positions index into.
         */
        private List<ListItem> mItems = new ArrayList<>();

        /**
         * Rows are built in the constructor, so the list is complete before the adapter is set on
         * the RecyclerView.
         */
        public CurrencyAdapter(Context context, ArrayList<Bank> banks) {
            super(context);

            prepareItems(banks);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        /**
         * itemPos is the adapter position at the moment of the click. The reply refreshes the rows
         * of this bank that are visible by then. The bank must have details with a reputation.
         */
        public void onCurrencyThumbs(final Bank bank, final int itemPos, boolean isUpCurrency) {
            // A true flag calls the bank's up link, false calls the down link. The request itself
            // runs off the main thread.
            CurrencyController.setCurrencyThumbs(isUpCurrency ? bank.getDetails().getReputation().getUpUrl() : bank.getDetails().getReputation().getDownUrl(), new CurrencyController.OnCurrencyThumbsListener() {
                @Override
                public void onSuccess(final int upCount, final int downCount) {
                    // The reply arrives on an OkHttp thread; if the fragment has been detached by
                    // then, the result is dropped.
                    if (!isAdded())
                        return;

                    // обновляем данные о популярности в адаптере и обновляем
                    // отображение
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The server totals replace both counts on the main thread, between
                            // binds, so a bind never shows one count old and the other new.
                            bank.getDetails().getReputation().setDownCount(downCount);
                            bank.getDetails().getReputation().setUpCount(upCount);

                            // Every shown contact row of the same bank object, compared by
                            // reference, is redrawn, not only the last one. Rows hidden now pick
                            // up the new counts when they are next bound.
                            for (int i = 0; i < visibleItems.size(); i++) {
                                if (visibleItems.get(i) instanceof ChildItem
                                        && ((ChildItem) visibleItems.get(i)).getBank() == bank)
                                    notifyItemChanged(i);
                            }
                        }
                    });
                }

                @Override
                public void onError(final String errorText) {
                    // Same detach check as onSuccess; the toast also needs a context that only an
                    // attached fragment has.
                    if (!isAdded())
                        return;

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // отображаем сообщение об ошибке, если таковая случилась
                            Toast.makeText(getContext(), errorText, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }

        /**
         * Подготавливаем элементы списка для отображения
         */
        private void prepareItems(ArrayList<Bank> banks) {
            // Builds the order bank, then its contacts, for each bank, with one ad row at the very
            // end. A bank with no contacts gets no row showing its reputation or stock. A currency
            // without banks gets only the ad row.
            if (banks != null)
            for (Bank bankItem : banks) {
                // A bank's group row always comes right before its contact rows, which the expand
                // toggle relies on to find them.
                mItems.add(new GroupItem(bankItem));

                for (Contact bankDetailsItem : bankItem.getContacts()) {
                    // Example: with three contacts, indexes 0 and 1 give false and index 2 equals
                    // size minus 1, so only the third row shows the stock labels and vote counts.
                    // indexOf finds the first equal contact.
                    boolean isLastItem = bankItem.getContacts().indexOf(bankDetailsItem) == (bankItem.getContacts().size() - 1);
                    mItems.add(new ChildItem(bankDetailsItem, bankItem, isLastItem));
                }
            }

            // Always exactly one ad row, placed after the last bank.
            mItems.add(new AdverseItem());

            // Hands the full list to the base class, which decides which rows are visible.
            setItems(mItems);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than ad or group gets a contact holder.
            switch (viewType) {
                case VIEW_TYPE_AD_NATIVE:
                    return new AdNativeItemHolder(inflate(R.layout.item_advert_native_embedded, parent));
                case VIEW_TYPE_GROUP:
                    return new GroupItemViewHolder(inflate(R.layout.item_currency_bank, parent));
                default:
                    return new ChildItemViewHolder(inflate(R.layout.item_currency_contact_details_in_list, parent));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Dispatches on the row type of the item at this position. Each holder then reads its
            // own row through its adapter position.
            switch (getItemViewType(position)) {
                case VIEW_TYPE_AD_NATIVE:
                    AdNativeItemHolder adNativeItemHolder = (AdNativeItemHolder) holder;
                    adNativeItemHolder.bind();
                    break;
                case VIEW_TYPE_GROUP:
                    GroupItemViewHolder groupVh = (GroupItemViewHolder) holder;
                    groupVh.bind();
                    break;
                default:
                    ChildItemViewHolder itemVh = (ChildItemViewHolder) holder;
                    itemVh.bind();
                    break;
            }
        }

        /**
         * Элемент, представляющий собой банк
         */
        class GroupItem extends ListItem {
            private Bank bank;

            public GroupItem(Bank b) {
                super(VIEW_TYPE_GROUP);
                bank = b;
            }

            public Bank getBank() {
                return bank;
            }
        }
        /**
         * Carries no data; it only marks where the ad holder goes.
         */
        class AdverseItem extends ListItem {

            public AdverseItem() {
                super(VIEW_TYPE_AD_NATIVE);
            }
        }
        /**
         * Компонент для встраивания адаптеров баннеров.
         */
        class AdNativeItemHolder extends RecyclerView.ViewHolder {

            private AdverseView mAdverseView;

            public AdNativeItemHolder(View itemView){
                super(itemView);
                mAdverseView = itemView.findViewById(R.id.adv_native_banner);
            }

            void bind() {
                // Every bind sets the same fixed key on the ad view.
                mAdverseView.setAdvKey("valuta");
            }
        }
        /**
         * Класс холдера отображения банка
         */
        class GroupItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView bankName;
            private TextView bankCurrency;

            public GroupItemViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                bankName = itemView.findViewById(R.id.bankName);
                bankCurrency = itemView.findViewById(R.id.bankCurrency);
            }

            public void bind() {
                // Reads the row through getAdapterPosition rather than the position passed to
                // onBindViewHolder, so it relies on the holder already standing at that position
                // when bound.
                Bank bank = ((GroupItem) visibleItems.get(getAdapterPosition())).getBank();
                bankName.setText(bank.getName());
                bankCurrency.setText(bank.getCurrency());
                // Banks flagged as benefit get the darker orange currency text. The else branch
                // resets the colour, which is needed because recycled holders keep the previous
                // colour.
                if (bank.isBenefit()) {
                    bankCurrency.setTextColor(mContext.getResources().getColor(R.color.darker_orange));
                } else {
                    bankCurrency.setTextColor(mContext.getResources().getColor(R.color.explistview_childtext));
                }
            }

            @Override
            public void onClick(View v) {
                // разворачиваем/закрываем список контактов выбранного банка
                toggleExpandedItems(getAdapterPosition(), false);
            }
        }

        /**
         * Элемент, представляющий собой контакт
         */
        class ChildItem extends ListItem {
            private Contact contact;
            private Bank bank;
            /**
             * True only for a bank's final contact, which carries the stock labels and the vote
             * counts.
             */
            private boolean lastItem;

            public ChildItem(Contact c, Bank b, boolean last) {
                super(VIEW_TYPE_CHILD);
                contact = c;
                bank = b;
                lastItem = last;
            }

            public Contact getContact() {
                return contact;
            }

            private Bank getBank() {
                return bank;
            }

            public boolean isLastItem() {
                return lastItem;
            }
        }

        /**
         * Класс холдера отображения контакта
         */
        class ChildItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView text;
            private ImageView contactIcon;
            private LinearLayout inStockLayout;
            private TextView countThumbsUp;
            private TextView countThumbsDown;
            private TextView inStockText;
            private TextView outStockText;
            private LinearLayout thumbsUp;
            private LinearLayout thumbsDown;

            public ChildItemViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                text = itemView.findViewById(R.id.detailText);
                contactIcon = itemView.findViewById(R.id.contactIcon);
                inStockLayout = itemView.findViewById(R.id.inStockLayout);
                countThumbsUp = (TextView) itemView.findViewById(R.id.thumbsUpCount);
                countThumbsDown = (TextView) itemView.findViewById(R.id.thumbsDownCount);
                inStockText = (TextView) itemView.findViewById(R.id.inStockText);
                outStockText = (TextView) itemView.findViewById(R.id.outStockText);
                thumbsUp = itemView.findViewById(R.id.thumbsUp);
                thumbsDown = itemView.findViewById(R.id.thumbsDown);
            }

            public void bind() {
                // Same position lookup as the group holder: the row must be a ChildItem in
                // visibleItems at this adapter position.
                final ChildItem childItem = (ChildItem) visibleItems.get(getAdapterPosition());
                Contact c = childItem.getContact();
                text.setText(c.getContact());
                // Covers Email and Web as well, although Bank.initDetails only creates Address and
                // Phone contacts.
                switch (c.getContactType()) {
                    case Address:
                        contactIcon.setImageResource(R.drawable.ic_location);
                        break;
                    case Phone:
                        contactIcon.setImageResource(R.drawable.ic_phone);
                        break;
                    case Email:
                        contactIcon.setImageResource(R.drawable.ic_email);
                        break;
                    case Web:
                        contactIcon.setImageResource(R.drawable.ic_web);
                        break;
                }

                // Only a bank's last contact row shows the stock block. The other rows set it to
                // GONE, so a recycled holder does not keep it and the row takes no space for it.
                if (childItem.isLastItem()) {
                    // Buy banks get the accepting and not-accepting labels; Sell banks get the
                    // in-stock and out-of-stock labels.
                    switch (childItem.getBank().getType()) {
                        case Buy:
                            inStockText.setText("Принимают");
                            outStockText.setText("Не принимают");
                            break;
                        case Sell:
                            inStockText.setText("Есть в наличии");
                            outStockText.setText("Нет в наличии");
                            break;
                    }

                    // Needs the bank's details and reputation. The counts come from the reputation
                    // object that a vote reply updates in place.
                    countThumbsUp.setText(String.valueOf(childItem.getBank().getDetails().getReputation().getUpCount()));
                    countThumbsDown.setText(String.valueOf(childItem.getBank().getDetails().getReputation().getDownCount()));
                    inStockLayout.setVisibility(View.VISIBLE);
                } else
                    inStockLayout.setVisibility(View.GONE);

                // Listeners are set again on every bind so they capture the bank of the row now
                // shown in this recycled holder.
                thumbsUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the position at click time, not the one from bind.
                        onCurrencyThumbs(childItem.getBank(), getAdapterPosition(), true);
                    }
                });

                thumbsDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCurrencyThumbs(childItem.getBank(), getAdapterPosition(), false);
                    }
                });
            }

            @Override
            public void onClick(View v) {
                // в зависимости от типа контакта выполняем определенное действие
                ChildItem childItem = (ChildItem) visibleItems.get(getAdapterPosition());
                // Looks the row up again at click time, since the holder may have been rebound to
                // another contact since the last bind.
                Contact contact = childItem.getContact();

                switch (contact.getContactType()) {
                    case Address:
                        Intent mapsIntent = new Intent(getContext(), MapsActivity.class);
                        // Address contacts carry the map reference only when the details had a
                        // non-empty one, so this extra may be null.
                        mapsIntent.putExtra("map_url", contact.getMapReference());
                        getContext().startActivity(mapsIntent);
                        break;
                    case Phone:
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent dialerIntent = new Intent(Intent.ACTION_DIAL);
                        dialerIntent.setData(Uri.parse("tel:" + contact.getContact()));
                        getContext().startActivity(dialerIntent);
                        break;
                    case Email:
                        // The address goes into EXTRA_EMAIL as a one-element array, and the
                        // chooser lets the user pick the app.
                        Intent mailerIntent = new Intent(Intent.ACTION_SEND);
                        mailerIntent.setType("plain/text");
                        mailerIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.getContact()});
                        getContext().startActivity(Intent.createChooser(mailerIntent, "Send mail..."));
                        break;
                    case Web:
                        String url = contact.getContact();
                        if (!url.startsWith("https://") && !url.startsWith("http://")) {
                            url = "http://" + url;
                        }

                        Intent webIntent = new Intent(Intent.ACTION_VIEW);
                        webIntent.setData(Uri.parse(url));
                        getContext().startActivity(webIntent);
                        break;
                }
            }
        }
    }
}
