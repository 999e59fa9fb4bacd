/*
 * Each history page owns its own CurrencyHistoryController, creates it in onCreate, listens to it
 * as an observer and destroys it in onDestroy. Choosing a range in the spinner or pressing retry
 * calls requestHistory. requestHistory reads the currency key from the arguments and the range
 * from the spinner position. The controller's callbacks then switch the flipper between waiting,
 * the list and an error.
 */
package sakh.com.currency.charts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;

/**
 * One currency's rate history for the range picked in the spinner, listed by date.
 */
public class CurrencyHistoryPageFragment extends BaseFragment implements DataLoadListener {
    /**
     * Argument key for the currency's history key; requestHistory reads it again on every request.
     */
    private static final String CURRENCY_KEY = "currency_key";

    /**
     * Child indexes of the flipper in fragment_currency_history.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private ViewFlipper mFlipper;
    private Spinner mRangeSpinner;
    private RecyclerView mHistoryList;
    private TextView mErrorRequestText;
    private CurrencyHistoryController mCurrencyHistoryModel;

    public static CurrencyHistoryPageFragment newInstance(String currencyKey) {
        Bundle args = new Bundle();
        args.putString(CURRENCY_KEY, currencyKey);
        CurrencyHistoryPageFragment fragment = new CurrencyHistoryPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new controller per page, so pages of different currencies never receive each other's
        // results.
        mCurrencyHistoryModel = new CurrencyHistoryController();
        mCurrencyHistoryModel.registerObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is removed before destroy is called, so this page takes no further
        // callbacks.
        mCurrencyHistoryModel.unregisterObserver(this);
        mCurrencyHistoryModel.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_currency_history, container, false);
        mFlipper = view.findViewById(R.id.flipper);
        mHistoryList = view.findViewById(R.id.historyList);
        // A vertical list, one row per history point.
        mHistoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        mErrorRequestText = view.findViewById(R.id.error_text);
        Button retryButton = view.findViewById(R.id.retry_button);
        // Retry repeats the request for the range currently selected in the spinner.
        retryButton.setOnClickListener(v -> requestHistory());

        // Descriptions are added in the enum's declared order; requestHistory maps a spinner
        // position back to a range by that same order.
        ArrayList<String> ranges = new ArrayList<>();
        for (CurrencyHistoryRange range : CurrencyHistoryRange.values()) {
            ranges.add(range.toDescription());
        }
        ArrayAdapter<String> rangesAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, ranges);
        rangesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRangeSpinner = view.findViewById(R.id.rangeSpinner);
        mRangeSpinner.setAdapter(rangesAdapter);
        // The spinner reports its first selection once laid out, which makes the first request.
        mRangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Every selection, including the first automatic one, starts a new request for the
                // chosen range.
                requestHistory();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }

    private void requestHistory() {
        // The spinner position indexes values() directly; for example position 1 selects the
        // second declared CurrencyHistoryRange.
        mCurrencyHistoryModel.getCurrencyHistory(getArguments().getString(CURRENCY_KEY),
                CurrencyHistoryRange.values()[mRangeSpinner.getSelectedItemPosition()]);
    }

    @Override
    public void onStarted(BaseController controller) {
        if (isAdded()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // The controller's result is cast unchecked to the list of history points.
            ArrayList<CurrencyHistory> history = (ArrayList<CurrencyHistory>) controller.getResult();
            // An empty history for the range uses the error child with its own message; retry
            // there asks again for the same range.
            if (history == null || history.isEmpty()) {
                mErrorRequestText.setText("Нет данных за выбранный период.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            } else {
                // A fresh adapter for each result replaces the rows of the previously shown range.
                mHistoryList.setAdapter(new HistoryAdapter(history));
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it only reads the list it was given.
     */
    private static class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryItemHolder> {
        private final ArrayList<CurrencyHistory> mHistory;

        HistoryAdapter(ArrayList<CurrencyHistory> history) {
            mHistory = history;
        }

        @NonNull
        @Override
        public HistoryItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HistoryItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency_history, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryItemHolder holder, int position) {
            // Date and value are shown as the server sent them, with no parsing or formatting.
            holder.date.setText(mHistory.get(position).getDate());
            holder.value.setText(mHistory.get(position).getValue());
        }

        @Override
        public int getItemCount() {
            return mHistory.size();
        }

        static class HistoryItemHolder extends RecyclerView.ViewHolder {
            final TextView date;
            final TextView value;

            HistoryItemHolder(View itemView) {
                super(itemView);
                date = itemView.findViewById(R.id.date);
                value = itemView.findViewById(R.id.value);
            }
        }
    }
}
