/*
 * Dialog showing one portfolio example of a profile: title, a description that can be cut short
 * with a "show all" link, an optional price and a swipeable image pager with a page counter. It
 * takes the shared ExampleDetailsController in onCreate, registers as its observer, sends the
 * request on every onStart and on retry, and fills its views from the ItemExample result. A
 * ViewFlipper moves between wait, content and error children as the started, succeeded and failed
 * callbacks arrive. Dismissing the dialog unregisters and destroys the controller.
 */
package sakh.com.market.sellers.business.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.market.sellers.business.controllers.ExampleDetailsController;
import sakh.com.market.sellers.business.models.ItemExample;

public class ExampleDetailsFragmentDialog extends DialogFragment implements DataLoadListener {
    /**
     * Descriptions longer than this are cut, but to 250 characters (350 - 100): a 400 character
     * text shows its first 250 characters plus " ...", while one of exactly 350 characters is
     * shown whole.
     */
    private static final int MAX_DESCRIPTION_LENGTH = 350;

    public static final String PROFILE_ID = "profile_id";
    public static final String EXAMPLE_ID = "example_id";
    public static String TAG = "example_details_fragment_dialog";
    private ViewFlipper mFlipper;
    private LinearLayout mImagesCountLayout;
    private ViewPager mViewPager;
    private LinearLayout mNoImageHolder;
    private TextView mImagesCount;
    private TextView mTitle;
    private View mDescriptionLayout;
    private TextView mDescription;
    private TextView mPrice;
    private TextView mShowAll;

    // Constants for choosing needed layout
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    // Request error views
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    /**
     * Set in onCreate; every later use depends on that having run first.
     */
    ExampleDetailsController mExampleDetailsController;

    public ExampleDetailsFragmentDialog() {
        // Required empty public constructor
    }

