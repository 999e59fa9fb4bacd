/*
 * Loads one step of a server-described form from a URL, builds an input widget for each form item,
 * and either moves to a deeper step or submits the collected values. onActivityCreated asks
 * ContentLoader for the step at mUrl, and onResponse builds the widgets on the UI thread,
 * registering each input view with its FormItem in mItemsMap. Tapping a List row pushes a new
 * FormStepFragment for mUrl plus "/" plus the row key onto the back stack. The submit button walks
 * mItemsMap, validates required fields, fills mValuesMap and sends it through FormSendController.
 * The file field runs its own loop: chooseDataSource, then a permission request, then a chooser
 * intent, then onActivityResult, which appends images to mFileAttachView.
 */
package sakh.com.addform;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mivario.app.R;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sakh.com.auto.AutoDetailsActivity;
import sakh.com.estate.details.EstateDetailsActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.ContentLoader;
import sakh.com.main.DataLoadListener;
import sakh.com.main.Permissions;
import sakh.com.main.Section;
import sakh.com.market.MarketDetailsActivity;
import sakh.com.utils.FileUtils;
import sakh.com.views.FileAttachView;

/**
 * Receives the loaded step through the ContentLoader.OnResponseListener callbacks, and receives
 * submission results through a DataLoadListener registered on each send.
 */
public class FormStepFragment extends BaseFragment implements ContentLoader.OnResponseListener
{
	/**
	 * Keys used only in the saved-state bundle, so that a recreated fragment can reload the same
	 * step for the same section.
	 */
	private static final String STEP_URL = "step_url";
	private static final String APP_SECTION = "app_section";
	/**
	 * Extra key under which the id returned by a successful submit is passed to the details
	 * activity.
	 */
	private static final String ADS_ID = "ads_id";

	/**
	 * Extra read from the hosting activity's intent. Its mere presence stops the details screen
	 * from opening after a save, while a true value also relabels the submit button.
	 */
	public static final String IS_EDIT = "is_edit";

	/**
	 * Width limit in pixels passed to FileUtils. An image that fails isAllowedWidth with this
	 * value is sent through getResizedImageUri instead of being copied as is.
	 */
	private static final int ALLOWED_IMAGE_WIDTH = 1920;

	// Request codes for permissions and image picking
	private static final int REQUEST_CODE_GALLERY = 3746;
	private static final int REQUEST_CODE_CAMERA = 3748;
	/**
	 * Request code for the image chooser. onActivityResult ignores every other code.
	 */
	private static final int RC_PICK_IMAGE = 1;

	private Toolbar mToolbar;
	private Section mAppSection = null;
	/**
	 * Each input widget is mapped to the FormItem it was built from. Only views placed here are
	 * submitted, so HTML and List items contribute no values. Because this is a HashMap, the order
	 * in which fields are checked, and so which missing required field is reported first, is not
	 * the on-screen order.
	 */
	private final HashMap<View, FormItem> mItemsMap = new HashMap<>();
	/**
	 * Name to value pairs for submission. The map is rebuilt from scratch on every submit tap.
	 */
	private final HashMap<String, String> mValuesMap = new HashMap<>();

	/**
	 * Holds the attachment view of the most recently built File item. Submission, the click
	 * handlers and onActivityResult all read from this field.
	 */
	private FileAttachView mFileAttachView = null;
	private TextView mStepTitle = null;
	private View mLayoutDivider = null;
	/**
	 * URL of this step. It is also the prefix for child step URLs and for attachment delete URLs.
	 */
	private String mUrl = null;
	private ViewFlipper mFlipper = null;
	private LinearLayout mAddFormLayout = null;

	private Button mAddAdsButton = null;
	private Button mRefreshConnectionButton;

	private ProgressDialog mProgressDlg = null;

	/**
	 * Output location given to the camera intent. It is overwritten each time a chooser is built,
	 * and onActivityResult reads it when the result carries no image data.
	 */
	private Uri cameraImageUri = null;

	/**
	 * The section is set straight on the instance rather than placed in the arguments, so after
	 * recreation it comes only from the value that onSaveInstanceState stored.
	 */
	public static FormStepFragment newInstance(String url, Section appSection)
	{
		FormStepFragment step = new FormStepFragment();
		step.setSection(appSection);

		Bundle args = new Bundle();
		// This "URL" argument is read only on first creation. After recreation the URL comes from
		// STEP_URL instead.
		args.putString("URL", url);

		step.setArguments(args);
		return step;
	}

