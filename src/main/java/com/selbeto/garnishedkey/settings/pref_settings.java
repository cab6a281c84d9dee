/*
 * Backs a settings screen holding one checkbox for whether to show the notification, stored as
 * show_notification in the private settings preferences with true as the default. The constructor
 * binds the views and tries to create the ad and analytics helpers, only logging failures. onStart
 * then loads the checkbox and attaches the save and restore handlers. After a successful commit,
 * both handlers raise the static get_boolean.bChangeSettings flag, try an interstitial ad, log an
 * analytics event, call boot_receiver.showNotification and show a toast.
 */
package com.selbeto.garnishedkey.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.boot_receiver;
import com.selbeto.garnishedkey.free.firebase_analytics;
import com.selbeto.garnishedkey.free.google_ads;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.utli;

class pref_settings {

	private static final String TAG = "CFGS_PSG";
	private Activity mActivity;
	
	private SharedPreferences mPrefs;
	
	private CheckBox mCheckBoxShowNotification;
	
	private Button btnRecovery;
    private Button btnSave;
    
    private google_ads mGoogleAds;
    private firebase_analytics mFirebaseAnalytics;
    
	pref_settings(Activity pActivity, View pView) {
		mActivity = pActivity;
		
		mPrefs = mActivity.getSharedPreferences("settings", Activity.MODE_PRIVATE);
		
		btnRecovery = pView.findViewById(R.id.btn_recovery);
        btnSave = pView.findViewById(R.id.btn_save);
        
        mCheckBoxShowNotification = pView.findViewById(R.id.checkBox_1);
        
        // Both helpers are built in one try, so if the ad helper throws, mFirebaseAnalytics is
        // never assigned and stays null.
        try {
        	mGoogleAds = new google_ads(mActivity);
        	//admob
        	mGoogleAds.createInterstitial();
        	
        	//analytics
        	mFirebaseAnalytics = new firebase_analytics(mActivity);
        } catch (Exception e) {
        	Log.e(TAG, "ERROR Google");
        	e.printStackTrace();
        }
	}
	
	public void onStart() {
		get_default();
		btnSave.setOnClickListener(listenerSave);
		btnRecovery.setOnClickListener(listenerRecovery);
	}
	
	private void get_default() {
		try {
			// A missing key reads as true, so after a restore the box ends up checked.
			mCheckBoxShowNotification.setChecked(mPrefs.getBoolean("show_notification", true));
		} catch (Exception e) {
			Log.e(TAG, "ERROR get_default");
			e.printStackTrace();
		}
	}
	
	private android.view.View.OnClickListener listenerRecovery = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
				    .setTitle(mActivity.getString(R.string.restore_default))
				    .setMessage(mActivity.getString(R.string.msg_text_recovery_tools))
				    .setCancelable(false)
				    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
	    				    
			public void onClick(DialogInterface dialog, int whichButton){
			    try {
			    	SharedPreferences.Editor e = mPrefs.edit();
					// Clearing the file drops show_notification, which the reload then reads as
					// its default of true.
					e.clear();
	    			if (e.commit()) {
	    				get_default();
	    				// Set only after a successful commit, telling other code through shared
	    				// static state that settings changed.
	    				get_boolean.bChangeSettings = true;
	    				
	    				try {
	    					// The null check covers a failed constructor; each side effect below
	    					// has its own try, so one failing does not block the rest or the
	    					// success toast.
	    					if(mGoogleAds != null)
	    						mGoogleAds.showInterstitial();
	    				} catch (Exception ignored) {
	    				}
	    				
	    				try {
	    					// The event value is fixed to true because clearing restores the
	    					// default of true.
	    					mFirebaseAnalytics.logSC("SETTINGS", "show_notification_true");
	    				} catch (Exception e2) {
	    					Log.e(TAG, "ERROR Recovery FirebaseAnalytics");
	    					e2.printStackTrace();
	    				}
	    				
	    				try {
	    					// Errors here are dropped silently, while an analytics failure above
	    					// is logged.
	    					boot_receiver.showNotification(mActivity);
	    				} catch (Exception e3) {
	    				}
	    				
	        			utli.showToast(mActivity, R.string.msg_ok_recovery, true);
	    			} else {
	        			utli.showToast(mActivity, R.string.msg_error_recovery, true);
	    			}
				} catch (Exception e2) {
					Log.e(TAG, "ERROR listenerRecovery");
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
	
	private android.view.View.OnClickListener listenerSave = new android.view.View.OnClickListener() {
        public void onClick(View v) {
    		try {
    			SharedPreferences.Editor e = mPrefs.edit();
    			
    			// The checkbox state is persisted only here; toggling it alone writes nothing.
    			e.putBoolean("show_notification", mCheckBoxShowNotification.isChecked());
    			
    			if (e.commit()) {
    				get_boolean.bChangeSettings = true;
    				
    				try {
	    				if(mGoogleAds != null)
							mGoogleAds.showInterstitial();
    				} catch (Exception ignored) {
    				}
    				
    				try {
    					// The event name carries the saved state, e.g. show_notification_false
    					// when the box is unchecked.
    					mFirebaseAnalytics.logSC("SETTINGS", "show_notification_" + mCheckBoxShowNotification.isChecked());
    				} catch (Exception e2) {
    					Log.e(TAG, "ERROR Save FirebaseAnalytics");
    					e2.printStackTrace();
    				}
    				
    				try {
    					// Called after both true and false saves; what it displays is left to
    					// boot_receiver.
    					boot_receiver.showNotification(mActivity);
    				} catch (Exception e3) {
    				}
    				
    				utli.showToast(mActivity, R.string.msg_ok_save, true);
    			} else {
    				utli.showToast(mActivity, R.string.msg_error_save, true);
    			}
    		} catch (Exception e) {
    			// An exception here is only logged and no toast is shown, unlike the restore
    			// handler, which also reports failure with a toast.
    			Log.e(TAG, "ERROR listenerSave");
				e.printStackTrace();
    		}
        }
    };
}
