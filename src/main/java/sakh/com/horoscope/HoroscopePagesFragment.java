/*
 * Horoscope screen where a spinner picks a zodiac sign, the header shows its icon, and two tabs
 * show today's and tomorrow's entries. Loading goes through HoroscopeController, which this
 * fragment observes as a DataLoadListener from onCreate to onDestroy. Its onStarted, onSucceeded
 * and onFailed callbacks switch a ViewFlipper between the wait, content and error layouts. A
 * successful result rebuilds the pager adapter from the returned Horoscope. The selected sign
 * survives recreation in the saved state, and the first sign is read from the current account's
 * row in the accounts content provider.
 */
package sakh.com.horoscope;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.database.providers.DatabaseContract;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.DataLoadListener;
import sakh.com.main.SakhApp;
import sakh.com.profile.ZodiacList;

public class HoroscopePagesFragment extends BaseFragment implements DataLoadListener {
	
	private static final String SELECTED_ZODIAC = "selected_zodiac";
	
	/**
	 * Child positions in the ViewFlipper; they must follow the order of its children in the
	 * layout.
	 */
	private static final int PLEASE_WAIT_LAYOUT = 0;
	private static final int CONTENT_LAYOUT = 1;
	private static final int ERROR_LAYOUT = 2;
	
	/**
	 * Fixes the page count at two; position 0 maps to today and 1 to tomorrow in
	 * HoroscopeAdapter.getItem.
	 */
	private final String[] mPagesTitles = new String[] {"СЕГОДНЯ", "ЗАВТРА"};
	
	private View mHeader = null;
	private Toolbar mToolbar = null;
	private ImageView mZodiacIcon = null;
	private ViewFlipper mViewFlipper = null;
	private Spinner mSpinner = null;
	private ArrayAdapter<String> mHoroDatesAdapter = null;
	
	private TabLayout mTabLayout = null;
    private ViewPager mPager = null;
    
    private HoroscopeAdapter mAdapter = null;
      
    private HoroscopeController mHoroscopeModel = null;
    
    /**
     * Index into ZodiacList.toList(), shared by the spinner, the icon lookup and the controller
     * request.
     */
    private int mCurrentZodiac = 0;
    private Horoscope mHoroscope = null;
    /**
     * Pager page to reopen after the next successful load, so switching signs keeps the chosen
     * day.
     */
    private int mDayIndex = 0;
    
    private TextView mErrorRequestText = null;
	private Button mRetryRequestButton = null;
    
