/*
 * A grid adapter that shows each item_word's new word in a cell, highlighted with bg_label when
 * the item is checked and btn_focus otherwise. Cells are recycled through a ViewHolder kept in the
 * view's tag. No click handling is set here, so changes to an item's check flag show only after
 * the grid rebinds.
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
import com.selbeto.garnishedkey.items.item_word;

import java.util.ArrayList;

public class adapter_word extends BaseAdapter{

    private LayoutInflater inflater;

    private ArrayList<item_word> infos;

    public adapter_word(Context context, ArrayList<item_word> infos) {

        this.infos = infos;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated only when there is no recycled view, and its children are looked
        // up once and stored in the tag.
        if (view == null) {
            view =inflater.inflate(R.layout.grid_item, parent, false);

            holder = new ViewHolder();

            holder.lin_char=view.findViewById(R.id.lin_char);
            holder.txt_char=view.findViewById(R.id.txt_char);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        populateView(holder, position);
        return view;
    }

    private void populateView(ViewHolder holder,int pos) {
        item_word info=(item_word)getItem(pos);


        holder.txt_char.setText(info.getWordNew());
        boolean bCheck=info.getCheck();

        // Both branches set a background, so a recycled cell cannot keep the highlight of the word
        // it showed before.
        if(bCheck) holder.lin_char.setBackgroundResource(R.drawable.bg_label);
        else
        {
            holder.lin_char.setBackgroundResource(R.drawable.btn_focus);
        }


    }

    /**
     * Caches the cell's container and text view so later binds skip findViewById.
     */
    private class ViewHolder {
        LinearLayout lin_char;
        TextView txt_char;
    }

}
