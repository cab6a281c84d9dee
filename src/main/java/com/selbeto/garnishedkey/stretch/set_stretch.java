/*
 * Inserts runs of the val.Maddah string after chosen letters of a text on a background AsyncTask,
 * and strips such runs out again on another one. OnStart launches syncStretch, OnCancel stops a
 * running stretch and launches syncClear, and OnFinish cancels both; each task reports to a
 * void_sync listener, writes its text into mResult and hides the wait panel. Both task references
 * are static, so every instance shares them, and a new start is refused while the shared task is
 * pending or running. Settings come from the "stretch" SharedPreferences keys chars, size,
 * number_size, chose_size, len and chose_len. A stretch counts candidate letters, decides how many
 * to stretch, picks their positions, inserts the runs, then removes runs left in places the
 * cleanup regexes reject.
 */
package com.selbeto.garnishedkey.stretch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.duplicate.set_duplicate;
import com.selbeto.garnishedkey.garnish.set_garnish;
import com.selbeto.garnishedkey.items.item_db;
import com.selbeto.garnishedkey.ultis.default_chars;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;
import com.selbeto.garnishedkey.values.val_pref;
import com.selbeto.garnishedkey.void_sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class set_stretch {

	private TextView 		mResult;
	private TextView 		txtCancel;
	
	/**
	 * Static, so a task started by one instance blocks OnStart or OnCancel on every other instance
	 * until it finishes; its callbacks still use the views of the instance that created it.
	 */
	private static syncClear mSyncClear;
	private static syncStretch mSyncStretch;
	
	private final static String TAG = "CFGS_SST";
	private Context mContext;
	private SharedPreferences mPrefs;
	private LinearLayout 	mWait;
	/**
	 * When true, the stretch skips the set_duplicate and set_garnish clear and set passes and only
	 * removes old val.Maddah runs before inserting new ones.
	 */
	private boolean bPlugin;
	
	public set_stretch(Context context, TextView mResult, LinearLayout mWait, TextView txtCancel, boolean bPlugin){
		super();
		this.mContext = context;
		this.mResult = mResult;
		this.mWait = mWait;
		this.txtCancel = txtCancel;
		mPrefs = context.getSharedPreferences("stretch", Context.MODE_PRIVATE);
		this.bPlugin = bPlugin;

		// Wires the cancel view to OnFinish at once; the public methods wire it again each time
		// they run.
		setBtnCancel();
	}
	
	
	//=================================================
	// Start function
	//=================================================
	public void OnStart(boolean bShowWait, boolean bShowMSG,
			String sText, void_sync ifDListener){
		try{
			// The panel is shown before the busy check, so the refusal branch below must hide it
			// again.
			if(bShowWait){
				if(mWait != null)
					mWait.setVisibility(LinearLayout.VISIBLE);
			}	

			setBtnCancel();
			
			// Only a PENDING or RUNNING task counts as busy; a FINISHED task is simply replaced by
			// a new one.
			if(mSyncStretch != null 
					&& (mSyncStretch.getStatus() == AsyncTask.Status.PENDING || 
					mSyncStretch.getStatus() == AsyncTask.Status.RUNNING)){
				
				if(bShowMSG)
					utli.showToast(mContext, R.string.msg_please_again_fun, 
							true);
				ifDListener.OnError();
				
				if(bShowWait){
					if(mWait != null)
						mWait.setVisibility(LinearLayout.GONE);
				}
			}else{
				mSyncStretch = new syncStretch(bShowWait, bShowMSG, 
						sText, ifDListener);
				mSyncStretch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		}catch(Exception e){
			Log.e(TAG, "ERROR OnStart");
			e.printStackTrace();
			try{
				ifDListener.OnError();
				if(bShowMSG)
					utli.showToast(mContext, R.string.msg_please_again_run_app,
							false);
			}catch(Exception ex){
				Log.e(TAG, "ERROR TOW OnStart");
				ex.printStackTrace();
			}
		}
	}
	
	
	//=================================================
	// Cancel function
	//=================================================
	@SuppressWarnings("deprecation")
	public void OnCancel(boolean bShowWait, boolean bShowMSG,
			String sText, void_sync ifDListener){
		// The text passed in is what gets cleared, not the output of the cancelled stretch.
		try{
			setBtnCancel();
			
			if(mSyncStretch != null 
					&& (mSyncStretch.getStatus() == AsyncTask.Status.PENDING || 
					mSyncStretch.getStatus() == AsyncTask.Status.RUNNING)){
				// cancel(true) may interrupt the worker thread; the stretch also polls isCancelled
				// between steps and returns early.
				mSyncStretch.cancel(true);
			}
			
			if(bShowWait){
				if(mWait != null)
					mWait.setVisibility(LinearLayout.VISIBLE);
			}
			
			if(mSyncClear != null 
					&& (mSyncClear.getStatus() == AsyncTask.Status.PENDING || 
					mSyncClear.getStatus() == AsyncTask.Status.RUNNING)){
				
				if(bShowMSG)
					utli.showToast(mContext, R.string.msg_please_again_fun, 
							true);
				ifDListener.OnError();
				
				if(bShowWait){
					if(mWait != null)
						mWait.setVisibility(LinearLayout.GONE);
				}
			}else{
				mSyncClear = new syncClear(bShowWait, bShowMSG, 
						sText, ifDListener);
				mSyncClear.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		}catch(Exception e){
			Log.e(TAG, "ERROR OnClear");
			e.printStackTrace();
			try{
				ifDListener.OnError();
				if(bShowMSG)
					utli.showToast(mContext, R.string.msg_please_again_run_app,
							false);
			}catch(Exception ex){
				Log.e(TAG, "ERROR TOW OnClear");
				ex.printStackTrace();
			}
		}
	}


	//=================================================
	// Finish function
	//=================================================
	public void OnFinish(){
		try{
			setBtnCancel();
			
			// Records whether any task was cancelled; if one was, that task's onCancelled hides
			// the panel, but only when it was started with bShowWait.
			boolean bTest = false;
			if(mSyncStretch != null 
					&& (mSyncStretch.getStatus() == AsyncTask.Status.PENDING || 
					mSyncStretch.getStatus() == AsyncTask.Status.RUNNING)){
				mSyncStretch.cancel(true);
				bTest = true;
			}
			
			if(mSyncClear != null 
					&& (mSyncClear.getStatus() == AsyncTask.Status.PENDING || 
					mSyncClear.getStatus() == AsyncTask.Status.RUNNING)){
				mSyncClear.cancel(true);
				bTest = true;
			}
			
			if(!bTest){
				if(mWait != null)
					mWait.setVisibility(LinearLayout.GONE);
			}
		}catch(Exception e){
			Log.e(TAG, "ERROR OnFinish");
			e.printStackTrace();
		}
	}

	
	//=================================================
	// Clear
	//=================================================
	@SuppressLint("StaticFieldLeak")
	private class syncClear extends AsyncTask<Void, Void, String> {
		private String sText;
		private void_sync ifDListener;
		private boolean bShowWait;
		private boolean bShowMSG;
		
		syncClear(boolean bShowWait, boolean bShowMSG,
				String sText, void_sync ifDListener){
			this.bShowWait = bShowWait;
			this.bShowMSG = bShowMSG;
			this.sText = sText;
			this.ifDListener = ifDListener;
		}

		@Override
		protected String doInBackground(Void... voids) {
			try{
				// Blank input returns an empty string, which onPostExecute passes over without
				// calling OnSuccess or OnError.
				if(sText.trim().length() < 1)
					return "";

				// The duplicate and garnish clear calls run before the val.Maddah strings are
				// removed, and the matching set calls run after, so the removal works on the
				// cleared form of the text.
				sText = set_duplicate.OnClearCharDuplicate(sText);
				
				sText = set_garnish.OnClearCharGarnish(sText);
				
				if(isCancelled()) return "";
				
				sText = sText.replaceAll(Pattern.quote(val.Maddah), "");

				if(isCancelled()) return "";
				
				sText = set_duplicate.OnSetCharDuplicate(sText);
				
				sText = set_garnish.OnSetCharGarnish(sText);
				
				return sText;

			} catch (Exception e) {
				Log.e(TAG, "ERROR syncClear");
				e.printStackTrace();
			}
			// Null reaches onPostExecute, which reports OnError.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// A non-empty result is shown and reported as success; an empty one only hides the
				// panel.
				if(result != null){
					if(result.length() > 0){
						mResult.setText(result);
						ifDListener.OnSuccess();
					}
				}else{
					if(bShowMSG)
						utli.showToast(mContext, R.string.msg_please_again_fun,
								true);
					ifDListener.OnError();
				}
				
				if(bShowWait){
					if(mWait != null)
						mWait.setVisibility(LinearLayout.GONE);
				}
			} catch (Exception e) {
				Log.e(TAG, "ERROR onPostExecute syncClear");
				e.printStackTrace();
				try{
					ifDListener.OnError();
					if(bShowMSG)
						utli.showToast(mContext, R.string.msg_please_again_run_app,
								false);
				}catch(Exception ex){
					Log.e(TAG, "ERROR TOW syncClear onPostExecute");
					ex.printStackTrace();
				}
			}

		}
		@Override
		protected void onCancelled() {
			try{
				// AsyncTask calls this instead of onPostExecute once the task was cancelled, so
				// the listener hears OnCancel rather than OnSuccess or OnError.
				ifDListener.OnCancel();
				if(bShowWait){
					if(mWait != null)
						mWait.setVisibility(LinearLayout.GONE);
				}
			}catch(Exception e){
				Log.e(TAG, "ERROR onCancelled syncClear");
				e.printStackTrace();
			}
		}
	}

	//=================================================
	// Stretch
	//=================================================
	@SuppressLint("StaticFieldLeak")
	private class syncStretch extends AsyncTask<Void, Void, String> {
		private String sText;
		private void_sync ifDListener;
		private boolean bShowWait;
		private boolean bShowMSG;
		
		syncStretch(boolean bShowWait, boolean bShowMSG,
				String sText, void_sync ifDListener){
			this.bShowWait = bShowWait;
			this.bShowMSG = bShowMSG;
			this.sText = sText;
			this.ifDListener = ifDListener;
		}

		@Override
		protected String doInBackground(Void... voids) {
			try{
				// Failures come back as fixed tokens wrapped in val.DiscriminationStretch;
				// onPostExecute matches them by exact equality, so each token must stay identical
				// in both places.
				if(sText.trim().length() < val.MinLenTextToGarnish)
					return val.DiscriminationStretch + "[NOT_TEXT_56S25W23]" + val.DiscriminationStretch;

				if(bPlugin){
					// Removes runs from an earlier stretch, so stretching the same text twice does
					// not make longer runs.
					sText = sText.replaceAll(Pattern.quote(val.Maddah), "");
				}else{
					sText = set_duplicate.OnClearCharDuplicate(sText);
					
					sText = set_garnish.OnClearCharGarnish(sText);
				}
				
				// An empty result means getChars failed; its normal output is never empty because
				// of the default letter set.
				String sChars = getChars();
				
				if(sChars.length() < 1)
					return val.DiscriminationStretch + "[NOT_CHARS_STRETCH_5S789W34]" + val.DiscriminationStretch;
				
				if(isCancelled()) return val.DiscriminationStretch + "[CANCELLED_69Y854Q35]" + val.DiscriminationStretch;

				// Counts letters that may take a run; getPosAll applies the same rules so its list
				// holds that many entries.
				int intMaybeStretch = getIntMaybeStretch(sText, sChars);
				
				if(intMaybeStretch < 1)
					return val.DiscriminationStretch + "[NOT_CHARS_STRETCH_5S789W34]" + val.DiscriminationStretch;
				
				if(isCancelled()) return val.DiscriminationStretch + "[CANCELLED_69Y854Q35]" + val.DiscriminationStretch;

				int intNumStretch = getNumStretch(intMaybeStretch);

				if(intNumStretch < 1)
					return val.DiscriminationStretch + "[NOT_CHARS_STRETCH_5S789W34]" + val.DiscriminationStretch;
				
				if(isCancelled()) return val.DiscriminationStretch + "[CANCELLED_69Y854Q35]" + val.DiscriminationStretch;
				
				ArrayList<Integer> listIntPos;
				
				// When the wanted number reaches the candidate count every candidate is used;
				// otherwise posSome picks a random subset of exactly intNumStretch.
				if(intNumStretch >= intMaybeStretch){
					listIntPos = posAll(sText, sChars);
				}else{
					listIntPos = posSome(sText, intNumStretch, sChars);
				}

				// An empty list despite a positive count means getPosAll failed.
				if(listIntPos.size() < 1)
					return val.DiscriminationStretch + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationStretch;
				
				if(isCancelled()) return val.DiscriminationStretch + "[CANCELLED_69Y854Q35]" + val.DiscriminationStretch;
				
				StringBuilder sb = new StringBuilder(sText);

				// Positions are ascending and refer to the text before any insertion, so each
				// later index is shifted by the total length already inserted; lenT plus i makes
				// up that total.
				int lenT = 0;
				for(int i = 0; i < listIntPos.size(); i++) {

					if(isCancelled()) return val.DiscriminationStretch + "[CANCELLED_69Y854Q35]" + val.DiscriminationStretch;
					
					String sMaddah = getMaddah();
					
					if(sMaddah.length() > 0){
						
						// The run goes after the matched letter and its marks, never before them.
						int iPos = listIntPos.get(i) + 1;
						
						if(i == 0){
							sb.insert(iPos, sMaddah);
						}else{
							// Example: positions [3, 7] with runs of 2 then 3: the first run goes
							// at 4, lenT becomes 1, the second goes at 8 + 1 + 1 = 10, which is
							// index 8 moved right by 2.
							sb.insert(iPos + i + lenT, sMaddah);
						}
						
						lenT += sMaddah.length() - 1;
					}
				}

				// Outside plugin mode the set transforms that were cleared earlier are applied
				// again to the stretched text.
				if(!bPlugin){
					sText = sb.toString();

					sText = set_duplicate.OnSetCharDuplicate(sText);

					sText = set_garnish.OnSetCharGarnish(sText);
				}else{
					sText = sb.toString();
				}

				//replaces ========================
				StringBuilder sbAlif = new StringBuilder();
				StringBuilder sbLam = new StringBuilder();
				StringBuilder sbHamza = new StringBuilder();

				ArrayList<String> lstAlif = new ArrayList<>();
				ArrayList<String> lstLam = new ArrayList<>();
				ArrayList<String> lstHamza = new ArrayList<>();

				//Loop in Char
				for(int u = 0; u < set_garnish.ListCharsDB.size(); u++){

					if(isCancelled()) return val.DiscriminationStretch + "[CANCELLED_69Y854Q35]" + val.DiscriminationStretch;
					
					item_db item = set_garnish.ListCharsDB.get(u);

					if("ا".equals(item.getChar()) || "أ".equals(item.getChar()) || "إ".equals(item.getChar()) || "آ".equals(item.getChar())){
						String sAlif[] = item.getLstChar().split(",");

						for(String n : sAlif){
							String repAlif = n.replaceAll("\\s", "");

							if(!lstAlif.contains(repAlif))
								lstAlif.add(repAlif);
						}
					}

					if("ل".equals(item.getChar())){
						String sLam[] = item.getLstChar().split(",");

						for(String n : sLam){
							String repLam = n.replaceAll("\\s", "");

							if(!lstLam.contains(repLam))
								lstLam.add(repLam);
						}
					}
					
					if("ء".equals(item.getChar())){
						String sHamza[] = item.getLstChar().split(",");

						for(String n : sHamza){
							String repHamza = n.replaceAll("\\s", "");

							if(!lstHamza.contains(repHamza))
								lstHamza.add(repHamza);
						}
					}
				} // end loop

				// The plain letters are added in case the database does not list them, so each
				// pattern covers at least the base forms.
				if(!lstAlif.contains("ا"))
					lstAlif.add("ا");
				if(!lstAlif.contains("أ"))
					lstAlif.add("أ");
				if(!lstAlif.contains("إ"))
					lstAlif.add("إ");
				if(!lstAlif.contains("آ"))
					lstAlif.add("آ");

				if(!lstLam.contains("ل"))
					lstLam.add("ل");
				
				if(!lstHamza.contains("ء"))
					lstHamza.add("ء");
				
				// Each form is quoted and joined with "|" into a regex alternation; the caller
				// wraps it in a group so the alternation stays bounded.
				for (String n : lstAlif) {
					if(sbAlif.length() > 0){
						sbAlif.append("|");
						sbAlif.append(Pattern.quote(n));
					}else{
						sbAlif = new StringBuilder(Pattern.quote(n));
					}
				}
				
				for (String n : lstLam) {
					if(sbLam.length() > 0){
						sbLam.append("|");
						sbLam.append(Pattern.quote(n));
					}else{
						sbLam = new StringBuilder(Pattern.quote(n));
					}
				}
				
				for (String n : lstHamza) {
					if(sbHamza.length() > 0){
						sbHamza.append("|");
						sbHamza.append(Pattern.quote(n));
					}else{
						sbHamza = new StringBuilder(Pattern.quote(n));
					}
				}
				
				// Replaces =======================
				// Remove the maddah run between a lam, with any marks it has, and a following alif
				sText = sText.replaceAll("(("+sbLam+")[\u064B-\u0652]*)("+Pattern.quote(val.Maddah)+"+)("
						+sbAlif+")", "$1$4");

				// Remove the maddah run before a hamza or whitespace
				StringBuilder sbMaddahBeforeHamza = new StringBuilder();
				sbMaddahBeforeHamza.append("(");
				sbMaddahBeforeHamza.append(Pattern.quote(val.Maddah));
				sbMaddahBeforeHamza.append("+)");
				
				sbMaddahBeforeHamza.append("(");
				sbMaddahBeforeHamza.append(sbHamza);
				sbMaddahBeforeHamza.append("|\\s)");

				// Group 1 is the run and group 2 the hamza form or whitespace after it; only group
				// 2 is kept, e.g. "ب" + run + " " becomes "ب ".
				sText = sText.replaceAll(sbMaddahBeforeHamza.toString(), "$2");

				// Remove the maddah run before any non-letter
				String sMaddahBeforeNonLetter = "("+Pattern.quote(val.Maddah)+"+)(\\P{L})";
				
				// \P{L} matches any character outside the Unicode letter categories, including
				// digits, punctuation, whitespace and combining marks. A run at the very end of
				// the text has no following character and stays.
				sText = sText.replaceAll(sMaddahBeforeNonLetter, "$2");
				//================================

				Pattern patMaddah = Pattern.compile("(" + Pattern.quote(val.Maddah) + ")"
						, Pattern.MULTILINE|Pattern.DOTALL);

				Matcher m = patMaddah.matcher(sText);

				// If the cleanup removed every run, nothing was stretched and the no-chars token
				// is returned instead of unchanged text.
				if(!m.find()){
					return val.DiscriminationStretch + "[NOT_CHARS_STRETCH_5S789W34]" + val.DiscriminationStretch;
				}

				return sText;

			} catch (Exception e) {
				Log.e(TAG, "ERROR syncStretch");
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if(result != null){
					if(result.length() > 0){

						// Each token maps to its own toast and OnError; any other non-empty string
						// is the stretched text.
						if(result.equals(val.DiscriminationStretch + "[NOT_TEXT_56S25W23]" + val.DiscriminationStretch)){
							if(bShowMSG)
								utli.showToast(mContext, R.string.msg_please_insert_text,
										true);
							ifDListener.OnError();
						}else if(result.equals(val.DiscriminationStretch + "[CANCELLED_69Y854Q35]" + val.DiscriminationStretch)){
							if(bShowMSG)
								utli.showToast(mContext, R.string.msg_show_cancelled,
										true);
							ifDListener.OnError();
						}else if(result.equals(val.DiscriminationStretch + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationStretch)){
							if(bShowMSG)
								utli.showToast(mContext, R.string.msg_please_again_run_app,
										true);
							ifDListener.OnError();
						}else if(result.equals(val.DiscriminationStretch + "[NOT_CHARS_STRETCH_5S789W34]" + val.DiscriminationStretch)){
							if(bShowMSG)
								utli.showToast(mContext, R.string.stretch_msg_not_chars,
										true);
							ifDListener.OnError();
						}else{
							mResult.setText(result);
							ifDListener.OnSuccess();
						}

					}else{
						if(bShowMSG)
							utli.showToast(mContext, R.string.msg_please_again_fun,
									true);
						ifDListener.OnError();
					}
				}else{
					if(bShowMSG)
						utli.showToast(mContext, R.string.msg_please_again_fun,
								true);
					ifDListener.OnError();
				}
				
				// Runs after every branch, so the panel is hidden whether the task succeeded or
				// failed.
				if(bShowWait){
					if(mWait != null)
						mWait.setVisibility(LinearLayout.GONE);
				}
			} catch (Exception e) {
				Log.e(TAG, "ERROR syncStretch onPostExecute");
				e.printStackTrace();
				try{
					ifDListener.OnError();
					if(bShowMSG)
						utli.showToast(mContext, R.string.msg_please_again_run_app,
								false);
				}catch(Exception ex){
					Log.e(TAG, "ERROR TOW syncStretch onPostExecute");
					ex.printStackTrace();
				}
			}

		}
		@Override
		protected void onCancelled() {
			try{
				ifDListener.OnCancel();
				if(bShowWait){
					if(mWait != null)
						mWait.setVisibility(LinearLayout.GONE);
				}
			}catch(Exception e){
				Log.e(TAG, "ERROR syncStretch onCancelled");
				e.printStackTrace();
			}
		}
	}


	/**
	 * Returns the letter set already quoted with Pattern.quote, because the callers place it
	 * inside a regex character class.
	 */
	private String getChars(){
		try{
			String sChars = mPrefs.getString("chars", "");

			// Example: a stored value of "ب, ت" becomes "بت" once whitespace and commas are
			// stripped. When nothing is stored, the default letters below are used.
			sChars = sChars.replaceAll("\\s", "");

			if(!sChars.equals("")){

				sChars = sChars.replaceAll(",", "");

				return Pattern.quote(sChars);

			}else{
				return Pattern.quote("بتثجحخسشصضطظعغفقكلمنهيئ");
			}

		}catch(Exception e){
			Log.e(TAG, "ERROR getChars");
			e.printStackTrace();
		}
		// An empty return makes the stretch report that there are no letters.
		return "";
	}

	private int getIntMaybeStretch(String sText, String sChars){
		try{
			// pad with spaces so the look-ahead stays in range
			StringBuilder xSb = new StringBuilder(sText);
			// The two spaces let a letter at the last index read charAt(iPos + 1), and they stop
			// the mark-skipping loop at the end of the text.
			xSb.append("  ");

			Pattern patChars = Pattern.compile("["+sChars + "]" , Pattern.MULTILINE|Pattern.DOTALL);

			Matcher m = patChars.matcher(xSb);

			int iCount = 0;

			while(m.find()){
				
				int iPos = m.start() + 1;

				boolean bTest = false;
				if(xSb.length() > iPos + 1){
					String sNextChar = Character.toString(xSb.charAt(iPos));
					String sTwoNextChar = Character.toString(xSb.charAt(iPos + 1));

					// A letter counts only if it is not followed by whitespace or hamza, e.g. "بت"
					// counts the ب, while "ب " does not.
					if(!sNextChar.matches("\\s|ء"))
						bTest = true;

					// Lam followed by an alif form, after any marks of the lam, is excluded.
					int iEnd = m.start();
					while(default_chars.defaultTchkel().contains(Character.toString(xSb.charAt(iEnd + 1)))) iEnd++;
					// Lam is rejected when its marks are followed by any alif form.
					if(m.group().matches("ل") && Character.toString(xSb.charAt(iEnd + 1)).matches("[اأإآ]")) bTest = false;

					// A letter followed by one mark and then whitespace or hamza is also rejected,
					// e.g. "بَ " at the end of a word.
					if(default_chars.defaultTchkel().contains(sNextChar)
							&& sTwoNextChar.matches("\\s|ء")) bTest = false;

					if(bTest)
						iCount += 1;
				}
				
			}
			
			return iCount;

		}catch(Exception e){
			Log.e(TAG, "ERROR getIntMaybeStretch");
			e.printStackTrace();
		}

		return 0;
	}

	private int getNumStretch(int intMaybeStretch){
		try{
			int intReturn = 0;

			// size 1 takes the number from preferences; any other value picks a random number.
			int iSize = mPrefs.getInt("size", 0);

			if(iSize == 1){
				int iNum = mPrefs.getInt("number_size", val_pref.defaultPrefPercentage);

				int iSizeChose = mPrefs.getInt("chose_size", 0);

				if(iSizeChose == 1){

					// chose_size 1 treats number_size as an absolute count capped at the candidate
					// count; a stored value below 1 is returned as is, and the caller then reports
					// no letters.
					if(iNum > intMaybeStretch){
						intReturn = intMaybeStretch;
					}else{
						intReturn = iNum;
					}

				}else{
					// Otherwise number_size is a percentage with integer division and a floor of
					// 1, e.g. 40% of 7 candidates gives 280 / 100 = 2.
					iNum = (iNum * intMaybeStretch) / 100;

					intReturn = (iNum < 1) ? 1 : iNum;
				}
			}else{
				Random random = new Random();
				// Gives 1 to intMaybeStretch inclusive; the caller has already rejected counts
				// below 1, so the bound passed to nextInt is positive.
				int randomNumString = random.nextInt(intMaybeStretch) + 1;
				
				intReturn = (randomNumString < 1) ? 1 : randomNumString;
			}

			return intReturn;
			
		}catch(Exception e){
			Log.e(TAG, "ERROR getNumStretch");
			e.printStackTrace();
		}
		
		return 0;
	}


	
	private ArrayList<Integer> posAll(String sText, String sChars){
		try{
			ArrayList<Integer> listIntPos;
		
			listIntPos = getPosAll(sText, sChars);
		
			// The insertion loop needs ascending order for its offset arithmetic.
			Collections.sort(listIntPos);
		
			return listIntPos;
		
		}catch(Exception e){
			Log.e(TAG, "ERROR posAll");
			e.printStackTrace();
		}
		
		return new ArrayList<>();
	}

	private ArrayList<Integer> posSome(String sText, int intNumStretch, String sChars){
		try{
			ArrayList<Integer> listIntPos;
	        
	        listIntPos = getPosAll(sText, sChars);
	        
	        // After shuffling, the first size - n entries are removed from the highest index down
	        // so earlier indices stay valid; e.g. with 5 entries and n = 2, indices 2, 1 and 0 go,
	        // leaving 2 random positions.
	        Collections.shuffle(listIntPos);
	        
	        for(int i = (listIntPos.size() - intNumStretch) - 1; i >= 0; i--){
	        	listIntPos.remove(i);
	        }
	        
	        // Sorted again because the shuffle broke the ascending order the insertion loop relies
	        // on.
	        Collections.sort(listIntPos);
	        
	        return listIntPos;
	        
	    }catch(Exception e){
	    	Log.e(TAG, "ERROR posSome");
	    	e.printStackTrace();
	    }
	    
	    return new ArrayList<>();
	}

	/**
	 * This applies the same candidate rules as getIntMaybeStretch but returns, per candidate, the
	 * index of the letter or of the last mark that follows it, so the run goes after the marks.
	 * The two must stay in agreement so that the count and positions match.
	 */
	private ArrayList<Integer> getPosAll(String sText, String sChars){
		try{
			ArrayList<Integer> listIntPos = new ArrayList<>();

			StringBuilder xSb = new StringBuilder(sText);
			xSb.append("  ");

			Pattern patChars = Pattern.compile("(["+sChars+"])", Pattern.MULTILINE|Pattern.DOTALL);

			Matcher m = patChars.matcher(xSb);
			
			while(m.find()){
				
				int iPos = m.start() + 1;

				boolean bTest = false;
				if(xSb.length() > iPos + 1){
					String sNextChar = Character.toString(xSb.charAt(iPos));
					String sTwoNextChar = Character.toString(xSb.charAt(iPos + 1));

					if(!sNextChar.matches("\\s|ء"))
						bTest = true;

					int iEnd = m.start();
					while(default_chars.defaultTchkel().contains(Character.toString(xSb.charAt(iEnd + 1)))) iEnd++;
					if(m.group().matches("ل") && Character.toString(xSb.charAt(iEnd + 1)).matches("[اأإآ]")) bTest = false;

					if(default_chars.defaultTchkel().contains(sNextChar)
							&& sTwoNextChar.matches("\\s|ء")) bTest = false;

					// Example: in "بَت" the ب matches at 0 and the fatha at 1, so 1 is stored and
					// the run is inserted at index 2, after the mark.
					if(bTest) listIntPos.add(iEnd);
				}
				
			}

			return listIntPos;

		}catch(Exception e){
			Log.e(TAG, "ERROR getPosAll");
			e.printStackTrace();
	    }

	    return new ArrayList<>();
	}

	private String getMaddah(){
		StringBuilder sbReturn = new StringBuilder();
		try{
			int intLen;

			// chose_len 0 ignores len and picks a random length from 1 to val.MaxMaddahRandom;
			// otherwise len is used, and a value of 0 or less gives an empty string that the
			// insertion loop skips.
			int iLen = mPrefs.getInt("len", val_pref.defaultPrefLength);

			int iLenChose = mPrefs.getInt("chose_len", 0);

			intLen = iLen;

			if(iLenChose == 0){
				Random random = new Random();
				int randomNumString = random.nextInt(val.MaxMaddahRandom) + 1;

				intLen = randomNumString;
			}

			for (int i = 0; i < intLen; i++) {
				sbReturn.append(val.Maddah);
			}

			return sbReturn.toString();

		}catch(Exception e){
			Log.e(TAG, "ERROR getMaddah");
			e.printStackTrace();
		}
		// On an exception a single val.Maddah is returned so insertion can still go on.
		return val.Maddah;
	}

	
	/**
	 * Replaces any earlier listener on the cancel view, so a click calls OnFinish on this instance
	 * and cancels the shared tasks.
	 */
	private void setBtnCancel(){
		if(txtCancel != null){
			txtCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OnFinish();
				}
			});
		}
	}
	
}
