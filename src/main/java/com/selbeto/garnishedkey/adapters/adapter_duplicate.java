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
import com.selbeto.garnishedkey.settings.pref_duplicate_add;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.utli;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * List adapter for the duplicate rules, the twin of adapter_garnish on the same row layout; the
 * last column is the place where a Maddah goes between the letter and its copy.
 */
public class adapter_duplicate extends BaseAdapter{

    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<item_db> infos;
    private db_adapter mdbAdapter;

    private static final String TAG="CFGA_AD";

    public adapter_duplicate(Context context, ArrayList<item_db> infos,db_adapter mdbAdapter) {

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
        return position;
    }

    /**
     * Recycles rows through a ViewHolder stored in the view tag, so findViewById runs only when a
     * row is first inflated.
     */
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder;
        if (view == null) {
            view =inflater.inflate(R.layout.pref_garnish_item, parent, false);

            holder = new ViewHolder();
            holder.txt_char = (TextView) view.findViewById(R.id.txt_char);
            holder.txt_lst_char = (TextView) view.findViewById(R.id.txt_lst_char);
            holder.txt_pos=(TextView) view.findViewById(R.id.txt_pos);
            holder.txt_max_char=(TextView) view.findViewById(R.id.txt_max_char);
            holder.btn_del = (ImageButton) view.findViewById(R.id.btn_del);
            holder.btn_edit =(ImageButton) view.findViewById(R.id.btn_edit);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        populateView(holder, position);

        return view;
    }

    @SuppressLint("SetTextI18n")
    private void populateView(ViewHolder holder,final int position) {
        // Listeners are rebound on every populate, so a recycled row always acts on the item at
        // its current position, never a stale one.
        final item_db info = (item_db)getItem(position);
        holder.txt_char.setText(info.getChar());
        holder.txt_lst_char.setText(info.getLstChar());

        // The letter's place and the Maddah's place share one scheme: 0, 1 and -1 have fixed
        // labels, and any other value is the n-th letter.
        holder.txt_pos.setText(getPlace(info.getPos(), R.string.duplicate_only_char));
        holder.txt_max_char.setText(getPlace(info.getMaxChar(), R.string.duplicate_stretch_only_char));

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
                                    // The in-memory list is touched only after the database delete
                                    // reports success, so a failed delete leaves the row visible.
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        try {

                                            if(mdbAdapter.delete_duplicate(info.getId()))
                                            {
                                                // remove the deleted entry from the list
                                                for( Iterator<item_db> iterator = infos.iterator(); iterator.hasNext(); ) {

                                                    item_db objItem=iterator.next();

                                                    // Matching is by id rather than position, because
                                                    // the list may have changed since this row was
                                                    // bound.
                                                    if(objItem.getId()==info.getId()) {
                                                        iterator.remove();
                                                        // Stops after the first match; any further entries
                                                        // with the same id stay in the list.
                                                        break;
                                                    }
                                                }

                                                // Without this call the ListView keeps drawing the
                                                // removed row and getCount disagrees with its cached
                                                // state.
                                                notifyDataSetChanged();

                                                utli.showToast(mContext,mContext.getString(R.string.msg_ok_del),true);
                                                // Signals elsewhere that settings changed so that
                                                // they can be reloaded.
                                                get_boolean.bChangeSettings =true;
                                            }else{

                                                utli.showToast(mContext,mContext.getString(R.string.msg_error_del),true);
                                            }

                                        }catch(Exception e)
                                        {

                                            Log.e(TAG,"ERROR "+"delete_duplicate");
                                            e.printStackTrace();


                                            // The toast is wrapped separately so that a failure
                                            // while reporting the error cannot escape the dialog
                                            // callback.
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
                    intent.setClass(mContext, pref_duplicate_add.class);
                    // The edit screen receives the row id under the "TYPE" extra.
                    intent.putExtra("TYPE", info.getId());
                    mContext.startActivity(intent);
                }catch(Exception e)
                {

                    Log.e(TAG,"ERROR "+"startActivity edit");
                    e.printStackTrace();
                }
            }
        });

        utli.setOnLongClick(holder.btn_del);
        utli.setOnLongClick(holder.btn_edit);
    }

    private String getPlace(int iPlace, int iResNth) {
        switch (iPlace)
        {
            case 0:
                return "» "+ mContext.getString(R.string.garnish_pos_any);
            case 1:
                return "» "+ mContext.getString(R.string.garnish_pos_one);
            case -1:
                return "» "+ mContext.getString(R.string.garnish_pos_last);
            default:
                return mContext.getString(iResNth, iPlace);
        }
    }

    private class ViewHolder {
        private TextView txt_char;
        private TextView txt_lst_char;
        private TextView txt_pos;
        private TextView txt_max_char;
        private ImageButton btn_del,btn_edit;
    }


}
