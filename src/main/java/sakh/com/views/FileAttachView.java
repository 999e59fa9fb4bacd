/*
 * Shows a grid of image attachments that ends in an "add" tile, capped at mMaxFilesCount real
 * items. mAttachItems is the one list shared by the view and every adapter it creates. The AddItem
 * placeholder stays as the last entry while fewer than the cap are attached, and it is dropped
 * once the cap is reached. Each add or remove edits the list, then installs a fresh
 * FilesAttachAdapter so the grid redraws. Clicks go to listeners set on the grid, and they receive
 * positions into this same list.
 */
package sakh.com.views;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import sakh.com.main.ContentLoader;
import sakh.com.main.GlideApp;

public class FileAttachView extends LinearLayout {

    /**
     * Default cap of 3 real attachments; the AddItem tile is not counted.
     */
    private int mMaxFilesCount = 3;

    public static final int IMAGE_PICKED = 1;

    private static final int THUMBNAIL_SIZE = 240;

    private LayoutInflater mInflater = null;
    private SakhGridView mAttachesGrid = null;
    private Handler mHandler = new Handler();

    private ArrayList<String> mAllowExt = new ArrayList<String>() {{
        add(".jpg");
        add(".png");
    }};

    /**
     * The list starts with one AddItem, so an empty view shows only the add tile.
     */
    private ArrayList<AttachItem> mAttachItems = new ArrayList<AttachItem>() {{
        add( new AttachItem() );
    }};

    /**
     * Count, items and ids all come from the outer mAttachItems rather than the list passed to the
     * constructor, so the adapter always reflects the view's current list.
     */
    public class FilesAttachAdapter extends ArrayAdapter<AttachItem> {

        public FilesAttachAdapter(Context context, List<AttachItem> items) {
            super(context, R.layout.item_file_attach, items);
        }

        @Override
        public int getCount() {

            return mAttachItems.size();
        }

        @Override
        public AttachItem getItem(int i) {

            return mAttachItems.get(i);
        }

        public List<AttachItem> getItems() {

            return mAttachItems;
        }

        @Override
        public long getItemId(int i) {

            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Each row is inflated once, and its ImageView is kept in a ViewItemHolder tag, so
                // recycled rows skip findViewById.
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_file_attach, null);
                ViewItemHolder holder = new ViewItemHolder();
                holder.preview = view.findViewById(R.id.previewImage);
                view.setTag(holder);
            }

            AttachItem item = mAttachItems.get(i);
            ViewItemHolder holder = (ViewItemHolder)view.getTag();

