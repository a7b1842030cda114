package com.symevik.remes.rich.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.symevik.remes.rich.handle.RichEditImageGetter;

/**
 * Diary editor: text with pictures. setImg puts a picture on a line of its own at the cursor; the
 * picture is an ImageSpan whose source is the file path, which CustomHtml.toHtml writes out as
 * an img tag.
 */
public class RichEditText extends AppCompatEditText {

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inserts the picture at the given path at the cursor, on a line of its own.
     */
    public void setImg(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Drawable drawable = new RichEditImageGetter(getContext(), this).getDrawable(path);
        if (drawable == null) {
            return;
        }
        // One object replacement character carries the ImageSpan; the file path is kept as the
        // span's source.
        SpannableString image = new SpannableString("\uFFFC");
        image.setSpan(new ImageSpan(drawable, path), 0, image.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Editable editable = getEditableText();
        // Selection is -1 when there is no cursor; the picture then goes at the start.
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), start);
        SpannableStringBuilder insert = new SpannableStringBuilder();
        // Starts a new line unless the cursor already sits at a line start, so the picture stands
        // alone.
        if (start > 0 && editable.charAt(start - 1) != '\n') {
            insert.append("\n");
        }
        insert.append(image);
        insert.append("\n");
        editable.replace(start, end, insert);
        // The cursor lands after the trailing newline, on the line below the picture.
        setSelection(start + insert.length());
    }
}
