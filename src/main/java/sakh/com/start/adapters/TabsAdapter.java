/*
 * Shows a row of tab buttons for a section and stores which tab is selected in the ItemTabSection
 * models themselves. The constructor picks the first tab already marked selected, or the first
 * tab, and reports it to the listener at once. Every later tap goes through the same
 * onSelectedTabHandler, which clears old selections, marks the new one, refreshes the changed rows
 * and notifies the listener.
 */
package sakh.com.start.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.start.models.ItemTabSection;

public class TabsAdapter<TabsItemsType> extends RecyclerView.Adapter {
  private ArrayList<ItemTabSection<TabsItemsType>> mItemTabSections;
  private OnTabSelectedListener mOnTabSelectedListener;
  private Context mContext;

  public TabsAdapter(Context context, ArrayList<ItemTabSection<TabsItemsType>> itemTabSections, OnTabSelectedListener onTabSelectedListener) {
    mContext = context;
    mItemTabSections = itemTabSections;
    mOnTabSelectedListener = onTabSelectedListener;

    // Fires the listener during construction, so the owner receives content for the initial tab
    // without a tap. The list must hold at least one tab, since index 0 is used when none is
    // selected.
    onSelectedTabHandler(itemTabSections.get(getSelectedIndex()));
  }

  private int getSelectedIndex() {
    for (ItemTabSection<TabsItemsType> itemTabSection : mItemTabSections) {
      if(itemTabSection.isSelected()) {
        return mItemTabSections.indexOf(itemTabSection);
      }
    }
    return 0;
  }

  public Context getContext() {
    return mContext;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new TabItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.start_tabs_item, parent, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((TabItemHolder)holder).bind(mItemTabSections.get(position));
  }

  @Override
  public int getItemCount() {
    return mItemTabSections.size();
  }

  public class TabItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Button mTabButton;

    public TabItemHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);

      mTabButton = (Button) itemView.findViewById(R.id.tabButton);
    }

    public void bind(ItemTabSection itemTabSection) {
      mTabButton.setText(itemTabSection.getTitle());
      mTabButton.setSelected(itemTabSection.isSelected());
    }

    @Override
    public void onClick(View v) {
      onSelectedTabHandler(mItemTabSections.get(getAdapterPosition()));
    }
  }

  /**
   * For example, with tabs [A selected, B], tapping B clears A and refreshes row 0, then marks B,
   * refreshes row 1 and reports B. Tapping the already selected tab reports it again.
   */
  private void onSelectedTabHandler(ItemTabSection itemTabSection) {
    for (ItemTabSection<TabsItemsType> itemTab : mItemTabSections) {
      if(itemTab.isSelected()) {
        itemTab.setIsSelected(false);
        notifyItemChanged(mItemTabSections.indexOf(itemTab));
      }
    }

    itemTabSection.setIsSelected(true);
    notifyItemChanged(mItemTabSections.indexOf(itemTabSection));

    if(mOnTabSelectedListener != null)
      mOnTabSelectedListener.onTabClick(itemTabSection);
  }

  public interface OnTabSelectedListener {
    void onTabClick(ItemTabSection itemTabSection);
  }
}
