/*
 * Lets the user review and edit character substitutions in a text received in the "str" extra,
 * then returns the edited text to the caller. On resume a background load tags every word of the
 * text with a numbered marker and builds one grid item for each entry of
 * set_duplicate.ListCharsDuplicate, pointing at the word holding the first unclaimed occurrence of
 * its new character. Picking an item highlights that character in its word; the change button
 * swaps in a random variant taken from set_duplicate.ListCharsDB, and the clean button restores
 * the original character. setPossWords keeps the position indices of items that share a word in
 * step. Apply runs a second background task that rewrites the shared static list and the text,
 * then sets a result code and finishes.
 */
package com.selbeto.garnishedkey.duplicate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.adapters.adapter_gd;
import com.selbeto.garnishedkey.free.firebase_analytics;
import com.selbeto.garnishedkey.free.google_ads;
import com.selbeto.garnishedkey.grid_view_auto_fit;
import com.selbeto.garnishedkey.items.item_char;
import com.selbeto.garnishedkey.items.item_char_two;
import com.selbeto.garnishedkey.items.item_db;
import com.selbeto.garnishedkey.items.item_gd;
import com.selbeto.garnishedkey.ultis.format_paint;
import com.selbeto.garnishedkey.ultis.get_strings;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class actv_duplicate extends Activity {

	private static final String TAG = "CFGD_AD" ;

	 /**
	  * Overlay shown while a background task runs; both tasks hide it when they finish or are
	  * cancelled.
	  */
	 private LinearLayout mWaitWindow ;
	 /**
	  * Shows the selected item's word without markers, with the selected character highlighted;
	  * clkChange and clkClean read their working word back from it.
	  */
	 private TextView txt_word ;
	 private grid_view_auto_fit gv_chars ;
	 
	 /**
	  * Starts as the text from the intent; the load task adds markers to it and the apply task
	  * replaces words and strips the markers again.
	  */
	 private String mText ;	
	 /**
	  * Set by the first change or clean; without it, apply just closes the screen and sets no
	  * result.
	  */
	 private boolean bOk ;
	 
	 private adapter_gd mAdapter ;
	 /**
	  * Item currently selected in the grid, set by clickItem and edited in place by the buttons.
	  */
	 private item_gd mInfo ;
	 
	 /**
	  * Start and end offsets of the selected character inside the text of txt_word;
	  * getNewPosEndWord moves the end when the replacement length differs.
	  */
	 private int iStartWord, iEndWord ;
	 
	 private syncApply mSyncApply ;
	 private syncLoadListChars mSyncLoadListChars ;
	
	 private AdView mAdView ;
    private google_ads mGoogleAds ;
    private firebase_analytics mFirebaseAnalytics ;	 
	 
	 @Override
	 protected void onCreate(Bundle b)
	 {
		 
		 super.onCreate(b) ;		 		 
				 
		 setContentView(R.layout.actv_list) ;
		 
		 try {			 
		 	
		 	 // Interstitial Anuncios Google
	        mGoogleAds = new google_ads(this) ;
	        mGoogleAds.createInterstitial() ;
	        
	        mAdView = findViewById(R.id.adView) ;
	        // The banner only loads when the ads helper built a request; any failure here is
	        // logged and the screen works without ads.
	        if (mGoogleAds.mAdRequest != null)
	        	mAdView.loadAd(mGoogleAds.mAdRequest) ;
	        // Interstitial Anuncios Google
	        
	        // Google FireBase
	        mFirebaseAnalytics = new firebase_analytics(this) ;
	        // Google FireBase	        
	        
		 } catch (Exception e) {
			 Log.e(TAG, "ERROR Google") ;
			 e.printStackTrace() ;				
		 }		 
		 
		 mWaitWindow = findViewById(R.id.waitWindow) ;
		 
		 TextView txtTitle = findViewById(R.id.txt_title) ;		 
		 ImageView imgLogo = findViewById(R.id.img_icon) ;		 
		 txt_word = findViewById(R.id.txt_word) ;
		 ImageButton btnClean = findViewById(R.id.btn_clean) ;
		 ImageButton btnChange = findViewById(R.id.btn_change) ;
		 ImageButton btnPaint = findViewById(R.id.btn_paint) ;
		 Button btnCancel = findViewById(R.id.btn_cancel) ;
		 Button btnApply = findViewById(R.id.btn_apply) ;		 
		 gv_chars = findViewById(R.id.gv_chars) ;	 
		 
		 txtTitle.setText(getString(R.string.duplicate_title_actv)) ;		 
		 imgLogo.setImageResource(R.drawable.ic_action_duplicate) ;
		 btnChange.setContentDescription(getString(R.string.duplicate_change)) ;
		 btnClean.setContentDescription(getString(R.string.duplicate_clear)) ;
		 
		 Intent i = getIntent() ;
		 // The whole text to edit; the load task splits it, so a missing extra makes that task
		 // fail and the screen close with an error toast.
		 mText = i.getStringExtra("str") ;	
		 
		 utli.setOnLongClick(btnClean) ;
		 utli.setOnLongClick(btnChange) ;		 
		 
		 format_paint.OnPaint(btnPaint) ;
		 
		 btnClean.setOnClickListener(clkClean) ;
		 btnChange.setOnClickListener(clkChange) ;		 
		 btnCancel.setOnClickListener(clkCancel) ;
		 btnApply.setOnClickListener(clkApply) ;
		 
	 }
	 
	 @Override
	 public void onPause() {
		 
		 super.onPause() ;
		 
		 try {
			 if (mAdView != null)
				 mAdView.pause() ;			 
		 } catch (Exception e) {}
		 
		 // Cancelling an unfinished load leaves mAdapter null, so onResume starts the load again.
		 OnCancel() ;
	 }
	 
	@Override
	public void onResume() {

		super.onResume() ;

		try {
			if (mAdView != null)
				mAdView.resume() ;
		} catch (Exception e) {}

		// The list is loaded once; a load that a pause cancelled starts again here, and a list
		// already shown keeps the user's edits.
		if (mAdapter == null)
			OnSyncListChars() ;
	}
	 
	@Override
	protected void onDestroy() {

		super.onDestroy() ;

		try {
			if (mAdView != null)
				mAdView.destroy() ;
		} catch (Exception e) {}
	}
	 
	 	 
    @SuppressLint("StaticFieldLeak") 
    private class syncLoadListChars extends AsyncTask<Void, Void, ArrayList<item_gd>> {    
		  	 
		 /**
		  * Returns the grid items, or whatever was built so far when cancelled, or an empty list
		  * when anything throws.
		  */
		 @Override
		 protected ArrayList<item_gd> doInBackground(Void... params) {
		
			 ArrayList<item_gd> lstChar = new ArrayList<>() ;
			 
			 try {
				
				 int iChar = 0 ;
		    	 int iIndexWord = 0 ;
		    	 // Splits on runs of whitespace, so each word appears once per occurrence and
		    	 // repeated words are tagged one occurrence at a time.
		    	 String[] mListWords = mText.split("\\s+") ;
		    		    	
		    	 for (String sWord : mListWords) 
		         {
			
					 if (isCancelled())
						 return lstChar ;

					 iIndexWord ++ ;			
							      
					 // Marker number is a random value from 0 to 99998 plus the word's 1-based
					 // index; for example the third word "cat" with a random 412 becomes "cat",
					 // marker, "415", marker.
					 iChar = new Random().nextInt(99999) + iIndexWord ;
					 
					 // Tag each word occurrence with a unique marker so it can be located later; only a
					 // whole untagged word matches, not the same letters inside a longer word
					 mText = mText.replaceFirst("((?<!\\S)" + Pattern.quote(sWord) + "(?!\\S))", Matcher.quoteReplacement(sWord + val.DiscriminationDuplicate + iChar + val.DiscriminationDuplicate)) ;
					 
		         }
				 
		    	 // Keys "start_end" of matches already claimed, so two entries with the same new
		    	 // character are given different occurrences in the text.
		    	 ArrayList<String> mPoss = new ArrayList<>() ;
		    	 String mDiscWord ;
		    	 String mDup ;
		    	 String mNew ;
		    	 int iIdList ;
		    	 int iPosWord ;
		    	 int iStart ;
		    	 int iEnd ;
				
		    	 for (int w = 0 ; w < set_duplicate.ListCharsDuplicate.size() ; w ++)
			     {
					
		    		 if (isCancelled())
						 return lstChar ;
					 
					 item_char_two item = set_duplicate.ListCharsDuplicate.get(w) ;
					
					 iIdList = item.getId() ;
					 mDup = item.getCharOriginal() ;
					 mNew = item.getCharNew() ;
					 iPosWord = item.getPosWord() ;	             
		             
		             // Matches run on the tagged text; an entry whose new character no longer
		             // appears produces no item.
		             Matcher m = Pattern.compile("(" + Pattern.quote(mNew) + ")", Pattern.DOTALL | Pattern.MULTILINE).matcher(mText);
		             
		             while (m.find())
				     {
					     
						 if (isCancelled())
							 return lstChar ;				     
					     
				    	 iStart = m.start() ;
				    	 iEnd = m.end() ;
		               
						 String sKey = iStart + "_" + iEnd ;
						
						 // Only the first unclaimed match is used, thanks to the break below.
						 if (!mPoss.contains(sKey)) 						
				         {		            	
				            
				        	 mPoss.add(sKey) ;
				        	 
				        	 // The match offsets are turned into the surrounding word, which still
				        	 // carries its marker, so getOldWord later identifies one tagged
				        	 // occurrence.
				        	 mDiscWord = get_strings.getWord(mText, iStart, iEnd) ;
				             
			      			 // The same tagged word is passed twice, once as the editable word and
			      			 // once as the old word that apply searches for; null is passed for
			      			 // the third argument.
			      			 lstChar.add(new item_gd(mDiscWord, mDiscWord, null, mDup, mNew, iPosWord, iIdList)) ;
				
							 break ;
				         }
				                    
				     }
		             
		         } // FIN ListCharsDuplicate
				 
			   } catch (Exception e) {
				 Log.e(TAG, "ERROR syncLoadListChars") ;
				 e.printStackTrace() ;
				 // Discarding partial results makes onPostExecute show the empty-list error and
				 // close the screen.
				 return new ArrayList<>() ;
			   }		 
			 	
			 return lstChar ;
				
		 }
	        
		 @Override
	     protected void onCancelled() {

			 try {				 	          	
				   mWaitWindow.setVisibility(View.GONE) ;				 
			 } catch (Exception e) {
				 Log.e(TAG, "ERROR onCancelled syncLoadListChars") ;
				 e.printStackTrace() ;				
			 }
	     }
		 
	    @Override
	    protected void onPostExecute(ArrayList<item_gd> lstChar) {
	      
		    try {
		    
			    // An empty list means nothing to edit: the screen closes after a toast, without
			    // setting a result.
			    if (lstChar.size() > 0)
			    {
			    
		            mAdapter = new adapter_gd(getApplicationContext(), lstChar);	 
		            
                    gv_chars.setAdapter(mAdapter);
                    gv_chars.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				        @Override
				        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	                    {

                        clickItem(position);

				        }

			        }) ;
                    
                    // Selects the first item so the word view is filled as soon as the grid
                    // appears.
                    if (lstChar.size() > 0)
                        clickItem(0);
		            
		            mWaitWindow.setVisibility(View.GONE) ;
		            
			    }else 
				   {
				   	    utli.showToast(getApplicationContext(), R.string.msg_error_not_chars_list, true) ;				  
					    mWaitWindow.setVisibility(View.GONE) ;
					    end() ;
			       }			
		      
		    } catch (Exception e) {
					 Log.e(TAG, "ERROR onPostExecute syncLoadListChars") ;
					 e.printStackTrace() ;
					 utli.showToast(getApplicationContext(), R.string.msg_please_again_run_app, false) ;			
		    }
	    }
		  
	} // FIN syncLoadListChars
	 
	 @SuppressLint("StaticFieldLeak") 
    private class syncApply extends AsyncTask<Void, Void, Integer> {    
		
		 /**
		  * Returns 0 when something throws, 1 when every entry was cleaned, 2 when the text and
		  * list were rewritten, and 3 when cancelled.
		  */
		 @Override
		 protected Integer doInBackground(Void... params) {

			 try {
				
				 item_gd item ;
				 
				 ArrayList<item_char_two> lstCleaned = new ArrayList<>() ;
				 item_char_two iCharTwo ;
				
				 // First pass: collects the shared-list entries whose grid item was restored with
				 // the clean button.
				 for (int l = 0 ; l < mAdapter.getCount() ; l ++)
	             {

					 if (isCancelled())
						 return 3 ;					 
					 
				 	 item = (item_gd)mAdapter.getItem(l) ;

				 	 if (item.getChange() != val.THIS_CLEAN)
						 continue;
					 
					 for (int q = 0 ; q < set_duplicate.ListCharsDuplicate.size() ; q ++)
		             {
						
						 if (isCancelled())
							 return 3 ;
						 
						 if (set_duplicate.ListCharsDuplicate.get(q).getId() == item.getIdList()) 								 
						 {								
							 lstCleaned.add(set_duplicate.ListCharsDuplicate.get(q)) ;
							
							 break ;
						 }
					
		             }			 	
										 
				 }			
			
				 // Cleaning every entry leaves the list untouched and reports code 1, so the
				 // caller clears the duplicates itself.
				 if (lstCleaned.size() >= set_duplicate.ListCharsDuplicate.size())
					 return 1 ;
				
				 // Cleaned entries are dropped from the shared list, so in the pass below they
				 // find no match and only their word is written back.
				 set_duplicate.ListCharsDuplicate.removeAll(lstCleaned) ;
				
				 // Second pass: copies each item's current character and position into its
				 // surviving list entry and writes its word into the text.
				 for (int l = 0 ; l < mAdapter.getCount() ; l ++)
				 {

					if (isCancelled())
						return 3 ;					 
					 
					item = (item_gd)mAdapter.getItem(l) ;
					
					iCharTwo = null ;
					
					 for (int q = 0 ; q < set_duplicate.ListCharsDuplicate.size() ; q ++)
					 {
						
						 if (isCancelled())
							 return 3 ;
						 
						 if (set_duplicate.ListCharsDuplicate.get(q).getId() == item.getIdList()) 								 
						 {
							
							 iCharTwo = set_duplicate.ListCharsDuplicate.get(q) ;
							
							 break ;
						 }
					
					 }
					 
					if (iCharTwo != null)
					{
						iCharTwo.setCharNew(item.getNewChar()) ;
						iCharTwo.setPosWord(item.getPos()) ;						
					}
					
	            	// Replaces the tagged old word with the edited word, which has no markers; an
	            	// unedited item's word still equals its old word, so that replacement changes
	            	// nothing.
	            	mText = mText.replaceAll(Pattern.quote(item.getOldWord()), Matcher.quoteReplacement(item.getWord())) ;											

				 }									
			 
				 // Removes every marker with its digits still left, giving the plain text returned
				 // with code 2.
				 mText = mText.replaceAll("(" + Pattern.quote(val.DiscriminationDuplicate) + "[0-9]+" + Pattern.quote(val.DiscriminationDuplicate) + ")", "") ;
								 
			 } catch (Exception e) {
				 Log.e(TAG, "ERROR syncApply") ;
				 e.printStackTrace() ;
				 return 0 ;
			 }
			
			 return 2 ;
			 
		 }

		 @Override
	     protected void onCancelled() {

			 try {
				   mWaitWindow.setVisibility(View.GONE) ;
			 } catch (Exception e) {
				 Log.e(TAG, "ERROR onCancelled syncApply") ;
				 e.printStackTrace() ;
			 }
	     }
			 
	     @Override
	     protected void onPostExecute(Integer result) {
	    	
			    try {
				    
			    	mWaitWindow.setVisibility(View.GONE) ;

			    	// Code 1 returns an empty intent; code 2 returns the edited text under the
			    	// same "str" key the screen was opened with.
			    	if (result == 1)
			    		setResult(val.CodeClearDuplicate, new Intent()) ;
			    	else if (result == 2)
			    		setResult(val.CodeChange, new Intent().putExtra("str", mText)) ;
			    	else if (result == 3)
			    		utli.showToast(getApplicationContext(), R.string.msg_show_cancelled, true) ;
			    	else
			    		utli.showToast(getApplicationContext(), R.string.msg_error_unknown_not_apply, true) ;
			    
			    	// Ads and analytics run only on a successful apply, and the screen closes in
			    	// every case.
			    	if (result == 1 || result == 2)
					 {
						try {
					         if (mGoogleAds != null)
					             mGoogleAds.showInterstitial() ;

					       mFirebaseAnalytics.logSC("DUPLICATE", "OK_EDIT") ;
					   } catch (Exception e) {
							 Log.e(TAG, "ERROR showInterstitial | FirebaseAnalytics") ;
							 e.printStackTrace() ;
					   }				       
					 }
				    			    	
				    end() ;
				    
			    } catch (Exception e) {
						 Log.e(TAG, "ERROR onPostExecute syncApply") ;
						 e.printStackTrace() ;		
						 utli.showToast(getApplicationContext(), R.string.msg_error_unknown_not_apply, false) ;
			    }
		 }
		  
	} // FIN SYNC SYNCAPPLY
	 
	 /**
	  * Replaces the selected character with a random variant, redraws the highlight and updates
	  * the items sharing the word.
	  */
	 private View.OnClickListener clkChange = new View.OnClickListener() {
		
		    @Override
		    public void onClick(View v) {
		    
		    	try {
				
		    		if (mInfo == null)
	                	return ;
				
		    		 String sPosWord ;
		    		 String sOld = mInfo.getNewChar() ;
		         	 String sPossChar = randChar(mInfo.getOldChar()) ;
				
		         	 // randChar always begins with the original character, so when no variant
		         	 // exists and the item already holds its original, the click does nothing.
		         	 if (sPossChar.equals(sOld))
		         		return ;
				
		         	 // Builds the edited word from the displayed one by swapping the span at
		         	 // iStartWord to iEndWord.
		         	 StringBuilder sb = new StringBuilder(txt_word.getText().toString()) ;
		         	 sb.replace(iStartWord, iEndWord, sPossChar) ;
		         	 sPosWord = sb.toString() ;
				     
			         // Runs before setPossWords because it moves iEndWord to the end of the new,
			         // possibly longer, character.
			         setDiscriminationChar(sPosWord, sPossChar, sOld) ;
					
				     mInfo.setNewChar(sPossChar) ;		         
				     mInfo.setChange(val.THIS_CHANGE) ;
	             	 setPossWords(sPosWord, sPossChar, sOld) ;
				         				     
				     mAdapter.notifyDataSetChanged() ;
			        
				     // Marks that there is something to apply.
				     bOk = true ;
			      
		    	} catch (Exception e) {
					 Log.e(TAG, "ERROR clkChange") ;
					 e.printStackTrace() ;		
					 utli.showToast(getApplicationContext(), R.string.msg_error_unknown_not_change, false) ;
		    	}			    	
		    }
		  
	  };
	  
	  /**
	   * Puts the original character back, marks the item as cleaned and recomputes its position
	   * among equal characters.
	   */
	  private View.OnClickListener clkClean = new View.OnClickListener() {
		
		    @Override
		    public void onClick(View v) {
		    
		    	try {
		    		
		    		if (mInfo == null)
	                	return ;
				
		    		 String sPosWord ;
		    		 String sOld = mInfo.getNewChar() ;
		         	 // The original character the item was created with, restored in place of the
		         	 // current one.
		         	 String sClean = mInfo.getOldChar() ;
				
		         	 StringBuilder sb = new StringBuilder(txt_word.getText().toString()) ;
		         	 sb.replace(iStartWord, iEndWord, sClean) ;
		         	 sPosWord = sb.toString() ;
				
				     setDiscriminationChar(sPosWord, sClean, sOld) ;
					     		         
				     mInfo.setNewChar(sClean) ;		         
				     // THIS_CLEAN is the flag the apply task's first pass looks for.
				     mInfo.setChange(val.THIS_CLEAN) ;
				
	             	 setPossWords(sPosWord, sClean, sOld) ;
				
				     // Count occurrences of the restored char before the selected position
				     int iPos = 0 ;
				     int iEnd = iEndWord -1 ;
				
				     // Scanning starts at iEndWord - 2, which is the character just before the
				     // start when the restored string is one character long; for example "abca"
				     // with the last "a" restored checks indices 2, 1, 0 and finds position 1.
				     while (--iEnd >= 0)
		             {
				    	 
		                String sTmp = Character.toString(sb.charAt(iEnd)) ;		             
		            
			            // Each single character is compared with the whole restored string.
			            if (sTmp.matches(Pattern.quote(sClean)))
			            	iPos ++ ;
			    
		             }			
				
		             // Overrides the position setPossWords stored a moment earlier.
		             mInfo.setPos(iPos) ;		         				     				     	
				     
				     mAdapter.notifyDataSetChanged() ;
			        
				     bOk = true ;
			      
		    	} catch (Exception e) {
					 Log.e(TAG, "ERROR clkClean") ;
					 e.printStackTrace() ;		
					 utli.showToast(getApplicationContext(), R.string.msg_error_unknown_not_change, false) ;
		    	}
		    
		    }
		  
	  };
	  
    private View.OnClickListener clkApply = new View.OnClickListener() {
		
		    @Override
		    public void onClick(View v) {		    
		    	OnSyncApply() ;		    	
		    }
		  
	  };
	  
	  private View.OnClickListener clkCancel = new View.OnClickListener() {
		
		    @Override
		    public void onClick(View v) {
		    	end() ;
		    }
		  
	  };
	 
	 /**
	  * Starts the list load unless one is already pending or running, showing the wait overlay
	  * meanwhile.
	  */
	 private void OnSyncListChars() {
		 
		 try {
			 		 
			 mWaitWindow.setVisibility(View.VISIBLE) ;	
				
			// A load of this screen still pending or running blocks a new one.
			if (mSyncLoadListChars != null)
		    {
		      	if (mSyncLoadListChars.getStatus() == AsyncTask.Status.PENDING
		           || mSyncLoadListChars.getStatus() == AsyncTask.Status.RUNNING)
		        {
		        	utli.showToast(getApplicationContext(), R.string.msg_please_again_fun, true) ;
		        	mWaitWindow.setVisibility(View.GONE) ;
		      		return ;
		     	}
			}	
					
		  	mSyncLoadListChars = new syncLoadListChars() ;
		  	mSyncLoadListChars.execute() ;
			 
		 } catch (Exception e) {
			 Log.e(TAG, "ERROR OnSyncListChars") ;
			 e.printStackTrace() ;
			 utli.showToast(getApplicationContext(), R.string.msg_please_again_run_app, false) ;		
		 }
	} 
	
	/**
	 * Only the list load is cancelled; its onCancelled hides the overlay.
	 */
	private void OnCancel() {

		try {		
		
			if (mSyncLoadListChars != null)
		    {
		    	if (mSyncLoadListChars.getStatus() == AsyncTask.Status.PENDING
		       	 || mSyncLoadListChars.getStatus() == AsyncTask.Status.RUNNING)
				    mSyncLoadListChars.cancel(true) ;
		    }
		} catch (Exception e) {
			 Log.e(TAG, "ERROR OnCancel") ;
			 e.printStackTrace() ;	
		}
						
	}
			 
	/**
	 * Runs the apply task when an edit was made; otherwise closes the screen with no result.
	 */
	private void OnSyncApply() {

			 try {
				 
				 if (bOk)
				 {				 				
					 
					mWaitWindow.setVisibility(View.VISIBLE) ;
	        		
	        		if (mSyncApply != null)
	                {
	                    if (mSyncApply.getStatus() == AsyncTask.Status.PENDING
	                        || mSyncApply.getStatus() == AsyncTask.Status.RUNNING)
	                    {
	                    	utli.showToast(getApplicationContext(), R.string.msg_please_wait, true) ;
	                		return ;
	                    }
	                }     		
	        		
	        		mSyncApply = new syncApply() ;
	        		mSyncApply.execute() ;					
				 	
				 } else
					 end() ;
				 				 
			 } catch (Exception e) {
				 Log.e(TAG, "ERROR OnSyncApply") ;
				 e.printStackTrace() ;
				 utli.showToast(getApplicationContext(), R.string.msg_please_again_run_app, false) ;		
			 }
	}
	
	/**
	 * Selects the item at pPos: builds its shared character list on first use, marks it as the
	 * only checked item, then finds the span of its character in the plain word and highlights it.
	 */
	private void clickItem(int pPos)
	   {
		   
		   try {
		   
	    	  mInfo = (item_gd)mAdapter.getItem(pPos) ;
			
	    	  if (mInfo == null)
	    		   return ;	    	  

	    	  // Clicking the item already selected changes nothing else, though mInfo has just
	    	  // been set to it.
	    	  if (mInfo.getCheck())
				  return ;
	    	  
	    	  	    	    	          	  
	          // Display form of the word: every marker with its digits removed, so offsets found
	          // below refer to the text shown in txt_word.
	          String sPosWord = mInfo.getWord().replaceAll("(" + Pattern.quote(val.DiscriminationDuplicate) + "[0-9]+" + Pattern.quote(val.DiscriminationDuplicate) + ")", "") ;
			
			  // Built once per word from all items whose word matches, then shared with them
			  // through setPossWords.
			  if (mInfo.getLstChars() == null)			
	           	  mInfo.setLstChars(getListChar(mInfo.getWord())) ;          	  	          
	          
	          for (int i = 0 ; i < mAdapter.getCount() ; i ++)
	        	  ((item_gd)mAdapter.getItem(i)).setCheck(false) ;	                     	  
						
  	          mInfo.setCheck(true) ;
	
	          mAdapter.notifyDataSetChanged() ;    	          	         	          
	
	          int iPos = 0 ;
			    	  		
		      // Finds the getPos()-th occurrence, counted from 0, of the item's current character;
		      // for example position 1 of "b" in "abab" gives start 3 and end 4.
		      Pattern p = Pattern.compile("(" + Pattern.quote(mInfo.getNewChar()) + ")", Pattern.MULTILINE | Pattern.DOTALL) ;				      
		      Matcher m = p.matcher(sPosWord) ;
		      
		      while (m.find())
		      {
					if (iPos == mInfo.getPos())
				  	{
					    iStartWord = m.start() ;
					    iEndWord = m.end() ;
		                
					    break ;
					}
					
		         iPos ++ ;	         		
		      }
          
	          // Negative or empty spans are not highlighted.
	          if (iStartWord < 0)
		        	  return ;
	          
	          if (iEndWord < 1)
		        	  return ;
	          
	    	  txt_word.setText(format_paint.setSpan(actv_duplicate.this, sPosWord, iStartWord, iEndWord)) ;
	    	  
	      } catch (Exception e) {
				 Log.e(TAG, "ERROR clickItem") ;
				 e.printStackTrace() ;		
	      }
	  }
	
	/**
	 * Collects the current character and list id of every grid item whose word equals pWord, the
	 * caller's item included.
	 */
	private ArrayList<item_char> getListChar(String pWord) {
		
		ArrayList<item_char> lstChars = new ArrayList<>() ;
		
		try {
		
			for (int i = 0 ; i < mAdapter.getCount() ; i ++) {
				
				item_gd item = (item_gd)mAdapter.getItem(i) ;
						
			    if (item.getWord().equals(pWord))
			        lstChars.add(new item_char(item.getNewChar(), item.getIdList())) ;
			    
			}
			
		} catch (Exception e) {
			 Log.e(TAG, "ERROR getListChar syncLoadListChars") ;
			 e.printStackTrace() ;		
		}
		
		return lstChars ;
	}
	
	/**
	 * Shifts iEndWord by the length difference between the new and old strings and returns it, or
	 * 0 if that throws; for example with iEndWord 5, old "a" and new "ax" the end becomes 6.
	 */
	private int getNewPosEndWord(String pNewWord, String pOld) {		
		
		try {
			
			if (pNewWord.length() > pOld.length())
			{
				
				iEndWord = pNewWord.length() - pOld.length() + iEndWord ;
			
			} else if (pNewWord.length() < pOld.length())
				   {
				
					iEndWord = iEndWord - (pOld.length() - pNewWord.length()) ;
				   
			   	   }			
					
		} catch (Exception e) {
			Log.e(TAG, "ERROR getNewPosEndWord") ;
			e.printStackTrace() ;		
			return 0 ;
		}
		
		return iEndWord ;
	}
	
	/**
	 * Stores the new character in the shared list, sets the edited item's position from the text
	 * before iStartWord, shifts the positions of the other items in the word, and gives all of
	 * them the edited word.
	 */
	private void setPossWords(String pWord, String pNewChar, String pOld) {
		
		try {
		
			ArrayList<item_char> list = mInfo.getLstChars() ;
			
			for (int i = 0 ; i < list.size() ; i ++)
	        {
	         
				if (list.get(i).getId() == mInfo.getIdList())           	
	            {
	           	 
	        	   list.get(i).setChar(pNewChar) ;
		           
		           break ;
	            }
	         
	        }
  	 	  
			// iCount1 / iCount2: how often the new / the previous character stands before the
			// edited place, listed or not, since clickItem counts every occurrence in the word
			String sBefore = pWord.substring(0, iStartWord) ;
			// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the
			// number of matches; "aXbX" split on "X" gives 3 pieces, so 2 occurrences.
			int iCount1 = sBefore.split(Pattern.quote(pNewChar), -1).length - 1 ;
			int iCount2 = sBefore.split(Pattern.quote(pOld), -1).length - 1 ;
			mInfo.setPos(iCount1) ;

			// When several changes share one word, the others after the edited place move by one
			// among those with the same character, and all get the updated word and list so they
			// stay consistent.
			if (mInfo.getLstChars().size() > 1)
		    {
				item_char iChar ;
				item_gd item ;
				
	  		 	for (int i = 0 ; i < mInfo.getLstChars().size() ; i ++)
	  		 	{
	  		 		iChar = mInfo.getLstChars().get(i) ;	  		 				  
				
					item = null ;
				
	  		 		for (int q = 0 ; q < mAdapter.getCount() ; q ++)
					{
						if (((item_gd)mAdapter.getItem(q)).getIdList() == iChar.getId()) 								 
						{
							item = (item_gd)mAdapter.getItem(q) ;
							
							break ;
						}
					
					}
								
					if (item != null)
					{
						
						// Items carrying neither the new nor the old character keep their position
						// and only receive the new word; so does mInfo, placed above, and every
						// item when the character did not change.
						if (item != mInfo && !pNewChar.equals(pOld))
						{
							// Example: in "aa" items A at position 0 and B at position 1 both hold
							// "a"; changing A to "bq" gives iCount1 0 and iCount2 0, so B, holding
							// the old "a" at 1, drops to position 0, which matches "bqa".
							if (iChar.getChar().equals(pNewChar) && item.getPos() >= iCount1)
								item.setPos(item.getPos() + 1) ;
							else if (iChar.getChar().equals(pOld) && item.getPos() > iCount2)
								item.setPos(item.getPos() - 1) ;
						}
					
						// Every item of the word, mInfo included, ends up with the same word and
						// the same list object.
						item.setWord(pWord) ;
						item.setLstChars(list) ;
					}
				
				}
		        
		    } else
		    	{
		    		mInfo.setWord(pWord) ;
		    		mInfo.setLstChars(list) ;		    		
		    	}
					
		} catch (Exception e) {
			 Log.e(TAG, "ERROR setPossWords") ;
			 e.printStackTrace() ;				
		}
		
	}
	
	/**
	 * Moves the end offset for the replacement's length, then highlights from iStartWord to that
	 * new end in pWord; an end below 1 leaves the display unchanged.
	 */
	private void setDiscriminationChar(String pWord, String pChar, String pOld) {
		
	    try {
	    	
	        int iDisc = getNewPosEndWord(pChar, pOld) ;  		             	
	    		             	
	        if (iDisc < 1)
	        	return ;
	    	
	    	txt_word.setText(format_paint.setSpan(actv_duplicate.this, pWord, iStartWord, iDisc)) ;
	    	
		  } catch (Exception e) {
				 Log.e(TAG, "ERROR setDiscriminationChar") ;
				 e.printStackTrace() ;		
		  }
	}
	  
	 /**
	  * Picks a variant for pChar from the first ListCharsDB entry whose character matches, taking
	  * one shuffled item of its comma list; the result is pChar followed by that item, or half the
	  * time pChar, val.Maddah and that item. For example "a" with list "x,y" may give "ay". With
	  * no match, or on failure, pChar is returned unchanged.
	  */
	 private String randChar(String pChar) {
		
		  String sChar = pChar ;
		  
		  try {
			  	
			  ArrayList<String> r = new ArrayList<>() ;
			  
			  for (int i = 0 ; i < set_duplicate.ListCharsDB.size() ; i ++)
		      {
				 item_db item = set_duplicate.ListCharsDB.get(i) ; 
				 
				 if (pChar.equals(item.getChar()))
				 {
						 
		   	 	      Collections.addAll(r, item.getLstChar().split(",")) ;
		   	 	      Collections.shuffle(r) ;
		   	 	      
		   	 	      break ;
				 }
					
		      }
	   	 	  
			  if (r.size() > 0)
   			  {		    				    	
							    				
				  sChar = sChar + r.get(0) ;
				  
				  boolean bRandom = new Random().nextBoolean();
				
                  if (bRandom)				
		  			  sChar = pChar + val.Maddah + r.get(0) ;
		        }	
			  
			  return sChar ;
			  
		    } catch (Exception e) {
				 Log.e(TAG, "ERROR randChar") ;
				 e.printStackTrace() ;		
				 
				 return pChar ;
		    }
	  } 
	
	/**
	 * Closes the screen; any result set before this call goes back to the caller.
	 */
	private void end() {			  
		 	
		    try {
		    	 
		    	 finish() ;  
		    	 
		    } catch (Exception e) {
				 Log.e(TAG, "ERROR end") ;
				 e.printStackTrace() ;		
			}		 	 
	}
	 
}
