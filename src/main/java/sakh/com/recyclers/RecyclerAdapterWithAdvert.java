/*
 * Base adapter for `RecyclerView` lists that mix content items with native advert cards, title
 * dividers, a header and load, error or subscribe footers, all kept in the single list `mItems`.
 * `getItemViewType` maps each `Item`'s `ItemType` to an int code. `onCreateViewHolder` and
 * `onBindViewHolder` handle the advert and divider codes themselves and pass the other codes to
 * the subclass's abstract `onCreateItemViewHolder` and `onBindItemViewHolder`. The header and
 * footers are single `Item` instances owned by the adapter, so their add methods find them with
 * `contains` and never add one twice. Two static helpers fire tracking GET requests for context
 * adverts over the shared OkHttp client.
 */
package sakh.com.recyclers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import sakh.com.adverse.AdverseTracking;
import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.GlideApp;
import sakh.com.main.Global;
import sakh.com.main.SakhApp;
import sakh.com.recyclers.items.Item;
import sakh.com.recyclers.items.ItemTitleDivider;
import sakh.com.recyclers.items.ItemWithAdvert;
import sakh.com.start.models.other.ItemContextAdv;
import sakh.com.utils.Log;

public abstract class RecyclerAdapterWithAdvert extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View type codes. Any code without a case in `onCreateViewHolder`, such as `ITEM`, `HEADER`
	 * or `ITEM_ADVERT_GOOGLE`, is built by the subclass.
	 */
	public static final int ITEM = 0;
	public static final int ITEM_ADVERT_NATIVE = 1;
	public static final int ITEM_ADVERT_GOOGLE = 2;
	public static final int FOOTER_LOAD = 3;
	public static final int FOOTER_ERROR = 4;
	public static final int FOOTER_SUBSCRIBE = 5;
	public static final int HEADER = 6;
	public static final int TITLE_DIVIDER = 7;

	protected Context mContext;

	/**
	 * Counts entries of type `Item` added through `addItem` or `addItems`, minus those removed
	 * through `removeItem`. Only `clear()` resets it, and direct edits to the list returned by
	 * `getItems()` do not update it.
	 */
	private int mItemTypeCount = 0;
	protected List<Item> mItems = new ArrayList<>();

	/**
	 * Template with a single %s placeholder for the key query value.
	 */
	protected static final String ADV_COUNTER_URL = BaseController.LEGACY_API_URL + "/adv/counter/?key=%s";

	public RecyclerAdapterWithAdvert(Context context) {
		mContext = context;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// Declares that changes to the adapter's content do not change the `RecyclerView`'s own
		// size, so item inserts and removals can skip a full relayout of the parent.
		recyclerView.setHasFixedSize(true);
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Fires an asynchronous GET to the banner's click URL, sending the app's user agent and the
	 * current cookies. The outcome is only logged. The response is closed to release the
	 * connection. This helper keeps no state, so every call sends a new request.
	 */
	public static void clickContextAdTrack(ItemContextAdv banner) {
		Request request = new Request.Builder()
				.url(banner.getClickedUrl())
				.addHeader("User-Agent", "AndroidApp")
				.addHeader("Cookie", BaseController.getCookieString())
				.build();
		BaseController.getHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.i("CONTEXT_ADV", "onFailure");
			}

			@Override
			public void onResponse(Call call, Response response) {
				Log.i("CONTEXT_ADV", "onResponse");
				response.close();
			}
		});
	}

	/**
	 * Sends the view ping at most once per successful request: it returns early while a request is
	 * in flight or after a response has arrived. The in-progress flag is cleared on both outcomes,
	 * so a failed request lets the next call try again. Any response, whatever its status code,
	 * marks the banner as viewed.
	 */
	public static void contextAdTrack(ItemContextAdv banner) {
		if (banner.isViewedProgress() || banner.isViewed())
			return;
		banner.setViewedIsProgress(true);
		Request request = new Request.Builder()
				.url(banner.getViewedUrl())
				.addHeader("User-Agent", "AndroidApp")
				.addHeader("Cookie", BaseController.getCookieString())
				.build();
		BaseController.getHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				banner.setViewedIsProgress(false);
			}

			@Override
			public void onResponse(Call call, Response response) {
				banner.setViewedIsProgress(false);
				banner.setViewed(true);
				response.close();
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		// Builds holders only for the advert, divider and footer codes. Every other code,
		// including -1 from an unknown `ItemType`, reaches `onCreateItemViewHolder`.
		switch (viewType) {
			case ITEM_ADVERT_NATIVE:
				viewHolder = new AdNativeItemHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_advert_native, parent, false));
				break;
			case TITLE_DIVIDER:
				viewHolder = new ItemTitleDividerHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_title_divider, parent, false));
				break;
			case FOOTER_LOAD:
				viewHolder = new FooterLoadHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.footer_load, parent, false));
				break;
			case FOOTER_ERROR:
				viewHolder = new FooterErrorHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.footer_load_error, parent, false));
				break;
			case FOOTER_SUBSCRIBE:
				viewHolder = new FooterSubscribeHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.footer_subscribe, parent, false));
				break;
			default:
				viewHolder = onCreateItemViewHolder(parent, viewType);
				break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Switches on the holder's type rather than on the item. `ITEM_ADVERT_GOOGLE` binds
		// nothing here. The footer codes fall to the default branch, so the subclass's
		// `onBindItemViewHolder` also receives them.
		switch (holder.getItemViewType()) {
			case ITEM_ADVERT_NATIVE:
				AdNativeItemHolder adNativeItemHolder = (AdNativeItemHolder) holder;
				adNativeItemHolder.bind(position);
				break;
			case ITEM_ADVERT_GOOGLE:
				break;
			case TITLE_DIVIDER:
				ItemTitleDividerHolder divider = (ItemTitleDividerHolder) holder;
				divider.bind(position);
				break;
			default:
				onBindItemViewHolder(holder, position, holder.getItemViewType());
				break;
		}
	}

	public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int type);

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		// An `ItemType` without a case here yields -1.
		Item item = mItems.get(position);
		switch (item.getItemType()) {
			case Adv:
				return ITEM_ADVERT_NATIVE;
			case FooterLoad:
				return FOOTER_LOAD;
			case FooterError:
				return FOOTER_ERROR;
			case FooterSubscribe:
				return FOOTER_SUBSCRIBE;
			case Header:
				return HEADER;
			case Item:
				return ITEM;
			case Divider:
				return TITLE_DIVIDER;
			default:
				return -1;
		}
	}


	public List<Item> getItems() {
		return mItems;
	}


	/**
	 * Keeps an advert at the end in last place. For example, with [A, Ad], adding B gives [A, B,
	 * Ad]. The method expects a non-empty list, because it reads the type at index `getItemCount()
	 * - 1`. It neither notifies the adapter nor updates `mItemTypeCount`.
	 */
	public void addItemBeforeAdv(Item item) {
		int before = getItemViewType(getItemCount() - 1);
		if (before == ITEM_ADVERT_NATIVE || before == ITEM_ADVERT_GOOGLE) {
			mItems.add(getItemCount() - 1, item);
		} else {
			mItems.add(item);
		}
	}

	/**
	 * Inserts the item and notifies just that slot. Only entries of type `Item` raise the counter.
	 */
	public void addItem(int position, Item item) {
		mItems.add(position, item);
		switch (item.getItemType()) {
			case Item:
				mItemTypeCount++;
				break;
		}
		notifyItemInserted(position);
		Log.i(Global.DEBUG_TAG, "Item.ItemType.Item = " + mItemTypeCount);
	}

	/**
	 * Appends the items without any notify call, so the caller has to tell the adapter about the
	 * change itself.
	 */
	public void addItems(Collection<? extends Item> items) {
		mItems.addAll(items);
		for (Item item : items) {
			switch (item.getItemType()) {
				case Item:
					mItemTypeCount++;
					break;
			}
		}
		Log.i(Global.DEBUG_TAG, "Item.ItemType.Item = " + mItemTypeCount);
	}

	/**
	 * The index is taken before the removal so that `notifyItemRemoved` gets the slot the item
	 * held. The removal matches the item through the list's equals-based lookup.
	 */
	public void removeItem(Item item) {
		if (mItems != null && !mItems.isEmpty()) {
			int position = mItems.indexOf(item);
			mItems.remove(item);
			switch (item.getItemType()) {
				case Item:
					mItemTypeCount--;
					break;
			}
			notifyItemRemoved(position);
		}
		Log.i(Global.DEBUG_TAG, "Item.ItemType.Item = " + mItemTypeCount);
	}

	public int getItemTypeCount() {
		return this.mItemTypeCount;
	}

	/**
	 * Scans the whole list, so the count also includes `Header`-type items that came in through
	 * `addItem` or `addItems`, not just `mHeader`.
	 */
	public int getHeaderCount() {
		int headersCount = 0;
		for (Item item : mItems) {
			if (item.getItemType() == Item.ItemType.Header)
				headersCount++;
		}
		return headersCount;
	}

	/**
	 * Empties the list and resets the counter without notifying the adapter. The header and
	 * footers go too, so every has-check returns false afterwards.
	 */
	public void clear() {
		mItemTypeCount = 0;
		mItems.clear();
	}

	/**
	 * One instance of each per adapter. The has, add and remove methods locate them by list
	 * lookup, which is why each can appear only once through those methods.
	 */
	private final Item mHeader = new Item(Item.ItemType.Header);
	private final Item mFooterLoad = new Item(Item.ItemType.FooterLoad);
	private final Item mFooterError = new Item(Item.ItemType.FooterError);
	private final Item mFooterSubscribe = new Item(Item.ItemType.FooterSubscribe);

	public boolean hasFooterLoad() {
		return mItems.contains(mFooterLoad);
	}

	public boolean hasFooterError() {
		return mItems.contains(mFooterError);
	}

	public boolean hasFooterSubscribe() {
		return mItems.contains(mFooterSubscribe);
	}

	public boolean hasHeader() {
		return mItems.contains(mHeader);
	}

	/**
	 * Looks up the index first so that the removal notice names the slot the footer held.
	 */
	public void removeFooterLoad() {
		if (hasFooterLoad()) {
			int index = mItems.indexOf(mFooterLoad);
			mItems.remove(index);
			notifyItemRemoved(index);
		}
	}

	public void addFooterLoad() {
		if (!hasFooterLoad()) {
			mItems.add(mFooterLoad);
			// The footer was appended, so its position is the new last index.
			notifyItemInserted(getItemCount() - 1);
		}
	}

	/**
	 * Swaps the load footer for the error footer: the load footer is removed, with its own
	 * notification, before the error footer is appended at the end.
	 */
	public void addFooterError() {
		if (!hasFooterError()) {
			removeFooterLoad();
			mItems.add(mFooterError);
			notifyItemInserted(getItemCount() - 1);
		}
	}

	public void removeFooterError() {
		if (hasFooterError()) {
			int index = mItems.indexOf(mFooterError);
			mItems.remove(index);
			notifyItemRemoved(index);
		}
	}

	public void addFooterSubscribe() {
		if (!hasFooterSubscribe()) {
			mItems.add(mFooterSubscribe);
			notifyItemInserted(getItemCount() - 1);
		}
	}

	/**
	 * Reports the removal at position 0, the slot that `addHeader` inserts into.
	 */
	public void removeHeader() {
		if (hasHeader()) {
			mItems.remove(mHeader);
			notifyItemRemoved(0);
		}
	}

	public void addHeader() {
		if (!hasHeader()) {
			mItems.add(0, mHeader);
			notifyItemInserted(0);
		}
	}

	/**
	 * Empty hooks for subclasses. `onSubscribeClick` runs from the subscribe footer only when an
	 * account exists. `onTryAgainClick` runs from the error footer after the footer has removed
	 * itself.
	 */
	public void onSubscribeClick() {
	}

	public void onTryAgainClick() {
	}

	/*
	 * ViewHolders
	 */

	class AdNativeItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		/**
		 * Child indexes of `advFlipper`: 0 is the advert content and 1 is the info panel.
		 */
		private static final int ADV_VIEW = 0;
		private static final int ADV_INFO = 1;

		private final View advView;
		private final View advViewInfo;
		private final View advInfoCancel;

		private final ImageView advImage;
		private final TextView advAgeLimit;
		private final TextView advLegalInfo;
		private final TextView mAdvDisclaimer;
		private final TextView advLabel;
		private final TextView advTitle;
		private final TextView advDescription;
		private final ViewFlipper advFlipper;

		private final View advAbout;
		private final TextView advOwner;
		private final View advToken;

		/**
		 * Looks up each view once. Only `advView` gets its listener here. The other listeners are
		 * attached in `bind`, because what they do depends on the bound item.
		 */
		public AdNativeItemHolder(View itemView) {
			super(itemView);

			advView = itemView.findViewById(R.id.advView);
			advView.setOnClickListener(this);

			advViewInfo = itemView.findViewById(R.id.advInfo);
			advInfoCancel = itemView.findViewById(R.id.advInfoCancel);

			advAgeLimit = (TextView) itemView.findViewById(R.id.adv_age_limit);
			advLegalInfo = (TextView) itemView.findViewById(R.id.adv_legal_info);
			mAdvDisclaimer = (TextView) itemView.findViewById(R.id.adv_disclaimer);

			advLabel = (TextView) itemView.findViewById(R.id.advLabel);
			advTitle = (TextView) itemView.findViewById(R.id.advTitle);
			advDescription = (TextView) itemView.findViewById(R.id.advDescription);
			advImage = (ImageView) itemView.findViewById(R.id.advImage);
			advFlipper = (ViewFlipper) itemView.findViewById(R.id.advFlipper);

			advAbout = itemView.findViewById(R.id.advAbout);
			advOwner = (TextView) itemView.findViewById(R.id.advOwner);
			advToken = itemView.findViewById(R.id.advToken);
		}

		@Override
		public void onClick(View view) {
			// Opens the advert URL with whatever app handles `ACTION_VIEW` for it, then records a
			// banner-click analytics event.
			ItemWithAdvert item = (ItemWithAdvert) mItems.get(getAdapterPosition());

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(item.getAdvertUrl()));
			getContext().startActivity(i);

			Analytics.trackEventToYandex("Баннер", "{\"Переход\": \"На контент\"}");
		}

		/**
		 * Each optional text or image is set and shown only when its value is non-empty, and is
		 * explicitly set to `GONE` otherwise. The explicit hide is needed because holders are
		 * recycled and would otherwise keep the previous advert's views.
		 */
		public void bind(int position) {
			ItemWithAdvert item = (ItemWithAdvert) mItems.get(position);
			if (TextUtils.isEmpty(item.getAdvAgeLimit())) {
				advAgeLimit.setVisibility(View.GONE);
			} else {
				advAgeLimit.setVisibility(View.VISIBLE);
				advAgeLimit.setText(item.getAdvAgeLimit());
			}

			if (TextUtils.isEmpty(item.getAdvLegalInfo())) {
				advLegalInfo.setVisibility(View.GONE);
			} else {
				advLegalInfo.setVisibility(View.VISIBLE);
				advLegalInfo.setText(item.getAdvLegalInfo());
			}

			if (TextUtils.isEmpty(item.getAdvDisclaimer())) {
				mAdvDisclaimer.setVisibility(View.GONE);
			} else {
				mAdvDisclaimer.setVisibility(View.VISIBLE);
				mAdvDisclaimer.setText(item.getAdvDisclaimer());
			}

			if (!TextUtils.isEmpty(item.getAdvertTitle())) {
				advTitle.setVisibility(View.VISIBLE);
				advTitle.setText(item.getAdvertTitle());
			} else {
				advTitle.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(item.getAdvertText())) {
				// The `Html.fromHtml` variant with a mode flag exists from API 24 (N) on. Older
				// devices use the single-argument form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					advDescription.setText(Html.fromHtml(item.getAdvertText(), Html.FROM_HTML_MODE_LEGACY));
				} else {
					advDescription.setText(Html.fromHtml(item.getAdvertText()));
				}

				advDescription.setVisibility(View.VISIBLE);
			} else {
				advDescription.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(item.getAdvertImage())) {
				advImage.setVisibility(View.VISIBLE);
				GlideApp.with(getContext()).load(item.getAdvertImage()).into(advImage);
			} else {
				advImage.setVisibility(View.GONE);
			}

			// A recycled holder may have been left on the info panel, so each bind starts on the
			// advert itself.
			if (advFlipper.getDisplayedChild() == ADV_INFO) {
				advFlipper.setDisplayedChild(ADV_VIEW);
			}

			if (!TextUtils.isEmpty(item.getAdvertLabel())) {
				advLabel.setVisibility(View.VISIBLE);
				advLabel.setText(item.getAdvertLabel());
				// Tapping the label toggles between the advert and the info panel. `advInfoCancel`
				// below always returns to the advert.
				advLabel.setOnClickListener(view -> {
					if (advFlipper.getDisplayedChild() == ADV_VIEW) {
						advFlipper.setDisplayedChild(ADV_INFO);
					} else {
						advFlipper.setDisplayedChild(ADV_VIEW);
					}
				});
			} else {
				advLabel.setVisibility(View.GONE);
			}
			advInfoCancel.setOnClickListener(view -> {
				advFlipper.setDisplayedChild(ADV_VIEW);
			});


			if (!TextUtils.isEmpty(item.getAdvertLabelUrl())) {
				advAbout.setVisibility(View.VISIBLE);
				advAbout.setOnClickListener(v -> {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(item.getAdvertLabelUrl()));
					getContext().startActivity(i);

					Analytics.trackEventToYandex("Баннер", "{\"Переход\": \"На стоимость размещения\"}");
				});
			} else {
				advAbout.setVisibility(View.GONE);
			}

			// The owner line is set on every bind, even when the legal info is empty. Tapping it
			// opens the brief URL only if that URL is non-empty at the moment of the click.
			advOwner.setText("Рекламодатель: " + item.getAdvLegalInfo());
			advOwner.setOnClickListener(v -> {
				if (!TextUtils.isEmpty(item.getAdvBriefUrl())) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(item.getAdvBriefUrl()));
					getContext().startActivity(i);
				}
			});


			// Tapping the token copies the creative token to the clipboard and shows a short
			// confirmation toast.
			if (!TextUtils.isEmpty(item.getAdvCreativeToken())) {
				advToken.setVisibility(View.VISIBLE);
				advToken.setOnClickListener(v -> {
					if (!TextUtils.isEmpty(item.getAdvCreativeToken())) {
						ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

						ClipData clip = ClipData.newPlainText("Скопированный текст", item.getAdvCreativeToken());
						clipboard.setPrimaryClip(clip);
						Toast.makeText(getContext(), "Текст скопирован в буфер обмена", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				advToken.setVisibility(View.GONE);
			}

			// Called on every bind, including rebinds when a recycled holder scrolls back into
			// view.
			AdverseTracking.track(item);
		}

	}

	class FooterSubscribeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		Button subscribeButton;

		public FooterSubscribeHolder(View itemView) {
			super(itemView);
			subscribeButton = (Button) itemView.findViewById(R.id.subscribeButton);
			subscribeButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// Without an account, the host context is cast to `BaseActivity` and asked to add one,
			// instead of calling `onSubscribeClick`.
			if (SakhApp.isAccountExists()) {
				onSubscribeClick();
			} else {
				((BaseActivity) getContext()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
			}
		}

	}

	class FooterErrorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		Button repeatLoadButton;

		public FooterErrorHolder(View itemView) {
			super(itemView);
			repeatLoadButton = (Button) itemView.findViewById(R.id.repeatLoadButton);
			repeatLoadButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// Removes the error footer before the subclass retries the load, so the list no longer
			// shows the error while loading again.
			removeFooterError();
			onTryAgainClick();
		}
	}

	class FooterLoadHolder extends RecyclerView.ViewHolder {

		/**
		 * The button is looked up, but this holder attaches no listener to it.
		 */
		Button repeatLoadButton;

		public FooterLoadHolder(View itemView) {
			super(itemView);
			repeatLoadButton = (Button) itemView.findViewById(R.id.repeatLoadButton);
		}

	}

	class ItemTitleDividerHolder extends RecyclerView.ViewHolder {
		private final TextView mTitle;

		public ItemTitleDividerHolder(View itemView) {
			super(itemView);
			mTitle = (TextView) itemView.findViewById(R.id.title);
		}

		public void bind(int position) {
			// Assumes that every item whose view type is `TITLE_DIVIDER` is an `ItemTitleDivider`.
			ItemTitleDivider item = (ItemTitleDivider) mItems.get(position);
			mTitle.setText(item.getTitle());
		}
	}
}
