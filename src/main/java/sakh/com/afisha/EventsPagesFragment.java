/*
 * Hosts the events sections as swipeable tabs. Once its activity is created, it installs its
 * toolbar on the host BaseActivity and registers with the sections controller. It then either
 * reuses a result the controller still holds after a restore, or requests the sections. The
 * DataLoadListener callbacks switch a ViewFlipper between wait, content and error screens. On
 * success a pager adapter creates one EventsPageFragment per section, marking the first section as
 * the main page, and the tabs are bound to the pager afterwards.
 */
package sakh.com.afisha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.DataLoadListener;

public class EventsPagesFragment extends BaseFragment implements DataLoadListener {
    /**
     * Child indices for setDisplayedChild; they must follow the order of the flipper's children in
     * fragment_tabs, and this screen defines no empty state.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;
    private EventsSectionsController mEventsSectionsModel = null;
    /**
     * Sections from the last successful result; the pager adapter reads titles, count and pages
     * from it, so it must be set before the adapter is attached.
     */
    private ArrayList<EventsSection> mEventsSections = null;
    private EventPagesFragmentAdapter mFragmentsAdapter = null;
    private ViewPager mPager;
    private ViewFlipper mFlipper = null;
    private TabLayout mTabLayout;
    private Toolbar mToolbar;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    /**
     * Defaults to showing the drawer indicator, the same default onActivityCreated uses when the
     * argument is missing.
     */
    public static EventsPagesFragment newInstance() {
        return newInstance(true);
    }
    public static EventsPagesFragment newInstance(boolean showDrawerIndicator) {
        Bundle args = new Bundle();
        args.putBoolean("show_drawer_indicator", showDrawerIndicator);
        EventsPagesFragment fragment = new EventsPagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackEventToYandex("Афиша", "{\"" +"Главная" + "\": \"" + "Просмотр" + "\"}");
        // The flag passed is true only on a fresh creation, not on a restore.
        mEventsSectionsModel = EventsSectionsController.getInstance(savedInstanceState == null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observer removal and controller teardown happen here, after the view is gone, while
        // registration happens in each onActivityCreated.
        mEventsSectionsModel.unregisterObserver(this);
        mEventsSectionsModel.destroy();
    }

    @Override
    public View onCreateView
            (
                    LayoutInflater inflater,
                    ViewGroup container,
                    Bundle savedInstanceState)
    {
        // наполняем шаблон для фрагмента
        View v = inflater.inflate(R.layout.fragment_tabs, container, false);

        /////////////////////// ПОЛУЧАЕМ ЭЛЕМЕНТЫ ФРАГМЕНТА /////////////////////////
        mToolbar = v.findViewById(R.id.toolbar);
        // флиппер контента
        mFlipper = v.findViewById(R.id.flipper);
        // страницы разделов
        mPager = v.findViewById(R.id.pager);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout = v.findViewById(R.id.tabs);
        // текст ошибки
        mErrorRequestText = v.findViewById(R.id.error_text);
        // кнопка перезагрузки
        mRetryRequestButton = v.findViewById(R.id.retry_button);
        // установим соответвующее действие для кнопки
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            // Retry re-requests the sections list; the outcome arrives through the callbacks
            // below.
            @Override
            public void onClick(View view) {
                // повторим запрос
                mEventsSectionsModel.getEventsSections();
            }
        });
        return v;
    }

    /**
     * Assumes the host activity is a BaseActivity with a support action bar and a drawer toggle;
     * the casts fail otherwise.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // заголовок
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.billboard_section);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(getArguments().getBoolean("show_drawer_indicator", true));
        // Tab selection is only reported to analytics with the tab text; page switching itself
        // comes from binding the tabs to the pager.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // обрабатываем выбор страницы
                Analytics.trackEventToYandex("Афиша", String.format("{\"" + "Главная" + "\": {\"" + "Выбор таба" + "\":"+ "\"%s\"}}", tab.getText()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Registered before the request so its callbacks reach this fragment; after a restore with
        // a held result, the tabs are rebuilt without a new request.
        mEventsSectionsModel.registerObserver(this);
        // если данные есть, показываем их, иначе получаем
        if ((savedInstanceState != null) && (mEventsSectionsModel.getResult() != null)) {
            onSucceeded(mEventsSectionsModel);
        } else {
            mEventsSectionsModel.getEventsSections();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStarted(BaseController model) {
        // показываем прогресс
        if (isAdded())
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
    }

    @Override
    public void onSucceeded(BaseController model) {
        // данные загружены - показываем
        if (isAdded()) {
            // A null result shows a fixed error message; an empty list still switches to the
            // content screen, with zero pages.
            mEventsSections = (ArrayList<EventsSection>)model.getResult();
            if (mEventsSections != null) {
                // Uses the child fragment manager because the pages are nested inside this
                // fragment.
                mFragmentsAdapter = new EventPagesFragmentAdapter(getChildFragmentManager());
                // подключаем адаптер к ViepPager
                mPager.setAdapter(mFragmentsAdapter);
                // Tab binding is posted to run after the adapter is set, and isAdded is checked
                // again because the fragment may be detached by then; setupWithViewPager takes the
                // tab titles from getPageTitle.
                mTabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            mTabLayout.setupWithViewPager(mPager);
                            ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
                        }
                    }
                });
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
            else {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController model) {
        // пишем сообщение об ошибке
        if (isAdded()) {
            // Shows the controller's own error text, unlike the fixed message used for a null
            // result.
            mErrorRequestText.setText(model.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby pages alive and saves the state of the others.
     */
    private class EventPagesFragmentAdapter extends FragmentStatePagerAdapter {
        public EventPagesFragmentAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mEventsSections.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            EventsSection section = mEventsSections.get(position);
            // Position 0 becomes the main page (merged list, no date spinner); for example, with
            // sections [X, Y, Z] only X's page is main.
            return EventsPageFragment.newInstance(section.getName(), section.getUrl(), position == 0);
        }

        @Override
        public int getCount() {
            return mEventsSections.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page through its own fragment manager in a separate transaction before
            // the base class's removal.
            EventsPageFragment page = (EventsPageFragment) object;
            FragmentTransaction transaction = page.getFragmentManager().beginTransaction();
            transaction.remove(page);
            transaction.commit();
            super.destroyItem(container, position, object);
        }
    }

}
