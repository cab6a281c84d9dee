/*
 * Inserts strings drawn from a configurable pool at word boundaries of a text on a background
 * AsyncTask, shows the result in a TextView, and records each inserted string so a second task can
 * later strip them out again. OnStart launches the insertion task (syncTfiqit). OnCancel stops
 * that task and launches the removal task (syncClear). OnFinish, or the cancel view, stops
 * whichever task is pending or running. Both task fields and the string lists are static, so the
 * busy checks and the removal see state left by any instance. Failures in the background step come
 * back as sentinel strings wrapped in val.DiscriminationTfiqit, which onPostExecute turns into
 * toasts and listener callbacks.
 */
package com.selbeto.garnishedkey.tfiqit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.items.item_char;
import com.selbeto.garnishedkey.symbol.set_symbol;
import com.selbeto.garnishedkey.ultis.default_chars;
import com.selbeto.garnishedkey.ultis.get_integers;
import com.selbeto.garnishedkey.ultis.get_list;
import com.selbeto.garnishedkey.ultis.get_strings;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;
import com.selbeto.garnishedkey.values.val_pref;
import com.selbeto.garnishedkey.void_sync;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class set_tfiqit {

    /**
     * Tag shared by every log line in this class and its two tasks.
     */
    private static final String TAG = "CFGT_STF";

    /**
     * Static, so the busy check in OnStart and the cancels in OnCancel and OnFinish see a task
     * started by any instance; a new task is assigned only when the previous one is neither
     * pending nor running.
     */
    private static syncTfiqit mSyncTfiqit;
    /**
     * Removal task, tracked the same way as mSyncTfiqit; OnCancel refuses to start another while
     * one is pending or running.
     */
    private static syncClear mSyncClear;

    /**
     * Pool of candidate strings, loaded from the "chars" preference (or the defaults) only while
     * it is empty; each entry is trimmed and stripped of inner whitespace, and empty entries are
     * dropped.
     */
    public static final ArrayList<String> ListCharsTfiqitatAll = new ArrayList<>();
    /**
     * Strings actually inserted by the latest insertion run, in insertion order, plus a trailing
     * "." when the dot step added one; syncClear deletes these, and each failure or cancel path of
     * syncTfiqit empties it.
     */
    public static final ArrayList<String> ListCharsTfiqitatAdd = new ArrayList<>();

    /**
     * Pairs of string and index written by OnClearCharTfiqit and read by OnSetCharTfiqit; it is
     * emptied on each masking call, so only the latest masking can be restored.
     */
    private static final ArrayList<item_char> ListClearCharsTfiqit = new ArrayList<>();

    /**
     * Settings file "tfiqit" holding the count, position, spacing, dot and string-pool options
     * read during a run.
     */
    private final SharedPreferences mPrefs;

    /**
     * Wait indicator, shown while a task runs when the caller passes bWait.
     */
    private LinearLayout mWait;
    /**
     * Receives the finished text from either task.
     */
    private TextView mResult;
    private TextView txtCancel;
    private Context mContext;

    /**
     * When true, every pooled string is removed from the text before new ones are inserted, so the
     * run starts from text holding none of them.
     */
    private boolean bPlugin;

    public set_tfiqit(Context context, TextView txt, LinearLayout llt, TextView cancel, boolean plugin) {
        mContext = context;
        mResult = txt;
        mWait = llt;
        txtCancel = cancel;
        // Preferences are opened here once; the reads themselves happen on the background thread
        // in doInBackground and numWordTfiqit.
        mPrefs = mContext.getSharedPreferences("tfiqit", Context.MODE_PRIVATE);
        bPlugin = plugin;
        // Binds the cancel view immediately, so it can stop tracked tasks even before this
        // instance starts one.
        setBtnCancel();
    }

    /**
     * Starts the insertion task on the thread pool unless one is already pending or running, in
     * which case it reports OnError at once. sText is the text to change; the task later reports
     * through OnSuccess, OnError or OnCancel on IfDListener.
     */
    public void OnStart(boolean bWait, boolean bDisplayMessage, String sText, void_sync IfDListener) {
        try {
            // The wait view is shown before the busy check, so the refusal branch must hide it
            // again.
            if (bWait && mWait != null) mWait.setVisibility(View.VISIBLE);
            // Rebinding makes the cancel view call this instance's OnFinish, which acts on the
            // static task fields.
            setBtnCancel();
            if (mSyncTfiqit != null && (mSyncTfiqit.getStatus() == AsyncTask.Status.PENDING
                    || mSyncTfiqit.getStatus() == AsyncTask.Status.RUNNING)) {
                if (bDisplayMessage) {
                    utli.showToast(mContext, R.string.msg_please_again_fun, true);
                }
                IfDListener.OnError();
                if (bWait && mWait != null) mWait.setVisibility(View.GONE);
            } else {
                mSyncTfiqit = new syncTfiqit(bWait, bDisplayMessage, sText, IfDListener);
                mSyncTfiqit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            // Any failure while starting, such as the executor rejecting the task, still ends in
            // OnError, so the caller hears back even when no task ran; the nested try keeps a
            // failing listener or toast from escaping.
            Log.e(TAG, "ERROR OnStart");
            e.printStackTrace();
            try {
                IfDListener.OnError();
                if (bDisplayMessage) {
                    utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                }
            } catch (Exception ne) {
                Log.e(TAG, "ERROR TOW OnStart");
                ne.printStackTrace();
            }
        }
    }

    /**
     * Stops any pending or running insertion task, then starts the removal task over sText, which
     * deletes the strings recorded in ListCharsTfiqitatAdd.
     */
    public void OnCancel(boolean bWait, boolean bDisplayMessage, String sText, void_sync IfDListener) {
        try {
            setBtnCancel();
            if (mSyncTfiqit != null && (mSyncTfiqit.getStatus() == AsyncTask.Status.PENDING
                    || mSyncTfiqit.getStatus() == AsyncTask.Status.RUNNING)) {
                mSyncTfiqit.cancel(true);
            }
            if (bWait && mWait != null) mWait.setVisibility(View.VISIBLE);
            // Only one removal task runs at a time; a second request is refused with a toast and
            // OnError.
            if (mSyncClear != null && (mSyncClear.getStatus() == AsyncTask.Status.PENDING
                    || mSyncClear.getStatus() == AsyncTask.Status.RUNNING)) {
                if (bDisplayMessage) {
                    utli.showToast(mContext, R.string.msg_please_again_fun, true);
                }
                IfDListener.OnError();
                if (bWait && mWait != null) mWait.setVisibility(View.GONE);
            } else {
                mSyncClear = new syncClear(bWait, bDisplayMessage, sText, IfDListener);
                mSyncClear.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnClear");
            e.printStackTrace();

            try {
                IfDListener.OnError();
                if (bDisplayMessage) {
                    utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                }
            } catch (Exception ne) {
                Log.e(TAG, "ERROR TOW OnClear");
                ne.printStackTrace();
            }
        }
    }

    /**
     * Cancels both tasks. The wait view is hidden here only when neither task was active, because
     * a cancelled task hides it from its own onCancelled when it was started with bWait.
     */
    public void OnFinish() {
        try {
            setBtnCancel();
            boolean bRunning = false;

            if (mSyncTfiqit != null && (mSyncTfiqit.getStatus() == AsyncTask.Status.PENDING
                    || mSyncTfiqit.getStatus() == AsyncTask.Status.RUNNING)) {
                bRunning = true;
                // cancel(true) interrupts the worker thread. doInBackground also polls
                // isCancelled() between steps, and AsyncTask then runs onCancelled instead of
                // onPostExecute.
                mSyncTfiqit.cancel(true);
            }

            if (mSyncClear != null && (mSyncClear.getStatus() == AsyncTask.Status.PENDING
                    || mSyncClear.getStatus() == AsyncTask.Status.RUNNING)) {
                bRunning = true;
                mSyncClear.cancel(true);
            }

            if (!bRunning && mWait != null) {
                mWait.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnFinish");
            e.printStackTrace();
        }
    }

    // Replaces each added char with a numbered placeholder so it can be restored later.
    public static String OnClearCharTfiqit(String sText) {
        // Only the first occurrence of each record is masked, in list order, and each gets its
        // list index: with records ["x", "."], the first "x" becomes marker+0+marker and the first
        // "." becomes marker+1+marker. Pattern.quote keeps regex metacharacters in the records
        // literal. On an exception, the text is returned as far as it was masked.
        try {
            ListClearCharsTfiqit.clear();
            for (int i = 0; i < ListCharsTfiqitatAdd.size(); i++) {
                String cl = ListCharsTfiqitatAdd.get(i);
                sText = sText.replaceFirst(Pattern.quote(cl), val.DiscriminationTfiqit + i + val.DiscriminationTfiqit);
                ListClearCharsTfiqit.add(new item_char(cl, i));
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnClearCharTfiqit");
            e.printStackTrace();
        }
        return sText;
    }

    // Restores the chars replaced by OnClearCharTfiqit.
    public static String OnSetCharTfiqit(String sText) {
        // Each placeholder is rebuilt from its stored index and every occurrence is replaced;
        // Matcher.quoteReplacement keeps a "$" or "\" in the restored string from being read as a
        // group reference. It works from the list the latest OnClearCharTfiqit left, so both calls
        // must be made on the same text.
        try {
            for (int i = 0; i < ListClearCharsTfiqit.size(); i++) {
                String id = val.DiscriminationTfiqit + ListClearCharsTfiqit.get(i).getId() + val.DiscriminationTfiqit;
                String cl = ListClearCharsTfiqit.get(i).getChar();
                sText = sText.replaceAll(Pattern.quote(id), Matcher.quoteReplacement(cl));
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnSetCharTfiqit");
            e.printStackTrace();
        }
        return sText;
    }

    /**
     * Picks how many insertions to make for a text of wordCount words. With "size" set to 1,
     * number_size is either a fixed count capped at wordCount ("chose_size" 1) or a percentage of
     * wordCount floored at 1; otherwise the count is random.
     */
    private int numWordTfiqit(int wordCount) {
        try {
            int number = 1;
            if (mPrefs.getInt("size", 0) == 1) {
                int numberSize = mPrefs.getInt("number_size", val_pref.defaultPrefSize);
                if (mPrefs.getInt("chose_size", 0) == 1) {
                    // A fixed count of 20 on a 12-word text becomes 12, so no more insertions than
                    // words are requested.
                    if (numberSize > wordCount) numberSize = wordCount;
                    number = numberSize;
                } else {
                    // Integer percentage: number_size 20 with 12 words gives 240 / 100 = 2; with 4
                    // words it gives 0, which is raised to 1 below.
                    number = numberSize * wordCount / 100;
                    if (number < 1) number = 1;
                }
            } else {
                Random rand = new Random();
                // nextInt(wordCount) throws when wordCount is 0; the catch then returns wordCount.
                // The caller has already rejected wordCount < 1 before calling this.
                int ran = rand.nextInt(wordCount) + 1;
                // ran already lies in 1..wordCount and number starts at 1, so this always takes
                // ran; for example, wordCount 5 yields any count from 1 to 5.
                if (ran >= number) number = ran;
            }
            return number;
        } catch (Exception e) {
            Log.e(TAG, "ERROR numWordTfiqit");
            e.printStackTrace();
            return wordCount;
        }
    }

    /**
     * Position mode, read from the "pos" preference at the start of each run: 1 selects word
     * starts, 2 word ends, and any other value mixes both. It is stored on the instance so getPos
     * can read it without a parameter.
     */
    private int i_pos;

    /**
     * Collects candidate insertion offsets and hands them to get_list, which picks the ones to
     * use; the empty list returned on a failure makes the caller report the run-again sentinel.
     */
    private ArrayList<Integer> getPos(String sText, int number) {
        try {
            ArrayList<Integer> Words = new ArrayList<>();
            ArrayList<Integer> Space = new ArrayList<>();

            // Offset 0 counts as the start of the first word, even when the text opens with
            // whitespace.
            Words.add(0);

            String pattern = "\\s+";
            Matcher mat = Pattern.compile(pattern).matcher(sText);
            // Each whitespace run ends one word and starts the next. For "ab  cd", the run spans 2
            // to 4, so Space gets 2 and Words gets 4, giving Words [0, 4] and, after the final
            // length is added, Space [2, 6].
            while (mat.find()) {
                Space.add(mat.start());
                Words.add(mat.end());
            }

            // The text length closes the last word, so Words and Space always end up the same
            // size.
            Space.add(sText.length());

            if (i_pos == 1) {
                return get_list.getPosAdd(Words, number);
            } else if (i_pos == 2) {
                return get_list.getPosAdd(Space, number);
            } else {
                return get_list.getPosAddRandom(Words, Space, number);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR getPos");
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Background insertion run. doInBackground returns the new text, null after an exception, or a
     * sentinel wrapped in val.DiscriminationTfiqit; onPostExecute compares against the same
     * literals, so a sentinel changed in one place must be changed in the other.
     */
    @SuppressLint("StaticFieldLeak")
    private class syncTfiqit extends AsyncTask<Void, Void, String> {

        private boolean bWait, bDisplayMessage;
        private String sText;

        private void_sync IfDListener;

        syncTfiqit(boolean bW, boolean bD, String sT, void_sync Listener) {
            bWait = bW;
            bDisplayMessage = bD;
            sText = sT;
            IfDListener = Listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Text shorter than val.MinLenTextToGarnish after trimming ends with the not-text
                // sentinel before any preference is read.
                if (sText.trim().length() >= val.MinLenTextToGarnish) {
                    boolean bBefore = mPrefs.getBoolean("before", false);
                    boolean bAfter = mPrefs.getBoolean("after", false);

                    // The default of 2 puts insertions at word ends when no position has been
                    // saved.
                    i_pos = mPrefs.getInt("pos", 2);

                    if (ListCharsTfiqitatAll.size() < 1) {
                        // Square brackets and whitespace are removed from the default's string
                        // form, leaving the comma-separated format stored under "chars"; the
                        // stored value wins when present.
                        String sChars = default_chars.defaultTfiqit().toString().replaceAll("\\[|\\]|\\s", "");
                        sChars = mPrefs.getString("chars", sChars);
                        for (String sItem : sChars.split(",")) {
                            // Cancellation is checked per entry, so a long list can be abandoned
                            // mid-load; entries already added stay in the static pool.
                            if (isCancelled())
                                return val.DiscriminationTfiqit + "[CANCELLED_69Y854Q35]" + val.DiscriminationTfiqit;

                            sItem = sItem.trim().replaceAll("\\s", "");
                            if (sItem.length() > 0) {
                                ListCharsTfiqitatAll.add(sItem);
                            }
                        }
                    }

                    // An empty pool here means both the stored and the default lists held only
                    // blank entries.
                    if (ListCharsTfiqitatAll.size() < 1)
                        return val.DiscriminationTfiqit + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationTfiqit;

                    if (isCancelled())
                        return val.DiscriminationTfiqit + "[CANCELLED_69Y854Q35]" + val.DiscriminationTfiqit;

                    if (bPlugin) {
                        for (String sItem : ListCharsTfiqitatAll) {
                            if (isCancelled())
                                return val.DiscriminationTfiqit + "[CANCELLED_69Y854Q35]" + val.DiscriminationTfiqit;
                            // Pattern.quote makes each pooled string match literally.
                            sText = sText.replaceAll(Pattern.quote(sItem), "");
                        }
                        if (bBefore || bAfter) {
                            // Removing strings can leave doubled spaces; they are collapsed only
                            // when the before or after spacing option is on.
                            sText = sText.replaceAll(" +", " ");
                        }
                    }

                    // Words are counted after the plugin stripping, so a text made only of pooled
                    // strings ends here with the check-text sentinel.
                    int wordCount = get_integers.numWords(sText);
                    if (wordCount < 1)
                        return val.DiscriminationTfiqit + "[CHECK_TEXT_85Y279Q53]" + val.DiscriminationTfiqit;

                    if (isCancelled())
                        return val.DiscriminationTfiqit + "[CANCELLED_69Y854Q35]" + val.DiscriminationTfiqit;

                    // A stored fixed count of 0 or less comes back below 1 and is rejected here.
                    int number = numWordTfiqit(wordCount);
                    if (number < 1)
                        return val.DiscriminationTfiqit + "[CHECK_TEXT_85Y279Q53]" + val.DiscriminationTfiqit;

                    if (isCancelled())
                        return val.DiscriminationTfiqit + "[CANCELLED_69Y854Q35]" + val.DiscriminationTfiqit;

                    ArrayList<Integer> posList = getPos(sText, number);
                    if (posList.size() < 1)
                        return val.DiscriminationTfiqit + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationTfiqit;

                    if (isCancelled())
                        return val.DiscriminationTfiqit + "[CANCELLED_69Y854Q35]" + val.DiscriminationTfiqit;

                    // Records start fresh for this run; each string inserted below is appended in
                    // order.
                    ListCharsTfiqitatAdd.clear();

                    StringBuilder nwStr = new StringBuilder(sText);
                    // Offset caused by earlier insertions
                    int iOffset = 0;
                    // posList offsets refer to sText before any insertion. The shift adds the
                    // lengths of all earlier insertions, which lands on the intended gap only when
                    // no earlier position lies after this one.
                    for (int i = 0; i < posList.size(); i++) {
                        if (isCancelled())
                            return val.DiscriminationTfiqit + "[CANCELLED_69Y854Q35]" + val.DiscriminationTfiqit;

                        String sChar = get_strings.getRandomInList(ListCharsTfiqitatAll);

                        if (sChar.length() > 0) {
                            int pos = posList.get(i);

                            String sInsert;
                            if (i == 0) {
                                // The first insertion goes at its raw position, since nothing has
                                // been added before it.
                                sInsert = get_strings.getSpace(sChar, nwStr, pos, bBefore, bAfter);
                                nwStr.insert(pos, sInsert);
                            } else {
                                // Each earlier insertion shifts later positions; i accounts for
                                // one char per prior insertion and iOffset for the extra length
                                // beyond one. Example: with prior inserts of lengths 3 and 1, at
                                // i=2 the offset is 2 + (2 + 0) = 4.
                                int iShifted = pos + i + iOffset;
                                sInsert = get_strings.getSpace(sChar, nwStr, iShifted, bBefore, bAfter);
                                nwStr.insert(iShifted, sInsert);
                            }

                            // The string getSpace returned is recorded, not sChar, so syncClear
                            // deletes exactly what went in.
                            ListCharsTfiqitatAdd.add(sInsert);

                            // Keeps iOffset equal to the total inserted length minus one per
                            // insertion, which is the part that i does not cover.
                            iOffset += (sInsert.length() - 1);
                        }
                    }

                    // On by default. The last non-whitespace character of the result is tested
                    // against every pooled string; a dot is appended only when none matches, and
                    // it is recorded so the removal run deletes it too.
                    if (mPrefs.getBoolean("add_dot", true)) {
                        String sNW = nwStr.toString().replaceAll("\\s", "");
                        String sEnd = Character.toString(sNW.charAt(sNW.length() - 1));

                        StringBuilder sEChar = new StringBuilder();
                        for (String sItem : ListCharsTfiqitatAll) {
                            if (isCancelled())
                                return val.DiscriminationTfiqit + "[CANCELLED_69Y854Q35]" + val.DiscriminationTfiqit;

                            if (sEChar.length() > 0) {
                                sEChar.append("|");
                                sEChar.append(Pattern.quote(sItem));
                            } else {
                                sEChar.append(Pattern.quote(sItem));
                            }
                        }

                        sEChar = new StringBuilder(sEChar.toString().replaceAll("\\s", ""));

                        // Builds one group such as (\Qx\E|\Qy\E) from pooled strings x and y; find
                        // on the single end character succeeds when any entry matches it.
                        String pattern = "(" + sEChar + ")";
                        Matcher mat = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE).matcher(sEnd);

                        if (!mat.find()) {
                            nwStr.insert(nwStr.length(), ".");
                            ListCharsTfiqitatAdd.add(".");
                        }
                    }

                    // The changed text, which onPostExecute sets on mResult.
                    return nwStr.toString();
                } else {
                    return val.DiscriminationTfiqit + "[NOT_TEXT_56S25W23]" + val.DiscriminationTfiqit;
                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR syncTfiqit");
                e.printStackTrace();
            }
            // Reached only after an exception; onPostExecute treats null as the generic retry
            // case.
            return null;
        }

        @Override
        protected void onPostExecute(String sResult) {
            try {
                if (sResult != null) {
                    if (sResult.length() > 0) {
                        if (sResult.equals(val.DiscriminationTfiqit + "[NOT_TEXT_56S25W23]" + val.DiscriminationTfiqit)) {
                            if (bDisplayMessage)
                                utli.showToast(mContext, R.string.msg_please_insert_text, true);

                            ListCharsTfiqitatAdd.clear();
                            IfDListener.OnError();
                        } else if (sResult.equals(val.DiscriminationTfiqit + "[CANCELLED_69Y854Q35]" + val.DiscriminationTfiqit)) {
                            if (bDisplayMessage)
                                utli.showToast(mContext, R.string.msg_show_cancelled, true);

                            ListCharsTfiqitatAdd.clear();
                            IfDListener.OnError();
                        } else if (sResult.equals(val.DiscriminationTfiqit + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationTfiqit)) {
                            if (bDisplayMessage)
                                utli.showToast(mContext, R.string.msg_please_again_run_app, true);

                            ListCharsTfiqitatAdd.clear();
                            IfDListener.OnError();
                        } else if (sResult.equals(val.DiscriminationTfiqit + "[CHECK_TEXT_85Y279Q53]" + val.DiscriminationTfiqit)) {
                            if (bDisplayMessage)
                                utli.showToast(mContext, R.string.msg_please_append_text, true);

                            ListCharsTfiqitatAdd.clear();
                            IfDListener.OnError();
                        } else {
                            mResult.setText(sResult);
                            IfDListener.OnSuccess();
                        }
                    } else {
                        if (bDisplayMessage)
                            utli.showToast(mContext, R.string.msg_please_again_fun, true);

                        ListCharsTfiqitatAdd.clear();
                        IfDListener.OnError();
                    }
                } else {
                    if (bDisplayMessage)
                        utli.showToast(mContext, R.string.msg_please_again_fun, true);

                    ListCharsTfiqitatAdd.clear();
                    IfDListener.OnError();
                }
                // Reached on every branch that does not throw, so the wait view is hidden whatever
                // the outcome.
                if (bWait && mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR syncTfiqit onPostExecute");
                e.printStackTrace();

                try {
                    IfDListener.OnError();
                    if (bDisplayMessage) {
                        utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                    }
                } catch (Exception ne) {
                    Log.e(TAG, "ERROR TOW syncTfiqit onPostExecute");
                    ne.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            try {
                ListCharsTfiqitatAdd.clear();
                IfDListener.OnCancel();
                if (bWait && mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR syncTfiqit onCancelled");
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class syncClear extends AsyncTask<Void, Void, String> {

        private boolean bWait, bDisplayMessage;
        private String sText;

        private void_sync IfDListener;

        syncClear(boolean bW, boolean bD, String sT, void_sync Listener) {
            bWait = bW;
            bDisplayMessage = bD;
            sText = sT;
            IfDListener = Listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                if (sText.trim().length() >= 1) {
                    // Masking by set_symbol brackets the removal loop; OnSetCharSymbol below must
                    // run on the same text to put its symbols back.
                    sText = set_symbol.OnClearCharSymbol(sText);
                    if (isCancelled()) return "";

                    // Records are processed in insertion order; a record that is not found in the
                    // text is skipped.
                    for (int i = 0; i < ListCharsTfiqitatAdd.size(); i++) {
                        if (isCancelled()) return "";

                        String sChar = ListCharsTfiqitatAdd.get(i);
                        // Each record is one insertion, so one occurrence goes, the last one, where
                        // the dot added at the end stands; the user's own marks before it stay.
                        int iAt = sText.lastIndexOf(sChar);
                        // For "hi x yo x" with record "x", the last match is at 8, leaving "hi x
                        // yo ".
                        if (iAt >= 0) sText = sText.substring(0, iAt) + sText.substring(iAt + sChar.length());
                    }

                    if (isCancelled()) return "";
                    sText = set_symbol.OnSetCharSymbol(sText);
                    return sText;
                } else {
                    // A blank text returns "", which onPostExecute treats as nothing to do: no
                    // callback, and only the wait view is hidden.
                    return "";
                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR syncClear");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String sResult) {
            try {
                if (sResult != null) {
                    if (sResult.length() > 0) {
                        ListCharsTfiqitatAdd.clear();
                        mResult.setText(sResult);
                        IfDListener.OnSuccess();
                    }
                } else {
                    if (bDisplayMessage)
                        utli.showToast(mContext, R.string.msg_please_again_fun, true);

                    IfDListener.OnError();
                }
                if (bWait && mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR onPostExecute syncClear");
                e.printStackTrace();

                try {
                    IfDListener.OnError();
                    if (bDisplayMessage) {
                        utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                    }
                } catch (Exception ne) {
                    Log.e(TAG, "ERROR TOW syncClear onPostExecute");
                    ne.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            try {
                IfDListener.OnCancel();
                if (bWait && mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR onCancelled syncClear");
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call installs a fresh listener that calls OnFinish on this instance; since OnFinish
     * acts on the static tasks, the view stops whichever task is tracked, whichever instance
     * started it.
     */
    private void setBtnCancel() {
        if (txtCancel != null) {
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnFinish();
                }
            });
        }
    }
}
