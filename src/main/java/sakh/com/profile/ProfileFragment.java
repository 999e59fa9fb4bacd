/*
 * Shows one user's profile screen. The fragment reads a login from its arguments and asks the
 * shared ProfileController for that user's profile, and the DataLoadListener callbacks flip
 * between a waiting, a content and an error panel. On success it loads the photo at a fixed height
 * and hands the Profile to ProfileDataListAdapter, which builds one row per section; the info and
 * contacts rows each host a nested list driven by ProfileInfoAdapter or ProfileContactsAdapter.
 * isMe() decides which menu item shows, whether the message button is hidden and whether the
 * balance row exists. The fragment registers with the controller in onCreate, before
 * onActivityCreated starts a load, and unregisters and destroys it in onDestroy.
 */
package sakh.com.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivario.app.R;

import java.security.MessageDigest;
import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.database.providers.DatabaseContract;
import sakh.com.gallery.GalleryActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.main.ProgressDialogFragment;
import sakh.com.main.SakhApp;
import sakh.com.messenger.MessengerActivity;
import sakh.com.profile.payment.PaymentActivity;
import sakh.com.profile.payment.PaymentUrlController;
import sakh.com.recyclers.RecyclerDividerItemDecoration;

public class ProfileFragment extends BaseFragment implements DataLoadListener
{

    /**
     * These are indices passed to ViewFlipper.setDisplayedChild, so each must match the position
     * of its child inside the flipper in fragment_profile. If the layout's children are reordered
     * without updating these values, the wrong panel is shown.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private ViewFlipper mFlipperView;
    private Toolbar mToolbar;
    private ImageView mUserPhoto;
    private RecyclerView mProfileDataList;
    private FloatingActionButton mSendMessageButton;

    /**
     * Login of the user whose profile is shown. It is set in onCreate and used for the title, the
     * load request, the violation report, the messenger link and the isMe() check.
     */
    private String mLogin;

    private ProfileController mProfileController;
    /**
     * Last profile received in onSucceeded. The photo click listener reads this field when it is
     * tapped, not when the listener is registered.
     */
    private Profile mProfile;

