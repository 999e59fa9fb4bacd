/*
 * Feeds weather items into the weather section's nested list, either from a plain list or from the
 * items of a selected tab. Both constructors end in the base class's addItems. Each item row uses
 * the start_item_weather layout and is bound by passing its model to WeatherItemViewHolder.bind.
 */
package sakh.com.start.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.start.adapters.viewholders.weather.WeatherItemViewHolder;
import sakh.com.start.models.ItemTabSection;
import sakh.com.start.models.weather.ItemWeather;

public class WeatherAdapter extends RecyclerAdapterWithAdvert {
  public WeatherAdapter(Context context, ArrayList<ItemWeather> items) {
    super(context);

    addItems(items);
  }

  public WeatherAdapter(Context context, ItemTabSection itemTabSection) {
    super(context);

    addItems(itemTabSection.getItems());
  }

  @Override
  public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    return new WeatherItemViewHolder(
      parent.getContext(),
      LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_weather, parent, false)
    );
  }

  @Override
  public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
    ((WeatherItemViewHolder)holder).bind(mItems.get(position));
  }
}