	public void setSection(Section appSection) {
		mAppSection = appSection;
	}

	/**
	 * Runs after onCreateView, so mToolbar and mAddFormLayout already exist when the toolbar is
	 * installed and clearForm runs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		((BaseActivity) getActivity()).setToolbar(mToolbar);
		((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

		// Clearing first means a reload does not stack a second copy of the widgets under the old
		// ones.
		clearForm();
		if (savedInstanceState == null)
		{
			mUrl = getArguments().getString("URL");
			ContentLoader.getAddForm(mUrl, this);
		} else {
			mUrl = savedInstanceState.getString(STEP_URL);
			// The section is restored from the string saved in onSaveInstanceState. The form
			// itself is fetched again from mUrl rather than rebuilt from the saved state, so
			// values shown come from the server.
			mAppSection = Enum.valueOf(Section.class, savedInstanceState.getString(APP_SECTION));
			ContentLoader.getAddForm(mUrl, this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// mAppSection must be non-null here, or toString throws.
		outState.putString(APP_SECTION, mAppSection.toString());
		outState.putString(STEP_URL, mUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_add_form, container, false);

		mToolbar = v.findViewById(R.id.toolbar);

		mFlipper = v.findViewById(R.id.flipper);
		mStepTitle = v.findViewById(R.id.stepTitle);
		mLayoutDivider = v.findViewById(R.id.layoutDivider);
		mAddFormLayout = v.findViewById(R.id.settingsFormLayout);
		mAddAdsButton = v.findViewById(R.id.addAdsButton);

		mRefreshConnectionButton = v.findViewById(R.id.retry_button);
		// Retry clears any partial form and requests the same step again. The response arrives
		// back in onResponse.
		mRefreshConnectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearForm();
				ContentLoader.getAddForm(mUrl, FormStepFragment.this);
			}
		});

		mAddAdsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				mValuesMap.clear();

				for (Map.Entry<View, FormItem> entry : mItemsMap.entrySet())
				{
					String name = entry.getValue().name;
					String value = null;

					// Exact class comparison works because onResponse creates plain EditText,
					// Spinner, CheckBox and FileAttachView instances. A subclass would match none
					// of these branches and would be submitted with a null value.
					if (entry.getKey().getClass() == EditText.class)
						value = ((EditText) entry.getKey()).getText().toString();
					else if (entry.getKey().getClass() == Spinner.class)
					{
						// Position 0 is the hint entry that onResponse inserted into this same
						// datasource list, so positions line up with it. Choosing position 0
						// leaves value null, which means no answer.
						if (((Spinner) entry.getKey()).getSelectedItemPosition() != 0)
							value = entry.getValue().datasource.get(((Spinner) entry.getKey()).getSelectedItemPosition()).getKey();
					}
					else if (entry.getKey().getClass() == CheckBox.class)
						value = String.valueOf(boolToInt(((CheckBox) entry.getKey()).isChecked()));
					else if (entry.getKey().getClass() == FileAttachView.class)
					{
						// Only local attachments are sent, keyed by their index in the whole list.
						// For example, items [server, local, local] are sent as file1 and file2.
						// The continue skips checkRequire, so a File item is never rejected as a
						// missing required field.
						for (int i = 0; i < mFileAttachView.getSize(); i++)
						{
							if (mFileAttachView.getAttachItem(i).isLocal())
								mValuesMap.put("file" + i, FileUtils.getPath(getContext(), mFileAttachView.getAttachItem(i).getUri()));
						}
						continue;
					}

					// The first failing required field in map order shows an alert and aborts the
					// entire submit, so nothing is sent.
					if (!checkRequire(entry.getValue(), value)) return;

					// Empty strings and "0" are left out. An unchecked box and a numeric input
					// holding 0 are therefore both omitted from the request.
					if ((value != null) && (value.length() != 0) && (!value.equals("0"))) {
						mValuesMap.put(name, value);
					}
				}

				// A new controller is made on every tap. The observer removes itself on success or
				// failure, so earlier observers do not stay attached.
				FormSendController sendController = new FormSendController<>();
				sendController.registerObserver(new DataLoadListener() {
					@Override
					public void onStarted(BaseController loader) {
						// The send callbacks can arrive after the fragment has been detached, so
						// each one touches the UI only while it is still added.
						if (isAdded()) {
							showProgress();
						}
					}
					@Override
					public void onSucceeded(BaseController loader) {
						loader.unregisterObserver(this);
						if (isAdded())
						{
							hideProgress();
							getActivity().setResult(Activity.RESULT_OK);

							// The controller result is cast to int and used as the ad id for the
							// details screen.
							final int adsId = (int) loader.getResult();
							// Only a new ad, with no IS_EDIT extra, opens a details screen, chosen
							// by section. CLEAR_TOP clears activities above an existing instance
							// of that screen.
							if (!getActivity().getIntent().hasExtra(IS_EDIT))
							{
								Intent intent = new Intent();
								intent.putExtra(ADS_ID, adsId);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								switch (mAppSection)
								{
									case Auto:
										intent.setClass(getActivity(), AutoDetailsActivity.class);
										break;
									case Realty:
										intent.setClass(getActivity(), EstateDetailsActivity.class);
										break;
									case Market:
										intent.setClass(getActivity(), MarketDetailsActivity.class);
										break;
									default:
										break;
								}
								startActivity(intent);
							}
							// The hosting activity is finished after both an add and an edit, and
							// it has already been given RESULT_OK.
							getActivity().finish();
						}
					}
					@Override
					public void onFailed(BaseController loader) {
						loader.unregisterObserver(this);
						if (isAdded()) {
							hideProgress();
							BaseActivity.showAlert(loader.getErrorMessage(), "Ошибка", getActivity());
						}
					}
				});
				sendController.sendForm(mUrl, mValuesMap, SendAdsResponse.class);
			}
		});

		if (getActivity().getIntent().getBooleanExtra(IS_EDIT, false)) {
			mAddAdsButton.setText("Сохранить");
		}

		return v;
	}

	/**
	 * Shows a non-cancelable spinner. The title depends only on whether the section is Profile.
	 */
	private void showProgress()
	{
		mProgressDlg = new ProgressDialog(getActivity());
		mProgressDlg.setCancelable(false);
		mProgressDlg.setTitle((mAppSection != Section.Profile) ? "Публикация объявления" : "Редактирование профиля");
		mProgressDlg.setMessage("Пожалуйста подождите");
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDlg.show();
	}

