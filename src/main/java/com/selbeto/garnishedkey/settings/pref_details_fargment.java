/*
 * Shows one settings page, chosen by an integer index kept in the fragment's arguments.
 * onCreateView inflates the layout for that index, and onStart gives the inflated view to a
 * matching page helper whose own onStart wires it up. The index is read again at each step through
 * getShownIndex, so the two switches must stay in step: garnish and duplicate share a layout, and
 * so do symbol and tfiqit. getMode, called in onActivityCreated, sets the mode flag that
 * setTitlebar and setAds read in onStart to show or hide the title bar and the ad banner.
 */
package com.selbeto.garnishedkey.settings;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.db.db_adapter;
import com.selbeto.garnishedkey.free.google_ads;
import com.selbeto.garnishedkey.items.item_char_two;
import com.selbeto.garnishedkey.values.val;
import com.selbeto.garnishedkey.values.val_pref;
import com.google.android.gms.ads.AdView;

public class pref_details_fargment extends Fragment {

	private static final String TAG = "CFGS_PDF";

	private boolean mode = false;
	private View rootView;
	private LinearLayout linTitleBar;
	private db_adapter mdbAdapter;
	private AdView mAdView;
	private View adsLine;

	/**
	 * Stores the index under the "index" key, which getShownIndex reads back; for example
	 * newInstance(val.indexStretch) leads to the pref_stretch layout and the pref_stretch helper.
	 */
	public static pref_details_fargment newInstance(int index) {
	    pref_details_fargment f = new pref_details_fargment();
	    Bundle args = new Bundle();
	    args.putInt("index", index);
	    f.setArguments(args);
	    return f;
	}

	/**
	 * Falls back to val_pref.defaultPrefIndex when no index was stored, but getArguments() is null
	 * unless arguments were set, so the fragment must be made through newInstance.
	 */
	public int getShownIndex() {
	    return getArguments().getInt("index", val_pref.defaultPrefIndex);
	}
	
	@Override
	  public View onCreateView(LayoutInflater inflater,
	      ViewGroup container, Bundle savedInstanceState) {
		
		// Any index not listed falls to the about layout; the helper that onStart picks for the
		// same index must find its views in the layout chosen here.
		switch (getShownIndex()) {
		case val.indexSettings:
			rootView = getActivity().getLayoutInflater().inflate(R.layout.pref_settings, container, false);
		break;
		case val.indexGarnish:
		case val.indexDuplicate:
			rootView = getActivity().getLayoutInflater().inflate(R.layout.pref_garnish, container, false);
		break;
		case val.indexStretch:
			rootView = getActivity().getLayoutInflater().inflate(R.layout.pref_stretch, container, false);
		break;
		case val.indexTshkel:
			rootView = getActivity().getLayoutInflater().inflate(R.layout.pref_tshkel, container, false);
		break;
		case val.indexSymbol:
		case val.indexTfiqit:
			rootView = getActivity().getLayoutInflater().inflate(R.layout.pref_symbol, container, false);
		break;
		case val.indexRandom:
			rootView = getActivity().getLayoutInflater().inflate(R.layout.pref_rand, container, false);
		break;
		default:
			rootView = getActivity().getLayoutInflater().inflate(R.layout.pref_about, container, false);
		}

		// findViewById returns null when the chosen layout lacks an id; setTitlebar and setAds
		// check these fields for null before changing their visibility.
		linTitleBar = rootView.findViewById(R.id.linTitleBar);
		adsLine = rootView.findViewById(R.id.adsLine);
		mAdView = rootView.findViewById(R.id.adView);
        
        // onActivityCreated and onStart ask again, and getDb hands back this open adapter.
        mdbAdapter = getDb();

	    return rootView;
	  }
	 

	 @Override
	 public void onActivityCreated( Bundle savedInstanceState )
	 {
		    super.onActivityCreated( savedInstanceState );
		    
	        mdbAdapter = getDb();
	        
	        // Must run before onStart, because setTitlebar and setAds read the flag it sets; until
	        // then mode stays false.
	        getMode();
	 }

