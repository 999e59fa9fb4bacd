/*
 * Lists horoscope entries in a vertical RecyclerView, one title-and-text row each. The list
 * arrives through a setter rather than the arguments bundle. It is therefore kept across
 * recreation by writing it as JSON in onSaveInstanceState and parsing it back in
 * onActivityCreated. The view is built in onCreateView, and the adapter is attached in
 * onActivityCreated once the list is known.
 */
package sakh.com.horoscope;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.main.BaseFragment;
import sakh.com.main.ContentLoader;

public class HoroscopePageFragment extends BaseFragment {
	private static final String HOROSCOPES = "horoscopes";
	
	private ArrayList<HoroscopeItem> mHoroscopes = null;
	private HoroscopeAdapter mAdapter = null;
	private RecyclerView mHoroList = null;
	private LinearLayoutManager mLayoutManager = null;
		
	/**
	 * The list is held by reference in a field, not stored in the arguments.
	 */
	public static HoroscopePageFragment newInstance(ArrayList<HoroscopeItem> items) {
		HoroscopePageFragment f = new HoroscopePageFragment();
		f.setHoroscopes(items);
		return f;
	}
	
	public void setHoroscopes(ArrayList<HoroscopeItem> items){
		mHoroscopes = items;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(savedInstanceState != null){
			// A recreated fragment gets no setter call, so the saved JSON is its only source. The
			// TypeToken carries the generic element type Gson needs to build HoroscopeItem
			// objects.
			mHoroscopes = ContentLoader.getGson().fromJson(savedInstanceState.getString(HOROSCOPES), new TypeToken<ArrayList<HoroscopeItem>>(){}.getType());				
		}
		
		// The adapter reads the list directly and getItemCount calls size() on it, so the list
		// must be non-null by this point.
		mAdapter = new HoroscopeAdapter(mHoroscopes);
		mHoroList.setAdapter(mAdapter);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Serialized with ContentLoader's Gson, matching how the restore step parses it.
		outState.putString(HOROSCOPES, ContentLoader.getGson().toJson(mHoroscopes));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_horoscope_list, container, false);
			
		mHoroList = (RecyclerView) rootView.findViewById(R.id.horoList);
		mLayoutManager = new LinearLayoutManager(getContext());
		mHoroList.setLayoutManager(mLayoutManager);
		mHoroList.setItemAnimator(new DefaultItemAnimator());
		
		return rootView;
	}
	
	private class HoroscopeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private ArrayList<HoroscopeItem> mItems = null;
		
		public HoroscopeAdapter(ArrayList<HoroscopeItem> items) {
			mItems = items;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new HoroscopeItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horoscope, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// onCreateViewHolder only ever creates HoroscopeItemHolder, so this cast holds for
			// every row.
			HoroscopeItemHolder itemHolder = (HoroscopeItemHolder) holder;
			itemHolder.horoscopeTitle.setText(mItems.get(position).getTitle());
			itemHolder.horoscopeText.setText(mItems.get(position).getText());
			
		}

		@Override
		public int getItemCount() {
			return mItems.size();
		}
		
		class HoroscopeItemHolder extends RecyclerView.ViewHolder {
			TextView horoscopeTitle;
			TextView horoscopeText;
			public HoroscopeItemHolder(View itemView) {
				super(itemView);
				horoscopeTitle  = (TextView) itemView.findViewById(R.id.horoscopeTitle);
				horoscopeText = (TextView) itemView.findViewById(R.id.horoscopeText);
			}			
		}
	}
	
}
