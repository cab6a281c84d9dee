/*
 * Fills a grid with one image button per tag in val.tagAllButtons and turns each tap into a call
 * to the host's setter for that button's effect. The adapter never changes a button's selection
 * itself. It passes the opposite of the current selection as the requested state. The mode given
 * at construction and the context's actual class together choose the host, so when they don't
 * match, a tap does nothing.
 */
package com.selbeto.garnishedkey.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.keyboard.garnish_btn_input;
import com.selbeto.garnishedkey.main;
import com.selbeto.garnishedkey.values.val;

/**
 * The grid of the six effect buttons, in main (mode val.APP) and in the keyboard (val.KEYBOARD).
 * Each button carries its tag from val.tagAllButtons; selected means the effect is on, and a tap
 * asks the host to turn it on or off (the host's callbacks set the selection).
 */
public class adapter_buttons extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private int iMode;

    /**
     * Indexed by position alongside val.tagAllButtons. It must list the icons in the same order as
     * the tags and hold at least as many entries, or getView reads past its end.
     */
    private static final int[] icons = {val.iconGarnish, val.iconStretch, val.iconTshkel,
            val.iconSymbol, val.iconTfiqit, val.iconDuplicate};

    public adapter_buttons(Context context, int iMode) {
        this.mContext = context;
        this.iMode = iMode;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The cell count follows the tag array, not the icon array.
        return val.tagAllButtons.length;
    }

    @Override
    public Object getItem(int position) {
        return val.tagAllButtons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The cell keeps its button, so a rebind keeps the button's selected state.
        if (view == null) {
            view = inflater.inflate(R.layout.grid_btn, parent, false);
        }
        ImageButton btn = view.findViewById(R.id.gv_btn);
        // The tag is rewritten on every bind because a recycled cell may have shown another
        // position before, and the click listener finds the effect only through this tag.
        btn.setTag(val.tagAllButtons[position]);
        btn.setImageResource(icons[position]);
        // One shared listener serves every button; it tells them apart by tag alone.
        btn.setOnClickListener(clkButton);
        return view;
    }

    private View.OnClickListener clkButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // bOn is the requested state: tapping a selected button asks to turn its effect off,
            // and tapping an unselected one asks to turn it on.
            boolean bOn = !v.isSelected();
            Object tag = v.getTag();
            // The instanceof checks keep the casts from failing when the mode and the context
            // don't agree.
            if (iMode == val.APP && mContext instanceof main) {
                main host = (main) mContext;
                // A tag that matches none of the branches is ignored.
                if (val.Garnish.equals(tag)) host.setGarnished(bOn, true, true);
                else if (val.Stretch.equals(tag)) host.setStretch(bOn, true, true);
                else if (val.Shadah.equals(tag)) host.setTshkel(bOn, true, true);
                else if (val.Symbol.equals(tag)) host.setSymbol(bOn, true, true);
                else if (val.Tfiqit.equals(tag)) host.setTfiqit(bOn, true, true);
                else if (val.Duplicate.equals(tag)) host.setDuplicate(bOn, true, true);
            } else if (iMode == val.KEYBOARD && mContext instanceof garnish_btn_input) {
                garnish_btn_input host = (garnish_btn_input) mContext;
                if (val.Garnish.equals(tag)) host.setGarnished(bOn, true, true);
                else if (val.Stretch.equals(tag)) host.setStretch(bOn, true, true);
                else if (val.Shadah.equals(tag)) host.setTshkel(bOn, true, true);
                else if (val.Symbol.equals(tag)) host.setSymbol(bOn, true, true);
                else if (val.Tfiqit.equals(tag)) host.setTfiqit(bOn, true, true);
                else if (val.Duplicate.equals(tag)) host.setDuplicate(bOn, true, true);
            }
        }
    };
}