            // Every branch sets the image, so a recycled row never keeps a stale picture. Local
            // Uris load through Glide with a 240 px width override, remote URLs load at default
            // size, and the AddItem shows the add drawable.
            if (item.getType() == AttachItem.Type.Item) {
                if (item.isLocal()) {
                    GlideApp
                            .with(getContext())
                            .load(item.getUri())
                            .override(THUMBNAIL_SIZE, 0)
                            .into(holder.preview);
                } else {
                    GlideApp
                            .with(getContext())
                            .load(item.getUrl())
                            .into(holder.preview);
                }
            } else {
                holder.preview.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_add));
            }

            return view;
        }

        class ViewItemHolder {

            ImageView preview;
        }
    }

    private void initView( View v ) {

        mAttachesGrid = v.findViewById(R.id.attachesGrid);

        final FilesAttachAdapter fileAdapter = new FilesAttachAdapter(getContext(), mAttachItems);

        mAttachesGrid.setAdapter(fileAdapter);
    }

    public FileAttachView(Context context) {
        super(context);

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.view_file_attach, this, true);
        initView(view);
    }

    public FileAttachView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.view_file_attach, this, true);
        initView(view);
    }

    public void setOnItemClickListener( AdapterView.OnItemClickListener listener ) {

        mAttachesGrid.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener( AdapterView.OnItemLongClickListener listener ) {

        mAttachesGrid.setOnItemLongClickListener(listener);
    }

    public AttachItem getAttachItem( int pos ) {

        return mAttachItems.get(pos);
    }

    /**
     * Counts only real attachments: with two items plus the AddItem in the list, the result is 2.
     */
    public int getSize() {

        if( existAddItem() )

            return mAttachItems.size() - 1;

        return mAttachItems.size();
    }

    public void setMaxFilesCount( int count ) {

        mMaxFilesCount = count;
    }

    public int getMaxFilesCount() {

        return mMaxFilesCount;
    }

    public void addAttach( Uri uri ) {

        addAttach(new AttachItem(uri));
    }

    public void addAttach( AttachItem attach ) {

        // Inserting at size - 1 puts the new item before the last entry, which is the AddItem
        // while one exists. Example: with cap 3 and list [A, B, add], adding C gives [A, B, C,
        // add]. getSize is then 3, so the add tile is removed, leaving [A, B, C].
        mAttachItems.add( mAttachItems.size() - 1, attach );

        if( getSize() >= getMaxFilesCount() ) {

            removeAddItem();
        }

        final FilesAttachAdapter fileAdapter = new FilesAttachAdapter(getContext(), mAttachItems);
        mAttachesGrid.setAdapter(fileAdapter);
    }

    /**
     * Only the first AddItem is removed. Breaking right after the remove stops iterating over a
     * list that was just changed, which would otherwise throw ConcurrentModificationException.
     */
    private void removeAddItem() {

        for (AttachItem item : mAttachItems) {

            if (item.getType() == AttachItem.Type.AddItem) {

                mAttachItems.remove(item);

                final FilesAttachAdapter fileAdapter = new FilesAttachAdapter(getContext(), mAttachItems);
                mAttachesGrid.setAdapter(fileAdapter);

                break;
            }
        }
    }

    private boolean existAddItem() {

        for (AttachItem item : mAttachItems) {

            if (item.getType() == AttachItem.Type.AddItem) {

                return true;
            }
        }

        return false;
    }

    /**
     * Only a local item is removed here; a remote item at position stays. In both cases the add
     * tile is restored when below the cap. Example: with cap 3 and [A, B, C] where A is local,
     * removing 0 gives [B, C]. Size 2 is under 3, so an AddItem is appended, giving [B, C, add].
     */
    public void removeAttach( int position ) {

        if (mAttachItems.get(position).mIsLocal) {

            mAttachItems.remove(position);
        }

        if (getSize() < getMaxFilesCount() && !existAddItem()) {

            mAttachItems.add(new AttachItem());
        }

        final FilesAttachAdapter fileAdapter = new FilesAttachAdapter(getContext(), mAttachItems);
        mAttachesGrid.setAdapter(fileAdapter);
    }

    /**
     * The item is removed only after ContentLoader reports success for imageId. The list change is
     * posted to mHandler, which is bound to the thread that built the view, so the list and
     * adapter change on that thread. Error and no-connection callbacks leave the list unchanged.
     */
    public void removeAttach( final int position, String imageId ) {

        ContentLoader.removeAttachment(imageId, new ContentLoader.OnResponseListener() {
            @Override
            public void onResponse(ArrayList<?> result) {

            }

            @Override
            public void onResponse(Object result) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        mAttachItems.remove(position);

                        if (getSize() < getMaxFilesCount() && !existAddItem()) {

                            mAttachItems.add(new AttachItem());
                        }

                        final FilesAttachAdapter fileAdapter = new FilesAttachAdapter(getContext(), mAttachItems);
                        mAttachesGrid.setAdapter(fileAdapter);
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {

            }

            @Override
            public void onNotConnected() {

            }
        });
    }

    /**
     * The no-argument constructor keeps the default AddItem type. Each other constructor makes a
     * real Item: local for a Uri, remote for a URL. The image id stays "-1" unless one is given.
     */
    public static class AttachItem {

        private String mUrl = null;
        private Uri mUri = null;
        private boolean mIsLocal = false;
        private String mImageId = "-1";
        private AttachItem.Type mType = AttachItem.Type.AddItem;

        public AttachItem(String url) {

            mUrl = url;
            mType = AttachItem.Type.Item;
        }

        public AttachItem(Uri uri) {

            mUri = uri;
            mIsLocal = true;
            mType = AttachItem.Type.Item;
        }

        public AttachItem(String url, String imageId) {

            mIsLocal = false;
            mUrl = url;
            mImageId = imageId;
            mType = AttachItem.Type.Item;
        }

        public AttachItem() {

            super();
        }

        public String getUrl() {

            return mUrl;
        }

        public Uri getUri() {

            return mUri;
        }

        public boolean isLocal() {

            return mIsLocal;
        }

        public String getImageId() {

            return mImageId;
        }

        public AttachItem.Type getType() {

            return mType;
        }

        public enum Type {
            Item,
            AddItem,
        }
    }
}