    /**
     * Both ids go into the arguments bundle, where onStart and the retry button read them.
     */
    public static ExampleDetailsFragmentDialog newInstance(final String profileId, final String exampleId) {
        final ExampleDetailsFragmentDialog fragment = new ExampleDetailsFragmentDialog();
        final Bundle args = new Bundle();
        args.putString(PROFILE_ID, profileId);
        args.putString(EXAMPLE_ID, exampleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the dialog becomes visible again, so the example is reloaded on
        // every start, not only the first.
        mExampleDetailsController.getExampleDetails(getArguments().getString(PROFILE_ID), getArguments().getString(EXAMPLE_ID));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mExampleDetailsController = ExampleDetailsController.getInstance();
        // Registering before the first request in onStart makes sure the callbacks reach this
        // dialog.
        mExampleDetailsController.registerObserver(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleanup is tied to dismissal: the observer is removed and the shared controller is
        // nulled, so the next dialog gets a new one.
        super.onDismiss(dialog);
        mExampleDetailsController.unregisterObserver(this);
        mExampleDetailsController.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View result = inflater.inflate(R.layout.dialog_fragment_market_example, container, false);

        // ViewPager with images
        mImagesCountLayout = (LinearLayout) result.findViewById(R.id.images_count_layout);
        mViewPager = (ViewPager) result.findViewById(R.id.image_pager);
        mNoImageHolder = (LinearLayout) result.findViewById(R.id.no_image_holder);
        mImagesCount = (TextView) result.findViewById(R.id.images_count);

        // Title and description
        mTitle = (TextView) result.findViewById(R.id.title);
        mDescriptionLayout = (View) result.findViewById(R.id.description_layout);
        mDescription = (TextView) result.findViewById(R.id.description);

        // Price and "Show all" link
        mPrice = (TextView) result.findViewById(R.id.price);
        mShowAll = (TextView) result.findViewById(R.id.show_all);

        mFlipper = (ViewFlipper) result.findViewById(R.id.dialog_flipper);

        // Error views
        mErrorRequestText = (TextView) result.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) result.findViewById(R.id.retry_button);
        // Retry sends the same pair of ids again; the started callback then shows the wait layout.
        mRetryRequestButton.setOnClickListener(v -> mExampleDetailsController.getExampleDetails(getArguments().getString(PROFILE_ID), getArguments().getString(EXAMPLE_ID)));

        return result;
    }

    @Override
    public void onStarted(BaseController controller) {
        // Skips view changes when the dialog is not attached, here and in the other callbacks.
        if (isAdded()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // The cast relies on the result being the ItemExample that
            // ExampleDetailsResponse.getContent returns.
            final ItemExample itemExample = (ItemExample) controller.getResult();
            if (itemExample != null) {
                // Fill title and description
                mTitle.setText(itemExample.getTitle());
                // A null or empty description hides the whole description block.
                if (!TextUtils.isEmpty(itemExample.getDescription())) {
                    mDescriptionLayout.setVisibility(View.VISIBLE);
                    // Description with add ... and "Show all" link
                    if (itemExample.getDescription().length() > MAX_DESCRIPTION_LENGTH) {
                        // The cut is made on the raw text before Html.fromHtml parses it.
                        mDescription.setText(Html.fromHtml(itemExample.getDescription().substring(0, MAX_DESCRIPTION_LENGTH - 100) + " ..."));
                        mShowAll.setVisibility(View.VISIBLE);
                        // Tapping the link hides it and shows the full parsed description from the
                        // same captured item.
                        mShowAll.setOnClickListener(v -> {
                            mShowAll.setVisibility(View.GONE);
                            mDescription.setText(Html.fromHtml(itemExample.getDescription()));
                        });
                    }
                    // Short description
                    else {
                        mDescription.setText(Html.fromHtml(itemExample.getDescription()));
                    }
                } else {
                    mDescriptionLayout.setVisibility(View.GONE);
                }

                // If has price
                if (itemExample.getPrice() != null && !itemExample.getPrice().equals(String.valueOf(0))) {
                    mPrice.setVisibility(View.VISIBLE);
                    mPrice.setText(itemExample.getPrice() + " " + "\u20BD");
                } else {
                    mPrice.setVisibility(View.GONE);
                }

                // If has image urls
                if (itemExample.getImagesUrls() != null && itemExample.getImagesUrls().size() > 0) {
                    // Gone "no photo" and display photo
                    mNoImageHolder.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.VISIBLE);

                    // How many photos
                    mImagesCountLayout.setVisibility(View.VISIBLE);
                    // With 3 images the counter starts at "1/3"; a single image shows just "1".
                    if (itemExample.getImagesUrls().size() > 1) {
                        mImagesCount.setText(String.format("1/%s", itemExample.getImagesUrls().size()));
                    } else {
                        mImagesCount.setText("1");
                    }
                    // Add and update photos
                    mViewPager.setAdapter(new ImagePagerAdapter(itemExample));
                    // Every success sets up the pager again (after a retry or a new onStart), so
                    // old listeners are cleared first to keep the counter and tracking from
                    // running twice.
                    mViewPager.clearOnPageChangeListeners();
                    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Positions are zero based: selecting the third of 3 pages shows
                            // "3/3". Each selection also sends an analytics event whose parameter
                            // is a JSON string.
                            mImagesCount.setText(String.format("%s/%s", position + 1, itemExample.getImagesUrls().size()));
                            Analytics.trackEventToYandex("Объявления", "{" +
                                            "\"Элемент списка\": \"Листание фото\"" +
                                            "}"
                                    );
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
                // If hasn't image urls
                else {
                    // Dropping the adapter removes images left from an earlier result before the
                    // "no photo" holder is shown.
                    mViewPager.setAdapter(null);
                    mViewPager.setVisibility(View.GONE);
                    mImagesCountLayout.setVisibility(View.GONE);
                    mNoImageHolder.setVisibility(View.VISIBLE);
                }
                // Make all content visible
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
     * Feeds the pager one ImageView per image URL, built when the pager asks for a page and loaded
     * by Glide with a placeholder and center crop.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private final ItemExample itemExample;

        public ImagePagerAdapter(ItemExample itemExample) {
            this.itemExample = itemExample;
        }

        @Override
        public int getCount() {
            // A null URL list counts as zero pages.
            return itemExample.getImagesUrls() != null ? itemExample.getImagesUrls().size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            // The returned ImageView is also the key object, which isViewFromObject matches by
            // identity.
            container.addView(imageView, 0);
            GlideApp.with(getContext())
                    .load(itemExample.getImagesUrls().get(position))
                    .placeholder(R.drawable.image_loader_placeholder)
                    .centerCrop()
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view when the pager no longer needs it.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
