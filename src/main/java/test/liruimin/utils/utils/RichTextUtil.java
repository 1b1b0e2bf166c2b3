/*
 * Turns a plain text into a SpannableString where every occurrence of each key is drawn in one
 * colour without underline and forwards taps to that key's listener. The TextView needs a link
 * movement method for the taps to arrive.
 */
package test.liruimin.utils.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Colours each keyword in a text and makes it clickable (the agreement links of the login
 * screens).
 */
public class RichTextUtil {

    public static CharSequence getColorString(String text, List<String> keys, int color,
                                              Map<String, View.OnClickListener> listeners) {
        SpannableString spannable = new SpannableString(text);
        for (String key : keys) {
            int start = text.indexOf(key);
            // The search resumes at the end of the previous match, so overlapping occurrences are
            // skipped: key "aa" in "aaa" is spanned only at index 0.
            while (start >= 0) {
                // A null map or a missing key still colours the text, but a tap on it does
                // nothing.
                View.OnClickListener listener = listeners == null ? null : listeners.get(key);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onClick(widget);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                }, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(key, start + key.length());
            }
        }
        return spannable;
    }
}
