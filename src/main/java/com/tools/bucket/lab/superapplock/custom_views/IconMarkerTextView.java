package com.tools.bucket.lab.superapplock.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.utils.ResourceUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that shows each :name: marker in its text as the drawable of that name, at the text's
 * size. The marker's letters stay under the image, so an all caps text keeps it.
 */
public class IconMarkerTextView extends AppCompatTextView {

    private static final Pattern MARKER = Pattern.compile(":([a-z_]+):", Pattern.CASE_INSENSITIVE);

    public IconMarkerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        SpannableString iconText = new SpannableString(text == null ? "" : text);
        Matcher marker = MARKER.matcher(iconText);
        while (marker.find()) {
            int iconResource = ResourceUtils.getResourcesIdWithName(R.drawable.class, marker.group(1).toLowerCase(Locale.US));
            if (iconResource != 0) {
                Drawable icon = ContextCompat.getDrawable(getContext(), iconResource);
                int size = Math.round(getTextSize());
                icon.setBounds(0, 0, size, size);
                iconText.setSpan(new ImageSpan(icon), marker.start(), marker.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(iconText, BufferType.SPANNABLE);
    }
}
