/*
 * Shows each item's character in a grid cell, using the checked background for items whose check
 * is set. No click listener is set here. A cell's look changes only when the items themselves
 * change and the grid is rebound. Views are reused through a ViewHolder kept in the view's tag.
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
import com.selbeto.garnishedkey.items.item_char_pos;

import java.util.ArrayList;

/**
 * Grid adapter for the symbols or marks inserted in a text, highlighting the one being edited.
 */
public class adapter_char_pos extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<item_char_pos> infos;

    public adapter_char_pos(Context context, ArrayList<item_char_pos> infos) {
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

            // Keeping the holder in the tag spares the lookups when a cell is recycled.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        populateView(holder, position);
        return view;
    }

    private void populateView(ViewHolder holder, int pos) {
        item_char_pos info = (item_char_pos) getItem(pos);

        holder.txt_char.setText(info.getChar());
        // A checked item gets bg_label and any other gets btn_focus, so a rebind after a check
        // changes moves the highlight.
        holder.lin_char.setBackgroundResource(info.getCheck() ? R.drawable.bg_label : R.drawable.btn_focus);
    }

    private class ViewHolder {
        LinearLayout lin_char;
        TextView txt_char;
    }
}
