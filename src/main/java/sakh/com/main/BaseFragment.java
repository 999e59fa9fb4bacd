/*
 * Gives every subclass a share action in its menu. When the share item is tapped and share data
 * has been set, it opens the system chooser with the title as subject and chooser caption and the
 * URL as text. Without share data the tap falls through to the default handling.
 */
package sakh.com.main;

import android.content.Intent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.mivario.app.R;

/**
 * Base of the section and detail fragments: holds what the share item of their menus sends.
 */
public abstract class BaseFragment extends Fragment {

    private ShareData mShareData;

    public void setShareData(ShareData shareData) {
        mShareData = shareData;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_share && mShareData != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, mShareData.getShareTitle());
            intent.putExtra(Intent.EXTRA_TEXT, mShareData.getShareUrl());
            startActivity(Intent.createChooser(intent, mShareData.getShareTitle()));
            // Returning true marks the item as handled, so no other handler acts on it as well.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
