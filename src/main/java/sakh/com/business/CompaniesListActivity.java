/*
 * Shows a company list by placing a CompaniesListFragment in content_frame. The list is filtered
 * by a search string, taken either from an extra or from the last path segment of a VIEW intent's
 * URI. onCreate builds the fragment once on a fresh start and also passes the section id, the
 * names and an optional banner from extras. onNewIntent rebuilds the fragment when a running
 * instance receives a VIEW intent.
 */
package sakh.com.business;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mivario.app.R;

import java.util.List;

import sakh.com.main.BaseActivity;

public class CompaniesListActivity extends BaseActivity
{
    /**
     * Extra keys read by this activity. BusinessPagesFragment also sets BUSINESS_SEARCH_STRING
     * when the user submits a search.
     */
    public static final String BUSINESS_SECTION_ID = "bussines_section_id";
    public static final String BUSINESS_SECTION_NAME = "bussines_section_name";
    public static final String BUSINESS_SECTION_SUBNAME = "bussines_section_subname";
    public static final String BUSINESS_BANNER = "bussines_banner";
    public static final String BUSINESS_SEARCH_STRING = "bussines_search_string";

    private String mSearchString;
    private FragmentManager mFragmentManager;

    @Override
    public void onNewIntent(final Intent intent)
    {
        // setIntent makes later getIntent calls, including the extras read below, return the new
        // intent rather than the one that started the activity.
        setIntent(intent);
        if (Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            // Reset first so that a search from an earlier intent is not reused when the new URI
            // has no path segments.
            mSearchString = null;
            try
            {
                // A null data URI throws here and is caught. mSearchString then stays null.
                final List<String> pathParams = intent.getData().getPathSegments();
                if (pathParams.size() > 0)
                {
                    mSearchString = pathParams.get(pathParams.size() - 1);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            mFragmentManager = getSupportFragmentManager();
            // Replacing the fragment drops the list shown now. A re-delivered intent always gets
            // BusinessBanner.None, whatever banner extra it carries.
            mFragmentManager.beginTransaction().replace(R.id.content_frame,
                    CompaniesListFragment.newInstance(getIntent().getIntExtra(BUSINESS_SECTION_ID, -1),
                            mSearchString,
                            getIntent().getStringExtra(BUSINESS_SECTION_NAME),
                            getIntent().getStringExtra(BUSINESS_SECTION_SUBNAME),
                            BusinessBanner.None)).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("Бизнес");
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()))
        {
            try
            {
                // Takes the last path segment as the search, e.g. path /business/plumbers gives
                // "plumbers". With an empty segment list, mSearchString stays null.
                final List<String> pathParams = getIntent().getData().getPathSegments();
                if (pathParams.size() > 0)
                {
                    mSearchString = pathParams.get(pathParams.size() - 1);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            mSearchString = getIntent().getStringExtra(BUSINESS_SEARCH_STRING);
        }
        // On recreation the fragment manager brings back the previous fragment by itself, so a new
        // one is added only on a fresh start.
        if (savedInstanceState == null)
        {
            BusinessBanner banner = BusinessBanner.None;
            final String bannerTxt = getIntent().getStringExtra(BUSINESS_BANNER);
            if (bannerTxt != null && !bannerTxt.isEmpty())
            {
                // valueOf needs the exact name of a BusinessBanner constant and throws
                // IllegalArgumentException for any other text.
                banner = BusinessBanner.valueOf(bannerTxt);
            }
            mFragmentManager = getSupportFragmentManager();
            // A missing section id reaches the fragment as -1. commitAllowingStateLoss lets the
            // commit go ahead even if state has already been saved.
            mFragmentManager.beginTransaction().replace(R.id.content_frame,
                    CompaniesListFragment.newInstance(getIntent().getIntExtra(BUSINESS_SECTION_ID, -1),
                            mSearchString,
                            getIntent().getStringExtra(BUSINESS_SECTION_NAME),
                            getIntent().getStringExtra(BUSINESS_SECTION_SUBNAME),
                            banner)).commitAllowingStateLoss();
        }
    }

}
