/*
 * Shows one company's logo, name, specialties and description. onCreate reads the company id from
 * the arguments and gets the shared controller; onStart registers as observer and requests the
 * details, and onStop unregisters. The controller reports back through onStarted, onSucceeded and
 * onFailed, which switch a ViewFlipper between its wait, content and error children. Tapping the
 * vacancies row opens the vacancy list for the same company id.
 */
package sakh.com.job.company;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;

public class CompanyDetailsFragment extends BaseFragment implements DataLoadListener {
    private static final String COMPANY_ID = "company_id";

    /**
     * These are child indexes inside the flipper, so the order of the children in the layout must
     * match these values.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private CompanyDetailsController companyDetailsController;
    private Toolbar mToolbar;
    private ViewFlipper flipper;
    private TextView errorText;
    private String companyId;

    private ImageView logo;
    private TextView companyName;
    private TextView specialties;
    private TextView description;
    private LinearLayout companyVacLayout;

    public static CompanyDetailsFragment newInstance(String companyId){
        CompanyDetailsFragment fragment = new CompanyDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(COMPANY_ID, companyId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null saved state means a fresh start, so a new controller is made; on restore the
        // existing controller and any result it holds are reused.
        companyDetailsController = CompanyDetailsController.getInstance(savedInstanceState == null);
        if (getArguments() != null){
            companyId = getArguments().getString(COMPANY_ID);
        }
        // Logs a page-view event whose payload is a JSON-shaped string built by hand with
        // String.format.
        Analytics.trackEventToYandex("Работа",
                String.format("{\"%s\": \"%s\"}", "Детали компании",
                        "Просмотр"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        mToolbar.setTitle("О компании");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering must come before the request so that the start, success and failure
        // callbacks reach this fragment; every onStart asks again, and with an empty id nothing is
        // requested and the flipper stays on the child it showed first.
        companyDetailsController.registerObserver(this);
        if (!TextUtils.isEmpty(companyId)) {
            companyDetailsController.getCompanyDetails(companyId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this, results that arrive while the fragment is stopped are not delivered to it;
        // the next onStart issues a new request.
        companyDetailsController.unregisterObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared controller reference, so a later getInstance call creates a new
        // controller even when passed false.
        companyDetailsController.destroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_company_details, container, false);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        errorText = (TextView) view.findViewById(R.id.error_text);
        logo = (ImageView) view.findViewById(R.id.company_logo);
        companyName = (TextView) view.findViewById(R.id.company_name);
        specialties = (TextView) view.findViewById(R.id.specialties);
        companyVacLayout = (LinearLayout) view.findViewById(R.id.company_vac_layout);
        // The id goes under "company_id", the key CompanyVacancyListActivity reads;
        // REORDER_TO_FRONT brings an existing instance of that activity forward instead of
        // stacking a second one.
        companyVacLayout.setOnClickListener(clickedView -> {
            Intent intent = new Intent(getActivity(), CompanyVacancyListActivity.class);
            intent.putExtra("company_id", companyId);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getActivity().startActivity(intent);
            Analytics.trackEventToYandex("Работа",
                    String.format("{\"%s\": {\"%s\":\"%s\"}}", "Детали компании",
                            "Переход", "Вакансии компании"));
        });
        description = (TextView) view.findViewById(R.id.description);

        return view;
    }

    @Override
    public void onStarted(BaseController controller) {
        // isAdded skips the view change when the callback arrives while the fragment is not
        // attached.
        if (isAdded()){
            flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        // The controller's result is cast to CompanyDetails, the type
        // CompanyDetailsResponse.getContent returns.
        CompanyDetails companyDetails = (CompanyDetails) companyDetailsController.getResult();
        GlideApp.with(getContext())
                .load(companyDetails.getLogoUrl())
                .placeholder(R.drawable.image_loader_placeholder)
                .into(logo);
        companyName.setText(companyDetails.getName());

        StringBuilder str = new StringBuilder();
        int index = 0;
        // Joins the specialties with ", " and puts none after the last: for ["IT", "Retail",
        // "Logistics"] size - 1 is 2, so indexes 0 and 1 add a separator and index 2 does not,
        // giving "IT, Retail, Logistics". An empty list gives an empty string.
        for(String name: companyDetails.getSpecialties()){
            str.append(name);
            if (index++ < companyDetails.getSpecialties().size() - 1){
                str.append(", ");
            }
        }
        specialties.setText(str.toString());
        description.setText(companyDetails.getDescription());
        flipper.setDisplayedChild(CONTENT_LAYOUT);
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // The message comes from the controller passed to the callback, not from the field.
            errorText.setText(controller.getErrorMessage());
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }
}