    /**
     * Stores the login under the same key that onCreate reads and onSaveInstanceState writes, so
     * the three must stay in step.
     */
    public static ProfileFragment newInstance(final String login)
    {
        final ProfileFragment fragment = new ProfileFragment();
        final Bundle args = new Bundle();
        args.putString("user_profile_login", login);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Compares the shown login with the current account's name, ignoring case. With no signed-in
     * account it returns false, so a signed-out viewer gets the other-user menu, the visible
     * message button and no balance row.
     */
    private boolean isMe()
    {
        if (SakhApp.isAccountExists()) {
            return mLogin.equalsIgnoreCase(SakhApp.getCurrentAccount().name);
        } else {
            return false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflates first, then toggles: sign-out shows only on one's own profile and the violation
        // report only on someone else's, so exactly one of the two is visible.
        inflater.inflate(R.menu.profile_menu, menu);
        menu.findItem(R.id.profile_exit).setVisible(isMe());
        menu.findItem(R.id.violation_user).setVisible(!isMe());
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Asks for free text in a dialog and sends it as a report about mLogin. Empty input closes the
     * dialog without sending anything.
     */
    public void sendUserViolation()
    {
        final AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setTitle("Сообщить о нарушении");
        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        b.setView(input);
        b.setPositiveButton("Отправить", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String text = input.getText().toString();
                if (!TextUtils.isEmpty(text)) {

                    // A fresh one-shot listener is registered on the shared controller before
                    // sendViolation is called, so neither callback is missed. Both outcomes
                    // unregister it, so repeated reports do not pile up listeners.
                    ProfileViolationController.getInstance().registerObserver(new DataLoadListener()
                    {
                        @Override
                        public void onStarted(BaseController controller)
                        {

                        }

                        @Override
                        public void onSucceeded(BaseController controller)
                        {
                            controller.unregisterObserver(this);
                            // The result is treated as a Boolean success flag; a false result is
                            // silent, with no toast.
                            if ((Boolean) controller.getResult()) {
                                Toast.makeText(getContext(), "Сообщение о нарушении успешно отправлено!", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailed(BaseController controller)
                        {
                            controller.unregisterObserver(this);
                            Toast.makeText(getContext(), controller.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    ProfileViolationController.getInstance().sendViolation(mLogin, text);
                }

            }
        });

        // Cancel only closes the dialog; nothing is sent.
        b.setNegativeButton("Отмена", (dialog, which) -> {
            dialog.cancel();
        });
        b.show();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Both handled items still fall through to super, and the method returns whatever the
        // superclass returns.
        switch (item.getItemId()) {
            case R.id.profile_exit:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Внимание");
                builder.setMessage(String.format("Вы уверены? При выходе данные вашей учетной записи portal.example будут удалены с этого устройства."));
                builder.setPositiveButton("Да", new DialogInterface.OnClickListener()
                {
                    // Account removal is handed to the hosting activity, which is cast to
                    // BaseActivity, so this needs to run inside one.
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        ((BaseActivity) getActivity()).removeAccount(SakhApp.getCurrentAccount());
                    }
                });
                // A null listener makes the negative button simply close the dialog.
                builder.setNegativeButton("Нет", null);
                builder.show();
                break;
            case R.id.violation_user:
                sendUserViolation();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs on every creation, including after recreation, so a rotation records another view
        // event.
        Analytics.trackEventToYandex("Профиль", "{\"Главная\":\"Просмотр\"}");
        // The controller is a shared instance. Registering here, before onActivityCreated starts a
        // load, means both onStarted and the result reach this fragment.
        mProfileController = ProfileController.getInstance();
        mProfileController.registerObserver(this);

        // On first creation the login comes from the arguments set by newInstance; after
        // recreation it comes from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            mLogin = getArguments().getString("user_profile_login");
        } else {
            mLogin = savedInstanceState.getString("user_profile_login");
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps the login under the shared key so onCreate can restore it after recreation.
        outState.putString("user_profile_login", mLogin);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters first so this fragment stops receiving callbacks before the shared
        // controller is torn down.
        mProfileController.unregisterObserver(this);
        mProfileController.destroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        mToolbar = (Toolbar)v.findViewById(R.id.toolbar);

        mFlipperView = (ViewFlipper) v.findViewById(R.id.flipper);
        mUserPhoto = (ImageView) v.findViewById(R.id.userPhoto);
        mProfileDataList = (RecyclerView) v.findViewById(R.id.profileDataList);
        mProfileDataList.setLayoutManager(new LinearLayoutManager(getContext()));

        mSendMessageButton = (FloatingActionButton) v.findViewById(R.id.sendMessageButton);
        mSendMessageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Analytics.trackEventToYandex("Профиль", "{\"Главная\": {\"Нажата кнопка\":\"Отправить сообщение\"}}");
                Intent intent = new Intent(getActivity(), MessengerActivity.class);
                // The recipient is appended as the nick query parameter, built from mLogin when
                // the button is tapped.
                intent.putExtra("messenger_url", "https://chat.example/?nick=" + mLogin);
                startActivity(intent);
            }
        });
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        getActivity().setTitle(mLogin);
        // There is no point messaging oneself, so the button is removed from the layout on one's
        // own profile.
        if (isMe()) {
            mSendMessageButton.setVisibility(View.GONE);
        }
        // A fresh start, or a restore where the controller no longer holds a result, triggers a
        // new request. Otherwise the cached result is rendered at once by calling onSucceeded
        // directly, with no request and no onStarted.
        if (savedInstanceState == null || mProfileController.getResult() == null) {
            mProfileController.getProfile(mLogin);
        } else {
            onSucceeded(mProfileController);
        }
    }

    @Override
    public void onStarted(final BaseController controller)
    {
        // Callbacks can arrive after the fragment is detached, so each of them checks isAdded()
        // before touching any view.
        if (isAdded()) {
            mFlipperView.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(final BaseController controller)
    {
        if (isAdded()) {
            // Reads the result from the fragment's own controller field rather than the controller
            // argument and casts it to Profile.
            mProfile = (Profile) mProfileController.getResult();
            // An empty photo URL means no image load and no tap-to-enlarge listener.
            if (!TextUtils.isEmpty(mProfile.getFullPhotoUrl())) {
                // Forces the loaded photo's height to 256dp
                GlideApp.with(getActivity()).load(mProfile.getFullPhotoUrl()).skipMemoryCache(true).optionalTransform(new Transformation<Bitmap>()
                {
                    @Override
                    public void updateDiskCacheKey(final MessageDigest messageDigest)
                    {
                    }

                    // Scales to a fixed pixel height H = dpToPx(256) and keeps the aspect ratio,
                    // so width = round(w * H / h). For example, with H = 512 a 300x600 bitmap
                    // becomes 256x512 and a 1000x500 bitmap becomes 1024x512.
                    @Override
                    public Resource<Bitmap> transform(final Context context, final Resource<Bitmap> resource, final int
                            outWidth, final int outHeight)
                    {
                        final Bitmap bitmap = resource.get();

                        final int height = ContentHelper.dpToPx(256);
                        // Math.max(1, ...) keeps the width at least one pixel for very tall,
                        // narrow images whose scaled width would round to zero. createScaledBitmap
                        // rejects a zero width.
                        final int width = Math.max(1, Math.round((float) bitmap.getWidth() * height / bitmap.getHeight()));
                        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        // createScaledBitmap returns the same bitmap when the size does not
                        // change; in that case the original resource is reused. Otherwise the new
                        // bitmap is wrapped in a resource tied to Glide's bitmap pool.
                        return scaled == bitmap ? resource : BitmapResource.obtain(scaled, Glide.get(context).getBitmapPool());
                    }
                }).into(mUserPhoto);
                mUserPhoto.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        final Intent intent = new Intent(getActivity(), GalleryActivity.class);
                        // The gallery gets a one-element list holding the full photo URL, and the
                        // index below opens it on that single image.
                        intent.putExtra("images_url", new ArrayList<String>()
                        {{
                                add(mProfile.getFullPhotoUrl());
                            }});
                        intent.putExtra("select_image_index", 0);
                        startActivity(intent);
                    }
                });
            }
            // A new adapter is built on each success, so the sections reflect the latest profile
            // and the isMe() value at that moment.
            mProfileDataList.setAdapter(new ProfileDataListAdapter(mProfile));
            mFlipperView.setDisplayedChild(CONTENT_LAYOUT);
        }
    }

    @Override
    public void onFailed(final BaseController controller)
    {
        if (isAdded()) {
            // Any load failure shows only the error panel; nothing here retries the request.
            mFlipperView.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * The outer list of the profile screen has one row per section. Row order is fixed in the
     * constructor, and each row type has its own holder and layout.
     */
    public class ProfileDataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * These are the view-type codes returned by getItemViewType and switched on in
         * onCreateViewHolder and onBindViewHolder. The ItemType enum is mapped onto them
         * explicitly, so the two orders need not match.
         */
        private static final int CONTACTS_ITEM = 0;
        private static final int INFO_ITEM = 1;
        private static final int ACHIEVEMENTS_ITEM = 2;
        private static final int BALANCE_ITEM = 3;

        /**
         * The section list is built once in the constructor, and its size is the row count.
         */
        private final ArrayList<ProfileItemData> mProfileItemsData = new ArrayList<>();
        private final Profile mProfile;

        /**
         * Hosts the contact entries as a nested list inside a single row of the outer list.
         */
        public class ContactsItemHolder extends RecyclerView.ViewHolder
        {
            private final RecyclerView mContactsList;

            public ContactsItemHolder(final View itemView)
            {
                super(itemView);
                mContactsList = (RecyclerView) itemView.findViewById(R.id.contactsList);
                mContactsList.setLayoutManager(new LinearLayoutManager(getContext()));
                mContactsList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));
                // With nested scrolling off, the inner list leaves scrolling to the outer list
                // instead of consuming the gestures itself.
                mContactsList.setNestedScrollingEnabled(false);
            }

            public void bind()
            {
                // Creates a new adapter on every bind. The data comes from the adapter's own
                // profile field, which shadows the fragment's.
                mContactsList.setAdapter(new ProfileContactsAdapter(mProfile.getContacts()));
            }
        }

        /**
         * Uses the same nested-list setup as ContactsItemHolder, backed by the profile's info
         * items.
         */
        public class InfoItemHolder extends RecyclerView.ViewHolder
        {
            private final RecyclerView mInfoList;

            public InfoItemHolder(final View itemView)
            {
                super(itemView);
                mInfoList = (RecyclerView) itemView.findViewById(R.id.infoList);
                mInfoList.setLayoutManager(new LinearLayoutManager(getContext()));
                mInfoList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));
                mInfoList.setNestedScrollingEnabled(false);
            }

            public void bind()
            {
                mInfoList.setAdapter(new ProfileInfoAdapter(mProfile.getProfileInfoItems()));
            }
        }

        public class AchievementsItemHolder extends RecyclerView.ViewHolder
        {
            private final TextView mReputation;
            private final TextView mRating;
            private final TextView mLikes;
            private final TextView mDislikes;

            public AchievementsItemHolder(final View itemView)
            {
                super(itemView);
                mReputation = (TextView) itemView.findViewById(R.id.userReputation);
                mRating = (TextView) itemView.findViewById(R.id.userRating);
                mLikes = (TextView) itemView.findViewById(R.id.likes);
                mDislikes = (TextView) itemView.findViewById(R.id.dislikes);
            }

            /**
             * Rating and reputation are green when above zero and red when zero or negative. Likes
             * and dislikes show the count followed by the plural word from getEndingString; for
             * example, 3 gets the few form and 5 gets the many form.
             */
            public void bind()
            {
                mRating.setText(String.valueOf(mProfile.getRating()));
                if (mProfile.getRating() > 0) {
                    mRating.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                } else {
                    mRating.setTextColor(ContextCompat.getColor(getContext(), R.color.red_price));
                }

                mReputation.setText(String.valueOf(mProfile.getReputation()));
                if (mProfile.getReputation() > 0) {
                    mReputation.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                } else {
                    mReputation.setTextColor(ContextCompat.getColor(getContext(), R.color.red_price));
                }

                mLikes.setText(String.format("%s %s", mProfile.getLikes(), ProfileFragment.getEndingString(mProfile.getLikes())));
                mDislikes.setText(String.format("%s %s", mProfile.getDislikes(), ProfileFragment.getEndingString(mProfile.getDislikes())));
            }
        }


        /**
         * Shows the signed-in user's account number and balance and offers a top-up button. The
         * adapter adds this row only on one's own profile.
         */
        public class BalanceItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            private final TextView mAccountNumber;
            private final TextView mBalance;
            private final Button mBalanceUp;

            public BalanceItemHolder(final View itemView)
            {
                super(itemView);
                mAccountNumber = itemView.findViewById(R.id.account_number);
                mBalance = itemView.findViewById(R.id.balance);
                mBalanceUp = itemView.findViewById(R.id.balance_up);
                mBalanceUp.setOnClickListener(this);
            }

            public void bind()
            {
                // With no account, bind changes nothing and the row keeps whatever its layout
                // shows.
                if (SakhApp.isAccountExists()) {
                    // Looks up the account row by appending the current account name to the
                    // accounts content URI. The number is set only when a row exists.
                    final Uri accountUri = Uri.withAppendedPath(DatabaseContract.Accounts.CONTENT_URI, SakhApp.getCurrentAccount().name);
                    final Cursor accountCursor = getContext().getContentResolver().query(accountUri, null, null, null, null);
                    if (accountCursor != null && accountCursor.moveToNext()) {
                        String accountId = accountCursor.getString(accountCursor.getColumnIndex("account_user_id"));
                        mAccountNumber.setText("Личный счет #" + accountId);
                    }
                    // The cursor is closed whether or not a row was found.
                    if (accountCursor != null) {
                        accountCursor.close();
                    }
                    // An empty or missing balance hides the line rather than printing an empty
                    // amount.
                    if (!TextUtils.isEmpty(mProfile.getBalance())) {
                        mBalance.setVisibility(View.VISIBLE);
                        mBalance.setText("Баланс: " + mProfile.getBalance() + " р.");
                    } else {
                        mBalance.setVisibility(View.GONE);
                    }
                }
            }

            /**
             * Requests a payment URL from the shared controller and then opens PaymentActivity
             * with it.
             */
            @Override
            public void onClick(View view)
            {
                Analytics.trackEventToYandex("Профиль", "{\"Главная\": {\"Нажата кнопка\":\"Пополнить баланс\"}}");
                // A new listener is registered for each tap, before getPaymentUrl, so onStarted is
                // delivered. After either outcome it removes itself and calls destroy on the
                // controller.
                PaymentUrlController.getInstance().registerObserver(new DataLoadListener()
                {
                    @Override
                    public void onStarted(BaseController controller)
                    {
                        if (isAdded()) {
                            ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance("Пожалуйста подождите...", "Запрос отправляется", false);
                            // The tag lets dismissProgressDialog find this dialog again from the
                            // result callbacks.
                            progressDialog.show(getChildFragmentManager(), "progress_dialog");
                        }
                    }

                    @Override
                    public void onSucceeded(BaseController controller)
                    {
                        controller.unregisterObserver(this);
                        // The fragment may be detached by the time the result arrives. In that
                        // case no dialog or activity is touched, but the listener is still removed
                        // and the controller destroyed.
                        if (isAdded()) {
                            dismissProgressDialog();
                            getContext().startActivity(new Intent(getContext(), PaymentActivity.class).putExtra("payment_url", (String) controller.getResult()));
                        }
                        controller.destroy();
                    }

                    @Override
                    public void onFailed(BaseController controller)
                    {
                        controller.unregisterObserver(this);
                        if (isAdded()) {
                            dismissProgressDialog();
                            BaseActivity.showAlert(controller.getErrorMessage(), "Ошибка", getActivity());
                        }
                        controller.destroy();
                    }
                });
                // Starts the request only after the listener is in place.
                PaymentUrlController.getInstance().getPaymentUrl();
            }
        }

        /**
         * Finds the dialog by the tag used when it was shown, and does nothing if it was never
         * shown or is already gone.
         */
        private void dismissProgressDialog()
        {
            final ProgressDialogFragment progressDialog = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag("progress_dialog");
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        /**
         * Builds the sections in display order: achievements, balance when viewing one's own
         * profile, info, and contacts when the list is non-null and non-empty. For example,
         * another user without contacts gives two rows, while one's own profile with contacts
         * gives four.
         */
        public ProfileDataListAdapter(final Profile profile)
        {
            mProfile = profile;
            mProfileItemsData.add(new ProfileItemData(ProfileItemData.ItemType.Achievements));
            if (isMe()) {
                mProfileItemsData.add(new ProfileItemData(ProfileItemData.ItemType.Balance));
            }
            mProfileItemsData.add(new ProfileItemData(ProfileItemData.ItemType.Info));
            if (mProfile.getContacts() != null && !mProfile.getContacts().isEmpty()) {
                mProfileItemsData.add(new ProfileItemData(ProfileItemData.ItemType.Contacts));
            }
        }

        /**
         * Each view type gets its own layout, and the holder constructors look up their views once
         * here.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            switch (viewType) {
                case CONTACTS_ITEM:
                    return new ContactsItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_contact_info,
                            parent, false));
                case BALANCE_ITEM:
                    return new BalanceItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_balance, parent, false));
                case INFO_ITEM:
                    return new InfoItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_info, parent, false));
                case ACHIEVEMENTS_ITEM:
                    return new AchievementsItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_achievements, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
        {
            // Switches on the holder's view type and lets each holder read from the adapter's
            // profile. The position is not needed because each section appears at most once.
            switch (holder.getItemViewType()) {
                case CONTACTS_ITEM:
                    ((ContactsItemHolder) holder).bind();
                    break;
                case INFO_ITEM:
                    ((InfoItemHolder) holder).bind();
                    break;
                case ACHIEVEMENTS_ITEM:
                    ((AchievementsItemHolder) holder).bind();
                    break;
                case BALANCE_ITEM:
                    ((BalanceItemHolder) holder).bind();
                    break;
            }
        }

        @Override
        public int getItemViewType(final int position)
        {
            // Maps each section's enum type to its view-type code.
            switch (mProfileItemsData.get(position).getItemType()) {
                case Contacts:
                    return CONTACTS_ITEM;
                case Info:
                    return INFO_ITEM;
                case Achievements:
                    return ACHIEVEMENTS_ITEM;
                case Balance:
                    return BALANCE_ITEM;
            }
            return -1;
        }

        @Override
        public int getItemCount()
        {
            return mProfileItemsData.size();
        }
    }

    /**
     * Lists title and value pairs, rendering each value as HTML through fromHtml.
     */
    public class ProfileInfoAdapter extends RecyclerView.Adapter<ProfileInfoAdapter.ProfileInfoItemHolder>
    {
        private final ArrayList<Profile.ProfileInfoItem> mProfileInfoItems;

        public ProfileInfoAdapter(final ArrayList<Profile.ProfileInfoItem> profileInfoItems)
        {
            mProfileInfoItems = profileInfoItems;
        }

        @Override
        public ProfileInfoItemHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            return new ProfileInfoItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_info, parent, false));
        }

