/*
 * Base view holder for start-screen list entries. It keeps the Context given at construction for
 * subclasses to use. bind turns a generic Item into the subclass's typed bindView call.
 * setValueOrHide is a helper that either fills a TextView or hides it.
 */
package sakh.com.start.adapters.viewholders;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sakh.com.recyclers.items.Item;
import sakh.com.start.models.StartListItem;

public abstract class StartItemViewHolder<ItemType extends StartListItem> extends RecyclerView.ViewHolder {

    private final Context mContext;

    public Context getContext() {
        return mContext;
    }

    public StartItemViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    /**
     * A null or empty val hides the view with GONE. Otherwise the text is set, and when isHtml is
     * true it is parsed as HTML: the legacy-mode overload is used on Android N and newer, and the
     * single-argument form on older versions.
     */
    @SuppressWarnings("deprecation")
    public void setValueOrHide(String val, TextView textView, boolean isHtml) {
        if (!TextUtils.isEmpty(val)) {
            if (isHtml) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(val, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView.setText(Html.fromHtml(val));
                }
            } else {
                textView.setText(val);
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * This is an unchecked cast, so the caller must pass an item of this holder's ItemType. Any
     * other subclass of the item type fails with ClassCastException once it reaches the subclass's
     * bindView.
     */
    public void bind(Item item) {
        bindView((ItemType) item);
    }

    public abstract void bindView(ItemType item);
}
