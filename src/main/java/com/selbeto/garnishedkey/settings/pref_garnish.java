/*
 * Shows the stored garnish rows from a db_adapter in a ListView and wires two buttons. One button
 * restores the defaults through recovery_garnish and then reloads the list. The other opens
 * pref_garnish_add. The constructor keeps the activity, root view and adapter, finds the ListView
 * and tries to prepare an interstitial ad. onStart must run afterwards to fill the list and attach
 * the buttons, and it does so only while the database adapter is open.
 */
package com.selbeto.garnishedkey.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.adapters.adapter_garnish;
import com.selbeto.garnishedkey.db.db_adapter;
import com.selbeto.garnishedkey.free.google_ads;
import com.selbeto.garnishedkey.items.item_db;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.utli;

import java.util.ArrayList;

class pref_garnish
{

    private static final String TAG = "CFGS_PG";
    /**
     * Cleared and refilled on every setList call, so each new adapter_garnish receives this same
     * ArrayList instance.
     */
    private ArrayList<item_db> lists;
    private Activity mActivity;
    /**
     * Stays null when the google_ads constructor throws, which is why showInterstitial is guarded
     * by a null check.
     */
    private google_ads mGoogleAds;
    private View mView;
    private ListView mList;
    private db_adapter mdbAdapter;
    pref_garnish(Activity  activity, View view, db_adapter dbAdapter) {

        // CONSTRUCTOR
        lists = new ArrayList<>();
        mActivity = activity;
        mView = view;
        mdbAdapter = dbAdapter;
        // The given view must contain a ListView with this framework id; otherwise mList is null,
        // and setAdapter in setList throws into its catch block, so no list is shown.
        mList = mView.findViewById(android.R.id.list);
        // Ad setup failures are caught and logged, so the settings screen still opens without ads.
        try
            {
            mGoogleAds = new google_ads(activity);
            mGoogleAds.createInterstitial();
            }
        catch (Exception ex)
            {
            Log.e(TAG, "ERROR Google");
            ex.printStackTrace();
            }
    }

    public void onStart()
    {
        // The screen is built only when the adapter exists and isClosed() returns false; otherwise
        // only a toast asks to run the app again and no list or buttons are wired.
        if (mdbAdapter == null || mdbAdapter.isClosed())
        {
            utli.showToast(mActivity, R.string.msg_please_again_run_app, true);
        }
        else
        {
            setList();
            setBtn();
        }
    }

    private void setList()
    {
        Cursor cursor = null;
        int id;
        String character, lstCharacter;
        int position, maxcharacter;
        try
        {
            lists.clear();
            cursor = mdbAdapter.fetch_all_garnish();
            // moveToFirst returns false on an empty result, so with no rows no new adapter is set
            // and the ListView's adapter is left unchanged.
            if (cursor != null && cursor.moveToFirst())
            {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                {
                    // GET DATA FROM DB
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                    character = cursor.getString(cursor.getColumnIndex("_char"));
                    lstCharacter = cursor.getString(cursor.getColumnIndex("_lst_char"));
                    position = cursor.getInt(cursor.getColumnIndex("_pos"));
                    maxcharacter = cursor.getInt(cursor.getColumnIndex("_max"));
                    lists.add(new item_db(id, character, lstCharacter, position, maxcharacter));
                }

                //SET TO ADAPTER
                adapter_garnish adp = new adapter_garnish(mActivity,lists,mdbAdapter);
                mList.setAdapter(adp);
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "ERROR setList");
            ex.printStackTrace();
        }
        finally
        {
            // Runs on success, on an empty result and after an exception, so the cursor is closed
            // on every path once it was obtained.
            if (cursor != null) {cursor.close();}
        }
    }

    private void setBtn()
    {
        Button btnRecovery = mView.findViewById(R.id.btn_recovery);
        Button btnAdd = mView.findViewById(R.id.btn_add);
        btnRecovery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With setCancelable(false), back or outside taps do not dismiss the dialog; only
                // OK or Cancel close it.
                new AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.restore_default)).setMessage(mActivity.getString(R.string.msg_text_recovery_chars))
                        .setCancelable(false)

                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                try
                                {
                                    // On success the list is reread from the database so the
                                    // restored rows appear, and the shared
                                    // get_boolean.bChangeSettings flag is raised; on false a toast
                                    // is shown and the method returns.
                                    if (mdbAdapter.recovery_garnish())
                                    {
                                        utli.showToast(mActivity, mActivity.getString(R.string.msg_ok_recovery),true);
                                        setList();
                                        get_boolean.bChangeSettings = true;
                                    }
                                    else{utli.showToast(mActivity, mActivity.getString(R.string.msg_error_recovery),true);return;}
                                }
                                catch (Exception ex)
                                {
                                    Log.e(TAG, "ERROR recovery_garnish");
                                    ex.printStackTrace();
                                    try
                                    {
                                        utli.showToast(mActivity, mActivity.getString(R.string.msg_error_recovery),false);
                                    }
                                    catch(Exception e){}
                                    // Both failure paths return here or in the else branch, so the
                                    // interstitial is only offered after a successful recovery.
                                    return;
                                }
                                try
                                {
                                    // Ad errors are swallowed so they cannot undo or disturb the
                                    // recovery that already completed.
                                    if (mGoogleAds != null) {mGoogleAds.showInterstitial();}
                                }
                                catch(Exception e){}
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        }).create().show();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // GOTO ACTIVITY ADD NEW GARNISH
                try
                {
                    Intent intent = new Intent();
                    // Explicit intent to pref_garnish_add; this class does not reload the list on
                    // return, so setList runs again only through onStart or a recovery.
                    intent.setClass(mActivity, pref_garnish_add.class);
                    mActivity.startActivity(intent);
                }
                catch (Exception ex)
                {
                    Log.e(TAG, "ERROR startActivity Add");
                    ex.printStackTrace();
                }
            }
        });
    }
}
