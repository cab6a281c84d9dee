/*
 * Shows one row per item from the caller's list, which the adapter keeps without copying. The
 * item's id is used as the icon's drawable resource, its original char as the title and its new
 * char as the description. Each row's views are found once and then reused through a ViewHolder
 * stored in the view's tag.
 */
package com.selbeto.garnishedkey.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.items.item_char_two;

import java.util.ArrayList;

/**
 * List adapter for the settings sections: icon (id, none when 0), title and description.
 */
public class adapter_settings extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<item_char_two> infos;

    public adapter_settings(Context context, ArrayList<item_char_two> infos) {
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
            // Rows use pref_titles_item, which must hold img_icon, txt_title and txt_desc.
            view = inflater.inflate(R.layout.pref_titles_item, parent, false);

            holder = new ViewHolder();
            holder.img_icon = view.findViewById(R.id.img_icon);
            holder.txt_title = view.findViewById(R.id.txt_title);
            holder.txt_desc = view.findViewById(R.id.txt_desc);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        populateView(holder, position);
        return view;
    }

    private void populateView(ViewHolder holder, int pos) {
        item_char_two info = (item_char_two) getItem(pos);

        // The id is passed straight to setImageResource, so it must be a drawable resource id.
        holder.img_icon.setImageResource(info.getId());
        // The item's two char fields are reused here as the title and description text.
        holder.txt_title.setText(info.getCharOriginal());
        holder.txt_desc.setText(info.getCharNew());
    }

    private class ViewHolder {
        ImageView img_icon;
        TextView txt_title;
        TextView txt_desc;
    }
}
