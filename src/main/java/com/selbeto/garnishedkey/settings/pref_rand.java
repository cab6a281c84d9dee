/*
 * Backs a settings screen where the user ticks which button tags take part in random selection.
 * The choice is stored as one comma-joined string under g_rand_type in the private g_rand
 * preferences. The constructor only binds the grid and the two buttons. onStart must be called
 * afterwards: it builds the list and adapter and attaches both click handlers, so a save click
 * always finds mAdapter set. Save reads the check states back from the adapter, and restore wipes
 * the preference file and rebuilds the grid through the same loading method.
 */
package com.selbeto.garnishedkey.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.adapters.adapter_random;
import com.selbeto.garnishedkey.grid_view_auto_fit;
import com.selbeto.garnishedkey.items.item_char;
import com.selbeto.garnishedkey.ultis.get_list;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;

import java.util.ArrayList;

 class pref_rand {

	private static final String TAG = "CFGS_PSR";
	private Activity mActivity;
	
	private SharedPreferences prefs;
	
	private grid_view_auto_fit mGrid;
	private Button btn_recovery;
    private Button btn_save;
	
	/**
	 * Backing list for the grid; it is cleared and refilled in place on every reload rather than
	 * replaced.
	 */
	private ArrayList<item_char> lists = new ArrayList<item_char>();
	private adapter_random mAdapter;
	
	pref_rand(Activity pActivity, View pView) {
		mActivity = pActivity;
		
		prefs = mActivity.getSharedPreferences("g_rand", Activity.MODE_PRIVATE);
		mGrid = pView.findViewById(R.id.gv_random);
		btn_recovery = pView.findViewById(R.id.btn_recovery);
		btn_save = pView.findViewById(R.id.btn_save);
	}

	public void onStart() {
		get_default();
		btn_save.setOnClickListener(save_listener);
		btn_recovery.setOnClickListener(recovery_listener);
	}
	
	private void get_default() {
		try {
			// Tags currently saved; each button tag found in this list starts out checked (state
			// 1), the rest unchecked (state 0).
			ArrayList<String> tmp = new ArrayList<String>(get_list.getListRandomInSave(mActivity, false));
			
			lists.clear();
			
			for(String int_tmp : val.tagAllButtons) {
				// Whitespace is stripped from each tag, so " A b " becomes "Ab", and tags that end
				// up empty are skipped rather than shown as blank cells; the stripped form is what
				// gets compared with the saved list and later saved.
				String charTag = int_tmp.trim().replaceAll("\\s","");
				if(charTag.length() > 0) {
					lists.add(new item_char(charTag, tmp.contains(charTag)?1:0 ));
				}
			}
			
			// A fresh adapter is set on each call, which is what refreshes the grid after a
			// restore.
			mAdapter = new adapter_random(mActivity, lists);
			mGrid.setAdapter(mAdapter);
			
		} catch (Exception e) {
			Log.e(TAG, "ERROR get_default");
			e.printStackTrace();
		}
	}
	
	private android.view.View.OnClickListener save_listener = new android.view.View.OnClickListener() {
        public void onClick(View v) {
        	try {
            	SharedPreferences.Editor e = prefs.edit();
            	StringBuilder sb = new StringBuilder();
            	item_char item;
            	
            	int number = 0;
            	// Items are read back from the adapter, collecting the tag of every checked one
            	// followed by a comma and counting how many there are.
            	for(int i=0 ; i<mAdapter.getCount() ; i++) {
            		item = (item_char) mAdapter.getItem(i);
            		if(item.getCheck()) {
            			sb.append(item.getChar());
            			sb.append(",");
            			number += 1;
            		}
            	}

            	
            	// At least two tags must be checked; with one or none nothing is written and an
            	// error toast is shown.
            	if(number < 2) {
        			utli.showToast(mActivity, R.string.setting_garnish_rand_error_save, true);
            	} else if(sb.toString().length() < 1) {
            		utli.showToast(mActivity, R.string.msg_error_save, true);
            	} else {
            		
            		// Cuts from the last comma to the end, so checked tags A and B give "A,B," and
            		// then "A,B".
            		sb.delete(sb.lastIndexOf(","), sb.length());
	            	e.putString("g_rand_type", sb.toString());
	                
	    			// commit writes synchronously and returns whether it succeeded, which picks
	    			// the toast.
	    			if (e.commit()) {
	        			utli.showToast(mActivity, R.string.msg_ok_save, true);
	    			} else {
	        			utli.showToast(mActivity, R.string.msg_error_save, true);
	    			}
            	}
	   		} catch (Exception e) {
	   			Log.e(TAG, "ERROR save_listener");
				e.printStackTrace();
				
				try {
    				// The error toast has its own guard, so a failure while reporting cannot
    				// escape the click handler.
    				utli.showToast(mActivity, R.string.msg_error_save, false);
    			} catch (Exception ignored) {
    			}
	   		}
        }
    };
    
    private android.view.View.OnClickListener recovery_listener = new android.view.View.OnClickListener() {
        public void onClick(View v) {
        	// The confirmation dialog cannot be dismissed by tapping outside it; only OK changes
        	// anything.
        	AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
    				    .setTitle(mActivity.getString(R.string.restore_default))
    				    .setMessage(mActivity.getString(R.string.msg_text_recovery_tools))
    				    .setCancelable(false)
    				    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
		    				    
				public void onClick(DialogInterface dialog, int whichButton){
				    try {
				    	SharedPreferences.Editor e = prefs.edit();
						// Clearing removes g_rand_type entirely, and on success the grid is
						// rebuilt from whatever the saved list now returns.
						e.clear();
		    			if (e.commit()) {
		    				get_default();
		    				
		        			utli.showToast(mActivity, R.string.msg_ok_recovery, true);
		    			} else {
		        			utli.showToast(mActivity, R.string.msg_error_recovery, true);
		    			}
					} catch (Exception e2) {
						Log.e(TAG, "ERROR recovery_listener");
						e2.printStackTrace();
						
						try {
		    				utli.showToast(mActivity, R.string.msg_error_recovery, false);
		    			} catch (Exception ignored) {
		    			}
					}
				}
    				    })
    				    .setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
    				    })
    				    .create();
        	
        	alertDialog.show();
        }
    };
}
