/*
 * Drives the duplicate settings page by filling a list view with rows fetched through the database
 * adapter the fragment passes in, and by wiring a restore button and an add button. onStart builds
 * the list and the buttons only when that adapter is open; otherwise it shows a toast. The restore
 * dialog asks for confirmation, calls recovery_duplicate, reloads the list, sets
 * get_boolean.bChangeSettings and then tries to show the interstitial ad prepared in the
 * constructor. The add button opens pref_duplicate_add.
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
import com.selbeto.garnishedkey.adapters.adapter_duplicate;
import com.selbeto.garnishedkey.db.db_adapter;
import com.selbeto.garnishedkey.free.google_ads;
import com.selbeto.garnishedkey.items.item_db;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.utli;

import java.util.ArrayList;

class pref_duplicate {
	
	private static final String TAG = "CFGS_PD";
	
	private Activity mActivity; 
	private View mView;
	private db_adapter mdbAdapter;
    private ListView mList;
    private google_ads mGoogleAds;
	/**
	 * Refilled by each setList call and handed to adapter_duplicate, so it is cleared before each
	 * reload.
	 */
	private ArrayList<item_db> lists = new ArrayList<item_db>() ;
	
	pref_duplicate(Activity activity, View mView, db_adapter mdbAdapter)
	{
		mActivity = activity;
		this.mView = mView;
		this.mdbAdapter = mdbAdapter;
		
        mList = mView.findViewById(android.R.id.list);
		// If ad setup throws, mGoogleAds may be null or half prepared; the restore handler checks
		// for null and catches errors before showing the ad.
		try {
			mGoogleAds = new google_ads(mActivity);
			mGoogleAds.createInterstitial();
		} catch (Exception e) {
			Log.e(TAG, "ERROR Google");
			e.printStackTrace();
		}
        
	}

	public void onStart(){
		// The list is built only when isClosed() is false. In every other case, including a null
		// adapter, the user is asked to run the app again.
		if (mdbAdapter != null && !mdbAdapter.isClosed()) {      
			setList();
			setBtn();
		} else {
			utli.showToast(mActivity, R.string.msg_please_again_run_app, true);
		}
	}
	
	private void setList()
	{		
		lists.clear();
		
    	Cursor c = null;
    	
    	try {
    		c = mdbAdapter.fetch_all_duplicate();
    	    // With a null or empty cursor the list view's adapter is left as it was.
    	    if (c != null && c.moveToFirst()){
    	    	c.moveToFirst();
    	        while (c.isAfterLast() == false) {
    	        	// Column names must match those returned by fetch_all_duplicate; each row
    	        	// becomes one item_db, in cursor order.
    	        	int id = c.getInt(c.getColumnIndex("_id"));
    	        	String _char = c.getString(c.getColumnIndex("_char"));
    	        	String _lstChar = c.getString(c.getColumnIndex("_lst_char"));
    	        	int _pos = c.getInt(c.getColumnIndex("_pos"));
    	        	int _stretch = c.getInt(c.getColumnIndex("_stretch"));
    	        	
    	            lists.add(new item_db(id, _char, _lstChar, _pos, _stretch));
    	            c.moveToNext();
    	        }
    	        adapter_duplicate mAdapter = new adapter_duplicate(mActivity, lists, mdbAdapter);
    	        mList.setAdapter(mAdapter);
    	    }
    	} catch (Exception e) {
    		Log.e(TAG, "ERROR setList");
    		e.printStackTrace();
    	} finally {
			// The cursor is closed even when reading a row throws; rows read before the error stay
			// in lists, but no adapter is set.
			if (c != null) c.close();
		}
	}
	
	private void setBtn()
	{
		Button btn_recovery = mView.findViewById(R.id.btn_recovery);
        Button btn_add = mView.findViewById(R.id.btn_add);
        
        btn_recovery.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
	 
				alertDialogBuilder.setTitle(mActivity.getString(R.string.restore_default));
		 
					// With setCancelable(false) the dialog closes only through OK or Cancel, not
					// by back press or an outside tap.
					alertDialogBuilder
						.setMessage(mActivity.getString(R.string.msg_text_recovery_chars))
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								// A false result or an exception returns early, so the list
								// reload, the bChangeSettings flag and the interstitial happen
								// only after a successful restore.
								if (mdbAdapter.recovery_duplicate()) {
							    	utli.showToast(mActivity, mActivity.getString(R.string.msg_ok_recovery), true);
									setList();
									
									get_boolean.bChangeSettings = true;
						    	} else {
							    	utli.showToast(mActivity, mActivity.getString(R.string.msg_error_recovery), true);
							    	return;
						    	}
							} catch (Exception e) {
								Log.e(TAG, "ERROR recovery_duplicate");
								e.printStackTrace();
								
								try {
									utli.showToast(mActivity, mActivity.getString(R.string.msg_error_recovery), false);
								} catch (Exception e2) {  }	
								
								return;
							}
							
							try { if (mGoogleAds != null) mGoogleAds.showInterstitial(); } catch (Exception e) {  }
							
						}
					  })
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			 
					AlertDialog alertDialog = alertDialogBuilder.create();
			 
					alertDialog.show();
			}
		});
		
    	btn_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
		    	try {
					// pref_duplicate_add runs as a separate activity; this list is rebuilt only
					// when the fragment's onStart runs again and creates a new pref_duplicate.
					Intent in = new Intent();
					in.setClass(mActivity, pref_duplicate_add.class);
					mActivity.startActivity(in);
				} catch (Exception e) {
					Log.e(TAG, "ERROR startActivity Add");
					e.printStackTrace();
				}
		    	
			}
		});
	}

}
