/*
 * Shows one native advert block, fetched by key through the view's own AdverseController and kept
 * for later reattachment. The key comes from the first attribute of the AdverseNativeView
 * styleable or from setAdvKey. Attaching is what starts the request, so a key set after attaching
 * takes effect only on the next attach. On success fillData fills every text, image and link from
 * the AdverseData, shows the view and reports the impression through AdverseTracking. A
 * ViewFlipper switches between the advert itself and an information panel with the advertiser, a
 * brief link and a copyable creative token.
 */
package sakh.com.adverse.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mivario.app.R;

import sakh.com.adverse.AdverseTracking;
import sakh.com.adverse.controllers.AdverseController;
import sakh.com.adverse.models.AdverseData;
import sakh.com.analytics.Analytics;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;

public class AdverseView extends LinearLayout implements DataLoadListener {
    private final LayoutInflater mLayoutInflater;

    private TextView mAdvLabel;
    private ImageView mAdvImage;
    private TextView mAdvTitle;
    private TextView mAdvDescription;
    private TextView mAdvAgeLimit;
    private TextView mAdvLegalInfo;
    private View advToken;
    private TextView advOwner;
    private View advInfoCancel;
    private View advAbout;
    private ViewFlipper advFlipper;
    private View advViewInfo;
    private View advView;
    private TextView mAdvDisclaimer;

    /**
     * Empty means no key: attaching then sends no request and the view keeps its current state.
     */
    private String mAdvKey = "";

    private final AdverseController mAdverseController = new AdverseController();

    /**
     * Child indexes in advFlipper: 0 is the advert content and 1 is the information panel.
     */
    private static final int ADV_VIEW = 0;
    private static final int ADV_INFO = 1;

    /**
     * Cached result, kept across detach and reattach so the advert is refilled without another
     * request.
     */
    private AdverseData mAdverseData;

    public AdverseView(Context context) {
        super(context);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView(mLayoutInflater.inflate(R.layout.item_advert_native, this, true));
    }

