/*
 * Shows an event's schedule as a date spinner above a list of venues for the chosen date.
 * newInstance keeps the schedule list in a field and also stores it as JSON in the arguments. A
 * recreated fragment, whose field is null, can therefore rebuild the list from saved state or from
 * the arguments. onActivityCreated fills the spinner and shows the first date's venues, and later
 * spinner selections swap in a new venue adapter.
 */
package sakh.com.afisha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.main.BaseFragment;
import sakh.com.main.ContentLoader;
import sakh.com.recyclers.RecyclerDividerItemDecoration;

public class EventScheduleFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Set by newInstance for each instance, which also puts it in the arguments as JSON. It is
     * restored from saved or argument JSON only when it is null.
     */
    private ArrayList<EventSchedule> mEventSchedule;
    private EventPlaceAdapter mEventPlaceAdapter = null;
    private RecyclerView mScheduleList = null;
    private LinearLayoutManager mLayoutManager;

    /**
     * Spinner labels, one per schedule entry in the same order, so a spinner position is also an
     * index into mEventSchedule.
     */
    private ArrayList<String> mDates = new ArrayList<>();
    private ArrayAdapter<String> mDatesAdapter = null;
    private Spinner mDateSpinner = null;

    /**
     * Position whose venues are shown; its starting value of 0 matches the first date that
     * onActivityCreated displays.
     */
    private int mDateIndex = 0;

    private static final String EVENT_SCHEDULE = "event_schedules";

    /**
     * Serializes the schedules with the shared Gson from ContentLoader, using the same key that
     * onActivityCreated and onSaveInstanceState use.
     */
    static EventScheduleFragment newInstance(EventDetails eventDetails) {

        EventScheduleFragment fragment = new EventScheduleFragment();

        Bundle args = new Bundle();

        fragment.mEventSchedule = eventDetails.getSheldules();
        args.putString(EVENT_SCHEDULE, ContentLoader.getGson().toJson(fragment.mEventSchedule));

        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_event_sheldule, container, false);
        mDateSpinner = (Spinner)v.findViewById(R.id.date_spinner);
        mScheduleList = (RecyclerView)v.findViewById(R.id.scheduleList);
        mLayoutManager = new LinearLayoutManager(getContext());
        mScheduleList.setLayoutManager(mLayoutManager);
        mScheduleList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state is tried before the arguments, and each is read only while the field is
        // still null, as it is after recreation.
        if (mEventSchedule == null && savedInstanceState != null) {
            mEventSchedule = ContentLoader.getGson().fromJson(savedInstanceState.getString(EVENT_SCHEDULE),
                    new TypeToken<ArrayList<EventSchedule>>() {}.getType());
        }
        if (mEventSchedule == null && getArguments() != null) {
            mEventSchedule = ContentLoader.getGson().fromJson(getArguments().getString(EVENT_SCHEDULE),
                    new TypeToken<ArrayList<EventSchedule>>() {}.getType());
        }

        if (mEventSchedule != null) {
            // Clearing first keeps a repeated onActivityCreated from adding the dates a second
            // time.
            mDates.clear();
            for (EventSchedule eventSchedule: mEventSchedule) {
                mDates.add(eventSchedule.getDate());
            }

            mDatesAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, mDates);

            mDatesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mDateSpinner.setAdapter(mDatesAdapter);
            mDateSpinner.setOnItemSelectedListener(this);

            // Needs at least one schedule entry; the first date's venues are shown before any
            // spinner selection.
            mEventPlaceAdapter = new EventPlaceAdapter(mEventSchedule.get(0).getPlaces());
            mScheduleList.setAdapter(mEventPlaceAdapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current list so that recreation can restore it even though the field is lost.
        outState.putString(EVENT_SCHEDULE, ContentLoader.getGson().toJson(mEventSchedule));
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A call for the position already shown changes nothing. Moving from date 0 to date 2
        // builds an adapter from mEventSchedule.get(2) and records 2.
        if (mDateIndex != position) {
            mEventPlaceAdapter = new EventPlaceAdapter(mEventSchedule.get(position).getPlaces());
            mScheduleList.setAdapter(mEventPlaceAdapter);
            mDateIndex = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Fills each row with the venue's name and address, its phones, and its joined session lines.
     */
    class EventPlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<EventPlace> mItems;

        public EventPlaceAdapter(ArrayList<EventPlace> items) {
            mItems = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaceItemHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_event_sheldule, parent, false));
        }

        /**
         * Every venue must carry contacts, because both the place text and the phone text read
         * them.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((PlaceItemHolder)holder).place.setText(mItems.get(position).getPlaceNameWithAddress());
            ((PlaceItemHolder)holder).phone.setText(mItems.get(position).getContacts().getPhones());
            ((PlaceItemHolder)holder).schedule.setText(mItems.get(position).getSeanses());
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class PlaceItemHolder extends RecyclerView.ViewHolder {
            TextView place;
            TextView phone;
            TextView schedule;

            public PlaceItemHolder(View itemView) {
                super(itemView);
                place = (TextView)itemView.findViewById(R.id.place);
                phone = (TextView)itemView.findViewById(R.id.phones);
                schedule = (TextView)itemView.findViewById(R.id.schedule);
            }
        }

    }
}
