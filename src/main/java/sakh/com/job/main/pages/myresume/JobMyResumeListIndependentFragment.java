/*
 * Runs the same resume list as a standalone screen with its own toolbar and options menu. It
 * inflates a separate layout and, without calling the parent's onCreateView, assigns every
 * protected view field that the parent's load callbacks use. After the activity is created, it
 * installs the toolbar on the host BaseActivity and disables the drawer indicator. The menu's
 * add-resume action repeats the add button's account check, form launch and analytics event.
 */
package sakh.com.job.main.pages.myresume;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.job.addform.AddJobFormActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.SakhApp;

public class JobMyResumeListIndependentFragment extends JobMyResumeListFragment {
    private Toolbar mToolbar;

    public static JobMyResumeListIndependentFragment newInstance() {
        return new JobMyResumeListIndependentFragment();
    }

    /**
     * The toolbar is installed here because mToolbar is only assigned in onCreateView, which runs
     * earlier; the host activity must be a BaseActivity or the casts fail.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        mToolbar.setTitle("Мои резюме");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's onCreateView is not called, so each field the parent's callbacks touch
        // (flipper, errorText, mSwipeToRefresh, mResumeList) must be set here, or onSucceeded and
        // onFailed would hit a null view.
        View v = inflater.inflate(R.layout.fragment_job_my_resume_list_independent, container, false);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);

        flipper = (ViewFlipper) v.findViewById(R.id.flipper);
        errorText = (TextView) v.findViewById(R.id.error_text);
        retryBtn = (Button) v.findViewById(R.id.retry_button);
        retryBtn.setOnClickListener(view -> onRefresh());

        mSwipeToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);

        addResume = (TextView) v.findViewById(R.id.add_resume);
        addResume.setOnClickListener(view -> {
            if (SakhApp.isAccountExists()) {
                startActivityForResult(new Intent(getActivity(), AddJobFormActivity.class).putExtra("title_activity", "Создание резюме").
                        putExtra("form_url", AddJobFormActivity.JOB_CREATE_RESUME_URL), AddJobFormActivity.REQUEST_ADD_FORM);
            } else {
                ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
            }

            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Мои резюме", "Нажата кнопка", "Добавить объявление"));
        });

        mResumeList = (RecyclerView) v.findViewById(R.id.resume_list);
        // Without this flag onCreateOptionsMenu is never called and the add action would not
        // appear.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.job_menu, menu);
        // The shared job menu is reused: search is hidden and only the add-resume action is shown.
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.add_resume).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The account check and form launch match the add button; only the analytics payload's
        // first key differs.
        if (item.getItemId() == R.id.add_resume) {
            if (SakhApp.isAccountExists()) {
                startActivityForResult(new Intent(getActivity(), AddJobFormActivity.class).putExtra("title_activity", "Создание резюме").
                        putExtra("form_url", AddJobFormActivity.JOB_CREATE_RESUME_URL), AddJobFormActivity.REQUEST_ADD_FORM);
            } else {
                ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
            }

            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Резюме", "Нажата кнопка", "Добавить объявление"));
        }

        // Every item, including the handled add action, falls through to super, so the returned
        // value is the base class's.
        return super.onOptionsItemSelected(item);
    }
}
