/*
 * A TextView for forum text that runs AnimationDrawable image spans and handles taps on link and
 * image spans itself. handleAnimation(true) makes this view each animation's Drawable.Callback, so
 * frame redraws and scheduled frames come back through invalidateDrawable and scheduleDrawable and
 * run on mHandler. Detaching from the window stops them. onTouchEvent maps a touch to a text
 * offset, then passes it to a ClickableSpan or to the OnDrawableClickListener along with the
 * tapped image's source.
 */
package sakh.com.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ForumTextView extends TextView implements Drawable.Callback {

    private OnDrawableClickListener mOnDrawableClickListener;
    private Handler mHandler = new Handler();

    public interface OnDrawableClickListener {

        /**
         * Receives the source string of the tapped ImageSpan.
         */
        void onClickDrawable( String source );
    }

    public ForumTextView(Context context) {
        super(context);
    }

    public ForumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDrawableClickListener( OnDrawableClickListener listener ) {

        mOnDrawableClickListener = listener;
    }

    /**
     * True as soon as any ImageSpan in the text holds an AnimationDrawable; non-Spanned text gives
     * false.
     */
    public boolean isHavingAnimation() {

        final CharSequence text = getText();
        if (text instanceof Spanned) {

            Spanned s = (Spanned) text;
            ImageSpan[] imageSpans = s.getSpans(0, s.length() - 1, ImageSpan.class);
            for (ImageSpan imageSpan : imageSpans) {

                final Drawable dr = imageSpan.getDrawable();
                if ( dr instanceof AnimationDrawable ) {

                    return true;
                }
            }
        }

        return false;
    }

    public void handleAnimation( boolean start ) {

        final CharSequence text = getText();
        if (text instanceof Spanned) {

            Spanned s = (Spanned) text;
            ImageSpan[] imageSpans = s.getSpans(0, s.length(), ImageSpan.class);
            for (ImageSpan imageSpan : imageSpans) {

                final Drawable dr = imageSpan.getDrawable();
                if ( dr instanceof AnimationDrawable ) {

                    final AnimationDrawable ad = (AnimationDrawable)dr;
                    if( start ) {

                        // Setting this view as the callback routes each frame change here, and
                        // setOneShot(false) makes the animation loop.
                        ad.setCallback(this);
                        ad.setOneShot(false);
                        ad.start();
                    }
                    else {

                        ad.stop();
                        // After stopping, clearing the callback means the drawable no longer
                        // refers to this view.
                        ad.setCallback(null);
                    }
                }
            }
        }
    }

    @Override
    public void invalidateDrawable(Drawable dr) {

        // Any frame change of a span drawable redraws the whole view.
        invalidate();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {

        // Each frame runnable is posted through mHandler for the uptime given in when. A null
        // drawable or runnable is ignored.
        if( who != null && what != null)
            mHandler.postAtTime(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {

        if( who != null && what != null )
            mHandler.removeCallbacks(what);
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        // Stopping here keeps the animations from scheduling frames for a view that is no longer
        // shown.
        handleAnimation( false );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final CharSequence text = getText();
        if (text instanceof Spanned) {
            // Spanned text that is not Spannable is copied into a new Spannable so a selection can
            // be set on it.
            Spannable buffer = text instanceof Spannable ? (Spannable) text
                    : Spannable.Factory.getInstance().newSpannable(text);

            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Touch coordinates are moved into text layout space by removing padding and
                // adding scroll. For example, a touch at x 50 with 16 left padding and scrollX 0
                // becomes x 34 before the offset lookup.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Both span lookups use the single character offset under the touch.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                ImageSpan[] pics = buffer.getSpans(off, off, ImageSpan.class);

                // A link wins over an image at the same offset. Down highlights the link's range,
                // up runs its onClick, and both consume the event.
                if (link.length != 0) {

                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(this);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    return true;

                } else {

                    Selection.removeSelection(buffer);
                }

                // Image taps consume both down and up. Only up, and only when a listener is set,
                // reports the source.
                if (pics.length != 0) {

                    if (action == MotionEvent.ACTION_UP && mOnDrawableClickListener != null) {

                        mOnDrawableClickListener.onClickDrawable(pics[0].getSource());
                    }

                    return true;
                }
            }
        }
        // Other actions, touches with no span under them, and non-Spanned text all fall through to
        // the default TextView handling.
        return super.onTouchEvent(event);
    }
}
