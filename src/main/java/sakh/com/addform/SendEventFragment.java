/*
 * Builds a form for reporting an event: the user attaches up to nine images from the gallery or
 * camera, writes a comment and contact details, and ticks two consent boxes. On send, the text
 * fields, local attachment paths and the current coordinates are gathered into a map and sent
 * through FormSendController to the URL passed to newInstance. The fragment observes that
 * controller as a DataLoadListener, showing a non-cancelable spinner while it runs and an alert
 * when it ends. When permission is held, location is requested on each resume and stopped after
 * the first fix. Image picking and location both go through runtime permission requests whose
 * codes are matched in onRequestPermissionsResult.
 */
package sakh.com.addform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.mivario.app.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.Permissions;
import sakh.com.utils.FileUtils;
import sakh.com.views.FileAttachView;

public class SendEventFragment extends BaseFragment implements DataLoadListener {

    /**
     * Serves as both the argument key and the saved-state key for the target URL, so
     * onActivityCreated can read the URL from either bundle.
     */
    private static final String SEND_EVENT_URL = "send_event_url";
    /**
     * Saved-state key for the camera output URI, which must survive recreation because a camera
     * result carries no image data and is read back from cameraImageUri.
     */
    private static final String CAMERA_IMAGE_URI = "camera_image_uri";
    /**
     * Width limit in pixels: picked images wider than this are resized in onActivityResult, and
     * narrower ones are copied to the cache unchanged.
     */
    private static final int ALLOWED_IMAGE_WIDTH = 1920;

    private FileAttachView mFileAttachView;
    private CheckBox mAllowMyData;
    private CheckBox mUserAgreementCheck;
    private TextView mSafetyPolicy;
    private TextView mUserAgreement;
    private EditText mDescription;
    private EditText mContacts;
    private FormSendController mFormSendController;
    private Button mSendNewsButton;
    private Toolbar mToolbar;
    private String mUrl = null;
    /**
     * Reused for every send and cleared first in sendEvent, so entries from an earlier attempt
     * never carry over into the next one.
     */
    private final HashMap<String, String> mValuesMap = new HashMap<>();
    private ProgressDialog mProgressDlg = null;
    private LocationManager mLocationManager;
    private String mContactsText;
    private String mDescriptionText;
    /**
     * Both coordinates stay 0.0 until a fix arrives, and are sent as "0.0" if no fix ever arrives.
     */
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;

