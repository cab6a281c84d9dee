package com.selbeto.garnishedkey.ultis;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

/**
 * Small UI helpers shared by every screen; none of them throws, since many callers sit in catch
 * blocks and dialog callbacks.
 */
public class utli {
    private static final String TAG = "CFGU_UT";

    /**
     * A true flag is a normal message (short toast); false marks an unexpected error (long toast).
     */
    public static void showToast(Context mContext, int iRes, boolean bShort) {
        // A bad resource id or a null context throws here, and the catch only logs it.
        try {
            showToast(mContext, mContext.getString(iRes), bShort);
        } catch (Exception e) {
            Log.e(TAG, "ERROR showToast");
        }
    }

    public static void showToast(Context mContext, String sMessage, boolean bShort) {
        try {
            Toast.makeText(mContext, sMessage, bShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, "ERROR showToast");
        }
    }

    /**
     * A long press shows the view's content description, or a text view's own text.
     */
    public static void setOnLongClick(View mView) {
        mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A content description wins; the text view's own text is used only when the
                // description is empty.
                CharSequence sHint = v.getContentDescription();
                if (TextUtils.isEmpty(sHint) && v instanceof TextView) {
                    sHint = ((TextView) v).getText();
                }
                if (TextUtils.isEmpty(sHint)) {
                    // Not consumed, so the long press goes on to any other handling.
                    return false;
                }
                showToast(v.getContext(), sHint.toString(), true);
                return true;
            }
        });
    }

    /**
     * The field drops every char of sQuoted (a run of Pattern.quote'd chars, "" for none) and
     * takes at most iMax chars (0 for no limit).
     */
    public static void editFilterChar(Context mContext, EditText edt, final String sQuoted, int iMax) {
        InputFilter[] filters = edt.getFilters();
        // An empty sQuoted would build "[]", which is not a valid regex, so no char filter is
        // added then.
        if (sQuoted.length() > 0) {
            // Copies and appends, so the field's existing filters stay; a second call adds a
            // second set.
            filters = Arrays.copyOf(filters, filters.length + 1);
            filters[filters.length - 1] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                    String sIn = source.subSequence(start, end).toString();
                    String sOut = sIn.replaceAll("[" + sQuoted + "]", "");
                    // Null tells the framework to keep the input unchanged. Returning sOut drops
                    // the input's spans, so it is returned only when a char was removed.
                    return sOut.equals(sIn) ? null : sOut;
                }
            };
        }
        // The framework runs filters in array order, so chars are dropped first and the length
        // limit counts only what is left.
        if (iMax > 0) {
            filters = Arrays.copyOf(filters, filters.length + 1);
            filters[filters.length - 1] = new InputFilter.LengthFilter(iMax);
        }
        // setFilters replaces the whole array, which is why the old filters were copied in above.
        edt.setFilters(filters);
    }

    /**
     * The clipboard's first item as text, or null when there is none.
     */
    public static CharSequence getTextInClipboard(Context mContext) {
        try {
            ClipboardManager mClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // Null when the clipboard is empty.
            ClipData mClip = mClipboard.getPrimaryClip();
            if (mClip != null && mClip.getItemCount() > 0) {
                // coerceToText also turns a URI or intent item into text.
                return mClip.getItemAt(0).coerceToText(mContext);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR getTextInClipboard");
        }
        return null;
    }
}
