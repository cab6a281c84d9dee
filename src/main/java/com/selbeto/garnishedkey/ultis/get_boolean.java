package com.selbeto.garnishedkey.ultis;

import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;

import com.selbeto.garnishedkey.values.val;

/**
 * Yes/no questions on grids, fields, texts and word positions.
 */
public class get_boolean {
    /**
     * Set by the settings screens after a change; main.onResume then drops the applied effects and
     * clears it, and while it is set the keyboard and the plug-in empty the tools' caches.
     */
    public static boolean bChangeSettings = false;

    /**
     * True when any effect button of the grid is selected.
     */
    public static boolean checkSelected(GridView mGrid, Adapter mAdapter) {
        for (String sTag : val.tagAllButtons) {
            android.view.View mBtn = get_list.findButton(mGrid, mAdapter, sTag);
            // A button whose cell is not laid out counts as not selected.
            if (mBtn != null && mBtn.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the field is empty (blank counts as empty).
     */
    public static boolean checkEditU(EditText edt) {
        // A null field counts as empty, and so does one holding only spaces.
        return edt == null || edt.getText().toString().trim().length() < 1;
    }

    /**
     * True when the char at index is whitespace; the text's edges count as whitespace.
     */
    public static boolean checkSpace(String sText, int index) {
        if (sText == null || index < 0 || index >= sText.length()) {
            return true;
        }
        // Java's \s is ASCII whitespace only by default, so a no-break space counts as a letter.
        return String.valueOf(sText.charAt(index)).matches("\\s");
    }

    /**
     * iPos is a table row's place rule: 0 any place, 1 the first letter, -1 the last letter, n >= 2
     * the n-th letter. mWord is get_integers.getNumWord's {word length, 1-based place}.
     */
    public static boolean checkPos(int iPos, int[] mWord) {
        if (iPos == val.POS_ANY) {
            return true;
        }
        if (iPos == val.POS_LAST) {
            // The place > 0 check stops the {0, 0} result from matching, since 0 == 0.
            return mWord[1] > 0 && mWord[1] == mWord[0];
        }
        // POS_FIRST takes this path as place 1. Negatives other than -1 never match.
        return iPos > 0 && mWord[1] == iPos;
    }
}