	@Override
	public void onStart() {
		super.onStart();
		
		// rootView is set only by onCreateView, so nothing is wired when no view was created.
		if (rootView != null){
			mdbAdapter = getDb();
		    
		    setTitlebar();
	    	setAds();
	    	
			// A new helper is built on every start and works on rootView; only the garnish and
			// duplicate pages receive the database adapter.
			switch (getShownIndex()) {
			case val.indexSettings:
				new pref_settings( getActivity(), rootView ).onStart();
				break;
			case val.indexGarnish:
				new pref_garnish( getActivity(), rootView, mdbAdapter ).onStart();
				break;
			case val.indexStretch:
				new pref_stretch( getActivity(), rootView ).onStart();
				break;
			case val.indexTshkel:
				new pref_tshkel( getActivity(), rootView ).onStart();
				break;
			case val.indexSymbol:
				new pref_symbol( getActivity(), rootView ).onStart();
				break;
			case val.indexTfiqit:
				new pref_tfiqit( getActivity(), rootView ).onStart();
				break;
			case val.indexDuplicate:
				new pref_duplicate( getActivity(), rootView, mdbAdapter ).onStart();
				break;
			case val.indexRandom:
				new pref_rand( getActivity(), rootView ).onStart();
				break;
			default:
				new pref_about( rootView ).onStart();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
        // Any exception from the ad view is caught and dropped, so the lifecycle call still
        // completes.
        try{ if (mAdView != null) mAdView.pause(); } catch (Exception e) {}
	}

	@Override
	public void onResume() {
		super.onResume();
        try{ if (mAdView != null) mAdView.resume(); } catch (Exception e) {}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
        try{ if (mAdView != null) mAdView.destroy(); } catch (Exception e) {}
        
		// The one adapter that getDb opened is finalized here.
		try { if (mdbAdapter != null) mdbAdapter.finalize(); }  catch (Throwable e) { Log.e(TAG, "ERROR finalize db: ", e); }
	}
	
	/**
	 * Example: a width of 411dp gives mode true, so the title bar and ads are shown; 800dp gives
	 * false and hides both. On an exception mode keeps its previous value.
	 */
	public void getMode()
	{
		try
		{
			int screenLayout;
			
			// Narrow screens (under 600dp) show the title bar and ads inside the detail view
			screenLayout = getResources().getConfiguration().screenWidthDp;
			mode = screenLayout < 600;
			
		} catch (Exception e) {
			Log.e(TAG,"ERROR getMode");
			e.printStackTrace();
		}
	}
	
	public void setTitlebar() {
		try{ 
			if (linTitleBar != null){
				if (mode){
					linTitleBar.setVisibility(View.VISIBLE);
					
					// Title and icon come from the item at this page's index in
					// pref_titles_fargment's static adapter, so page indexes must match that
					// list's order; when that adapter is null the bar is shown with its layout
					// text unchanged.
					if (pref_titles_fargment.mAdapter != null){
						final item_char_two item = (item_char_two) pref_titles_fargment.mAdapter.getItem(getShownIndex());
						TextView title = rootView.findViewById(R.id.txt_title);
						title.setText(item.getCharOriginal());
						
						final ImageView mImg = rootView.findViewById(R.id.img_icon);
						// An id of 0 is skipped, which leaves the image the layout already has.
						if (item.getId() != 0){
							mImg.setImageResource(item.getId());
						}
					}
					
				} else {
					linTitleBar.setVisibility(View.GONE);
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG,"ERROR setTitlebar");
			e.printStackTrace();
		}
	}
	
	public void setAds()
	{
		try{ 
			if (mode){
				// A new google_ads object is built on each start, and its request is used to load
				// the banner only when it is non-null.
				google_ads mGoogleAds = new google_ads(getActivity());
				
				mGoogleAds.createInterstitial();
				
		    	if (mGoogleAds.mAdRequest != null) mAdView.loadAd(mGoogleAds.mAdRequest);
				
				if (mAdView != null) mAdView.setVisibility(View.VISIBLE);
				if (adsLine != null) adsLine.setVisibility(View.VISIBLE);
			}
			else{
				if (mAdView != null) mAdView.setVisibility(View.GONE);
				if (adsLine != null) adsLine.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG,"ERROR setAds");
			e.printStackTrace();
		}
	}
	
    
    /**
     * Returns the cached adapter while it is open; otherwise builds a new one from the first
     * non-null of the application context, the base context or the activity, and opens it if it
     * reports closed. Returns null when any step throws, for example when getActivity() is null
     * because the fragment has no activity.
     */
    private db_adapter getDb()
    {
        try{ 
            Context appContext;
            // One adapter serves the fragment until onDestroy closes it.
            if (this.mdbAdapter != null && !this.mdbAdapter.isClosed()) return this.mdbAdapter;
            db_adapter mdbAdapter = null;
        	
            appContext = getActivity().getApplicationContext();
            if (appContext == null) appContext = getActivity().getBaseContext();
            if (appContext == null) appContext = getActivity();
            if (appContext != null) {
                mdbAdapter = new db_adapter(appContext);
                if(mdbAdapter.isClosed()) mdbAdapter.open();
            }
            
			return mdbAdapter;
		} catch (Exception e) {
			Log.e(TAG,"ERROR getDb: ",e);
			return null;
		}
    }

}
