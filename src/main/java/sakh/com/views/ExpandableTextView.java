/*
 * Shows text cut to trimLength characters plus a " показать всё" suffix, and each click switches
 * between the cut and the full text. The public setText stores the original and rebuilds the cut
 * copy, and setTrimLength rebuilds it as well. The private setText passes whichever version the
 * trim flag selects to the superclass, with the last buffer type given.
 */
package sakh.com.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.mivario.app.R;

public class ExpandableTextView extends AppCompatTextView {

    private static final int DEFAULT_TRIM_LENGTH = 200;
    private static final String ELLIPSIS = " показать всё";

    private CharSequence originalText;
    private CharSequence trimmedText;
    private BufferType bufferType;
    private boolean trim = true;
    private int trimLength;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // trimLength comes from the trimLength XML attribute and falls back to 200.
        trimLength = styledAttrs.getInt(R.styleable.ExpandableTextView_trimLength, DEFAULT_TRIM_LENGTH);
        styledAttrs.recycle();
        setTrimLength(trimLength);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // trim starts true, so flipping it before setText makes the first tap expand the
                // text.
                trim = !trim;
                setText();
                requestFocusFromTouch();
            }
        });
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    private void setText() {
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        return trim ? trimmedText : originalText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        // getTrimmedText reads originalText rather than its argument, so originalText must be
        // assigned first.
        trimmedText = getTrimmedText(text);
        bufferType = type;
        setText();
    }

    private CharSequence getTrimmedText(CharSequence text) {
        // The cut keeps trimLength + 1 characters. With trimLength 200 and 250 characters of text,
        // the first 201 are kept and the suffix is appended. Text of 200 characters or fewer shows
        // unchanged, and null stays null.
        if ((originalText != null) && (originalText.length() > trimLength)) {
            return new SpannableStringBuilder(originalText, 0, trimLength + 1).append(ELLIPSIS);
        } else {
            return originalText;
        }
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    /**
     * Rebuilds the cut copy from the stored original and redisplays it, so a new length applies at
     * once.
     */
    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        trimmedText = getTrimmedText(originalText);
        setText();
    }

    public int getTrimLength() {
        return trimLength;
    }
}
