/*
 * Binds one company in search results with its name, address and a description rendered from HTML.
 * A tap does not navigate right away. It creates a CompanyDetailsController, registers a one-shot
 * listener and requests details by the item's path. On success, the first company in the result is
 * serialised to JSON and passed to CompanyDetailsActivity. An empty result or a failed load shows
 * a toast instead.
 */
package sakh.com.start.adapters.viewholders.business;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivario.app.R;

import java.util.HashMap;

import sakh.com.analytics.Analytics;
import sakh.com.business.CompaniesListItems;
import sakh.com.business.CompanyDetailsActivity;
import sakh.com.business.CompanyDetailsController;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.main.Section;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.business.ItemBusiness;

public class SearchBusinessItemViewHolder extends StartItemViewHolder<ItemBusiness> {

    private TextView mName;
    private TextView mDescription;
    private TextView mCompanyAddress;

    public SearchBusinessItemViewHolder(Context context, View itemView) {
        super(context, itemView);

        mName = (TextView) itemView.findViewById(R.id.title);
        mDescription = (TextView) itemView.findViewById(R.id.company_description);
        mCompanyAddress = (TextView) itemView.findViewById(R.id.company_address);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void bindView(ItemBusiness item) {
        mName.setText(item.getName());

        // This mirrors the base setValueOrHide HTML handling but also sets VISIBLE. A recycled row
        // that hid its description shows it again when the new item has one.
        if (!TextUtils.isEmpty(item.getDescription())) {
            mDescription.setVisibility(View.VISIBLE);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mDescription.setText(Html.fromHtml(item.getDescription(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mDescription.setText(Html.fromHtml(item.getDescription()));
            }
        } else {
            mDescription.setVisibility(View.GONE);
        }

        mCompanyAddress.setText(item.getAddress());

        itemView.setOnClickListener((v) -> {
            // Each tap creates a fresh controller and listener, so taps made while a load is
            // running start independent requests.
            final CompanyDetailsController controller = new CompanyDetailsController();
            DataLoadListener listener = new DataLoadListener() {
                @Override
                public void onSucceeded(BaseController controller) {
                    // Each callback unregisters the listener first, so it handles exactly one load
                    // result and is not kept by the controller afterwards.
                    controller.unregisterObserver(this);

                    final CompaniesListItems result = (CompaniesListItems) controller.getResult();

                    // The result must be non-null and hold a non-empty list whose first entry is
                    // non-null. Only that first company is used; any others are ignored.
                    if (result != null && result.getCompaniesList() != null
                            && !result.getCompaniesList().isEmpty()
                            && result.getCompaniesList().get(0) != null) {
                        Intent intent =
                                new Intent(getContext(), CompanyDetailsActivity.class);
                        // The company is passed as a JSON string under "company", produced by the
                        // shared Gson from BaseController.
                        intent.putExtra("company",
                                BaseController.getGson().toJson(result.getCompaniesList().get(0)));
                        getContext().startActivity(intent);
                        Analytics.trackEventToYandex("Поиск", new HashMap<String, Object>() {{
                            put("Результаты поиска", new HashMap<String, Object>() {{
                                put(Section.Business.toTitle(), "Переход к компании");
                            }});
                        }});
                    } else {
                        // This covers a successful load that returned no usable company. It is
                        // distinct from onFailed, which shows the controller's own error message.
                        Toast.makeText(getContext(), "Произошла ошибка. Попробуйте позже", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStarted(BaseController controller) {

                }

                @Override
                public void onFailed(BaseController controller) {
                    controller.unregisterObserver(this);
                    Toast.makeText(getContext(), controller.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            };
            // The listener is registered before getCompanyDetails is called, so it is already in
            // place when the controller reports the outcome of this path's load.
            controller.registerObserver(listener);
            controller.getCompanyDetails(item.getPath());
        });
    }
}
