/*
 * Swipeable gallery built from a ViewPager whose adapter creates one GalleryPageFragment per URL
 * in the argument lists. The action bar title shows the current position out of the total. The
 * starting page comes from the arguments on first creation and from the saved pager position after
 * recreation.
 */
package sakh.com.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.main.BaseFragment;

public class GalleryPagesFragment extends BaseFragment {
	private GalleryFragmentAdapter mAdapter = null;
	private ArrayList<String> mImagesUrl = new ArrayList<>();
	private ArrayList<String> mImagesDescriptions = new ArrayList<>();
	private int mSelectedIndex = 0;
	
	private ViewPager mPager = null;
	private ActionBar mActionBar = null;
	
	/**
	 * Pages are created on demand from mImagesUrl and mImagesDescriptions, so both must be filled
	 * before the adapter is attached.
	 */
	private class GalleryFragmentAdapter extends FragmentStatePagerAdapter {
		
		public GalleryFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The literal keys match GalleryActivity.VIDEO_IMAGE_INDEX and VIDEO_URL. Because the
			// activity defaults the index to 0, page 0 takes this branch even when there is no
			// video; its URL is then null and the page shows no play marker.
			if(getArguments().getInt("video_image_index") == position){
				// A non-null descriptions list needs an entry for every image position.
				return GalleryPageFragment.newInstance(mImagesUrl.get(position), getArguments().getString("video_url"), mImagesDescriptions != null ? mImagesDescriptions.get(position) : "");
			}

			return GalleryPageFragment.newInstance(mImagesUrl.get(position), mImagesDescriptions != null ? mImagesDescriptions.get(position) : "");
		}
		
		@Override
		public int getCount() {
			return mImagesUrl.size();
		}
		
	}
	
	public static GalleryPagesFragment newInstance(ArrayList<String> imagesUrls, ArrayList<String> imagesDescription, int selectedIndex, int videoIndex, String videoUrl) {
		GalleryPagesFragment f = new GalleryPagesFragment();
		
		Bundle b = new Bundle();
		b.putStringArrayList(GalleryActivity.IMAGES_URL, imagesUrls);
		b.putInt(GalleryActivity.SELECT_IMAGE_INDEX, selectedIndex);	
		b.putInt(GalleryActivity.VIDEO_IMAGE_INDEX, videoIndex);
		b.putStringArrayList(GalleryActivity.IMAGES_DESCRIPTIONS, imagesDescription);
		b.putString(GalleryActivity.VIDEO_URL, videoUrl);

		f.setArguments(b);
		
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the visible page under the same key as the initial index, so onActivityCreated
		// reads both the same way.
		outState.putInt(GalleryActivity.SELECT_IMAGE_INDEX, mPager.getCurrentItem());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		
		mImagesUrl = getArguments().getStringArrayList(GalleryActivity.IMAGES_URL);
		mImagesDescriptions = getArguments().getStringArrayList(GalleryActivity.IMAGES_DESCRIPTIONS);

		// Example: the gallery starts at index 2, the user swipes to 4, then the screen rotates;
		// the saved 4 wins over the argument 2.
		if(savedInstanceState == null)
			mSelectedIndex = getArguments().getInt(GalleryActivity.SELECT_IMAGE_INDEX, 0);
		else
			mSelectedIndex = savedInstanceState.getInt(GalleryActivity.SELECT_IMAGE_INDEX, 0);
		
		// Set here as well because the listener below only reports page changes. With index 0 and
		// 5 images, the title shows photo 1 of 5.
		mActionBar.setTitle(String.format("Фото %s из %s", mSelectedIndex + 1, mImagesUrl.size()));
		mAdapter = new GalleryFragmentAdapter(getChildFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mActionBar.setTitle(String.format("Фото %s из %s", position + 1, mImagesUrl.size()));
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// Runs after the listener is attached, so moving to a non-zero page also updates the title
		// through it.
		mPager.setCurrentItem(mSelectedIndex);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_photo_gallery, container, false);

		mPager = (ViewPager) rootView.findViewById(R.id.pager);
		
		return rootView;
	}

}
