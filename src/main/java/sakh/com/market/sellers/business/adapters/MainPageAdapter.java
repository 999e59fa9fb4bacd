/*
 * Builds a seller's main page as a list of sections, each a titled row holding its own nested
 * RecyclerView of products and a show-all link. getItemViewType maps each plain item to an
 * examples or ads type from its Section type, and the create and bind methods switch on that type.
 * Both holders lay out the nested list by the section's list view type. Taps on nested products
 * pass through a per-section SellerItemsAdapter listener to the page's OnItemClickListener, while
 * show-all sends a local SELECT_TAB broadcast. Items and context come from the
 * RecyclerAdapterWithAdvert base.
 */
package sakh.com.market.sellers.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import sakh.com.main.GlideApp;
import sakh.com.market.sellers.business.models.ItemProduct;
import sakh.com.market.sellers.business.models.ListViewType;
import sakh.com.market.sellers.business.models.Section;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;

public class MainPageAdapter extends RecyclerAdapterWithAdvert {

    /**
     * Both constants are view types from getItemViewType, and the same numbers go into the TAB
     * extra of the show-all broadcast from the matching section.
     */
    public static final int ITEM_EXAMPLES_SECTION = 8;
    public static final int ITEM_SELLER_ADS_SECTION = 9;

    /**
     * May be null; each use checks for null first, so a page without a listener ignores product
     * taps.
     */
    private final OnItemClickListener mOnItemClickListener;

