/*
 * Hosts the image gallery by reading image URLs, descriptions, the starting index and an optional
 * video link from the launching intent, then handing them to one GalleryPagesFragment that fills
 * the content area. The up arrow closes the screen.
 */
package sakh.com.gallery;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.mivario.app.R;

public class GalleryActivity extends AppCompatActivity {	
	
	public static final String VIDEO_URL = "video_url";
	public static final String VIDEO_IMAGE_INDEX = "video_image_index";
	public static final String SELECT_IMAGE_INDEX = "select_image_index";
	public static final String IMAGES_URL = "images_url";
	public static final String IMAGES_DESCRIPTIONS = "images_descriptions";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so the style is already part of the theme when the window
		// is set up.
		getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, true);
		super.onCreate(savedInstanceState);
		setTitle("Галерея");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// On recreation the fragment manager restores the existing fragment, so it is added only
		// on first creation.
		if(savedInstanceState == null){
			getSupportFragmentManager()
				.beginTransaction()
				.replace(android.R.id.content, GalleryPagesFragment.newInstance(getIntent().getStringArrayListExtra(IMAGES_URL),
																				getIntent().getStringArrayListExtra(IMAGES_DESCRIPTIONS),
																				getIntent().getIntExtra(SELECT_IMAGE_INDEX, 0),
																				getIntent().getIntExtra(VIDEO_IMAGE_INDEX, 0),
																				getIntent().getStringExtra(VIDEO_URL)))
				.commit();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:{
				finish();
				break;
			}
			
			default:{
				return super.onOptionsItemSelected(item);
			}
		}
		
		return true;
	}
}
