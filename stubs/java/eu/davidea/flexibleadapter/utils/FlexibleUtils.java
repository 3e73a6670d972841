// Small working replacement of FlexibleAdapter 5.0, which Maven Central does not serve in a pre-AndroidX version.
package eu.davidea.flexibleadapter.utils;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.util.Locale;

public final class FlexibleUtils {
    private FlexibleUtils() { }

    /** Sets the text with every occurrence of constraint (ignoring case) in bold accent color. */
    public static void highlightText(TextView textView, String originalText, String constraint) {
        String lowerText = originalText.toLowerCase(Locale.getDefault());
        String lowerConstraint = constraint.toLowerCase(Locale.getDefault());
        int start = lowerConstraint.isEmpty() ? -1 : lowerText.indexOf(lowerConstraint);
        if (start < 0) {
            textView.setText(originalText);
            return;
        }
        TypedArray attributes = textView.getContext().obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.colorAccent});
        int accent = attributes.getColor(0, textView.getCurrentTextColor());
        attributes.recycle();
        Spannable text = new SpannableString(originalText);
        for (; start >= 0 && start + lowerConstraint.length() <= originalText.length();
             start = lowerText.indexOf(lowerConstraint, start + lowerConstraint.length())) {
            int end = start + lowerConstraint.length();
            text.setSpan(new ForegroundColorSpan(accent), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
    }
}