    private final LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            // Drops the listener from every provider after the first fix, so only one reading is
            // taken per registration; getUserPosition registers it again on the next resume.
            mLocationManager.removeUpdates(mLocationListener);
            mLongitude = location.getLongitude();
            mLatitude = location.getLatitude();
        }
    };
    /**
     * Reassigned as a side effect of setImageUri each time the picker is built, so it always
     * points at the newest temp file.
     */
    private Uri cameraImageUri = null;

    public static SendEventFragment newInstance(String url) {
        SendEventFragment fragment = new SendEventFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SEND_EVENT_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFormSendController = new FormSendController<>();
        // Restored in onCreate, which runs before any picker result is delivered, so a camera
        // capture still finds its file after the fragment is recreated.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable(CAMERA_IMAGE_URI);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // A fresh start reads the URL from the arguments set by newInstance; after recreation it
        // comes from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            mUrl = getArguments().getString(SEND_EVENT_URL);
        } else {
            mUrl = savedInstanceState.getString(SEND_EVENT_URL);
        }
        // Request code 3749 routes a grant back to getUserPosition in onRequestPermissionsResult.
        if (!Permissions.hasPermissions(getContext(), Permissions.LOCATION_PERMISSIONS)) {
            requestPermissions(Permissions.LOCATION_PERMISSIONS, 3749);
        }
        // Pairs with unregisterObserver in onDestroy.
        mFormSendController.registerObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getUserPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener here too, in case the fragment is destroyed before any fix arrived
        // and the listener is still registered.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        if (mFormSendController != null) {
            mFormSendController.unregisterObserver(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SEND_EVENT_URL, mUrl);
        outState.putParcelable(CAMERA_IMAGE_URI, cameraImageUri);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_send_news, container, false);
        mToolbar = v.findViewById(R.id.toolbar);
        mFileAttachView = v.findViewById(R.id.photoAttach);
        mDescription = v.findViewById(R.id.description);
        mContacts = v.findViewById(R.id.contacts);
        mAllowMyData = v.findViewById(R.id.allowMyData);
        mUserAgreementCheck = v.findViewById(R.id.allowUserAgreement);
        mSafetyPolicy = v.findViewById(R.id.safety_policy);
        mUserAgreement = v.findViewById(R.id.user_agreement);
        mSendNewsButton = v.findViewById(R.id.sendButton);

        mFileAttachView.setMaxFilesCount(9);
        mFileAttachView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Only the add tile opens the picker; taps on existing attachments do nothing.
            if (mFileAttachView.getAttachItem(i).getType() == FileAttachView.AttachItem.Type.AddItem) {
                chooseDataSource();
            }
        });
        mFileAttachView.setOnItemLongClickListener((adapterView, view, position, l) -> {
            // Items without a URI, such as the add tile, get no delete prompt, but the long click
            // is still consumed.
            if(mFileAttachView.getAttachItem(position).getUri() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Внимание");
                builder.setMessage("Удалить прикрепленный файл?");
                builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A local file is just dropped from the view, while a server-side one is
                        // removed with a delete URL; for example, mUrl "X" and image id 5 give
                        // "X/delete/5".
                        if (mFileAttachView.getAttachItem(position).isLocal()) {
                            mFileAttachView.removeAttach(position);
                        } else {
                            mFileAttachView.removeAttach(position, mUrl + "/delete/" + mFileAttachView
                                    .getAttachItem(position)
                                    .getImageId());
                        }
                    }
                });
                builder.setNegativeButton("Нет", null);
                builder.show();
            }
            return true;
        });
        mSafetyPolicy.setPaintFlags(mSafetyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mSafetyPolicy.setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://news-portal.example/rules/security_politic.pdf"));
            startActivity(browserIntent);
        });
        mUserAgreement.setPaintFlags(mSafetyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mUserAgreement.setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://news-portal.example/rules/agreement"));
            startActivity(browserIntent);
        });
        mSendNewsButton.setOnClickListener(button -> {
            // The checks run in order and stop at the first failure: an attachment or a comment,
            // then contacts, then the user agreement, then consent to send data. For example, a
            // comment with empty contacts stops at the contacts alert even when both boxes are
            // unchecked.
            mContactsText = mContacts.getText().toString().trim();
            mDescriptionText = mDescription.getText().toString().trim();
            if (mFileAttachView.getSize() <= 0 && (mDescriptionText == null || mDescriptionText.isEmpty())) {
                BaseActivity.showAlert("Прикрепите фотографию или заполните поле \"Комментарий\"", "Информация", getActivity());
            } else if (mContactsText == null || mContactsText.isEmpty()) {
                BaseActivity.showAlert("Укажите контактные данные.", "Ошибка", getActivity());
            } else if (!mUserAgreementCheck.isChecked()) {
                BaseActivity.showAlert("Необходимо согласиться с Пользовательским соглашением", "Информация", getActivity());
            } else if (!mAllowMyData.isChecked()) {
                BaseActivity.showAlert("Необходимо согласиться с условиями отправки данных.", "Информация", getActivity());
            } else {
                sendEvent(mContactsText, mDescriptionText);
            }
        });

        return v;
    }

    protected void getUserPosition() {
        if (Permissions.hasPermissions(getContext(), Permissions.LOCATION_PERMISSIONS)) {
            mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // Nothing is requested when neither the GPS nor the network provider is enabled, so
            // the coordinates keep their current values.
            if (mLocationManager != null && (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Both providers can be registered at once, asking for updates at most every
                    // 1000 ms and 1 m; whichever reports first wins, because onLocationChanged
                    // removes the listener from both.
                    mLocationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 1000, 1, mLocationListener);
                }
                if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    mLocationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 1000, 1, mLocationListener);
                }
            }
        }
    }

    private void sendEvent(String contacts, String description) {
        mValuesMap.clear();
        // Only local attachments are sent, as file paths. Keys use the attachment index, so they
        // can have gaps: with a remote item at index 0 and local ones at 1 and 2, the keys are
        // file1 and file2.
        for (int i = 0; i < mFileAttachView.getSize(); i++) {
            if (mFileAttachView.getAttachItem(i).isLocal()) {
                mValuesMap.put("file" + i, FileUtils.getPath(getContext(), mFileAttachView.getAttachItem(i).getUri()));
            }
        }
        mValuesMap.put("contacts", contacts);
        // The description key is left out entirely when empty, which the validation allows only
        // when there is an attachment.
        if (description != null && !description.isEmpty()) {
            mValuesMap.put("description", description);
        }
        mValuesMap.put("lat", String.valueOf(mLatitude));
        mValuesMap.put("lng", String.valueOf(mLongitude));
        // The outcome comes back through the DataLoadListener callbacks at the end of the class.
        mFormSendController.sendForm(mUrl, mValuesMap, SendEventResponse.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as happens when the request is interrupted, does nothing.
        if (grantResults.length > 0) {
            for (int i : grantResults) {
                // Any single denial aborts the whole result. Only the picker request code shows a
                // toast; a denied location request fails silently, leaving the coordinates at 0.0.
                if (i == PackageManager.PERMISSION_DENIED) {
                    if (requestCode == 3746 || requestCode == 3748) {
                        Toast.makeText(getContext(), "Выполенение действия невозможно, т.к у приложения недостаточно прав.", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            }
            // With every permission granted, the action that triggered the request is retried.
            switch (requestCode) {
                case 3749:
                    getUserPosition();
                    break;
                case 3746:
                    chooseDataSource();
                    break;
            }
        }
    }

    private void chooseDataSource() {
        // Request code 1 is the only code onActivityResult accepts. A null intent, returned when
        // no app resolves or the temp file could not be made, leaves the tap without effect.
        if (Permissions.hasPermissions(getContext(), Permissions.STORAGE_AND_CAMERA_PERMISSION)) {
            Intent pickIntent = getTakePictureIntent();
            if (pickIntent != null) startActivityForResult(pickIntent, 1);
        } else {
            requestPermissions(Permissions.STORAGE_AND_CAMERA_PERMISSION, 3746);
        }
    }

    private Uri setImageUri() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "jpeg_" + timeStamp;
        // A new temp file is created in the external cache each time the picker is built, even if
        // the user then picks from the gallery instead.
        File file = File.createTempFile(imageFileName, ".jpg", getContext().getExternalCacheDir());
        // The authority is a fixed prefix plus a string resource, and it must match the
        // FileProvider declared for the app or getUriForFile throws.
        return cameraImageUri = FileProvider.getUriForFile(getContext(),
                "com.mivario.app" + getString(R.string.file_provider_name), file);
    }

    private ArrayList<Intent> addIntentsToList(Context context, ArrayList<Intent> list, Intent intent) {
        // Each app that resolves the intent gets its own copy pinned to its package, so the
        // chooser lists each app as a separate entry; the given list is appended to and returned.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }

    private Intent getTakePictureIntent() {
        ArrayList<Intent> allIntents = new ArrayList<>();
        Intent takePictureIntent = null;
        try {
            // Gallery intents are added first and camera intents last, so when any camera app
            // resolves, the chooser target is a camera. For example, two gallery apps and one
            // camera app give the camera as the target and the two gallery apps as initial
            // intents.
            Intent getContentIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            // If setImageUri throws, the catch below leaves the result null.
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
            ArrayList<Intent> intentList = addIntentsToList(getContext(), allIntents, getContentIntent);
            intentList = addIntentsToList(getContext(), intentList, captureIntent);
            if (intentList.size() > 0) {
                // The last intent becomes the chooser target, the rest are offered alongside it
                takePictureIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),
                        getResources().getString(R.string.select_files_source));
                // The remaining intents are copied into an array because EXTRA_INITIAL_INTENTS
                // takes a Parcelable array.
                Intent[] extraIntents = new Intent[intentList.size()];

                int i = 0;
                for (Intent intent : intentList) {
                    extraIntents[i] = intent;
                    i++;
                }
                takePictureIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return takePictureIntent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ClipData means several picked images, getData a single one, and neither a camera
        // capture already written to cameraImageUri.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Every URI is produced before any is added to the view, so a failure on one picked
            // image attaches none of them.
            Uri[] selectedImageUri = null;
            try {
                if (data != null) {
                    if (data.getClipData() != null) {
                        selectedImageUri = new Uri[data.getClipData().getItemCount()];
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            if (FileUtils.isAllowedWidth(data.getClipData().getItemAt(i).getUri(), ALLOWED_IMAGE_WIDTH, getContext())) {
                                selectedImageUri[i] = FileUtils.copyImageToCacheUri(data.getClipData().getItemAt(i).getUri(), getContext());
                            } else {
                                selectedImageUri[i] = FileUtils.getResizedImageUri(data.getClipData().getItemAt(i).getUri(), ALLOWED_IMAGE_WIDTH, getContext());
                            }
                        }
                    } else if (data.getData() != null) {
                        if (FileUtils.isAllowedWidth(data.getData(), ALLOWED_IMAGE_WIDTH, getContext())) {
                            selectedImageUri = new Uri[]{FileUtils.copyImageToCacheUri(data.getData(), getContext())};
                        } else {
                            selectedImageUri = new Uri[]{FileUtils.getResizedImageUri(data.getData(), ALLOWED_IMAGE_WIDTH, getContext())};
                        }
                    }
                }
                // A value that is still null means a camera result; that photo goes through the
                // resize helper without the width check used for picked images.
                if (selectedImageUri == null) {
                    selectedImageUri = new Uri[]{FileUtils.getResizedImageUri(cameraImageUri, ALLOWED_IMAGE_WIDTH, getContext())};
                }
                for (int i = 0; i < selectedImageUri.length; i++) {
                    mFileAttachView.addAttach(selectedImageUri[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Не удалось прикрепить файл. Возможно файл поврежден.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showProgress() {
        mProgressDlg = new ProgressDialog(getActivity());
        // Not cancelable, so the spinner stays until a success or failure callback hides it.
        mProgressDlg.setCancelable(false);
        mProgressDlg.setMessage("Пожалуйста подождите");
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDlg.show();
    }

    private void hideProgress() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            // Set to null so that a second hide, or a hide without a show, does nothing.
            mProgressDlg = null;
        }
    }

    @Override
    public void onStarted(BaseController loader) {
        // UI work is skipped when the fragment is no longer added, because getActivity would then
        // be null.
        if (isAdded()) {
            showProgress();
        }
    }

    @Override
    public void onSucceeded(BaseController loader) {
        if (isAdded()) {
            hideProgress();
            // The result is cast to String. A null or empty message hides the spinner but shows
            // nothing and leaves the screen open; otherwise, confirming the alert finishes the
            // host activity.
            String result = (String) loader.getResult();
            if (!TextUtils.isEmpty(result)) {
                BaseActivity.showAlert(result, "Информация", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().finish();
                    }
                }, getContext());
            }
        }
    }

    @Override
    public void onFailed(BaseController loader) {
        if (isAdded()) {
            hideProgress();
            // The alert shows the error text supplied by the controller.
            BaseActivity.showAlert(loader.getErrorMessage(), "Ошибка", getActivity());
        }
    }
}
