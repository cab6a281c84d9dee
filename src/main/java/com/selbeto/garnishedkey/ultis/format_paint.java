/*
 * Wraps a text in a SpannableString and adds yellow background spans only while the format_paint
 * flag in the main prefs is on; otherwise the text comes back without spans. setSpan marks one
 * range and setSpanMulti marks every match of a regex. Both go through paint, which clamps the
 * range first. OnPaint ties a button to the same flag. It reads the flag from prefs on each tap
 * instead of keeping the state in the button.
 */
package com.selbeto.garnishedkey.ultis;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ImageButton;

import com.selbeto.garnishedkey.values.val;
import com.selbeto.garnishedkey.values.val_pref;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Highlights what an effect changed in the editing screens, while painting is on; the characters
 * are never changed, since the screens read the text back.
 */
public class format_paint {
    /**
     * Each check reads prefs afresh, so a toggle from the button takes effect on the very next
     * call.
     */
    private static SharedPreferences getPrefs(Context mContext) {
        return mContext.getSharedPreferences(val_pref.KeyPrefMain, Context.MODE_PRIVATE);
    }

    private static boolean isPaint(Context mContext) {
        return getPrefs(mContext).getBoolean(val_pref.KeyPrefFormatPaint, val_pref.defaultPrefFormatPaint);
    }

    private static void paint(SpannableString mSpan, int iStart, int iEnd) {
        // Clamping keeps setSpan from throwing. With text length 5, the range -2..9 becomes 0..5.
        // A range like 3..3 or 4..2 marks nothing.
        iStart = Math.max(0, iStart);
        iEnd = Math.min(mSpan.length(), iEnd);
        if (iStart < iEnd) {
            mSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), iStart, iEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static CharSequence setSpan(Context mContext, String sText, int iStart, int iEnd) {
        // A null text is treated as empty, so the result is never null.
        SpannableString mSpan = new SpannableString(sText == null ? "" : sText);
        if (isPaint(mContext)) {
            paint(mSpan, iStart, iEnd);
        }
        return mSpan;
    }

    public static CharSequence setSpanMulti(Context mContext, String sText, String sRegex) {
        SpannableString mSpan = new SpannableString(sText == null ? "" : sText);
        if (isPaint(mContext)) {
            // DOTALL lets . match line breaks, and MULTILINE makes ^ and $ match at each line. A
            // zero-length match paints nothing, since paint needs start < end. An invalid regex
            // throws only when painting is on, because it is compiled only then.
            Matcher mat = Pattern.compile(sRegex, Pattern.DOTALL | Pattern.MULTILINE).matcher(mSpan);
            while (mat.find()) {
                paint(mSpan, mat.start(), mat.end());
            }
        }
        return mSpan;
    }

    /**
     * Shows the painting state on the button, and a tap switches it.
     */
    public static void OnPaint(final ImageButton btnPaint) {
        btnPaint.setImageResource(isPaint(btnPaint.getContext()) ? val.selectorPaint : val.selectorPaintClear);
        btnPaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the stored flag, not of the button's look.
                boolean bPaint = !isPaint(v.getContext());
                // apply() writes to disk in the background but updates the in-memory prefs at
                // once, so the next isPaint already sees the new value.
                getPrefs(v.getContext()).edit().putBoolean(val_pref.KeyPrefFormatPaint, bPaint).apply();
                btnPaint.setImageResource(bPaint ? val.selectorPaint : val.selectorPaintClear);
            }
        });
    }
}
