/*
 * A grid adapter of item_char toggles. Each cell shows an icon chosen by comparing the item's char
 * with six val constants, and is highlighted with bg_label when checked. Tapping a cell flips its
 * check flag. Checking Tfiqit while Symbol is checked, or Symbol while Tfiqit is checked, unchecks
 * the other and shows a toast. Every tap ends in notifyDataSetChanged, which rebinds all cells so
 * both the tapped cell and the one unchecked alongside it are redrawn from their flags.
 */
package com.selbeto.garnishedkey.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.items.item_char;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;

import java.util.ArrayList;

public class adapter_random extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<item_char> infos;

    public adapter_random(Context context, ArrayList<item_char> infos) {
        this.mContext = context;
        this.infos = infos;
        this.inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.grid_item, parent, false);

            holder = new ViewHolder();

            holder.lin_char = view.findViewById(R.id.lin_char);
            holder.txt_char = view.findViewById(R.id.txt_char);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        populateView(holder, position);

        return view;
    }

    private void populateView(final ViewHolder vh, int pos) {

        final item_char info = (item_char) getItem(pos);
        final String valChar=info.getChar();
        final boolean bCheck= info.getCheck();


        // The text is cleared because the cell shows only an icon, and a recycled cell could still
        // hold text.
        vh.txt_char.setText("");

       // valChar must not be null, since equals is called on it.
       if(valChar.equals(val.Shadah))
           vh.txt_char.setBackgroundResource(R.drawable.ic_action_shadah);
       else if(valChar.equals(val.Garnish))
           vh.txt_char.setBackgroundResource(R.drawable.ic_action_garnish);
      else if(valChar.equals(val.Symbol))
           vh.txt_char.setBackgroundResource(R.drawable.ic_action_symbol);
     else if(valChar.equals(val.Stretch))
           vh.txt_char.setBackgroundResource(R.drawable.ic_action_stretch);
      else if(valChar.equals(val.Tfiqit))
           vh.txt_char.setBackgroundResource(R.drawable.ic_action_tfiqit);
     else if(valChar.equals(val.Duplicate))
           vh.txt_char.setBackgroundResource(R.drawable.ic_action_duplicate);

       if(bCheck)
            vh.lin_char.setBackgroundResource(R.drawable.bg_label);
        else
            vh.lin_char.setBackgroundResource(R.drawable.btn_focus);



        vh.lin_char.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // bCheck is captured at bind time. Because each tap triggers a full rebind, the
                // listener is replaced before the next tap, so the captured value matches the
                // item's flag.
                if (bCheck)
                {
                    vh.lin_char.setBackgroundResource(R.drawable.btn_focus);
                    info.setCheck(false);
                }
                else
                {
                    // getInfo returns the first checked entry with that char, or null. So
                    // objSymbol is non-null exactly when isChecked(val.Symbol) is true, and the
                    // same holds for objTfiqit.
                    item_char objSymbol=getInfo(val.Symbol);
                    item_char objTfiqit=getInfo(val.Tfiqit);

                    // Symbol and Tfiqit exclude each other: checking one unchecks the other
                    if(valChar.equals(val.Tfiqit) && isChecked(val.Symbol) && objSymbol!=null)
                    {
                        // The first format argument names the item being unchecked and the second
                        // the one being checked. The Symbol branch below passes them in the
                        // reverse order.
                        utli.showToast(mContext,mContext.getString(R.string.setting_garnish_rand_msg_check,mContext.getString(R.string.symbol)
                                ,mContext.getString(R.string.tfiqit)),true);
                        // Only the other item's flag is changed here. Its cell picks up the new
                        // background on the rebind at the end of the handler.
                        objSymbol.setCheck(false);
                    }

                  else  if(valChar.equals(val.Symbol) && isChecked(val.Tfiqit) && objTfiqit!=null)
                    {
                        utli.showToast(mContext,mContext.getString(R.string.setting_garnish_rand_msg_check,mContext.getString(R.string.tfiqit)
                                ,mContext.getString(R.string.symbol)),true);

                        objTfiqit.setCheck(false);
                    }



                    // The background is set at once for immediate feedback. The rebind that
                    // follows sets the same value from the item's flag.
                    vh.lin_char.setBackgroundResource(R.drawable.bg_label);


                    info.setCheck(true);
                }

                notifyDataSetChanged();
            }
        });

    }

    /**
     * A linear scan that skips unchecked entries. It returns null when no checked entry has this
     * char.
     */
    private item_char getInfo(String keyChar)
    {
        for (int i = 0; i < getCount(); i++) {

            item_char info=(item_char) getItem(i);

            if(info.getChar().equals(keyChar) && info.getCheck())
                return info;
        }

        return null;
    }
    /**
     * The same scan as getInfo, but it reports only whether a match exists.
     */
    private boolean isChecked(String keyChar)
    {
        for (int i = 0; i < getCount(); i++) {

            item_char info=(item_char) getItem(i);

            if(info.getChar().equals(keyChar) && info.getCheck())
                return true;
        }

        return false;
    }
    private class ViewHolder {
        LinearLayout lin_char;
        TextView txt_char;
    }
}