    /**
     * The sections go to the base adapter through addItems, and every later lookup reads them back
     * from mItems by position.
     */
    public MainPageAdapter(Context context,ArrayList<Section> items,OnItemClickListener listener) {
        super(context);
        mOnItemClickListener = listener;
        addItems(items);
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the base adapter's plain item type
        if(super.getItemViewType(position) == ITEM){
            Section section = (Section) mItems.get(position);
            // A section type other than Examples or Ads falls through to the base type.
            switch (section.getType()){
                case Examples:
                    return ITEM_EXAMPLES_SECTION;
                case Ads:
                    return ITEM_SELLER_ADS_SECTION;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Both section kinds share one layout; only the holder class, and so the listener method
        // called on product taps, differs.
        switch (viewType){
            case ITEM_SELLER_ADS_SECTION:
                return new SellerAdsSectionViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.market_business_item_section, parent, false));
            case ITEM_EXAMPLES_SECTION:
                return new SellerExamplesSectionViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.market_business_item_section, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position,int viewType) {
        switch (viewType){
            case ITEM_EXAMPLES_SECTION:
                ((SellerExamplesSectionViewHolder)holder).bind(position);
                break;
            case ITEM_SELLER_ADS_SECTION:
                ((SellerAdsSectionViewHolder)holder).bind(position);
                break;
        }
    }

    /**
     * Row for an examples section; its product taps go to onExampleItemClick.
     */
    private class SellerExamplesSectionViewHolder extends RecyclerView.ViewHolder{

        private final TextView title;

        private final RecyclerView list;

        private final TextView showAll;

        public SellerExamplesSectionViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            list = itemView.findViewById(R.id.list);
            showAll = itemView.findViewById(R.id.show_all);
        }

        /**
         * Each bind builds a new layout manager and a new nested adapter, so a recycled row never
         * keeps the previous section's products or layout.
         */
        public void bind(int position){
            Section section = (Section)mItems.get(position);
            title.setText(section.getTitle());
            // Grid and List_Vertical both give a two-column grid, and List_Horizontal gives one
            // horizontal row; a List_Vertical section with six products shows three rows of two.
            switch (section.getSectionListViewType()){
                case Grid:
                case List_Vertical:{
                    list.setLayoutManager(new GridLayoutManager(getContext(),2));
                    break;
                }
                case List_Horizontal:{
                    list.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
                    break;
                }
            }
            // The lambda adapts the nested adapter's one-method listener to the page listener,
            // checking the page listener for null on each tap.
            list.setAdapter(new SellerItemsAdapter(getContext(), section.getItems(), section.getSectionListViewType(), product -> {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onExampleItemClick(product);
                }
            }));
            showAll.setText(section.getExpandableText());
            // Sends SELECT_TAB with TAB 8, the value of ITEM_EXAMPLES_SECTION, through
            // LocalBroadcastManager, so only receivers in this app process get it.
            showAll.setOnClickListener(v -> LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("SELECT_TAB")
                    .putExtra("TAB",8)));
        }
    }

    /**
     * Row for an ads section; it works like the examples row except that product taps call
     * onAdsItemClick and show-all sends TAB 9.
     */
    private class SellerAdsSectionViewHolder extends RecyclerView.ViewHolder{

        private final TextView title;

        private final RecyclerView list;

        private final TextView showAll;

        public SellerAdsSectionViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            list = itemView.findViewById(R.id.list);
            showAll = itemView.findViewById(R.id.show_all);
        }

        public void bind(int position){
            Section section = (Section)mItems.get(position);
            title.setText(section.getTitle());
            switch (section.getSectionListViewType()){
                case Grid:
                case List_Vertical:{
                    list.setLayoutManager(new GridLayoutManager(getContext(),2));
                    break;
                }
                case List_Horizontal:{
                    list.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
                    break;
                }
            }
            list.setAdapter(new SellerItemsAdapter(getContext(), section.getItems(), section.getSectionListViewType(), product -> {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onAdsItemClick(product);
                }
            }));
            showAll.setText(section.getExpandableText());
            showAll.setOnClickListener(v -> LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("SELECT_TAB")
                    .putExtra("TAB",9)));
        }
    }

    /**
     * Static, so it holds no reference to the page adapter and reaches the page only through the
     * listener it is given.
     */
    private static class SellerItemsAdapter extends MainPageItemsAdapter{

        private final OnItemClickListener mOnItemClickListener;

        public SellerItemsAdapter(Context context, ArrayList<ItemProduct> list, ListViewType listViewType,OnItemClickListener listener) {
            super(context, list, listViewType);
            mOnItemClickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // The layout comes from the adapter's list view type, not the viewType argument, so
            // all product rows in one section share it: the vertical layout for Grid and
            // List_Vertical, the horizontal one for List_Horizontal.
            switch (getListViewType()){
                case List_Vertical:
                case Grid:
                    return new SellerItemViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_example_vertical, parent, false));
                case List_Horizontal:
                    return new SellerItemViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_example_horizontal, parent, false));
                default:
                    return null;
            }
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position,int viewType) {
            // Only ITEM rows are products; other types the base adapter reports are not bound
            // here.
            switch (viewType){
                case ITEM:
                    ((SellerItemViewHolder)holder).bindView((ItemProduct)mItems.get(position));
                    break;
            }
        }

        public class SellerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            private final ImageView mImage;

            private final TextView mTitle;

            private final TextView mPrice;
            TextView isAdult;
            public SellerItemViewHolder(@NonNull View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                mImage = itemView.findViewById(R.id.image);
                mTitle = itemView.findViewById(R.id.title);
                mPrice = itemView.findViewById(R.id.price);
                isAdult = itemView.findViewById(R.id.is_adult);
            }

            public void bindView(ItemProduct item){
                // An image loads only when the URL is non-empty; adult items are center-cropped
                // and then blurred with radius 40 and sampling 1, so the picture is not shown
                // clearly.
                if(!TextUtils.isEmpty(item.getImageUrl())){
                    mImage.setVisibility(View.VISIBLE);
                    if(item.isAdult()) {
                        GlideApp.with(getContext()).load(item.getImageUrl()).centerCrop().transform(new BlurTransformation(40, 1)).into(mImage);
                    }else {
                        GlideApp.with(getContext()).load(item.getImageUrl()).centerCrop().into(mImage);
                    }
                }else{
                    // Clearing the Glide request first stops an earlier load for this recycled
                    // view from later replacing the placeholder.
                    GlideApp.with(getContext()).clear(mImage);
                    mImage.setScaleType(ImageView.ScaleType.CENTER);
                    mImage.setImageResource(R.drawable.ic_no_photo);
                }
                if(!TextUtils.isEmpty(item.getTitle())){
                    mTitle.setText(item.getTitle());
                    mTitle.setVisibility(View.VISIBLE);
                }else{
                    mTitle.setVisibility(View.GONE);
                }
                // A missing price or exactly the string "0" hides the price with INVISIBLE, which
                // keeps its space so rows line up; "0.00" would still show, since only "0" is
                // matched.
                if(TextUtils.isEmpty(item.getPrice()) || item.getPrice().equals(String.valueOf(0))){
                    mPrice.setVisibility(View.INVISIBLE);
                }else{
                    mPrice.setText(item.getPrice());
                    mPrice.setVisibility(View.VISIBLE);
                }
                // The adult marker shows only for adult items, the same ones whose image is
                // blurred above.
                isAdult.setVisibility(item.isAdult() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    // Reads the product at the current adapter position at click time, so it
                    // matches what the row shows after recycling.
                    mOnItemClickListener.onItemClick((ItemProduct) mItems.get(getAdapterPosition()));
                }
            }
        }

        /**
         * Per-section callback carrying one product; the page adapter wraps it to choose between
         * its examples and ads methods.
         */
        public interface OnItemClickListener{
            void onItemClick(ItemProduct product);
        }
    }

    /**
     * The method called depends on which kind of section holds the tapped product.
     */
    public interface OnItemClickListener{
        void onExampleItemClick(ItemProduct product);
        void onAdsItemClick(ItemProduct product);
    }
}