    public static HoroscopePagesFragment newInstance() {
        return new HoroscopePagesFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	Analytics.trackEventToYandex("Гороскоп","{\"Главная\": \"Просмотр\"}");

    	// The flag tells the controller whether this is a first creation or a restore. The
    	// registration made here is undone in onDestroy, which also destroys the controller.
    	mHoroscopeModel = HoroscopeController.getInstance(savedInstanceState == null);
    	mHoroscopeModel.registerObserver(this);
    	
    	if(savedInstanceState != null){
    		mCurrentZodiac = savedInstanceState.getInt(SELECTED_ZODIAC);
    	}
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		mHoroscopeModel.unregisterObserver(this);
		mHoroscopeModel.destroy();
	}
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SELECTED_ZODIAC, mCurrentZodiac);
	}
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		((BaseActivity) getActivity()).setToolbar(mToolbar);
		((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(true);
	
		// After recreation, a result the controller already holds is shown directly without a new
		// request. Otherwise the account's sign is looked up and requested, which also replaces a
		// restored sign.
		if(savedInstanceState != null && mHoroscopeModel.getResult() != null){						
			onSucceeded(mHoroscopeModel);						
		}else{
			mCurrentZodiac = getUserZodiac();
			mHoroscopeModel.getHoroscope(mCurrentZodiac);
		}
		
		mZodiacIcon.setImageResource(ZodiacIcons.getZodiacIcon(mCurrentZodiac));	
		// The spinner listener then sees a position equal to mCurrentZodiac and makes no second
		// request.
		mSpinner.setSelection(mCurrentZodiac);
		
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabUnselected(TabLayout.Tab tab) { }
			
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Logs the selected tab's text each time a tab is chosen.
				Analytics.trackEventToYandex("Гороскоп", String.format("{\"Главная\": {\"Выбор таба\":\"%s\"}}", tab.getText()));
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) { }
		});

	}
    
    /**
     * Returns 0 when no account exists or no row matches. Otherwise it reads the
     * account_user_zodiac column from the row addressed by the current account's name.
     */
    private int getUserZodiac(){
    	int zodiac =0;
    	
    	if(SakhApp.isAccountExists()){
			Uri uri= Uri.withAppendedPath(DatabaseContract.Accounts.CONTENT_URI, SakhApp.getCurrentAccount().name);
			Cursor cursor = getContext().getContentResolver().query(uri, new String[]{"account_user_zodiac"}, null, null, null);
			if(cursor.moveToNext()){
				zodiac = cursor.getInt(cursor.getColumnIndex("account_user_zodiac"));
			}					
			if(cursor != null){
				cursor.close();
			}
		}
    	
    	return zodiac;
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_horoscope, container, false);
		
		mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
				
		mZodiacIcon = (ImageView) view.findViewById(R.id.zodiacIcon);
		
		mViewFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
		
		mSpinner = (Spinner) view.findViewById(R.id.horoDateSpiner);
		mSpinner.setSelection(mCurrentZodiac);
		
		mTabLayout  = (TabLayout) view.findViewById(R.id.tabs);
		
        mPager = (ViewPager) view.findViewById(R.id.pager);
        
        mErrorRequestText = (TextView) view.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) view.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeats the request for the sign currently shown; the result again arrives
				// through the listener callbacks.
				mHoroscopeModel.getHoroscope(mCurrentZodiac);
			}
		});
        
        mHoroDatesAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, ZodiacList.toList());
        mHoroDatesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mHoroDatesAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Example: on the tomorrow tab (page 1) the user picks another sign. mDayIndex
				// becomes 1, the icon changes at once, and after the load onSucceeded reopens page
				// 1 for the new sign.
				if(mCurrentZodiac != position){
					mDayIndex = mPager.getCurrentItem();
					mCurrentZodiac = position;
					mZodiacIcon.setImageResource(ZodiacIcons.getZodiacIcon(mCurrentZodiac));
					mHoroscopeModel.getHoroscope(mCurrentZodiac);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
        
        mHeader = view.findViewById(R.id.header);
        mHeader.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horoscope_star_sky));
        
		return view;
	}
    
    @Override
	public void onStarted(BaseController model) {
		// Callbacks can arrive while the fragment is not attached; the isAdded check skips view
		// updates then.
		if(isAdded()){
			mViewFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
		}
	}

	@Override
	public void onSucceeded(BaseController model) {
		if(isAdded()){
			mHoroscope = (Horoscope) model.getResult();
			if(mHoroscope != null){
				// A new adapter is created on every success so both pages are built from the new
				// result.
				mAdapter = new HoroscopeAdapter(getChildFragmentManager());
		        mPager.setAdapter(mAdapter);
		        mPager.setCurrentItem(mDayIndex);
		        
		        // Posted so the tabs are linked after the pager update is processed. isAdded is
		        // checked again because the runnable runs later.
		        mTabLayout.post(new Runnable() {
					@Override
					public void run() {
						if(isAdded()){
					        mTabLayout.setupWithViewPager(mPager);
					        ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
						}
					}
				});
		        mViewFlipper.setDisplayedChild(CONTENT_LAYOUT);
		    }else{
		    	// A success with no content is shown as an error with a fixed message, leaving the
		    	// retry button to request again.
		    	mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
				mViewFlipper.setDisplayedChild(ERROR_LAYOUT);
		    }
		}
	}

	@Override
	public void onFailed(BaseController model) {
		if(isAdded()){
			mErrorRequestText.setText(model.getErrorMessage());
			mViewFlipper.setDisplayedChild(ERROR_LAYOUT);
		}
	}

	
	private class HoroscopeAdapter extends FragmentStatePagerAdapter{

		public HoroscopeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getCount is the two-title count, so only positions 0 and 1 are requested. Each page
			// gets its list by reference through the setter.
			switch(position){
				case 0:{
					return HoroscopePageFragment.newInstance(mHoroscope.getToday());
				}
				
				case 1:{
					return HoroscopePageFragment.newInstance(mHoroscope.getTomorrow());
				}
			}
			
			return null;
		}

		@Override
		public int getCount() {
			return mPagesTitles.length;
		}
		
		@Override
        public CharSequence getPageTitle(int position) {
            return mPagesTitles[position];
        }
	}
}