        @Override
        public void onBindViewHolder(final ProfileInfoItemHolder holder, final int position)
        {
            holder.bind(position);
        }

        @Override
        public int getItemCount()
        {
            return mProfileInfoItems.size();
        }

        public class ProfileInfoItemHolder extends RecyclerView.ViewHolder
        {
            private final TextView mDescription;
            private final TextView mData;

            public ProfileInfoItemHolder(final View itemView)
            {
                super(itemView);
                mDescription = (TextView) itemView.findViewById(R.id.infoDescr);
                mData = (TextView) itemView.findViewById(R.id.infoData);
            }

            public void bind(final int position)
            {
                mDescription.setText(mProfileInfoItems.get(position).getTitle());
                // The value passes through fromHtml, so markup in the profile data shows as styled
                // text.
                mData.setText(fromHtml(mProfileInfoItems.get(position).getData()));
            }
        }
    }

    /**
     * Lists contact entries using the same row layout as the info list, but as plain text. Tapping
     * a row opens a matching app.
     */
    public class ProfileContactsAdapter extends RecyclerView.Adapter<ProfileContactsAdapter.ProfileContactItemHolder>
    {
        private final ArrayList<Profile.ProfileContactItem> mProfileContactItems;

        public ProfileContactsAdapter(final ArrayList<Profile.ProfileContactItem> profileContactItems)
        {
            mProfileContactItems = profileContactItems;
        }

        @Override
        public ProfileContactItemHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            return new ProfileContactItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_info, parent, false));
        }

        @Override
        public void onBindViewHolder(final ProfileContactItemHolder holder, final int position)
        {
            holder.bind(position);
        }

        @Override
        public int getItemCount()
        {
            return mProfileContactItems.size();
        }

        public class ProfileContactItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            private final TextView mDescription;
            private final TextView mData;

            public ProfileContactItemHolder(final View itemView)
            {
                super(itemView);
                // The holder is its own click listener and reads the item at the current adapter
                // position when tapped.
                itemView.setOnClickListener(this);
                mDescription = (TextView) itemView.findViewById(R.id.infoDescr);
                mData = (TextView) itemView.findViewById(R.id.infoData);
            }

            public void bind(final int position)
            {
                mDescription.setText(mProfileContactItems.get(position).getTitle());
                mData.setText(mProfileContactItems.get(position).getData());
            }

            @Override
            public void onClick(View v)
            {
                final Profile.ProfileContactItem item = mProfileContactItems.get(getAdapterPosition());
                try {
                    switch (item.getItemType()) {
                        case Web:
                            String siteUrl = item.getData();
                            if (!siteUrl.startsWith("http://") && !siteUrl.startsWith("https://")) {
                                siteUrl = "http://" + siteUrl;
                            }

                            final Intent openLink = new Intent(Intent.ACTION_VIEW);
                            openLink.setData(Uri.parse(siteUrl));
                            startActivity(openLink);
                            break;
                        case Email:
                            final Intent sendMessage = new Intent(Intent.ACTION_SEND);
                            // The address goes into EXTRA_EMAIL as a one-element array, and the
                            // chooser lets the user pick the mail app.
                            sendMessage.setType("plain/text");
                            sendMessage.putExtra(Intent.EXTRA_EMAIL, new String[]{item.getData()});
                            startActivity(Intent.createChooser(sendMessage, "Отправить письмо..."));
                            break;
                        case Skype:
                            final Intent skypeCall = new Intent(Intent.ACTION_VIEW);
                            skypeCall.setData(Uri.parse("skype:" + item.getData()));
                            startActivity(skypeCall);
                            break;
                        case Address:
                            final Intent addressShow = new Intent(Intent.ACTION_VIEW);
                            // The address is URL-encoded into the q parameter of a geo URI with
                            // 0,0 coordinates, so a maps app searches for it as text.
                            addressShow.setData(Uri.parse("geo:0,0?q=" + Uri.encode(item.getData())));
                            startActivity(addressShow);
                            break;
                        case Googletalk:
                            final Intent sendGoogleTalkMessage = new Intent(Intent.ACTION_SEND);
                            // Shares the contact value as plain text with any app that accepts
                            // ACTION_SEND.
                            sendGoogleTalkMessage.putExtra(Intent.EXTRA_TEXT, item.getData());
                            sendGoogleTalkMessage.setType("plain/text");
                            startActivity(sendGoogleTalkMessage);
                            break;
                    }
                } catch (final Exception e) {
                    // Any failure, such as no app able to handle the intent, is printed and
                    // otherwise ignored, so the tap simply does nothing.
                    e.printStackTrace();
                }
            }
        }
    }

    // Russian plural form of "user" matching the given count
    public static String getEndingString(int number)
    {
        // Worked examples: 112 becomes 12 and takes the teen branch; 21 becomes 21, then 1, giving
        // the singular; 34 ends in 4, giving the few form; 25 and 10 fall through to the many
        // form. Negative counts keep negative remainders, match no case and also get the many
        // form.
        number %= 100;
        if (number >= 11 && number <= 19) {
            return "пользователей";
        }

        number %= 10;
        switch (number) {
            case 1:
                return "пользователь";
            case 2:
            case 3:
            case 4:
                return "пользователя";
        }
        return "пользователей";
    }

    /**
     * From API 24 the two-argument form with FROM_HTML_MODE_LEGACY is used. Older devices only
     * have the one-argument form, which is deprecated on newer ones, hence the warning
     * suppression.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
}
