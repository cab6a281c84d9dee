/*
 * A list adapter that shows garnish rows (item_db), each with its text, its previous-character
 * text, a place label, a max-character label and delete and edit buttons. getView inflates a row
 * or reuses a recycled one through a ViewHolder stored in the view's tag, and populateView then
 * fills it and sets the click listeners. Delete asks for confirmation and calls the overridable
 * delete(id). Only when that returns true does it remove the entry from the shared list, redraw
 * the list, show a toast and set get_boolean.bChangeSettings. Edit starts the activity returned by
 * getEditor() with the row id, so a subclass can change the labels, the table and the editor by
 * overriding the three protected methods.
 */
package com.selbeto.garnishedkey.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.db.db_adapter;
import com.selbeto.garnishedkey.items.item_db;
import com.selbeto.garnishedkey.settings.pref_garnish_add;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;

import java.util.ArrayList;
import java.util.Iterator;

public class adapter_garnish extends BaseAdapter{

    private LayoutInflater inflater;
    protected Context mContext;
    /**
     * This is the caller's list object, not a copy, so a deletion here also removes the entry from
     * the list the caller holds.
     */
    private ArrayList<item_db> infos;
    protected db_adapter mdbAdapter;

    private static final String TAG="CFGA_AG";

    public adapter_garnish(Context context, ArrayList<item_db> infos,db_adapter mdbAdapter) {

        this.mContext = context;
        this.infos = infos;
        this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mdbAdapter=mdbAdapter;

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
        // The position serves as the item id. The database id is read from item_db.getId() where
        // it is needed instead.
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder;
        // A null view means the list has no recycled row to offer, so a new row is inflated and
        // its child views are looked up once. Recycled rows get their holder back from the tag.
        if (view == null) {
            view =inflater.inflate(R.layout.pref_garnish_item, parent, false);

            holder = new ViewHolder();
            holder.txt_char = view.findViewById(R.id.txt_char);
            holder.txt_lst_char = view.findViewById(R.id.txt_lst_char);
            holder.txt_pos=view.findViewById(R.id.txt_pos);
            holder.txt_max_char=view.findViewById(R.id.txt_max_char);
            holder.btn_del = view.findViewById(R.id.btn_del);
            holder.btn_edit =view.findViewById(R.id.btn_edit);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        populateView(holder, position);

        return view;
    }

    @SuppressLint("SetTextI18n")
    private void populateView(ViewHolder holder,final int position) {
        // info is final so the listeners below can capture it. Listeners are set again on every
        // bind, so a recycled row's buttons always act on the item now shown, not on the one it
        // showed before.
        final item_db info = (item_db)getItem(position);
        holder.txt_char.setText(info.getChar());
        holder.txt_lst_char.setText(info.getLstChar());

        setPlaces(holder.txt_pos, holder.txt_max_char, info);

        holder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialog;
                dialog = new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getString(R.string.del))
                        .setMessage(mContext.getString(R.string.msg_text_do_u_del_char,info.getChar()))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        try {

                                            // The list is changed only after the database reports
                                            // success, so a failed delete leaves the row on
                                            // screen.
                                            if(delete(info.getId()))
                                            {
                                                // remove the deleted entry from the list
                                                for( Iterator<item_db> iterator = infos.iterator(); iterator.hasNext(); ) {

                                                    item_db objItem=iterator.next();

                                                    // Entries are matched by id rather than by object
                                                    // identity. The break stops after the first match,
                                                    // so at most one entry is removed.
                                                    if(objItem.getId()==info.getId()) {
                                                        iterator.remove();
                                                        break;
                                                    }
                                                }

                                                // Without this call the list view would keep drawing
                                                // the removed row until it was next refreshed.
                                                notifyDataSetChanged();

                                                utli.showToast(mContext,mContext.getString(R.string.msg_ok_del),true);
                                                // The flag is raised only on a successful delete.
                                                get_boolean.bChangeSettings =true;
                                            }else{

                                                utli.showToast(mContext,mContext.getString(R.string.msg_error_del),true);
                                            }

                                        }catch(Exception e)
                                        {

                                            Log.e(TAG,"ERROR "+"delete_garnish");
                                            e.printStackTrace();


                                            // This has its own try so that an error while showing
                                            // the failure toast is swallowed instead of escaping
                                            // the click handler.
                                            try{
                                                utli.showToast(mContext,mContext.getString(R.string.msg_error_del),false);
                                            }catch(Exception e1){}
                                        }
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                });
                dialog.create().show();
            }
        });


        holder.btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try{
                    Intent intent = new Intent( );
                    intent.setClass(mContext, getEditor());
                    // The editor receives the row's database id under the key "TYPE".
                    intent.putExtra("TYPE", info.getId());
                    mContext.startActivity(intent);
                }catch(Exception e)
                {

                    Log.e(TAG,"ERROR "+"startActivity edit");
                    e.printStackTrace();
                }
            }
        });

        // Both buttons also get a long-click handler from utli, set again on every bind.
        utli.setOnLongClick(holder.btn_del);
        utli.setOnLongClick(holder.btn_edit);
    }

    /** The row's place and max labels; adapter_duplicate shows its own. */
    @SuppressLint("SetTextI18n")
    protected void setPlaces(TextView txt_pos, TextView txt_max_char, item_db info) {
        // The three named place constants get a label prefixed with "» ". Any other value is
        // passed as a number into the garnish_only_char format string.
        switch (info.getPos())
        {
            case val.POS_ANY:
                txt_pos.setText("» "+ mContext.getString(R.string.garnish_pos_any));
                break;
            case val.POS_FIRST:
                txt_pos.setText("» "+ mContext.getString(R.string.garnish_pos_one));
                break;
            case val.POS_LAST:
                txt_pos.setText("» "+mContext.getString(R.string.garnish_pos_last));
                break;
            default:
                txt_pos.setText(mContext.getString(R.string.garnish_only_char,info.getPos()));
                break;

        }

        // A max of -1 means no limit and shows the "any" label. Any other value is formatted into
        // garnish_max_char.
        if(info.getMaxChar()==-1)
            txt_max_char.setText("» "+ mContext.getString(R.string.garnish_char_any) );
        else
            txt_max_char.setText(mContext.getString(R.string.garnish_max_char, info.getMaxChar()));
    }

    /** Deletes the row from its table; adapter_duplicate deletes from the duplicate table. */
    protected boolean delete(long id) {
        return mdbAdapter.delete_garnish(id);
    }

    /** The screen that edits a row. */
    protected Class<?> getEditor() {
        return pref_garnish_add.class;
    }

    /**
     * Holds the child views found when the row is inflated, so later binds skip findViewById.
     */
    private class ViewHolder {
        private TextView txt_char;
        private TextView txt_lst_char;
        private TextView txt_pos;
        private TextView txt_max_char;
        private ImageButton btn_del,btn_edit;
    }


}
