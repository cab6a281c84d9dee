/*
 * Rewrites text by swapping characters for random variants loaded from a database table, shows the
 * result in a TextView, and can later swap them back. OnStart runs syncLoadDB to fill the static
 * ListCharsDB cache. When bConnect is set, that task's onPostExecute chains into OnGarnish, whose
 * syncGarnish task builds the new text and records each swap in ListCharsGarnish. OnCancel stops a
 * running load or garnish; when neither is running it starts syncClear, which reverses the
 * recorded swaps. The task handles and lists are static, so every instance shares them, and each
 * flow reports through the void_sync listener's OnSuccess, OnError or OnCancel.
 */
package com.selbeto.garnishedkey.garnish;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.db.db_adapter;
import com.selbeto.garnishedkey.duplicate.set_duplicate;
import com.selbeto.garnishedkey.items.item_char;
import com.selbeto.garnishedkey.items.item_char_two;
import com.selbeto.garnishedkey.items.item_db;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.get_integers;
import com.selbeto.garnishedkey.ultis.get_list;
import com.selbeto.garnishedkey.ultis.get_strings;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;
import com.selbeto.garnishedkey.void_sync;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class set_garnish{
    private static final String TAG = "CFGG_SG";
    /**
     * Handles to the last started task of each kind. The status checks in OnStart, OnGarnish,
     * OnClear, OnCancel and OnFinish read them across all instances.
     */
    private static syncClear mSyncClear;
    private static syncGarnish mSyncGarnish;
    private static syncLoadDB mSyncLoadDB;

    private Context mContext;
    /**
     * mResult receives the finished or restored text. txtCancel, when not null, gets a click
     * listener that calls OnFinish.
     */
    private TextView mResult, txtCancel;
    /**
     * Optional progress view. Each flow shows it when bShowWait is true and hides it in its final
     * callback.
     */
    private LinearLayout mWait;
    /**
     * Picks the mode of syncGarnish: true first folds listed variants back to their base char,
     * false wraps the work in set_duplicate's clear and set calls.
     */
    private boolean bPlugin;

    /**
     * Rows of the garnish table, kept for the life of the process. syncLoadDB only queries when
     * the list is empty, and its failure and cancel paths clear it so a partial load is not
     * reused.
     */
    public static final ArrayList<item_db> ListCharsDB = new ArrayList<>();
    /**
     * Swaps made by the last successful garnish, in text order, where an entry's list index equals
     * its id. syncClear and OnClearCharGarnish read it, and every failed garnish clears it. It is
     * filled on a background thread and cleared on the UI thread with no lock.
     */
    public static final ArrayList<item_char_two> ListCharsGarnish = new ArrayList<>();
    /**
     * Char and index pairs written by OnClearCharGarnish and read by OnSetCharGarnish, so those
     * two must be called in that order.
     */
    private static final ArrayList<item_char> ListClearCharsGarnish = new ArrayList<>();

    /**
     * Any of the views may be null, since each use checks them first. setBtnCancel binds the
     * cancel view to this instance straight away.
     */
    public set_garnish(Context mContext, TextView mResult, LinearLayout mWait, TextView txtCancel, boolean bPlugin) {
        this.mContext = mContext;
        this.mResult = mResult;
        this.mWait = mWait;
        this.txtCancel = txtCancel;
        this.bPlugin = bPlugin;
        setBtnCancel();
    }

    /**
     * Shows the wait view and rejects the call while a load or clear is pending or running.
     * Otherwise it runs syncLoadDB, which either reports OnSuccess (bConnect false) or goes on to
     * garnish mText (bConnect true). Any exception here is reported as OnError.
     */
    public void OnStart(boolean bConnect, boolean bShowWait, boolean bShowMSG, String mText, void_sync ifDListener){
        try {
            if(bShowWait && mWait != null){
                mWait.setVisibility(View.VISIBLE);
            }

            // Rebinding here makes the cancel view act on the instance that started the latest
            // run.
            setBtnCancel();

            // The task handles are static, so this guard covers every instance. Only one database
            // load can be pending or running at a time, and a second call, or one while a clear
            // still works on the shared list, gets OnError.
            if(mSyncLoadDB != null && (mSyncLoadDB.getStatus() == AsyncTask.Status.PENDING || mSyncLoadDB.getStatus() == AsyncTask.Status.RUNNING)
                    || mSyncClear != null && (mSyncClear.getStatus() == AsyncTask.Status.PENDING || mSyncClear.getStatus() == AsyncTask.Status.RUNNING)){
                if(bShowMSG){
                    utli.showToast(mContext, R.string.msg_please_again_fun, true);
                }
                ifDListener.OnError();
                if(bShowWait && mWait != null){
                    mWait.setVisibility(View.GONE);
                }
                return;
            }

            // An AsyncTask instance can execute only once, so each run builds a fresh one.
            // THREAD_POOL_EXECUTOR runs it in parallel instead of queuing it behind other tasks.
            mSyncLoadDB = new syncLoadDB(bConnect, bShowWait, bShowMSG, mText, ifDListener);
            mSyncLoadDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            Log.e(TAG, "ERROR OnStart");
            e.printStackTrace();
            // Reporting is wrapped a second time so an exception thrown by the listener itself
            // cannot escape.
            try{
                ifDListener.OnError();
                if(bShowMSG){
                    utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                }
            }catch (Exception ex){
                Log.e(TAG, "ERROR TOW OnStart");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reached only from syncLoadDB.onPostExecute once the cache holds rows. The wait view stays
     * visible until syncGarnish ends, and the guard here checks only an earlier garnish.
     */
    private void OnGarnish(boolean bShowWait, boolean bShowMSG, String mText, void_sync ifDListener){
        try {
            if(bShowWait && mWait != null){
                mWait.setVisibility(View.VISIBLE);
            }

            if(mSyncGarnish != null && (mSyncGarnish.getStatus() == AsyncTask.Status.PENDING || mSyncGarnish.getStatus() == AsyncTask.Status.RUNNING)){
                if(bShowMSG){
                    utli.showToast(mContext, R.string.msg_please_again_fun, true);
                }
                ifDListener.OnError();
                if(bShowWait && mWait != null){
                    mWait.setVisibility(View.GONE);
                }
                return;
            }

            mSyncGarnish = new syncGarnish(bShowWait, bShowMSG, mText, ifDListener);
            mSyncGarnish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            Log.e(TAG, "ERROR OnGarnish");
            e.printStackTrace();
            try{
                ifDListener.OnError();
                if(bShowMSG){
                    utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                }
            }catch (Exception ex){
                Log.e(TAG, "ERROR TOW OnGarnish");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stops a pending or running load or garnish with interruption; their onCancelled callbacks
     * then report OnCancel and hide the wait view. With nothing to stop, it starts a clear of the
     * last garnish on mText instead. The same call therefore cancels while busy and undoes when
     * idle.
     */
    public void OnCancel(boolean bShowWait, boolean bShowMSG, String mText, void_sync ifDListener){
        try {
            if(bShowWait && mWait != null){
                mWait.setVisibility(View.VISIBLE);
            }

            setBtnCancel();

            boolean bCancelled = false;

            if(mSyncLoadDB != null && (mSyncLoadDB.getStatus() == AsyncTask.Status.PENDING || mSyncLoadDB.getStatus() == AsyncTask.Status.RUNNING)){
                mSyncLoadDB.cancel(true);
                bCancelled = true;
            }

            if(mSyncGarnish != null && (mSyncGarnish.getStatus() == AsyncTask.Status.PENDING || mSyncGarnish.getStatus() == AsyncTask.Status.RUNNING)){
                mSyncGarnish.cancel(true);
                bCancelled = true;
            }

            if(!bCancelled){
                OnClear(bShowWait, bShowMSG, mText, ifDListener);
            }
        }catch (Exception e){
            Log.e(TAG, "ERROR OnCancel");
            e.printStackTrace();
        }
    }

    /**
     * OnCancel calls this only when no load or garnish is pending or running, so only an earlier
     * clear needs guarding here.
     */
    private void OnClear(boolean bShowWait, boolean bShowMSG, String mText, void_sync ifDListener){
        try {
            if(bShowWait && mWait != null){
                mWait.setVisibility(View.VISIBLE);
            }

            if(mSyncClear != null && (mSyncClear.getStatus() == AsyncTask.Status.PENDING || mSyncClear.getStatus() == AsyncTask.Status.RUNNING)){
                if(bShowMSG){
                    utli.showToast(mContext, R.string.msg_please_again_fun, true);
                }
                ifDListener.OnError();
                if(bShowWait && mWait != null){
                    mWait.setVisibility(View.GONE);
                }
                return;
            }

            mSyncClear = new syncClear(bShowWait, bShowMSG, mText, ifDListener);
            mSyncClear.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            Log.e(TAG, "ERROR OnClear");
            e.printStackTrace();
            try{
                ifDListener.OnError();
                if(bShowMSG){
                    utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                }
            }catch (Exception ex){
                Log.e(TAG, "ERROR TOW OnClear");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stops every pending or running task, including a clear, without calling any listener itself.
     * Each cancelled task's onCancelled reports OnCancel and hides the wait view, so the view is
     * hidden here only when nothing was stopped.
     */
    public void OnFinish(){
        try {
            setBtnCancel();

            boolean bCancelled = false;

            if(mSyncLoadDB != null && (mSyncLoadDB.getStatus() == AsyncTask.Status.PENDING || mSyncLoadDB.getStatus() == AsyncTask.Status.RUNNING)){
                mSyncLoadDB.cancel(true);
                bCancelled = true;
            }

            if(mSyncGarnish != null && (mSyncGarnish.getStatus() == AsyncTask.Status.PENDING || mSyncGarnish.getStatus() == AsyncTask.Status.RUNNING)){
                mSyncGarnish.cancel(true);
                bCancelled = true;
            }

            if(mSyncClear != null && (mSyncClear.getStatus() == AsyncTask.Status.PENDING || mSyncClear.getStatus() == AsyncTask.Status.RUNNING)){
                mSyncClear.cancel(true);
                bCancelled = true;
            }

            if(!bCancelled && mWait != null){
                mWait.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Log.e(TAG, "ERROR OnFinish");
            e.printStackTrace();
        }
    }

    /**
     * Masks swapped chars. For each entry i it replaces the first literal occurrence of the
     * entry's new char with val.DiscriminationGarnish + i + val.DiscriminationGarnish, then
     * records the char with i. Each search starts again from the beginning, so two entries sharing
     * a new char mask its first and second occurrence in turn: with entries 0 and 1 both á, 'cá
     * sá' becomes c, marker 0, space, s, marker 1. If an exception stops the loop, the text is
     * returned as far as it got.
     */
    public static String OnClearCharGarnish(String mText) {
        try {
            ListClearCharsGarnish.clear();

            for (int i = 0; i < ListCharsGarnish.size(); i++) {
                String mChar = ListCharsGarnish.get(i).getCharNew();
                mText = mText.replaceFirst(Pattern.quote(mChar), val.DiscriminationGarnish + i + val.DiscriminationGarnish);
                ListClearCharsGarnish.add(new item_char(mChar, i));
            }

            return mText;
        }catch (Exception e){
            Log.e(TAG, "ERROR OnClearCharGarnish");
            e.printStackTrace();
        }
        return mText;
    }

    /**
     * Reverses OnClearCharGarnish by replacing every copy of each recorded marker with its char,
     * so markers duplicated while masked come back too. Pattern.quote and Matcher.quoteReplacement
     * keep both sides literal, so a char such as $ or a backslash goes through unchanged.
     */
    public static String OnSetCharGarnish(String mText) {
        try {
            for (int i = 0; i < ListClearCharsGarnish.size(); i++) {
                String mID = val.DiscriminationGarnish + ListClearCharsGarnish.get(i).getId() + val.DiscriminationGarnish;
                String mChar = ListClearCharsGarnish.get(i).getChar();
                mText = mText.replaceAll(Pattern.quote(mID), Matcher.quoteReplacement(mChar));
            }

            return mText;
        }catch (Exception e){
            Log.e(TAG, "ERROR OnSetCharGarnish");
            e.printStackTrace();
        }
        return mText;
    }

    /**
     * Fills ListCharsDB in the background. On success it either reports OnSuccess or passes the
     * same arguments to OnGarnish. As an inner class it uses mContext and mWait of the instance
     * that started it.
     */
    @SuppressLint("StaticFieldLeak")
    private class syncLoadDB extends AsyncTask<Void, Void, Boolean> {
        private boolean bShowWait, bShowMSG, bConnect;
        private String mText;
        private void_sync ifDListener;

        syncLoadDB(boolean bConnect, boolean bShowWait, boolean bShowMSG, String mText, void_sync ifDListener){
            this.bConnect = bConnect;
            this.bShowWait = bShowWait;
            this.bShowMSG = bShowMSG;
            this.mText = mText;
            this.ifDListener = ifDListener;
        }

        /**
         * Returns true at once when the cache already holds rows, so the table is read once unless
         * a failure clears it. Otherwise it reads every row into ListCharsDB and returns true only
         * if at least one row was loaded. A null database, an empty table, a cancel or an
         * exception all give false.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Cursor data = null;
            db_adapter mDb = null;
            try{
                if(ListCharsDB.size() > 0){
                    return true;
                }

                mDb = getDb();

                if(mDb == null){
                    return false;
                }

                data = mDb.fetch_all_garnish();

                if (data != null && data.moveToFirst()) {
                    data.moveToFirst();
                    while (!data.isAfterLast()) {
                        // Rows added before a cancel stay in the list until onCancelled clears it.
                        if(isCancelled()){
                            return false;
                        }

                        int id = data.getInt(data.getColumnIndex("_id"));
                        String mChar = data.getString(data.getColumnIndex("_char"));
                        String mChars = data.getString(data.getColumnIndex("_lst_char"));
                        int iPos = data.getInt(data.getColumnIndex("_pos"));
                        int iMax = data.getInt(data.getColumnIndex("_max"));

                        ListCharsDB.add(new item_db(id, mChar, mChars, iPos, iMax));
                        data.moveToNext();
                    }
                }

                return ListCharsDB.size() > 0;
            }catch (Exception e){
                Log.e(TAG, "ERROR syncLoadDB");
                e.printStackTrace();
            } finally {
                if (data != null){
                    data.close();
                }
                if (mDb != null){
                    mDb.close();
                }
            }
            return false;
        }

        /**
         * With bConnect set, the wait view is left visible, since OnGarnish takes over and hides
         * it when syncGarnish ends.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            try{
                if(result){
                    if(bConnect){
                        OnGarnish(bShowWait, bShowMSG, mText, ifDListener);
                    }else{
                        ifDListener.OnSuccess();
                        if(bShowWait && mWait != null){
                            mWait.setVisibility(View.GONE);
                        }
                    }
                }else{
                    if(bShowMSG){
                        utli.showToast(mContext, R.string.msg_please_again_run_app, true);
                    }
                    // Clearing makes the next OnStart query the table again instead of relying on
                    // a partial list.
                    ListCharsDB.clear();
                    ifDListener.OnError();
                    if(bShowWait && mWait != null){
                        mWait.setVisibility(View.GONE);
                    }
                }
            }catch (Exception e){
                Log.e(TAG, "ERROR onPostExecute syncLoadDB");
                e.printStackTrace();
                try{
                    ifDListener.OnError();
                    if(bShowMSG){
                        utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                    }
                }catch (Exception ex){
                    Log.e(TAG, "ERROR TOW onPostExecute syncLoadDB");
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Drops any rows loaded before the cancel, so the cache check in doInBackground never
         * accepts a partial table.
         */
        @Override
        protected void onCancelled() {
            try{
                ListCharsDB.clear();
                ifDListener.OnCancel();
                if(bShowWait && mWait != null){
                    mWait.setVisibility(View.GONE);
                }
            }catch (Exception e){
                Log.e(TAG, "ERROR onCancelled syncLoadDB");
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the garnished text from mText and ListCharsDB and records each swap in
     * ListCharsGarnish. doInBackground signals failure with null or with sentinel strings wrapped
     * in val.DiscriminationGarnish, and onPostExecute maps these to a toast and OnError.
     */
    @SuppressLint("StaticFieldLeak")
    private class syncGarnish extends AsyncTask<Void, Void, String> {
        private boolean bShowWait, bShowMSG;
        private String mText;
        private void_sync ifDListener;

        syncGarnish(boolean bShowWait, boolean bShowMSG, String mText, void_sync ifDListener){
            this.bShowWait = bShowWait;
            this.bShowMSG = bShowMSG;
            this.mText = mText;
            this.ifDListener = ifDListener;
        }

        /**
         * Works in order: length check, the bPlugin fold of variants to base chars, tagging of
         * repeated words, set_duplicate clear when bPlugin is false, choosing swaps by offset,
         * applying them, building ListCharsGarnish, and set_duplicate set when bPlugin is false.
         * Each loop checks isCancelled, so a cancel takes effect within one step.
         */
        @Override
        protected String doInBackground(Void... params) {
            try{
                // Text shorter than val.MinLenTextToGarnish after trimming is rejected before any
                // work is done.
                if(mText.trim().length() < val.MinLenTextToGarnish){
                    return val.DiscriminationGarnish + "[NOT_TEXT_56S25W23]" + val.DiscriminationGarnish;
                }

                if(isCancelled()){
                    return val.DiscriminationGarnish + "[CANCELLED_69Y854Q35]" + val.DiscriminationGarnish;
                }

                if(bPlugin){
                    //replace listed variant chars with their base char
                    for (int i = 0; i < ListCharsDB.size(); i++) {
                        if(isCancelled()){
                            return val.DiscriminationGarnish + "[CANCELLED_69Y854Q35]" + val.DiscriminationGarnish;
                        }

                        item_db mItemDB = ListCharsDB.get(i);

                        if(mItemDB != null){
                            // The base char is lowercased, so every variant is folded into lower
                            // case whatever case the text had.
                            String mChar = mItemDB.getChar().toLowerCase();
                            ArrayList<String> listChars = get_list.stringsToList(mItemDB.getLstChar());

                            if(!TextUtils.isEmpty(mChar) && listChars.size() > 0){
                                for(String s : listChars){
                                    if(isCancelled()){
                                        return val.DiscriminationGarnish + "[CANCELLED_69Y854Q35]" + val.DiscriminationGarnish;
                                    }

                                    // The find loop only tests for a match. The first replaceAll
                                    // already rewrites every occurrence, while the matcher keeps
                                    // scanning the text as it was, so later passes change nothing.
                                    Matcher mat = Pattern.compile("(" + Pattern.quote(s) + ")", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE ).matcher(mText);
                                    // Matching and replacing are both case-insensitive, so an
                                    // occurrence that differs only in case is normalised too.
                                    while (mat.find()) {
                                        if(isCancelled()){
                                            return val.DiscriminationGarnish + "[CANCELLED_69Y854Q35]" + val.DiscriminationGarnish;
                                        }

                                        mText = mText.replaceAll("(?i)" + Pattern.quote(s), Matcher.quoteReplacement(mChar));
                                    }
                                }
                            }

                        }
                    }
                }

                //check duplicate
                int iNum = 0;
                // Each whitespace-separated word that occurs more than once gets a numeric tag
                // after one of its occurrences on each pass. Counts come from this split of the
                // untagged text, and the lookahead skips occurrences already followed by a tag.
                // For 'go go', the first pass tags the first go and the second pass tags the
                // second, giving each its own tag. onPostExecute strips the tags before the text
                // is shown.
                String[] arrWord = mText.split("\\s+");
                for (String sWord : arrWord){
                    if(isCancelled()){
                        return val.DiscriminationGarnish + "[CANCELLED_69Y854Q35]" + val.DiscriminationGarnish;
                    }

                    iNum = iNum + 1;
                    int iDuplicate = 0;
                    for (String sOtherWord : arrWord){
                        if(isCancelled()){
                            return val.DiscriminationGarnish + "[CANCELLED_69Y854Q35]" + val.DiscriminationGarnish;
                        }

                        if(sWord.equals(sOtherWord)){
                            iDuplicate += 1;
                        }
                    }

                    if(iDuplicate > 1 ){
                        Random rand = new Random();
                        // The tag is a random number from iNum to iNum + 99998, where iNum is the
                        // word's 1-based index in the split.
                        int iNumRand = rand.nextInt(99999) + iNum;
                        mText = mText.replaceFirst("(" + Pattern.quote(sWord) + "(?!" + val.DiscriminationGarnish + "[0-9]+" + val.DiscriminationGarnish + "))", Matcher.quoteReplacement(sWord + val.DiscriminationGarnish + iNumRand + val.DiscriminationGarnish));
                    }
                }

                //clear duplicate
                if(!bPlugin){
                    // Paired with set_duplicate.OnSetCharDuplicate at the end, which is applied to
                    // the garnished text.
                    mText = set_duplicate.OnClearCharDuplicate(mText);
                }

                // Without cached rows no swap can be chosen, so this ends with the sentinel that
                // onPostExecute turns into the restart-app message.
                if(ListCharsDB.size() < 1){
                    return val.DiscriminationGarnish + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationGarnish;
                }

                // Chosen swaps keyed by start offset in mText, each holding the matched text and
                // its replacement. Sorted keys let the rebuild walk the text left to right, and a
                // later row matching the same offset overwrites an earlier one.
                TreeMap<Integer, ArrayList<String>> mLstCharNeedChange = new TreeMap<>();

                for (int i = 0; i < ListCharsDB.size(); i++) {
                    if(isCancelled()){
                        return val.DiscriminationGarnish + "[CANCELLED_69Y854Q35]" + val.DiscriminationGarnish;
                    }

                    item_db mItemDB = ListCharsDB.get(i);
                    String mChar = mItemDB.getChar();
                    int iPos = mItemDB.getPos();
                    int iMax = mItemDB.getMaxChar();

                    ArrayList<String> listChars = get_list.stringsToList(mItemDB.getLstChar());

                    // A row with no variants ends the whole run with null, which onPostExecute
                    // reports as a general failure.
                    if(listChars.size() < 1){
                        return null;
                    }

                    Matcher mat = Pattern.compile("(" + Pattern.quote(mChar) + ")", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE ).matcher(mText);
                    while (mat.find()) {
                        if(isCancelled()){
                            return val.DiscriminationGarnish + "[CANCELLED_69Y854Q35]" + val.DiscriminationGarnish;
                        }

                        // A variant is picked at random for each occurrence. An empty pick, or one
                        // equal to the matched text, leaves that occurrence unchanged on this run.
                        String mCharChange = get_strings.getRandomInList(listChars);
                        if(mCharChange.length() > 0 && !mCharChange.equals(mat.group())){
                            int iPosChar = mat.start();
                            // An occurrence qualifies only if the first value from
                            // get_integers.getNumWord for this offset exceeds the row's max,
                            // unless max is -1, and get_boolean.checkPos passes with the row's
                            // pos.
                            int mWord[] = get_integers.getNumWord(mText, iPosChar);

                            if(iMax != -1){
                                if(mWord[0] > iMax) {
                                    if (get_boolean.checkPos(iPos, mWord)) {
                                        ArrayList<String> mArrLstChar = new ArrayList<>();
                                        mArrLstChar.add(mat.group());
                                        mArrLstChar.add(mCharChange);
                                        mLstCharNeedChange.put(iPosChar, mArrLstChar);
                                    }
                                }
                            }else{
                                if (get_boolean.checkPos(iPos, mWord)) {
                                    ArrayList<String> mArrLstChar = new ArrayList<>();
                                    mArrLstChar.add(mat.group());
                                    mArrLstChar.add(mCharChange);
                                    mLstCharNeedChange.put(iPosChar, mArrLstChar);
                                }
                            }
                        }
                    }
                }

                if(mLstCharNeedChange.size() < 1){
                    return val.DiscriminationGarnish + "[NOT_CHARS_5S789W34]" + val.DiscriminationGarnish;
                }

                // Applies the swaps in key order, each replacing exactly one char, so offsets stay
                // correct only while every matched base char is one char long. A variant of length
                // L moves everything after it by L - 1, which iPosAdd sums. For keys 2 and 5 with
                // a first variant of length 2, the first lands at 2 and the second at 5 + 1 = 6.
                StringBuilder mBuildTxt = new StringBuilder(mText);
                StringBuilder mBuildLocation = new StringBuilder();

                int iPosAdd = 0, iL = 0;
                Set<Map.Entry<Integer,ArrayList<String>>> mSet = mLstCharNeedChange.entrySet();
                for(Map.Entry<Integer, ArrayList<String>> mMap : mSet){
                    if(isCancelled()){
                        return val.DiscriminationGarnish + "[CANCELLED_69Y854Q35]" + val.DiscriminationGarnish;
                    }

                    ArrayList<String> mArr = mMap.getValue();
                    String mCharOri = mArr.get(0);
                    String mCharChange = mArr.get(1);
                    int iPos = mMap.getKey();

                    iPosAdd = (iPosAdd + iL);

                    iPos = (iPos + iPosAdd);
                    mBuildTxt.replace(iPos, iPos + 1, mCharChange);

                    // Each swap is logged as ,|, start, end, original, variant with comma
                    // separators. Start and end are offsets in the rebuilt text, and a char
                    // containing a comma would shift these fields.
                    mBuildLocation.append(",");
                    mBuildLocation.append("|");
                    mBuildLocation.append(",");
                    mBuildLocation.append(iPos);
                    mBuildLocation.append(",");
                    mBuildLocation.append(iPos + mCharChange.length());
                    mBuildLocation.append(",");
                    mBuildLocation.append(mCharOri);
                    mBuildLocation.append(",");
                    mBuildLocation.append(mCharChange);

                    // iL is added to iPosAdd only at the start of the next entry, so each shift
                    // applies to later swaps alone.
                    iL = mCharChange.length() - 1;
                }

                ListCharsGarnish.clear();
                String mCharDuplicate = "";
                ArrayList<String> listTxtDuplicate = new ArrayList<>();

                // The log begins with the separator, so the first element is empty and the length
                // is the swap count plus one. One swap ',|,3,4,a,á' splits into '' and '3,4,a,á'.
                // The empty element fails the field-count check below.
                String arrLocation[] = mBuildLocation.toString().split(",\\|,");
                if(arrLocation.length < 2){
                    return val.DiscriminationGarnish + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationGarnish;
                }

                int iId = 0;
                int iL2 = 0;
                for (String mStr : arrLocation){
                    if(isCancelled()){
                        return val.DiscriminationGarnish + "[CANCELLED_69Y854Q35]" + val.DiscriminationGarnish;
                    }

                    String mArrLocation[] = mStr.split(",");
                    if(mArrLocation.length > 3){
                        // mCur is the word that get_strings.getWord returns for this swap's span
                        // in the rebuilt text.
                        String mCur = get_strings.getWord(mBuildTxt.toString(), Integer.parseInt(mArrLocation[0]), Integer.parseInt(mArrLocation[1]));

                        String mCharOri = mArrLocation[2];
                        String mCharGarnish = mArrLocation[3];

                        // listTxtDuplicate counts consecutive swaps in one word that holds its
                        // variant more than once. It restarts whenever a different word comes up.
                        if(!mCharDuplicate.equals(mCur)){
                            listTxtDuplicate.clear();
                        }

                        Pattern pat2 = Pattern.compile("(" + Pattern.quote(mArrLocation[3]) + ")", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
                        Matcher mat2 = pat2.matcher(mCur);

                        int iD = 0;
                        while (mat2.find()) {
                            iD += 1;
                        }

                        // The last item_char_two value is 0 for a variant that occurs once in its
                        // word. Otherwise it is the swap's 0-based order among those counted for
                        // that word, so two á swaps in one word get 0 and 1.
                        if(iD > 1){
                            iL2 = listTxtDuplicate.size();
                            listTxtDuplicate.add(mCur);
                            mCharDuplicate = mCur;
                        }else{
                            iL2 = 0;
                        }

                        // iId runs from 0 in text order, matching the list index that
                        // OnClearCharGarnish uses for its markers.
                        ListCharsGarnish.add(new item_char_two(iId, mCharOri, mCharGarnish, iL2));
                        iId += 1;
                    }
                }

                if(ListCharsGarnish.size() < 1){
                    return val.DiscriminationGarnish + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationGarnish;
                }

                if(!bPlugin){
                    mText = set_duplicate.OnSetCharDuplicate(mBuildTxt.toString());
                }else{
                    mText = mBuildTxt.toString();
                }
            }catch (Exception e){
                Log.e(TAG, "ERROR syncGarnish");
                e.printStackTrace();
                return null;
            }

            return mText;
        }

        /**
         * Each sentinel gets its own toast except NOT_CHARS, which fails quietly. Every failure
         * clears ListCharsGarnish, so a later clear or mask finds no stale swaps. On success the
         * duplicate-word tags are removed and the text is shown, and ListCharsGarnish keeps the
         * swaps for syncClear.
         */
        @Override
        protected void onPostExecute(String result) {
            try{
                if(result != null){
                    if(result.length() > 0){
                        if(result.equals(val.DiscriminationGarnish + "[NOT_TEXT_56S25W23]" + val.DiscriminationGarnish)){
                            if(bShowMSG){
                                utli.showToast(mContext, R.string.msg_please_insert_text, true);
                            }
                            ListCharsGarnish.clear();
                            ifDListener.OnError();
                        }else if(result.equals(val.DiscriminationGarnish + "[CANCELLED_69Y854Q35]" + val.DiscriminationGarnish)){
                            if(bShowMSG){
                                utli.showToast(mContext, R.string.msg_show_cancelled, true);
                            }
                            ListCharsGarnish.clear();
                            ifDListener.OnError();
                        }else if(result.equals(val.DiscriminationGarnish + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationGarnish)){
                            if(bShowMSG){
                                utli.showToast(mContext, R.string.msg_please_again_run_app, true);
                            }
                            ListCharsGarnish.clear();
                            ifDListener.OnError();
                        }else if(result.equals(val.DiscriminationGarnish + "[NOT_CHARS_5S789W34]" + val.DiscriminationGarnish)){
                            ListCharsGarnish.clear();
                            ifDListener.OnError();
                        }else{
                            result = result.replaceAll("(" + val.DiscriminationGarnish + "[0-9]+" + val.DiscriminationGarnish + ")", "");

                            mResult.setText(result);
                            ifDListener.OnSuccess();
                        }
                    }else{
                        if(bShowMSG){
                            utli.showToast(mContext, R.string.msg_please_again_fun, true);
                        }
                        ListCharsGarnish.clear();
                        ifDListener.OnError();
                    }
                }else{
                    if(bShowMSG){
                        utli.showToast(mContext, R.string.msg_please_again_fun, true);
                    }
                    ListCharsGarnish.clear();
                    ifDListener.OnError();
                }

                // Every branch of the chain above reaches this, so the wait view is hidden once
                // the outcome has been reported.
                if(bShowWait && mWait != null){
                    mWait.setVisibility(View.GONE);
                }
            }catch (Exception e){
                Log.e(TAG, "ERROR onPostExecute syncGarnish");
                e.printStackTrace();
                try{
                    ifDListener.OnError();
                    if(bShowMSG){
                        utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                    }
                }catch (Exception ex){
                    Log.e(TAG, "ERROR TOW onPostExecute syncGarnish");
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Swaps recorded before the cancel are dropped, together with any from an earlier run.
         */
        @Override
        protected void onCancelled() {
            try{
                ListCharsGarnish.clear();
                ifDListener.OnCancel();
                if(bShowWait && mWait != null){
                    mWait.setVisibility(View.GONE);
                }
            }catch (Exception e){
                Log.e(TAG, "ERROR onCancelled syncGarnish");
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the original chars of the last garnish in mText by reversing each recorded swap.
     */
    @SuppressLint("StaticFieldLeak")
    private class syncClear extends AsyncTask<Void, Void, String> {
        private boolean bShowWait, bShowMSG;
        private String mText;
        private void_sync ifDListener;

        syncClear(boolean bShowWait, boolean bShowMSG, String mText, void_sync ifDListener){
            this.bShowWait = bShowWait;
            this.bShowMSG = bShowMSG;
            this.mText = mText;
            this.ifDListener = ifDListener;
        }

        /**
         * Blank text is returned unchanged. Every literal occurrence of a recorded variant becomes
         * its original, not only the swapped offsets, so a variant the text already held is
         * reverted too. With the swap a to á, 'cá sá' becomes 'ca sa'.
         */
        @Override
        protected String doInBackground(Void... params) {
            try{
                if(mText.trim().length() < 1){
                    return mText;
                }

                for (int i = 0; i < ListCharsGarnish.size(); i++) {
                    if(isCancelled()){
                        return mText;
                    }

                    item_char_two mItemClearCharGarnish = ListCharsGarnish.get(i);
                    String mCharOri = mItemClearCharGarnish.getCharOriginal();
                    String mCharChange = mItemClearCharGarnish.getCharNew();

                    mText = mText.replaceAll(Pattern.quote(mCharChange), Matcher.quoteReplacement(mCharOri));
                }

                return mText;
            }catch (Exception e){
                Log.e(TAG, "ERROR syncClear");
                e.printStackTrace();
                return null;
            }
        }

        /**
         * An empty result, such as from an empty mText, still reports OnSuccess but keeps
         * ListCharsGarnish and leaves mResult untouched. A non-empty result drops the swaps, so a
         * second clear finds none to reverse.
         */
        @Override
        protected void onPostExecute(String result) {
            try{
                if(result != null){
                    if(result.length() > 0){
                        ListCharsGarnish.clear();
                        mResult.setText(result);
                    }

                    ifDListener.OnSuccess();
                }else{
                    if(bShowMSG){
                        utli.showToast(mContext, R.string.msg_please_again_fun, true);
                    }
                    ifDListener.OnError();
                }

                if(bShowWait && mWait != null){
                    mWait.setVisibility(View.GONE);
                }
            }catch (Exception e){
                Log.e(TAG, "ERROR onPostExecute syncGarnish");
                e.printStackTrace();
                try{
                    ifDListener.OnError();
                    if(bShowMSG){
                        utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                    }
                }catch (Exception ex){
                    Log.e(TAG, "ERROR TOW onPostExecute syncGarnish");
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Unlike the other tasks it keeps ListCharsGarnish, so a clear can be started again.
         */
        @Override
        protected void onCancelled() {
            try{
                ifDListener.OnCancel();
                if(bShowWait && mWait != null){
                    mWait.setVisibility(View.GONE);
                }
            }catch (Exception e){
                Log.e(TAG, "ERROR onCancelled syncGarnish");
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a db_adapter for mContext, or returns null when there is no context or opening throws.
     * syncLoadDB treats null as a failed load and closes whatever it receives.
     */
    private db_adapter getDb() {
        try{
            if(mContext == null){
                return null;
            }

            db_adapter mDb = new db_adapter(mContext);
            if(mDb.isClosed()){
                mDb.open();
            }
            return mDb;
        }catch (Exception e){
            Log.e(TAG, "ERROR getDb: ", e);
        }

        return null;
    }

    /**
     * Replaces any earlier listener, so the cancel view calls OnFinish on whichever instance bound
     * it last.
     */
    private void setBtnCancel(){
        if(txtCancel != null){
            txtCancel.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    OnFinish();
                }
            });
        }
    }
}
