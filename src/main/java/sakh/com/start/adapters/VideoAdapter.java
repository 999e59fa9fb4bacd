/*
 * Feeds video items into the video section's nested list, either from a plain list or from the
 * items of a selected tab. Both constructors end in the base class's addItems. Each item row uses
 * the start_item_video layout and is bound by handing its model to the holder's bind.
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
import sakh.com.start.adapters.viewholders.video.VideoItemViewHolder;
import sakh.com.start.models.ItemTabSection;
import sakh.com.start.models.video.ItemVideo;

public class VideoAdapter extends RecyclerAdapterWithAdvert {
  public VideoAdapter(Context context, ArrayList<ItemVideo> items) {
    super(context);

    addItems(items);
  }

  public VideoAdapter(Context context, ItemTabSection itemTabSection) {
    super(context);

    addItems(itemTabSection.getItems());
  }

  @Override
  public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    return new VideoItemViewHolder(
      parent.getContext(),
      LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_video, parent, false)
    );
  }

  @Override
  public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
    ((StartItemViewHolder)holder).bind(mItems.get(position));
  }
}
