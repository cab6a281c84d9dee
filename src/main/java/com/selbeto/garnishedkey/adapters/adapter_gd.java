/*
 * A grid adapter that shows each item_gd's new character in a cell, with the bg_label background
 * when the item is checked and btn_focus otherwise. Cells are recycled through a ViewHolder kept
 * in the view's tag. The adapter sets no click handling, so a check made elsewhere shows up only
 * once the grid rebinds its cells.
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
import com.selbeto.garnishedkey.items.item_gd;

import java.util.ArrayList;

public class adapter_gd  extends BaseAdapter {

	private LayoutInflater inflater;

	private ArrayList<item_gd> infos;
	
	public adapter_gd(Context context,ArrayList<item_gd> infos) {

		this.infos=infos;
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
	    // The cell is inflated only when no recycled view is given, and its children are looked up
	    // once.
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
		item_gd info=(item_gd)getItem(pos);
		

		holder.txt_char.setText(info.getNewChar());
						
		boolean bCheck=info.getCheck();
		
		// Both branches set a background, so a recycled cell never keeps the highlight of the item
		// it showed before.
		if(bCheck) holder.lin_char.setBackgroundResource(R.drawable.bg_label);
		else 
		{
			holder.lin_char.setBackgroundResource(R.drawable.btn_focus);
		}
				
	
	}
	
    /**
     * Caches the cell's container and text view between binds.
     */
    private class ViewHolder {
    	LinearLayout lin_char;
        TextView txt_char;
    }
	
    
}