    public AdverseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the first attribute of the AdverseNativeView styleable; a missing attribute gives
        // null, which the isEmpty check in onAttachedToWindow treats the same as no key.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AdverseNativeView, 0, 0);
        try {
            mAdvKey = attributes.getString(0);
        } finally {
            // The finally block recycles the TypedArray even when reading throws.
            attributes.recycle();
        }

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView(mLayoutInflater.inflate(R.layout.item_advert_native, this, true));
    }

    private void initView(View view) {
        advView = view.findViewById(R.id.advView);
        advViewInfo = view.findViewById(R.id.advInfo);
        advInfoCancel = view.findViewById(R.id.advInfoCancel);
        mAdvAgeLimit = view.findViewById(R.id.adv_age_limit);
        mAdvLegalInfo = view.findViewById(R.id.adv_legal_info);
        mAdvDisclaimer = view.findViewById(R.id.adv_disclaimer);
        mAdvLabel = view.findViewById(R.id.advLabel);
        mAdvTitle = view.findViewById(R.id.advTitle);
        mAdvDescription = view.findViewById(R.id.advDescription);
        mAdvImage = view.findViewById(R.id.advImage);
        advFlipper = view.findViewById(R.id.advFlipper);
        advAbout = view.findViewById(R.id.advAbout);
        advOwner = view.findViewById(R.id.advOwner);
        advToken = view.findViewById(R.id.advToken);
    }

    public void setAdvKey(String key) {
        mAdvKey = key;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAdverseController.registerObserver(this);
        // With no cached advert, a request goes out only when a key is set; with one, the view is
        // refilled directly.
        if (mAdverseData == null) {
            if (!TextUtils.isEmpty(mAdvKey)) {
                mAdverseController.getAdv(mAdvKey);
            }
        } else {
            fillData(mAdverseData);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAdverseController.unregisterObserver(this);
    }

    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private boolean isVisible(View view) {
        if (view == null) {
            return false;
        }
        if (!view.isShown()) {
            return false;
        }
        Rect screen = new Rect(0, 0, getScreenWidth(), getScreenHeight());
        Rect actual = new Rect();
        view.getGlobalVisibleRect(actual);

        return actual.intersect(screen);
    }

    @Override
    public void onStarted(BaseController controller) {
        if (isAttachedToWindow()) {
            // Hidden while loading, so old or empty content never shows.
            setVisibility(GONE);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAttachedToWindow()) {
            // A result arriving while detached is dropped, so the next attach requests again
            // unless data was cached earlier.
            mAdverseData = (AdverseData) controller.getResult();
            fillData(mAdverseData);
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAttachedToWindow()) {
            setVisibility(GONE);
        }
    }

    private void fillData(AdverseData data) {
        // Age limit, legal info and disclaimer each show only when their text is non-empty, so an
        // advert without them leaves no blank line.
        if (TextUtils.isEmpty(data.getAdvAgeLimit())) {
            mAdvAgeLimit.setVisibility(GONE);
        } else {
            mAdvAgeLimit.setVisibility(VISIBLE);
            mAdvAgeLimit.setText(data.getAdvAgeLimit());
        }

        if (TextUtils.isEmpty(data.getAdvLegalInfo())) {
            mAdvLegalInfo.setVisibility(GONE);
        } else {
            mAdvLegalInfo.setVisibility(VISIBLE);
            mAdvLegalInfo.setText(data.getAdvLegalInfo());
        }

        if (TextUtils.isEmpty(data.getAdvDisclaimer())) {
            mAdvDisclaimer.setVisibility(GONE);
        } else {
            mAdvDisclaimer.setVisibility(VISIBLE);
            mAdvDisclaimer.setText(data.getAdvDisclaimer());
        }

        if (!TextUtils.isEmpty(data.getAdvertTitle())) {
            mAdvTitle.setVisibility(VISIBLE);
            mAdvTitle.setText(data.getAdvertTitle());
        } else {
            mAdvTitle.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(data.getAdvertText())) {
            // From API 24 the flag form of Html.fromHtml is used; older releases offer only the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mAdvDescription.setText(Html.fromHtml(data.getAdvertText(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mAdvDescription.setText(Html.fromHtml(data.getAdvertText()));
            }
            mAdvDescription.setVisibility(VISIBLE);
        } else {
            mAdvDescription.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(data.getAdvertImage())) {
            mAdvImage.setVisibility(VISIBLE);
            // Glide loads the image asynchronously into the view; with no URL the image view is
            // hidden instead.
            GlideApp.with(getContext())
                    .load(data.getAdvertImage())
                    .into(mAdvImage);
        } else {
            mAdvImage.setVisibility(GONE);
        }

        // A rebind always starts on the advert side, even if the information panel was open
        // before.
        if (advFlipper.getDisplayedChild() == ADV_INFO) {
            advFlipper.setDisplayedChild(ADV_VIEW);
        }

        if (!TextUtils.isEmpty(data.getAdvertLabel())) {
            mAdvLabel.setVisibility(VISIBLE);
            mAdvLabel.setText(data.getAdvertLabel());
            // Tapping the label switches between the advert and the information panel.
            mAdvLabel.setOnClickListener(view -> {
                if (advFlipper.getDisplayedChild() == ADV_VIEW) {
                    advFlipper.setDisplayedChild(ADV_INFO);
                } else {
                    advFlipper.setDisplayedChild(ADV_VIEW);
                }
            });
        } else {
            mAdvLabel.setVisibility(GONE);
        }

        // The cancel control inside the panel always returns to the advert.
        advInfoCancel.setOnClickListener(v -> advFlipper.setDisplayedChild(ADV_VIEW));

        if (!TextUtils.isEmpty(data.getAdvertLabelUrl())) {
            advAbout.setVisibility(VISIBLE);
            // Opens the label URL and logs an analytics event for that transition.
            advAbout.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(data.getAdvertLabelUrl()));
                getContext().startActivity(intent);
                Analytics.trackEventToYandex("Баннер", "{\"Переход\": \"На стоимость размещения\"}");
            });
        } else {
            advAbout.setVisibility(GONE);
        }

        advOwner.setText("Рекламодатель: " + data.getAdvLegalInfo());
        // The owner line opens the brief URL only when one is present; otherwise the tap does
        // nothing.
        advOwner.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(data.getAdvBriefUrl())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(data.getAdvBriefUrl()));
                getContext().startActivity(intent);
            }
        });

        if (!TextUtils.isEmpty(data.getAdvCreativeToken())) {
            advToken.setVisibility(VISIBLE);
            advToken.setOnClickListener(v -> {
                // The token is checked again at tap time; when present it is copied to the
                // clipboard as plain text and a short toast confirms it.
                if (!TextUtils.isEmpty(data.getAdvCreativeToken())) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Скопированный текст", data.getAdvCreativeToken());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), "Текст скопирован в буфер обмена", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            advToken.setVisibility(GONE);
        }

        // Tapping anywhere on the advert content opens its adv_url.
        advView.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(data.getAdvertUrl()));
            getContext().startActivity(intent);
        });

        // The view becomes visible only after every child is filled, and then the impression is
        // reported; AdverseTracking sends nothing more for the same data once a counter response
        // has come back, so a refill after reattaching adds no count.
        setVisibility(VISIBLE);
        AdverseTracking.track(data);
    }
}
