/*
 * Shows a dialog that lists phone contacts and opens the dialer for the tapped number. newInstance
 * stores the list in the fragment arguments, onCreate reads it back, and the inner adapter and
 * view holders share it through the fragment field. Each row shows the number, a confirmed marker
 * and an optional description. A tap first checks that a SIM is ready; if none is, it shows an
 * alert through BaseActivity instead of dialing.
 */
package sakh.com.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.main.BaseActivity;

public class ContactsPhonesDialog extends DialogFragment {

    public static final String TAG = "ContactsPhonesDialog";

    private static final String PHONES = "phones";

    private RecyclerView mPhonesList;

    private ArrayList<PhoneContact> mPhones;

    /**
     * The list goes into the arguments bundle so it survives fragment recreation, and onCreate
     * relies on these arguments being set.
     */
    public static ContactsPhonesDialog newInstance(ArrayList<PhoneContact> phoneContacts) {
        ContactsPhonesDialog dialog = new ContactsPhonesDialog();

        Bundle args = new Bundle();
        args.putParcelableArrayList(PHONES, phoneContacts);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhones = getArguments().getParcelableArrayList(PHONES);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_contact_list, null);

        mPhonesList = view.findViewById(R.id.contact_list);
        mPhonesList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mPhonesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPhonesList.setHasFixedSize(true);
        mPhonesList.setAdapter(new PhonesListAdapter());

        return new AlertDialog.Builder(getActivity())
                .setTitle("Выберите телефон")
                .setView(view)
                .setPositiveButton("Закрыть", null)
                .create();
    }

    /**
     * Telephony counts as usable only when the telephony service exists and reports
     * SIM_STATE_READY. An absent, locked or not-ready SIM returns false.
     */
    private boolean isTelephonyEnabled(){
        TelephonyManager telephonyManager = (TelephonyManager)
                getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private class PhonesListAdapter extends RecyclerView.Adapter<PhonesListAdapter.PhoneViewHolder> {

        @Override
        public PhonesListAdapter.PhoneViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Rows are inflated against the parent to get its layout params but are not attached,
            // because RecyclerView attaches them itself.
            return new PhonesListAdapter.PhoneViewHolder(
                    getLayoutInflater().inflate(R.layout.item_phone_contact, parent, false));
        }

        @Override
        public void onBindViewHolder(PhonesListAdapter.PhoneViewHolder holder, int position) {
            holder.bind(mPhones.get(position));
        }

        @Override
        public int getItemCount() {
            return mPhones.size();
        }

        private class PhoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView mPhoneNumber;
            private TextView mPhoneConfirmed;
            private TextView mPhoneDescription;

            public PhoneViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                mPhoneNumber = itemView.findViewById(R.id.phone_number);
                mPhoneConfirmed = itemView.findViewById(R.id.phone_confirmed);
                mPhoneDescription = itemView.findViewById(R.id.phone_description);
            }

            public void bind(PhoneContact contact) {
                // An empty description hides its view with GONE so it takes no space. A non-empty
                // one is set and made visible, which also restores a recycled row that had hidden
                // it.
                if (!contact.getDescription().isEmpty()) {
                    mPhoneDescription.setText(contact.getDescription());
                    mPhoneDescription.setVisibility(View.VISIBLE);
                } else {
                    mPhoneDescription.setVisibility(View.GONE);
                }
                mPhoneNumber.setText(contact.getValue());
                // The confirmed marker is set on every bind for the same reason: view holders are
                // reused across positions.
                mPhoneConfirmed.setVisibility(contact.isConfirmed() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onClick(View view) {
                if (isTelephonyEnabled()) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. For example, a value of 123 gives the URI tel:123.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mPhones.get(getAdapterPosition()).getValue()));
                    startActivity(intent);
                } else {
                    BaseActivity.showAlert("К сожалению ваше устройство не поддерживает звонки. Возможно отсутствует телефонный модуль или он отключен.", "Внимание", getContext());
                }
            }
        }
    }
}
