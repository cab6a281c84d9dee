/*
 * Rewrites the text shown in a TextView by replacing chosen characters with the character plus a
 * replacement string, using rows from a database table, and can undo the change. OnStart runs
 * syncLoadDB, which loads the rows once into the static ListCharsDB. When bConnect is set, it then
 * chains into syncDuplicate, which builds the new text and records each applied replacement in
 * ListCharsDuplicate. OnCancel stops a running load or duplicate; when neither is running, it
 * starts syncClear, which maps the recorded replacements back to their originals. Task handles and
 * lists are static, so every instance shares them, and the listener always gets exactly one of
 * OnSuccess, OnError or OnCancel.
 */
package com.selbeto.garnishedkey.duplicate;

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
import com.selbeto.garnishedkey.garnish.set_garnish;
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
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class set_duplicate {

    private static final String TAG = "CFGD_SD";

    /**
     * Static task handles let any instance see a task that another instance started. The status
     * checks in OnStart, OnDuplicate and OnClear read these handles so that a second task of the
     * same kind is never started while one is pending or running.
     */
    private static syncLoadDB mSyncLoadDB;
    private static syncDuplicate mSyncDuplicate;
    private static syncClear mSyncClear;

    /**
     * Rows from the duplicate table, cached across runs. syncLoadDB skips the database when this
     * list is not empty, and it is cleared on a failed or cancelled load so the next OnStart reads
     * the table again.
     */
    public final static ArrayList<item_db> ListCharsDB = new ArrayList<>();
    /**
     * One entry per replacement applied by the last successful syncDuplicate, holding the original
     * character and the text that replaced it. syncClear uses the entries to restore the text, and
     * OnClearCharDuplicate uses them for marker swaps; every error or cancel path of syncDuplicate
     * empties it.
     */
    public final static ArrayList<item_char_two> ListCharsDuplicate = new ArrayList<>();
    /**
     * Filled only by OnClearCharDuplicate with each replaced text and its index, so that
     * OnSetCharDuplicate can later turn the numbered markers back into that text.
     */
    private final static ArrayList<item_char> ListClearCharsDuplicate = new ArrayList<>();

    private Context mContext;
    private TextView mResult;
    private LinearLayout mWait;
    private TextView txtCancel;
    private boolean bPlugin;
    /**
     * Third element of each planned replacement in syncDuplicate; AddStretch inserts val.Maddah
     * between the character and its replacement.
     */
    private static final String NoAddStretch = "0";
    private static final String AddStretch = "1";

    /**
     * Any view may be null except Result, which the success paths of syncDuplicate and syncClear
     * write to without a check. The cancel button is bound at once so a tap stops work begun
     * later.
     */
    public set_duplicate(Context Context, TextView Result, LinearLayout Wait, TextView TxtCancel, boolean isPlugin) {
        this.mContext = Context;
        this.mResult = Result;
        this.mWait = Wait;
        this.txtCancel = TxtCancel;
        this.bPlugin = isPlugin;
        setBtnCancel();
    }

    /**
     * With bConnect false, only the table is loaded and OnSuccess fires; with it true, the load
     * chains into OnDuplicate with sText. bShowWait controls the wait view and bShowMSG controls
     * toasts, and both settings travel with the task to its callbacks.
     */
    public void OnStart(boolean bConnect, boolean bShowWait, boolean bShowMSG, String sText, final void_sync ifDListener) {
        try {
            if (bShowWait && mWait != null) mWait.setVisibility(View.VISIBLE);
            setBtnCancel();
            // A load or a clear that is still pending or running rejects the new request with
            // OnError instead of queuing it, as both work on the shared list.
            if (mSyncLoadDB != null && (mSyncLoadDB.getStatus() == AsyncTask.Status.PENDING || mSyncLoadDB.getStatus() == AsyncTask.Status.RUNNING)
                    || mSyncClear != null && (mSyncClear.getStatus() == AsyncTask.Status.PENDING || mSyncClear.getStatus() == AsyncTask.Status.RUNNING)) {
                if (bShowMSG)
                    utli.showToast(mContext, R.string.msg_please_again_fun, true);
                ifDListener.OnError();
                if (bShowWait && mWait != null) mWait.setVisibility(View.GONE);
                return;
            }
            // An AsyncTask can run only once, so every accepted request builds a new task. The
            // thread pool executor lets it run beside a duplicate task still finishing.
            mSyncLoadDB = new syncLoadDB(bConnect, bShowWait, bShowMSG, sText, ifDListener);
            mSyncLoadDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnStart");
            e.printStackTrace();
            try {
                ifDListener.OnError();
                if (bShowMSG)
                    utli.showToast(mContext, R.string.msg_please_again_run_app, false);
            } catch (Exception e2) {
                Log.e(TAG, "ERROR TOW OnStart");
                e2.printStackTrace();
            }
        }
    }

    /**
     * Called only from syncLoadDB.onPostExecute on the main thread, after the table is loaded. It
     * refuses to start while an earlier duplicate task is still pending or running.
     */
    private void OnDuplicate(boolean bShowWait, boolean bShowMSG, String sText, final void_sync ifDListener) {
        try {
            if (bShowWait && mWait != null) mWait.setVisibility(View.VISIBLE);
            if (mSyncDuplicate != null && (mSyncDuplicate.getStatus() == AsyncTask.Status.PENDING || mSyncDuplicate.getStatus() == AsyncTask.Status.RUNNING)) {
                if (bShowMSG)
                    utli.showToast(mContext, R.string.msg_please_again_fun, true);
                ifDListener.OnError();
                if (bShowWait && mWait != null) mWait.setVisibility(View.GONE);
                return;
            }
            mSyncDuplicate = new syncDuplicate(bShowWait, bShowMSG, sText, ifDListener);
            mSyncDuplicate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnDuplicate");
            e.printStackTrace();
            try {
                ifDListener.OnError();
                if (bShowMSG)
                    utli.showToast(mContext, R.string.msg_please_again_run_app, false);
            } catch (Exception e2) {
                Log.e(TAG, "ERROR TOW OnDuplicate");
                e2.printStackTrace();
            }
        }
    }

    /**
     * Acts as a two-way button: while a load or duplicate is pending or running it cancels them,
     * and their onCancelled callbacks report OnCancel. Otherwise it starts a clear that restores
     * the original text.
     */
    public void OnCancel(boolean bShowWait, boolean bShowMSG, String sText, final void_sync ifDListener) {
        try {
            int bStop = 0;
            if (bShowWait && mWait != null) mWait.setVisibility(View.VISIBLE);
            setBtnCancel();
            if (mSyncLoadDB != null && (mSyncLoadDB.getStatus() == AsyncTask.Status.PENDING || mSyncLoadDB.getStatus() == AsyncTask.Status.RUNNING)) {
                mSyncLoadDB.cancel(true);
                bStop = 1;
            }
            if (mSyncDuplicate != null && (mSyncDuplicate.getStatus() == AsyncTask.Status.PENDING || mSyncDuplicate.getStatus() == AsyncTask.Status.RUNNING)) {
                mSyncDuplicate.cancel(true);
                bStop = 1;
            }
            // Nothing was stopped, so the request means undo: syncClear maps every recorded
            // replacement in sText back to its original character.
            if (bStop == 0) {
                OnClear(bShowWait, bShowMSG, sText, ifDListener);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnCancel");
            e.printStackTrace();
        }
    }

    private void OnClear(boolean bShowWait, boolean bShowMSG, String sText, final void_sync ifDListener) {
        try {
            if (bShowWait && mWait != null) mWait.setVisibility(View.VISIBLE);
            if (mSyncClear != null && (mSyncClear.getStatus() == AsyncTask.Status.PENDING || mSyncClear.getStatus() == AsyncTask.Status.RUNNING)) {
                if (bShowMSG)
                    utli.showToast(mContext, R.string.msg_please_again_fun, true);
                ifDListener.OnError();
                if (bShowWait && mWait != null) mWait.setVisibility(View.GONE);
                return;
            }
            mSyncClear = new syncClear(bShowWait, bShowMSG, sText, ifDListener);
            mSyncClear.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnClear");
            e.printStackTrace();
            try {
                ifDListener.OnError();
                if (bShowMSG)
                    utli.showToast(mContext, R.string.msg_please_again_run_app, false);
            } catch (Exception e2) {
                Log.e(TAG, "ERROR TOW OnClear");
                e2.printStackTrace();
            }
        }
    }

    /**
     * Cancels every pending or running task of the three kinds. When something was cancelled, that
     * task's onCancelled hides the wait view if it was asked to show it; otherwise the view is
     * hidden here.
     */
    public void OnFinish() {
        try {
            setBtnCancel();
            int bStop = 0;
            if (mSyncLoadDB != null && (mSyncLoadDB.getStatus() == AsyncTask.Status.PENDING || mSyncLoadDB.getStatus() == AsyncTask.Status.RUNNING)) {
                mSyncLoadDB.cancel(true);
                bStop = 1;
            }
            if (mSyncDuplicate != null && (mSyncDuplicate.getStatus() == AsyncTask.Status.PENDING || mSyncDuplicate.getStatus() == AsyncTask.Status.RUNNING)) {
                mSyncDuplicate.cancel(true);
                bStop = 1;
            }
            if (mSyncClear != null && (mSyncClear.getStatus() == AsyncTask.Status.PENDING || mSyncClear.getStatus() == AsyncTask.Status.RUNNING)) {
                mSyncClear.cancel(true);
                bStop = 1;
            }
            if (bStop == 0 && mWait != null) mWait.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnFinish");
            e.printStackTrace();
        }
    }

    //START: DUPLICATE CHAR
    public static String OnClearCharDuplicate(String sText) {
        try {
            // Swaps the first remaining occurrence of each recorded replacement for a numbered
            // marker. Two entries with the same text "xy" therefore become marker 0 marker and
            // marker 1 marker in order, because the first swap has already consumed the first
            // occurrence. The swap is undone by OnSetCharDuplicate, which must run after this
            // method and before ListCharsDuplicate changes.
            ListClearCharsDuplicate.clear();
            for (int z = 0; z < ListCharsDuplicate.size(); z++) {
                String sChar = ListCharsDuplicate.get(z).getCharNew();
                // Pattern.quote makes the replacement text match literally. The index z is the key
                // that OnSetCharDuplicate uses to find the text again.
                sText = sText.replaceFirst(Pattern.quote(sChar), val.DiscriminationDuplicate + z + val.DiscriminationDuplicate);
                ListClearCharsDuplicate.add(new item_char(sChar, z));
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnClearCharDuplicate");
            e.printStackTrace();
        }
        return sText;
    }

    public static String OnSetCharDuplicate(String sText) {
        try {
            // Each marker built from a stored id is turned back into its text in every place it
            // occurs; Matcher.quoteReplacement keeps characters such as "$" in the text from being
            // read as group references.
            for (int z = 0; z < ListClearCharsDuplicate.size(); z++) {
                String sChar0 = val.DiscriminationDuplicate + ListClearCharsDuplicate.get(z).getId() + val.DiscriminationDuplicate;
                String sChar1 = ListClearCharsDuplicate.get(z).getChar();
                sText = sText.replaceAll(Pattern.quote(sChar0), Matcher.quoteReplacement(sChar1));
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnSetCharDuplicate");
            e.printStackTrace();
        }
        return sText;
    }
    //END: DUPLICATE CHAR

    //START: DATABASE
    private db_adapter getDb() {
        // Opens a fresh adapter on each call and returns null when there is no Context or opening
        // fails. The caller owns the result and must close it, as syncLoadDB does in its finally
        // block.
        try {
            if (mContext == null) return null;
            db_adapter db = new db_adapter(mContext);
            if (db.isClosed()) db.open();
            return db;
        } catch (Exception e) {
            Log.e(TAG, "ERROR getDb: ", e);
            return null;
        }
    }
    //END: DATABASE

    private void setBtnCancel() {
        // Setting a listener replaces any earlier one, so calling this repeatedly still leaves one
        // handler, and that handler calls OnFinish.
        if (txtCancel != null) {
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnFinish();
                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class syncLoadDB extends AsyncTask<Void, Void, Boolean> {

        /**
         * When true, a successful load goes straight on to OnDuplicate; when false, the load alone
         * is reported as success.
         */
        private boolean bConnect;
        private boolean bShowWait;
        private boolean bShowMSG;
        private String mText;
        private final void_sync ifDListener;

        syncLoadDB(boolean Connect, boolean ShowWait, boolean ShowMSG, String Text, final void_sync ifListener) {
            this.bConnect = Connect;
            this.bShowWait = ShowWait;
            this.bShowMSG = ShowMSG;
            this.mText = Text;
            this.ifDListener = ifListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Cursor c = null;
            db_adapter db = null;
            try {
                // A non-empty cache counts as a successful load, so the table is read at most once
                // until the cache is cleared.
                if (ListCharsDB.size() > 0) return true;
                db = getDb();
                if (db == null) return false;
                c = db.fetch_all_duplicate();
                // A null cursor or an empty result skips the loop, and the size check below then
                // reports failure.
                if (c != null && c.moveToFirst()) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        // Returning false on cancel still runs the finally block, and AsyncTask
                        // then calls onCancelled instead of onPostExecute.
                        if (isCancelled()) return false;
                        int id = c.getInt(c.getColumnIndex("_id"));
                        String Char = c.getString(c.getColumnIndex("_char"));
                        String Lst_char = c.getString(c.getColumnIndex("_lst_char"));
                        int Pos = c.getInt(c.getColumnIndex("_pos"));
                        int Stretch = c.getInt(c.getColumnIndex("_stretch"));
                        ListCharsDB.add(new item_db(id, Char, Lst_char, Pos, Stretch));
                        c.moveToNext();
                    }
                }
                // An empty table counts as a failure, because syncDuplicate has no characters to
                // work with.
                return ListCharsDB.size() > 0;
            } catch (Exception e) {
                Log.e(TAG, "ERROR syncLoadDB");
                e.printStackTrace();
                return false;
            } finally {
                // The cursor and the database are closed on every path, including early returns
                // on cancel.
                if (c != null) c.close();
                if (db != null) db.close();
            }
        }

        @Override
        protected void onPostExecute(Boolean bSuccess) {
            try {
                if (bSuccess) {
                    // Control passes to OnDuplicate, which hides the wait view and notifies the
                    // listener when the duplicate task ends, so nothing is reported here.
                    if (bConnect) OnDuplicate(bShowWait, bShowMSG, mText, ifDListener);
                    else {
                        ifDListener.OnSuccess();
                        if (bShowWait && mWait != null) mWait.setVisibility(View.GONE);
                    }
                } else {
                    if (bShowMSG)
                        utli.showToast(mContext, R.string.msg_please_again_run_app, true);
                    // Clearing any rows that were read before the failure forces a full reload on
                    // the next run.
                    ListCharsDB.clear();
                    ifDListener.OnError();
                    if (bShowWait && mWait != null) mWait.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR onPostExecute syncLoadDB");
                e.printStackTrace();
                try {
                    ifDListener.OnError();
                    if (bShowMSG)
                        utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                } catch (Exception e2) {
                    Log.e(TAG, "ERROR TOW onPostExecute syncLoadDB");
                    e2.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // Rows added before the cancel are dropped, so a partly read table is never taken
                // for a complete cache.
                ListCharsDB.clear();
                ifDListener.OnCancel();
                if (bShowWait && mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR onCancelled syncLoadDB");
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class syncDuplicate extends AsyncTask<Void, Void, String> {
        private boolean bShowWait;
        private boolean bShowMSG;
        private String mText;
        private final void_sync ifDListener;

        syncDuplicate(boolean ShowWait, boolean ShowMSG, String Text, final void_sync ifListener) {
            this.bShowWait = ShowWait;
            this.bShowMSG = ShowMSG;
            this.mText = Text;
            this.ifDListener = ifListener;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Each early exit returns a sentinel wrapped in val.DiscriminationDuplicate, which
                // onPostExecute compares by equals to choose the message; null means an exception
                // or a table row with an empty replacement list.
                if (mText.trim().length() < val.MinLenTextToGarnish)
                    return val.DiscriminationDuplicate + "[NOT_TEXT_56S25W23]" + val.DiscriminationDuplicate;
                if (isCancelled())
                    return val.DiscriminationDuplicate + "[CANCELLED_69Y854Q35]" + val.DiscriminationDuplicate;
                // In plugin mode the text may already hold earlier output. Any replacement found
                // directly after its own character, with case ignored, is collapsed back to that
                // character before new replacements are chosen.
                if (bPlugin) {
                    for (int i = 0; i < ListCharsDB.size(); i++) {
                        if (isCancelled())
                            return val.DiscriminationDuplicate + "[CANCELLED_69Y854Q35]" + val.DiscriminationDuplicate;
                        item_db item = ListCharsDB.get(i);
                        if (item != null) {
                            String sChar = item.getChar();
                            String sLst_char = item.getLstChar();
                            ArrayList<String> arr = get_list.stringsToList(sLst_char);
                            if (!TextUtils.isEmpty(sChar) && arr.size() > 0) {
                                for (String sNew : arr) {
                                    if (isCancelled())
                                        return val.DiscriminationDuplicate + "[CANCELLED_69Y854Q35]" + val.DiscriminationDuplicate;
                                    // The matcher scans the text as it was when the pattern was
                                    // compiled, even though the loop below reassigns mText.
                                    Matcher m = Pattern.compile("(" + Pattern.quote(sNew) + ")", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL).matcher(mText);
                                    while (m.find()) {
                                        if (isCancelled())
                                            return val.DiscriminationDuplicate + "[CANCELLED_69Y854Q35]" + val.DiscriminationDuplicate;
                                        String schar0;
                                        try {
                                            // At index 0, substring(-1, 0) throws, and the empty
                                            // string then means there is no preceding character.
                                            schar0 = mText.substring((m.start() - 1), m.start());
                                        } catch (Exception e) {
                                            schar0 = "";
                                        }
                                        // Every occurrence of the character followed by that
                                        // replacement is replaced at once, not only the occurrence
                                        // just found.
                                        if (!TextUtils.isEmpty(schar0) && sChar.equals(schar0))
                                            mText = mText.replaceAll(Pattern.quote(schar0 + sNew), Matcher.quoteReplacement(sChar));
                                    }
                                }
                            }
                        }
                    }
                }
                // Words that occur more than once are tagged one occurrence per visit. For "ab cd
                // ab", both visits to "ab" count 2: the first tags the first "ab", and the second
                // tags the next "ab" not already followed by a tag. The tags keep repeated words
                // apart during the edits below and are removed in onPostExecute.
                String[] arr = mText.split("\\s+");
                int n = 0;
                for (String s : arr) {
                    if (isCancelled())
                        return val.DiscriminationDuplicate + "[CANCELLED_69Y854Q35]" + val.DiscriminationDuplicate;
                    n++;
                    int count = 0;
                    for (String s1 : arr) {
                        if (isCancelled())
                            return val.DiscriminationDuplicate + "[CANCELLED_69Y854Q35]" + val.DiscriminationDuplicate;
                        if (s.equals(s1)) count++;
                    }
                    if (count > 1) {
                        // n is the 1-based word index, so the tag is n plus a random 0 to 99998.
                        // The value only needs to be digits, because tags are later found by the
                        // digit pattern.
                        int iNumRand = n + new Random().nextInt(99999);
                        // The negative lookahead skips occurrences that already carry a tag, so
                        // each visit tags the next untagged occurrence.
                        mText = mText.replaceFirst("(" + Pattern.quote(s) + "(?!" + val.DiscriminationDuplicate + "[0-9]+" + val.DiscriminationDuplicate + "))", Matcher.quoteReplacement(s + val.DiscriminationDuplicate + iNumRand + val.DiscriminationDuplicate));
                    }
                }
                // In non-plugin mode the text passes through set_garnish.OnClearCharGarnish here
                // and back through OnSetCharGarnish at the end, so the two calls bracket all
                // edits.
                if (!bPlugin)
                    mText = set_garnish.OnClearCharGarnish(mText);
                // The cache may have been cleared by a cancelled or failed load after this task
                // was queued, which is why it is checked again here.
                if (ListCharsDB.size() < 1)
                    return val.DiscriminationDuplicate + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationDuplicate;
                // Maps a text position to [character, replacement, stretch flag]. TreeMap keeps
                // the positions in ascending order, which the offset arithmetic below needs, and a
                // later row that matches the same position replaces the earlier plan.
                Map<Integer, ArrayList<String>> mLstCharNeedChange = new TreeMap<>();
                for (int i = 0; i < ListCharsDB.size(); i++) {
                    if (isCancelled())
                        return val.DiscriminationDuplicate + "[CANCELLED_69Y854Q35]" + val.DiscriminationDuplicate;
                    item_db item = ListCharsDB.get(i);
                    String sChar = item.getChar();
                    int item_pos = item.getPos();
                    int item_stretch = item.getMaxChar();
                    String LstChar = item.getLstChar();
                    ArrayList<String> arrReplace = get_list.stringsToList(LstChar);
                    // A row with an empty replacement list aborts the whole run with null, which
                    // onPostExecute reports as an error.
                    if (arrReplace.size() < 1) return null;
                    // This match is case-sensitive, unlike the plugin cleanup above. Positions
                    // refer to mText before any replacement is applied.
                    Matcher m = Pattern.compile("(" + Pattern.quote(sChar) + ")", Pattern.MULTILINE | Pattern.DOTALL).matcher(mText);
                    while (m.find()) {
                        if (isCancelled())
                            return val.DiscriminationDuplicate + "[CANCELLED_69Y854Q35]" + val.DiscriminationDuplicate;
                        String sReplace = get_strings.getRandomInList(arrReplace);
                        if (sReplace.length() > 0) {
                            // A coin flip per occurrence, so about half of the eligible characters
                            // are replaced and the choice differs on every run.
                            boolean bRnd = new Random().nextBoolean();
                            if (bRnd) {
                                int pos = m.start();
                                // get_integers.getNumWord describes the word around pos.
                                // get_boolean.checkPos tests it against the row's position rule,
                                // and a second test against the row's max char value decides
                                // whether to stretch.
                                int[] NumWord = get_integers.getNumWord(mText, pos);
                                if (get_boolean.checkPos(item_pos, NumWord)) {
                                    ArrayList<String> Lst = new ArrayList<>();
                                    Lst.add(sChar);
                                    Lst.add(sReplace);
                                    if (get_boolean.checkPos(item_stretch, NumWord))
                                        Lst.add(AddStretch);
                                    else Lst.add(NoAddStretch);
                                    mLstCharNeedChange.put(pos, Lst);
                                }
                            }
                        }
                    }
                }
                if (mLstCharNeedChange.size() < 1)
                    return val.DiscriminationDuplicate + "[NOT_CHARS_5S789W34]" + val.DiscriminationDuplicate;
                // Edits are made on a copy so that the positions recorded in the map still refer
                // to mText.
                StringBuilder myStr = new StringBuilder(mText);
                StringBuilder mBuildLocation = new StringBuilder();
                // Total growth of the text from earlier replacements
                int offset = 0;
                // Growth added by the previous replacement; it is added to offset only when the
                // next entry is handled.
                int size = 0;
                for (Map.Entry<Integer, ArrayList<String>> item : mLstCharNeedChange.entrySet()) {
                    if (isCancelled())
                        return val.DiscriminationDuplicate + "[CANCELLED_69Y854Q35]" + val.DiscriminationDuplicate;
                    ArrayList<String> Lst = item.getValue();
                    String sChar = Lst.get(0);
                    String sReplace = Lst.get(1);
                    String sReplaceText = sChar + sReplace;
                    String sAddStretch = Lst.get(2);
                    if (sAddStretch.equals(AddStretch))
                        sReplaceText = sChar + val.Maddah + sReplace;
                    int pos = item.getKey();
                    // Example: entries at 3 and 7, each replaced by 3 characters. The first
                    // replaces index 3 and sets size to 2; the second gets offset 2 and edits
                    // index 9. Exactly one character is removed at each position, so size is the
                    // length minus 1.
                    offset = offset + size;
                    pos = pos + offset;
                    myStr.replace(pos, pos + 1, sReplaceText);
                    size = sReplaceText.length() - 1;
                    // Each record is ",|,start,end,char,text", with start and end being positions
                    // in the edited text. Splitting on ",|," below yields one empty leading
                    // element followed by one element per record.
                    mBuildLocation.append(",").append("|").append(",").append(pos).append(",").append(pos + sReplaceText.length()).append(",").append(sChar).append(",").append(sReplaceText);
                }
                ListCharsDuplicate.clear();
                ArrayList<String> word = new ArrayList<>();
                // Fewer than 2 elements means no record was written, since the first element is
                // always the empty text before the first separator.
                arr = mBuildLocation.toString().split(",\\|,");
                if (arr.length < 2)
                    return val.DiscriminationDuplicate + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationDuplicate;
                String MyWord = "";
                n = 0;
                for (String s : arr) {
                    if (isCancelled())
                        return val.DiscriminationDuplicate + "[CANCELLED_69Y854Q35]" + val.DiscriminationDuplicate;
                    String[] mArrLocation = s.split(",");
                    // The check skips the empty leading element, which splits into a single field.
                    if (mArrLocation.length > 3) {
                        // The start and end parsed here are the values written in the record
                        // above, located in the edited text myStr.
                        String sWord = get_strings.getWord(myStr.toString(), Integer.parseInt(mArrLocation[0]), Integer.parseInt(mArrLocation[1]));
                        String Char0 = mArrLocation[2];
                        String Char1 = mArrLocation[3];
                        // The word list restarts whenever a different word appears, so seq counts
                        // only repeats within consecutive records for the same word.
                        if (!MyWord.equals(sWord)) word.clear();
                        Matcher m = Pattern.compile("(" + Pattern.quote(mArrLocation[3]) + ")", Pattern.MULTILINE | Pattern.DOTALL).matcher(sWord);
                        int count = 0;
                        while (m.find()) {
                            count++;
                        }
                        int seq = 0;
                        // Only when the replacement text occurs more than once in the word does
                        // seq take the next number in the word, starting at 0. Otherwise seq stays
                        // 0.
                        if (count > 1) {
                            seq = word.size();
                            word.add(sWord);
                            MyWord = sWord;
                        }
                        // n numbers the records in position order, starting at 0.
                        ListCharsDuplicate.add(new item_char_two(n, Char0, Char1, seq));
                        n++;
                    }
                }
                if (ListCharsDuplicate.size() < 1)
                    return val.DiscriminationDuplicate + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationDuplicate;
                // The result still holds the word tags added above; onPostExecute strips them
                // before showing the text.
                if (!bPlugin)
                    mText = set_garnish.OnSetCharGarnish(myStr.toString());
                else mText = myStr.toString();
                return mText;
            } catch (Exception e) {
                Log.e(TAG, "ERROR syncDuplicate");
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String sQuery) {
            try {
                // Null, or any sentinel, clears ListCharsDuplicate so that a later clear never
                // restores replacements that were never shown. NOT_CHARS fails silently, without a
                // toast.
                if (sQuery != null && sQuery.length() > 0) {
                    if (sQuery.equals(val.DiscriminationDuplicate + "[NOT_TEXT_56S25W23]" + val.DiscriminationDuplicate)) {
                        if (bShowMSG)
                            utli.showToast(mContext, R.string.msg_please_insert_text, true);
                        ListCharsDuplicate.clear();
                        ifDListener.OnError();
                    } else if (sQuery.equals(val.DiscriminationDuplicate + "[CANCELLED_69Y854Q35]" + val.DiscriminationDuplicate)) {
                        if (bShowMSG)
                            utli.showToast(mContext, R.string.msg_show_cancelled, true);
                        ListCharsDuplicate.clear();
                        ifDListener.OnError();
                    } else if (sQuery.equals(val.DiscriminationDuplicate + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationDuplicate)) {
                        if (bShowMSG)
                            utli.showToast(mContext, R.string.msg_please_again_run_app, true);
                        ListCharsDuplicate.clear();
                        ifDListener.OnError();
                    } else if (sQuery.equals(val.DiscriminationDuplicate + "[NOT_CHARS_5S789W34]" + val.DiscriminationDuplicate)) {
                        ListCharsDuplicate.clear();
                        ifDListener.OnError();
                    } else {
                        // Removes every word tag of marker, digits, marker added by the
                        // repeated-word step, so the displayed text keeps only the real
                        // replacements.
                        String p = "[0-9]+";
                        String s = "("+Pattern.quote(val.DiscriminationDuplicate)+p+Pattern.quote(val.DiscriminationDuplicate)+")";
                        sQuery = sQuery.replaceAll(s,"");
                        mResult.setText(sQuery);
                        ifDListener.OnSuccess();
                    }
                } else {
                    if (bShowMSG)
                        utli.showToast(mContext, R.string.msg_please_again_fun, true);
                    ListCharsDuplicate.clear();
                    ifDListener.OnError();
                }
                // Runs after every branch above, so the wait view is hidden whether the task
                // succeeds or fails.
                if (bShowWait && mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR onPostExecute syncDuplicate");
                e.printStackTrace();
                try {
                    ifDListener.OnError();
                    if (bShowMSG)
                        utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                } catch (Exception e2) {
                    Log.e(TAG, "ERROR TOW onPostExecute syncDuplicate");
                    e2.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // Drops any replacements recorded before the cancel, so the next undo does not act
                // on a result that was never shown.
                ListCharsDuplicate.clear();
                ifDListener.OnCancel();
                if (bShowWait && mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR onCancelled syncDuplicate");
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class syncClear extends AsyncTask<Void, Void, String> {
        private boolean bShowWait;
        private boolean bShowMSG;
        private String sText;
        private final void_sync ifDListener;

        syncClear(boolean ShowWait, boolean ShowMSG, String Text, final void_sync ifListener) {
            this.bShowWait = ShowWait;
            this.bShowMSG = ShowMSG;
            this.sText = Text;
            this.ifDListener = ifListener;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Blank text is returned as it is, and onPostExecute then reports success without
                // touching the view or the list.
                if (sText.trim().length() < 1) return sText;
                for (int i = 0; i < ListCharsDuplicate.size(); i++) {
                    if (isCancelled()) return sText;
                    item_char_two item = ListCharsDuplicate.get(i);
                    String sChar0 = item.getCharOriginal();
                    String sChar1 = item.getCharNew();
                    // Every occurrence of each replacement text becomes its original character,
                    // with entries taken in the order they were recorded.
                    sText = sText.replaceAll(Pattern.quote(sChar1), Matcher.quoteReplacement(sChar0));
                }
                return sText;
            } catch (Exception e) {
                Log.e(TAG, "ERROR syncClear");
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String sQuery) {
            try {
                if (sQuery != null) {
                    // Once the text has been restored the records are no longer needed, so the
                    // list is emptied to stop a second undo from applying them again.
                    if (sQuery.length() > 0) {
                        ListCharsDuplicate.clear();
                        mResult.setText(sQuery);
                    }
                    // Empty text still counts as success; only null from an exception is reported
                    // as an error.
                    ifDListener.OnSuccess();
                } else {
                    if (bShowMSG)
                        utli.showToast(mContext, R.string.msg_please_again_fun, true);
                    ifDListener.OnError();
                }
                if (bShowWait && mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR onPostExecute syncDuplicate");
                e.printStackTrace();
                try {
                    ifDListener.OnError();
                    if (bShowMSG)
                        utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                } catch (Exception e2) {
                    Log.e(TAG, "ERROR TOW onPostExecute syncDuplicate");
                    e2.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // The list is kept here, so an undo can be started again after a cancelled clear.
                ifDListener.OnCancel();
                if (bShowWait && mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR onCancelled syncDuplicate");
                e.printStackTrace();
            }
        }
    }

}
