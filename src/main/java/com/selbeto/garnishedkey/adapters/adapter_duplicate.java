package com.selbeto.garnishedkey.adapters;

import android.content.Context;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.db.db_adapter;
import com.selbeto.garnishedkey.items.item_db;
import com.selbeto.garnishedkey.settings.pref_duplicate_add;
import com.selbeto.garnishedkey.values.val;

import java.util.ArrayList;

/**
 * List adapter for the duplicate rules, the twin of adapter_garnish on the same row layout; the
 * last column is the place where a Maddah goes between the letter and its copy.
 */
public class adapter_duplicate extends adapter_garnish{

    public adapter_duplicate(Context context, ArrayList<item_db> infos,db_adapter mdbAdapter) {
        super(context, infos, mdbAdapter);
    }

    @Override
    protected void setPlaces(TextView txt_pos, TextView txt_max_char, item_db info) {
        // The letter's place and the Maddah's place share one scheme: 0, 1 and -1 have fixed
        // labels, and any other value is the n-th letter.
        txt_pos.setText(getPlace(info.getPos(), R.string.duplicate_only_char));
        txt_max_char.setText(getPlace(info.getMaxChar(), R.string.duplicate_stretch_only_char));
    }

    @Override
    protected boolean delete(long id) {
        // Removes the row by its id through delete_duplicate.
        return mdbAdapter.delete_duplicate(id);
    }

    @Override
    protected Class<?> getEditor() {
        // A tap on a row opens pref_duplicate_add.
        return pref_duplicate_add.class;
    }

    /**
     * iResNth is a format string taking the place as its one argument. The three fixed places get
     * a "» " prefix instead.
     */
    private String getPlace(int iPlace, int iResNth) {
        switch (iPlace)
        {
            case val.POS_ANY:
                return "» "+ mContext.getString(R.string.garnish_pos_any);
            case val.POS_FIRST:
                return "» "+ mContext.getString(R.string.garnish_pos_one);
            case val.POS_LAST:
                return "» "+ mContext.getString(R.string.garnish_pos_last);
            // Every other value, 2 and up or a negative other than -1, is shown as the n-th
            // letter; e.g. 3 gives iResNth formatted with 3.
            default:
                return mContext.getString(iResNth, iPlace);
        }
    }
}