	/**
	 * Safe to call when no dialog is showing, as onError and onNotConnected do.
	 */
	private void hideProgress()
	{
		if (mProgressDlg == null) return;

		mProgressDlg.dismiss();
		mProgressDlg = null;
	}

	/**
	 * For a required item, null, an empty string and "0" all count as empty. A required CheckBox
	 * left unchecked yields "0" and therefore fails.
	 */
	private boolean checkRequire(FormItem formItem, String text)
	{
		if (formItem.require && ((text == null) || text.equals("0") || (text.length() == 0)))
		{
			BaseActivity.showAlert(String.format("Незаполнено обязательное поле \"%s\"!", formItem.description),
					"Ошибка", getActivity());
			return false;
		}
		return true;
	}

	@Override
	public void onResponse(ArrayList<?> objectsList) {

	}

	/**
	 * The response is cast to FormStep, and the widgets are built inside runOnUiThread.
	 */
	@Override
	public void onResponse(final Object response)
	{
		final FormStep stepForm = (FormStep) response;
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The activity can disappear between posting this runnable and running it.
					if (getActivity() == null) return;

					// Steps that are not AddForm only show a title above their items. An AddForm
					// step hides the title and divider and shows the submit button, so submission
					// is possible only on AddForm steps.
					if (stepForm.type != FormStep.StepType.AddForm)
					{
						mStepTitle.setText(stepForm.description);
					}
					else
					{
						mStepTitle.setVisibility(View.GONE);
						mLayoutDivider.setVisibility(View.GONE);
						mAddAdsButton.setVisibility(View.VISIBLE);
					}

					for (final FormItem element : stepForm.form) {
						// A label goes above every item that has a description, except a CheckBox,
						// which carries its description as its own text.
						if ((element.description != null) && (element.type != FormItem.ElementType.CheckBox)) {
							TextView description = new TextView(getActivity());
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.setMargins(toDpi(5), 0, 0, 0);
							description.setLayoutParams(layoutParams);
							description.setText(element.description);
							mAddFormLayout.addView(description);
						}
						switch (element.type) {
							case Input: {
								EditText editText = new EditText(getActivity());
								if (element.value != null) {
									editText.setText(element.value);
								}
								TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
								layoutParams.setMargins(0, toDpi(2), 0, toDpi(2));
								editText.setLayoutParams(layoutParams);
								editText.setBackgroundResource(R.drawable.rounded_edittext);

								switch (element.dataType) {
									case Int:
										editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
										break;
									case String:
										editText.setInputType(InputType.TYPE_CLASS_TEXT);
										break;
									case MultilineString:
										editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
										editText.setHorizontallyScrolling(false);
										editText.setMaxLines(Integer.MAX_VALUE);
										break;
								}

								// Registering the view here is what makes its text part of the
								// submission.
								mItemsMap.put(editText, element);
								mAddFormLayout.addView(editText);
								break;
							}
							case Select: {
								// Leading hint item, selected when nothing is chosen
								element.datasource.add(0, new FormItemKeyData(true, ""));

								final SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, element.datasource);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								Spinner dynSpinner = new Spinner(getActivity());
								TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
								layoutParams.setMargins(0, toDpi(2), 0, toDpi(2));
								dynSpinner.setLayoutParams(layoutParams);
								dynSpinner.setBackgroundResource(R.drawable.rounded_spinner);

								dynSpinner.setAdapter(adapter);
								dynSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
									{
										// The hint entry is drawn in grey, normal weight at size
										// 18, so that it looks like placeholder text.
										if (adapter.getItem(position).isHint)
										{
											((TextView) view).setTextColor(Color.rgb(0x79, 0x79, 0x79));
											((TextView) view).setTextSize(18);
											((TextView) view).setTypeface(null, Typeface.NORMAL);
										}
									}

									@Override public void onNothingSelected(AdapterView<?> parent) {}
								});

								if (element.value != null) {
									// element.value is taken as a spinner position that includes
									// the hint. For example, "2" selects the second real option. A
									// non-numeric value throws NumberFormatException.
									dynSpinner.setSelection(Integer.parseInt(element.value));
								}

								mItemsMap.put(dynSpinner, element);
								mAddFormLayout.addView(dynSpinner);
								break;
							}
							case CheckBox: {
								CheckBox dynCheckBox = new CheckBox(getActivity());
								dynCheckBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

								dynCheckBox.setText(element.description);
								// A CheckBox item needs a non-null value. Only the exact string
								// "true" starts it checked.
								dynCheckBox.setChecked(element.value.equals("true"));

								mItemsMap.put(dynCheckBox, element);
								mAddFormLayout.addView(dynCheckBox);
								break;
							}
							case List: {
								// Tapping a row replaces this fragment in content_frame with the
								// step at mUrl/key. addToBackStack lets Back return to this step.
								final FormListAdapter adapter = new FormListAdapter(getActivity(), element.datasource);
								ListView list = new ListView(getActivity());
								list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
								list.setAdapter(adapter);
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
										FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

										FormStepFragment newFragment = newInstance(mUrl + "/" + adapter.getItem(position).key, mAppSection);
										fragmentTransaction.replace(R.id.content_frame, newFragment, "step");
										fragmentTransaction.addToBackStack("steps_stack");
										fragmentTransaction.commit();
									}
								});
								// Stops the parent scroll container from taking touches meant for
								// the list, so the list can scroll inside it.
								list.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View view, MotionEvent motionEvent) {
										// setting on Touch Listener for handling the touch inside ScrollView
										// Disallow the touch request for parent scroll on touch of child view
										view.getParent().requestDisallowInterceptTouchEvent(true);
										return false;
									}
								});
								mAddFormLayout.addView(list);
								break;
							}
							case File: {
								// Each File item replaces mFileAttachView, so only the last file
								// field is tracked by the submit loop and by onActivityResult.
								mFileAttachView = new FileAttachView(getActivity());
								mFileAttachView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								mFileAttachView.setMaxFilesCount(element.maxFiles);
								if (element.datasource != null)
								{
									for (FormItemKeyData item : element.datasource)
										mFileAttachView.addAttach(new FileAttachView.AttachItem(item.value, item.key));
								}

								mFileAttachView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
									{
										// Only the add tile opens the source chooser. Taps on
										// existing attachments do nothing.
										if (mFileAttachView.getAttachItem(i).getType() == FileAttachView.AttachItem.Type.AddItem)
											chooseDataSource();
									}
								});

								mFileAttachView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
									@Override
									public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
									{
										AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
										builder.setTitle("Внимание");
										builder.setMessage("Удалить прикрепленный файл?");
										builder.setPositiveButton("Да", new DialogInterface.OnClickListener()
										{
											@Override public void onClick(DialogInterface dialog, int which)
											{
												// Local attachments are dropped from the list.
												// Server attachments are removed through mUrl +
												// "/delete/" + imageId.
												if (mFileAttachView.getAttachItem(position).isLocal())
													mFileAttachView.removeAttach(position);
												else
													mFileAttachView.removeAttach(position, mUrl + "/delete/" + mFileAttachView.getAttachItem(position).getImageId());
											}
										});
										builder.setNegativeButton("Нет", null);
										builder.show();
										return true;
									}
								});

								mItemsMap.put(mFileAttachView, element);
								mAddFormLayout.addView(mFileAttachView);
								break;
							}
							// Server HTML is rendered with clickable links. It is never placed in
							// mItemsMap, so it is display only.
							case HTML:
								TextView description = new TextView(getActivity());
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								layoutParams.setMargins(toDpi(5), 0, 0, 0);
								description.setLayoutParams(layoutParams);
								description.setText(Html.fromHtml(element.data));
								description.setMovementMethod(LinkMovementMethod.getInstance());
								mAddFormLayout.addView(description);
								break;
							case Calendar: {
								final EditText editText = new EditText(getActivity());
								TableRow.LayoutParams reminderLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
								reminderLayoutParams.setMargins(0, toDpi(2), 0, toDpi(2));
								editText.setLayoutParams(reminderLayoutParams);
								editText.setBackgroundResource(R.drawable.rounded_edittext);
								// Not focusable, so no keyboard appears. Input comes only from the
								// date dialog.
								editText.setFocusable(false);
								editText.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										try {
											// The dialog is seeded from element.value, the server
											// value, not from the text currently shown. A parse
											// failure is printed and no dialog opens.
											Calendar calendar = ContentHelper.getCalendarFromString(element.value, "ddd.MM.yyyy");

											int year = calendar.get(Calendar.YEAR);
											int month = calendar.get(Calendar.MONTH);
											int day = calendar.get(Calendar.DAY_OF_MONTH);

											DatePickerDialog dlg = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
												@Override
												public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
													// DatePicker months start at 0, hence the +1. There
													// is no zero padding, so day 5, month index 2 and
													// year y give "5.3.y".
													editText.setText(String.format("%s.%s.%s", i2, i1 + 1, i));
												}
											}, year, month, day);

											dlg.setTitle("Выберите дату");
											dlg.show();
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}
								});

								if (element.value != null) editText.setText(element.value);
								mItemsMap.put(editText, element);
								mAddFormLayout.addView(editText);
								break;
							}
						}
						// Optional hint text is drawn small below the item.
						if (element.comment != null) {
							TextView comment = new TextView(getActivity());
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.setMargins(toDpi(5), 0, 0, 0);
							comment.setLayoutParams(layoutParams);
							comment.setTextSize(10);
							comment.setText(element.comment);
							mAddFormLayout.addView(comment);
						}

						// Gray one-pixel dividers appear between items only on AddForm steps, and
						// an item can opt out with noDivider.
						if ((stepForm.type == FormStep.StepType.AddForm) && (element.noDivider == false)) {
							View div = new View(getActivity());
							LinearLayout.LayoutParams divLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
							divLayoutParams.setMargins(0, toDpi(5), 0, toDpi(5));
							div.setLayoutParams(divLayoutParams);
							div.setBackgroundColor(Color.GRAY);
							mAddFormLayout.addView(div);
						}
					}

					// The flipper shows child 1 only after every item has been added.
					mFlipper.setDisplayedChild(1);
				}
			});
		}
	}

	/**
	 * Any denied permission stops the flow, with a toast for the gallery or camera codes. When
	 * every permission for REQUEST_CODE_GALLERY is granted, the chooser is retried. An empty
	 * result, from a cancelled request, does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (grantResults.length > 0)
		{
			for (int result : grantResults)
			{
				if (result == PackageManager.PERMISSION_DENIED)
				{
					if ((requestCode == REQUEST_CODE_GALLERY) || (requestCode == REQUEST_CODE_CAMERA))
						Toast.makeText(getContext(), "Выполнение действия невозможно, т.к у приложения недостаточно прав.", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (requestCode == REQUEST_CODE_GALLERY) chooseDataSource();
		}
	}

	/**
	 * Storage and camera permissions are both needed before the chooser is built. Otherwise they
	 * are requested, and onRequestPermissionsResult calls this method again.
	 */
	private void chooseDataSource()
	{
		if (Permissions.hasPermissions(getContext(), Permissions.STORAGE_AND_CAMERA_PERMISSION))
		{
			Intent pickIntent = getTakePictureIntent();
			if (pickIntent != null) startActivityForResult(pickIntent, RC_PICK_IMAGE);
		}
		else
			requestPermissions(Permissions.STORAGE_AND_CAMERA_PERMISSION, REQUEST_CODE_GALLERY);
	}

	/**
	 * Creates an empty .jpg in the external cache and exposes it through this app's FileProvider
	 * authority. Each call creates a new file and replaces cameraImageUri.
	 */
	private Uri setImageUri() throws IOException {
		final Uri imgUri;
		final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		final File image = File.createTempFile("jpeg_" + timestamp, ".jpg", getContext().getExternalCacheDir());
		imgUri = FileProvider.getUriForFile(getContext(), "com.mivario.app" + getString(R.string.file_provider_name), image);
		cameraImageUri = imgUri;
		return imgUri;
	}

	/**
	 * Adds one copy of the intent per activity that can handle it, each pinned to that activity's
	 * package. The same list is returned with the copies appended.
	 */
	private ArrayList<Intent> addIntentsToList(Context context, ArrayList<Intent> list, Intent intent)
	{
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resInfo) {
			String packageName = resolveInfo.activityInfo.packageName;
			Intent targetedIntent = new Intent(intent);
			targetedIntent.setPackage(packageName);
			list.add(targetedIntent);
		}
		return list;
	}

	/**
	 * Gallery intents (allowing multiple selection) and camera intents are resolved into one list.
	 * The last entry becomes the chooser's main target and the rest are offered as initial
	 * intents. Returns null if nothing resolves or if the temp file can't be created.
	 */
	private Intent getTakePictureIntent() {
		final String dialogTitle = getResources().getString(R.string.select_files_source);

		Intent pickIntent = null;
		try
		{
			// Getting gallery intent
			Intent gallIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

			// Getting camera intent
			Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());

			// Collecting all intents to a list
			ArrayList<Intent> intentsList = addIntentsToList(getContext(), new ArrayList<Intent>(), gallIntent);
			intentsList = addIntentsToList(getContext(), intentsList, camIntent);

			if (intentsList.size() > 0) {
				// Choose the last one
				pickIntent = Intent.createChooser(intentsList.remove(intentsList.size() - 1), dialogTitle);
				// Add remaining intents, so user can choose another app if he wants
				Intent[] intentArray = new Intent[intentsList.size()];
				int i = 0;
				for (Iterator<Intent> it = intentsList.iterator(); it.hasNext(); i++)
					intentArray[i] = it.next();

				pickIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return pickIntent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// A multiple selection arrives as ClipData and a single pick as getData. With neither, the
		// result is treated as a camera capture written to cameraImageUri.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == RC_PICK_IMAGE))
		{
			try
			{
				Uri[] uris = null;
				if (intent != null)
				{
					if (intent.getClipData() != null)
					{
						uris = new Uri[intent.getClipData().getItemCount()];
						for (int i = 0; i < intent.getClipData().getItemCount(); i++)
						{
							// Each image within the width limit is copied into the cache. Wider
							// images are replaced by a resized copy.
							if (FileUtils.isAllowedWidth(intent.getClipData().getItemAt(i).getUri(), ALLOWED_IMAGE_WIDTH, getContext()))
								uris[i] = FileUtils.copyImageToCacheUri(intent.getClipData().getItemAt(i).getUri(), getContext());
							else
								uris[i] = FileUtils.getResizedImageUri(intent.getClipData().getItemAt(i).getUri(), ALLOWED_IMAGE_WIDTH, getContext());
						}
					}
					else if (intent.getData() != null)
					{
						if (FileUtils.isAllowedWidth(intent.getData(), ALLOWED_IMAGE_WIDTH, getContext()))
							uris = new Uri[]{FileUtils.copyImageToCacheUri(intent.getData(), getContext())};
						else
							uris = new Uri[]{FileUtils.getResizedImageUri(intent.getData(), ALLOWED_IMAGE_WIDTH, getContext())};
					}
				}
				if (uris == null)
					uris = new Uri[] {FileUtils.getResizedImageUri(cameraImageUri, ALLOWED_IMAGE_WIDTH, getContext())};

				// All URIs are worked out before any is attached, so an exception while processing
				// attaches none of them and shows the toast.
				for (int i = 0; i < uris.length; i++)
					mFileAttachView.addAttach(uris[i]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(getContext(), "Не удалось прикрепить файл. Возможно файл поврежден.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Spinner adapter over the item's datasource. The overrides only delegate to ArrayAdapter, and
	 * getItem is used by the hint check.
	 */
	class SpinnerAdapter extends ArrayAdapter<FormItemKeyData>
	{
		ArrayList<FormItemKeyData> objects;

		public SpinnerAdapter(Context context, int textViewResourceId, ArrayList<FormItemKeyData> objects)
		{
			super(context, textViewResourceId, objects);
			this.objects = objects;
		}

		@Override
		public int getCount() { return  super.getCount(); }

		public ArrayList<FormItemKeyData> getItems() { return objects; }

		@Override
		public FormItemKeyData getItem(int position) { return super.getItem(position); }

		@Override
		public long getItemId(int position) { return super.getItemId(position); }
	}

	/**
	 * Shows List item choices as black single-line rows of each entry's toString. A new row is
	 * inflated every time and convertView is ignored.
	 */
	private class FormListAdapter extends BaseAdapter
	{
		private final ArrayList<FormItemKeyData> data;
		private final LayoutInflater layoutInflater;

		public FormListAdapter(Context context, ArrayList<FormItemKeyData> data)
		{
			this.data = data;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() { return data.size(); }

		@Override
		public FormItemKeyData getItem(int position) { return data.get(position); }

		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = layoutInflater.inflate(android.R.layout.simple_list_item_1, null);
			((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
			((TextView) view.findViewById(android.R.id.text1)).setText(this.getItem(position).toString());
			return view;
		}
	}

	/**
	 * Gives a CheckBox value of "1" or "0". "0" is then treated as empty by both checkRequire and
	 * the submit filter.
	 */
	private int boolToInt(boolean b) {
		return b ? 1 : 0;
	}

	/**
	 * Removes every built widget and both maps. mFileAttachView keeps its old reference until the
	 * next File item replaces it.
	 */
	private void clearForm()
	{
		mAddFormLayout.removeAllViews();
		mValuesMap.clear();
		mItemsMap.clear();
	}

	/**
	 * Converts dp to pixels and rounds. For example, 5 dp at density 1.5 gives 7.5 + 0.5 = 8
	 * pixels.
	 */
	private int toDpi(int dp) { return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f); }

	/**
	 * A load error shows an alert on the UI thread. The progress dialog is dismissed first in case
	 * a submit was showing it.
	 */
	@Override
	public void onError(final String text)
	{
		hideProgress();
		if (isAdded())
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if (getActivity() == null) return;
					BaseActivity.showAlert(text, "Ошибка", getActivity());
				}
			});
	}

	/**
	 * With no connection the flipper shows child 2, where the retry button reloads mUrl.
	 */
	@Override
	public void onNotConnected()
	{
		hideProgress();
		if (isAdded())
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if (getActivity() == null) return;
					mFlipper.setDisplayedChild(2);
				}
			});
	}
}
