/*
 * Adds marks from a configured list at random positions in Arabic text on a background thread, and
 * strips them out again. OnStart runs syncTshkel, which reads the position preferences, loads the
 * mark list once into the shared static ListCharsTshkelat, clears existing marks, counts letters,
 * decides how many to insert, picks positions with getPosAll and posTshkel, and inserts one mark
 * after each chosen letter. OnCancel cancels a pending or running insertion and then starts
 * syncClear, which removes every listed mark; OnFinish cancels both. The two tasks sit in static
 * fields, so starting a task of either kind is refused while one is pending or running, even from
 * another instance. Worker failures come back as sentinel strings wrapped in
 * val.DiscriminationTshkel, which onPostExecute matches to a toast and an OnError callback.
 */
package com.selbeto.garnishedkey.tshkel;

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
import com.selbeto.garnishedkey.ultis.default_chars;
import com.selbeto.garnishedkey.ultis.get_strings;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;
import com.selbeto.garnishedkey.values.val_pref;
import com.selbeto.garnishedkey.void_sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class set_tshkel {

    private static final String TAG = "CFGT_STS";
    private Context mContext;
    private TextView mResult;
    private LinearLayout mWait;
    private SharedPreferences mPrefs;
    /**
     * These four flags control which letters may receive a mark, by their place in the text or
     * word; doInBackground reloads them from preferences on every run, before getPosAll reads
     * them.
     */
    private boolean bFirstText = true;
    private boolean bLastText = false;
    private boolean bFirstWord = true;
    private boolean bLastWord = false;
    /**
     * Static, so the busy checks in OnStart, OnCancel and OnFinish see tasks started by any
     * instance.
     */
    private static syncTshkel mSyncTshkel;
    private static syncClear mSyncClear;

    /**
     * Shared by every instance and both tasks; fillChars loads it only while it is empty, so it
     * keeps its first contents until something empties it.
     */
    public static final ArrayList<String> ListCharsTshkelat = new ArrayList<>();

    private TextView txtCancel;
    private boolean bPlugin;

    /**
     * Reads the "tshkel" preference file and wires the cancel view to OnFinish right away.
     */
    public set_tshkel(Context mContext, TextView mResult, LinearLayout mWait, TextView txtCancel, boolean bPlugin) {
        this.mContext = mContext;
        this.mResult = mResult;
        this.mWait = mWait;
        mPrefs = mContext.getSharedPreferences("tshkel", Context.MODE_PRIVATE);
        this.txtCancel = txtCancel;
        this.bPlugin = bPlugin;
        setBtnCancel();
    }

    /**
     * The wait view is shown before the busy check and hidden again if the request is refused, so
     * the caller gets OnError with no task started.
     */
    public void OnStart(boolean bShowWait, boolean bShowMSG, String sText, final void_sync ifDListener) {
        try {
            if (bShowWait) if (mWait != null) mWait.setVisibility(View.VISIBLE);
            setBtnCancel();
            // PENDING or RUNNING counts as busy; a FINISHED task is replaced by a new one.
            if (mSyncTshkel != null && (mSyncTshkel.getStatus() == AsyncTask.Status.PENDING || mSyncTshkel.getStatus() == AsyncTask.Status.RUNNING)) {
                if (bShowMSG) utli.showToast(mContext, R.string.msg_please_again_fun, true);
                ifDListener.OnError();
                if (bShowWait) if (mWait != null) mWait.setVisibility(View.GONE);
            } else {
                mSyncTshkel = new syncTshkel(bShowWait, bShowMSG, sText, ifDListener);
                // The thread pool executor lets this task run alongside a syncClear task instead
                // of queuing behind it.
                mSyncTshkel.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnStart");
            e.printStackTrace();
            try {
                ifDListener.OnError();
                if (bShowMSG) utli.showToast(mContext, R.string.msg_please_again_run_app, false);
            } catch (Exception e1) {
                Log.e(TAG, "ERROR TOW OnStart");
                e1.printStackTrace();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class syncTshkel extends AsyncTask<Void, Void, String> {

        private boolean bShowWait, bShowMSG;
        private String sText;
        private void_sync ifDListener;


        syncTshkel(boolean bShowWait, boolean bShowMSG, String sText, void_sync ifDListener) {
            this.bShowWait = bShowWait;
            this.bShowMSG = bShowMSG;
            this.sText = sText;
            this.ifDListener = ifDListener;
        }

        @Override
        protected String doInBackground(final Void... voids) {
            try {
                // Input whose trimmed length is below val.MinLenTextToGarnish is rejected before
                // any preference or list work.
                if (sText.trim().length() < val.MinLenTextToGarnish) {
                    return val.DiscriminationTshkel + "[NOT_TEXT_56S25W23]" + val.DiscriminationTshkel;
                }
                bFirstText = mPrefs.getBoolean("first_text", true);
                bLastText = mPrefs.getBoolean("last_text", false);
                bFirstWord = mPrefs.getBoolean("first_word", true);
                bLastWord = mPrefs.getBoolean("last_word", false);
                fillChars();
                // The list is still empty only when the stored "chars" value held no non-blank
                // entries.
                if (ListCharsTshkelat.size() < 1) {
                    return val.DiscriminationTshkel + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationTshkel;
                }
                if (isCancelled()) {
                    return val.DiscriminationTshkel + "[CANCELLED_69Y854Q35]" + val.DiscriminationTshkel;
                }
                // In plugin mode only the listed marks are removed; otherwise the duplicate and
                // garnish helpers clear their own characters first and reapply them after
                // insertion.
                if(bPlugin) {
                    for(String sTshkel : ListCharsTshkelat) {
                        if (isCancelled()) {
                            return val.DiscriminationTshkel + "[CANCELLED_69Y854Q35]" + val.DiscriminationTshkel;
                        }
                        sText = sText.replaceAll(Pattern.quote(sTshkel), "");
                    }
                } else {
                    sText = set_duplicate.OnClearCharDuplicate(sText);
                    sText = set_garnish.OnClearCharGarnish(sText);
                }
                // The count is taken after clearing, so existing marks or helper characters do not
                // affect how many marks are inserted.
                int NumCharsArabic = numCharsArabic(sText);
                if (NumCharsArabic < 1) {
                    return val.DiscriminationTshkel + "[CHECK_TEXT_85Y279Q53]" + val.DiscriminationTshkel;
                }
                if (isCancelled()) {
                    return val.DiscriminationTshkel + "[CANCELLED_69Y854Q35]" + val.DiscriminationTshkel;
                }
                // NumCharsArabic is at least 1 here, which numTshkelat relies on for its random
                // range.
                int NumTshkelat = numTshkelat(NumCharsArabic);
                if (NumTshkelat < 1) {
                    return val.DiscriminationTshkel + "[CHECK_TEXT_85Y279Q53]" + val.DiscriminationTshkel;
                }
                if (isCancelled()) {
                    return val.DiscriminationTshkel + "[CANCELLED_69Y854Q35]" + val.DiscriminationTshkel;
                }
                // A non-empty list can still come back empty when the position flags exclude every
                // letter, for example a one-letter text with first_text off.
                ArrayList<Integer> PosTshkel = posTshkel(sText, NumTshkelat);
                if (PosTshkel.size() < 1) {
                    return val.DiscriminationTshkel + "[CHECK_TEXT_85Y279Q53]" + val.DiscriminationTshkel;
                }
                StringBuilder sbInsertTshkel = new StringBuilder(sText);
                int iAdded = 0;
                for (int i = 0; i < PosTshkel.size(); i++) {
                    if (isCancelled()) {
                        return val.DiscriminationTshkel + "[CANCELLED_69Y854Q35]" + val.DiscriminationTshkel;
                    }
                    // A mark is drawn separately for each position, so different letters can
                    // receive different marks.
                    String sChar = get_strings.getRandomInList(ListCharsTshkelat);
                    // each earlier insertion shifts the following positions by its length
                    int p;
                    // Marks go after the letter, at position + 1, plus the length of all marks
                    // inserted so far. Example: positions [2, 5] with one-character marks give
                    // inserts at 3 and then 5 + 1 + 1 = 7. The i == 0 branch matches the general
                    // one, since iAdded is still 0 there.
                    if (sChar.length() > 0) {
                        p = PosTshkel.get(i) + 1;
                        if (i == 0) {
                            sbInsertTshkel.insert(p, sChar);
                        } else {
                            sbInsertTshkel.insert(p + iAdded, sChar);
                        }
                        iAdded += sChar.length();
                    }
                }
                // Both branches build the same text; only the non-plugin branch reapplies the
                // duplicate and garnish characters removed earlier.
                if (!bPlugin) {
                    sText = sbInsertTshkel.toString();
                    sText = set_duplicate.OnSetCharDuplicate(sText);
                    sText = set_garnish.OnSetCharGarnish(sText);
                } else {
                    sText = sbInsertTshkel.toString();
                }
                return sText;
            } catch (Exception e) {
                Log.e(TAG, "ERROR syncTshkel");
                e.printStackTrace();
                // A null result is handled in onPostExecute with the same generic message as an
                // empty one.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String sResult) {
            try {
                if (sResult != null) {
                    if (sResult.length() > 0) {
                        // Each sentinel is matched by exact string equality, so a result text that
                        // happened to equal one would be reported as that error.
                        if (sResult.equals(val.DiscriminationTshkel + "[NOT_TEXT_56S25W23]" + val.DiscriminationTshkel)) {
                            if (bShowMSG) utli.showToast(mContext, R.string.msg_please_insert_text, true);
                            ifDListener.OnError();
                        } else if (sResult.equals(val.DiscriminationTshkel + "[CANCELLED_69Y854Q35]" + val.DiscriminationTshkel)) {
                            if (bShowMSG) utli.showToast(mContext, R.string.msg_show_cancelled, true);
                            ifDListener.OnError();
                        } else if (sResult.equals(val.DiscriminationTshkel + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationTshkel)) {
                            if (bShowMSG)
                                utli.showToast(mContext, R.string.msg_please_again_run_app, true);
                            ifDListener.OnError();
                        } else if (sResult.equals(val.DiscriminationTshkel + "[CHECK_TEXT_85Y279Q53]" + val.DiscriminationTshkel)) {
                            if (bShowMSG) utli.showToast(mContext, R.string.tshkel_msg_not_chars, true);
                            ifDListener.OnError();
                        } else {
                            // Only a real result reaches the text view; every error path leaves
                            // mResult unchanged.
                            mResult.setText(sResult);
                            ifDListener.OnSuccess();
                        }
                    } else {
                        if (bShowMSG) utli.showToast(mContext, R.string.msg_please_again_fun, true);
                        ifDListener.OnError();
                    }
                } else {
                    if (bShowMSG) utli.showToast(mContext, R.string.msg_please_again_fun, true);
                    ifDListener.OnError();
                }
                // The wait view is hidden after the listener runs on every path except an
                // exception thrown here.
                if (bShowWait) if (mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR syncTshkel onPostExecute");
                e.printStackTrace();
                try {
                    ifDListener.OnError();
                    if (bShowMSG) utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                } catch (Exception e1) {
                    Log.e(TAG, "ERROR TOW syncTshkel onPostExecute");
                    e1.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            try {
                ifDListener.OnCancel();
                if (bShowWait) if (mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR syncTshkel onCancelled");
                e.printStackTrace();
            }
        }
    }

    /**
     * Only an empty list is loaded, whole, so a cancel never leaves it part filled. The default
     * set is turned into comma-separated text by removing the brackets and whitespace from the
     * list's toString, which matches the format stored under "chars".
     */
    private void fillChars() {
        if (ListCharsTshkelat.size() < 1) {
            String DefaultChars = default_chars.defaultTchkel().toString().replaceAll("\\[|\\]|\\s", "");
            // The stored value is split on commas, and each entry has all whitespace removed, so
            // "a, ,b" yields the two entries "a" and "b".
            String[] arrChars = mPrefs.getString("chars", DefaultChars).split(",");
            for (String c : arrChars) {
                c = c.trim().replaceAll("\\s", "");
                if (c.length() > 0)
                    ListCharsTshkelat.add(c);
            }
        }
    }

    private int numCharsArabic(String s) {
        try {
            String arabic = "\u0627\u0628\u062a\u062b\u062c\u062d\u062e\u062f\u0630\u0631\u0632\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u0643\u0644\u0645\u0646\u0647\u0648\u064a\u0625\u0623\u0626\u0649\u0621\u0624\u0622\u0629";
            // The letter set becomes one bracketed character class, so each match is a single
            // letter and the loop counts letters, not words.
            Pattern p = Pattern.compile("([" + Pattern.quote(arabic) + "])", Pattern.DOTALL | Pattern.MULTILINE);
            Matcher m = p.matcher(s);
            int count = 0;
            while (m.find()) {
                count += 1;
            }
            return count;
        } catch (Exception e) {
            Log.e(TAG, "ERROR numCharsArabic");
            e.printStackTrace();
            return 0;
        }
    }

    private int numTshkelat(int size) {
        try {
            int total = size;
            // With "size" = 1, "number_size" is either a fixed count ("chose_size" = 1) or a
            // percentage; otherwise the count is random.
            if (mPrefs.getInt("size", 0) == 1) {
                int number_size = mPrefs.getInt("number_size", val_pref.defaultPrefPercentage);
                if (mPrefs.getInt("chose_size", 0) == 1) {
                    // A fixed count is capped at the letter count; example: 10 requested with 4
                    // letters gives 4.
                    if (number_size > size) {
                        total = size;
                    } else {
                        total = number_size;
                    }
                } else {
                    // Integer division rounds down, with a floor of 1; example: 30% of 7 letters
                    // is 210 / 100 = 2, and 10% of 5 letters is 0, which becomes 1.
                    int num = (number_size * size) / 100;
                    if (num < 1) {
                        total = 1;
                    } else {
                        total = num;
                    }
                }
            } else {
                // nextInt(size) + 1 gives a value from 1 to size inclusive; size is at least 1
                // because doInBackground checks the letter count first.
                int num =(new Random().nextInt(size) + 1);
                if (num < 1) {
                    total = 1;
                } else {
                    total = num;
                }
            }
            return total;
        } catch (Exception e) {
            Log.e(TAG, "ERROR numTshkelat");
            e.printStackTrace();
            // On any error every letter is requested, and posTshkel then returns all allowed
            // positions.
            return size;
        }
    }

    private ArrayList<Integer> posTshkel(String sText, int numTshkel) {
        try {
            ArrayList<Integer> ListPosAll = getPosAll(sText);
            // When the count meets or exceeds the allowed positions, all of them are used, in
            // ascending order.
            if (numTshkel >= ListPosAll.size()) {
                Collections.sort(ListPosAll);
                return ListPosAll;
            } else {
                // After shuffling, the first size - numTshkel entries are removed from the back
                // down to index 0; example: 10 positions and numTshkel 3 remove indices 6 to 0,
                // leaving 3.
                Collections.shuffle(ListPosAll);
                // keep only numTshkel random positions
                for (int i = (ListPosAll.size() - (numTshkel)) - 1; i >= 0; i--) {
                    ListPosAll.remove(i);
                }
                // Sorting back to ascending order is required: the insertion loop assumes each
                // position is greater than the one before it when it adds the length inserted so
                // far.
                Collections.sort(ListPosAll);
                return ListPosAll;
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR posTshkel");
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private ArrayList<Integer> getPosAll(String sText) {
        try {
            StringBuilder sb = new StringBuilder(sText);
            ArrayList<Integer> ListPosTshkel = new ArrayList<>();
            String arabic = "\u0627\u0628\u062a\u062b\u062c\u062d\u062e\u062f\u0630\u0631\u0632\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u0643\u0644\u0645\u0646\u0647\u0648\u064a\u0625\u0623\u0626\u0649\u0621\u0624\u0622\u0629";
            Pattern p = Pattern.compile("([" + Pattern.quote(arabic) + "])", Pattern.DOTALL | Pattern.MULTILINE);
            Matcher m = p.matcher(sText);
            // Positions are indices of letters in sText, and the insertion loop places each mark
            // just after its letter.
            while (m.find()) {
                int current = m.start();
                boolean b;
                int next = current + 1;
                int previous = current - 1;
                // Each neighbour is tested as whitespace only when it exists, so the first and
                // last characters never index outside the text.
                boolean bNext = sb.length() > next && Character.toString(sb.charAt(next)).matches("\\s");
                boolean bPrevious = previous >= 0 && Character.toString(sb.charAt(previous)).matches("\\s");
                // The checks run in order, so first and last position in the text win over word
                // edges. Example: in "ab cd", a (0) follows first_text, b (1) follows last_word, c
                // (3) follows first_word, d (4) follows last_text, and a letter inside a word is
                // always allowed.
                if (current == 0) {
                    b = bFirstText;
                } else {
                    if (current == (sText.length() - 1)) {
                        b = bLastText;
                    } else {
                        // The space-after test comes first, so a one-letter word between spaces is
                        // governed by last_word alone.
                        if (bNext) {
                            b = bLastWord;
                        } else {
                            if (bPrevious) {
                                b = bFirstWord;
                            } else {
                                b = true;
                            }
                        }
                    }
                }
                if (b) {
                    ListPosTshkel.add(current);
                }
            }
            return ListPosTshkel;
        } catch (Exception e) {
            Log.e(TAG, "ERROR getPosAll");
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class syncClear extends AsyncTask<Void, Void, String> {

        private boolean bShowWait, bShowMSG;
        private String sText;
        private void_sync ifDListener;

        syncClear(boolean bShowWait, boolean bShowMSG, String sText, void_sync ifDListener) {
            this.bShowWait = bShowWait;
            this.bShowMSG = bShowMSG;
            this.sText = sText;
            this.ifDListener = ifDListener;
        }

        @Override
        protected String doInBackground(final Void... voids) {
            try {
                // Blank input returns "", and onPostExecute then calls OnError for it. A cancel
                // part-way through the loop also returns "".
                if (sText.trim().length() < 1) {
                    return "";
                }
                // The marks are read here too, as after a restart or a settings change no run
                // has filled the list yet.
                fillChars();
                // Every listed mark is removed wherever it occurs; Pattern.quote makes each entry
                // match literally, even if it contains regex characters.
                for (int i = 0; i < ListCharsTshkelat.size(); i++) {
                    if (isCancelled()) {
                        return "";
                    }
                    sText = sText.replaceAll(Pattern.quote(ListCharsTshkelat.get(i)), "");
                }
                return sText;
            } catch (Exception e) {
                Log.e(TAG, "ERROR syncClear");
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String sResult) {
            try {
                // Both a blank input and a cancel part-way through the loop reach the else branch
                // as "", and no toast is shown for them.
                if (sResult != null) {
                    // An empty result leaves the text view unchanged and reports an error.
                    if (sResult.length() > 0) {
                        mResult.setText(sResult);
                        ifDListener.OnSuccess();
                    } else {
                        ifDListener.OnError();
                    }
                } else {
                    // Null comes only from an exception in doInBackground.
                    if (bShowMSG) utli.showToast(mContext, R.string.msg_please_again_fun, true);
                    ifDListener.OnError();
                }
                if (bShowWait) if (mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR onPostExecute syncClear");
                e.printStackTrace();
                try {
                    ifDListener.OnError();
                    if (bShowMSG) utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                } catch (Exception e1) {
                    Log.e(TAG, "ERROR TOW syncClear onPostExecute");
                    e1.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            try {
                ifDListener.OnCancel();
                if (bShowWait) if (mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR onCancelled syncClear");
                e.printStackTrace();
            }
        }
    }

    /**
     * Any pending or running insertion is cancelled first, so it cannot write its result after the
     * marks are cleared; the clear then runs on the text passed in, not on mResult.
     */
    public void OnCancel(boolean bShowWait, boolean bShowMSG, String sText, final void_sync ifDListener) {
        try {
            setBtnCancel();
            if (mSyncTshkel != null && (mSyncTshkel.getStatus() == AsyncTask.Status.PENDING || mSyncTshkel.getStatus() == AsyncTask.Status.RUNNING)) {
                mSyncTshkel.cancel(true);
            }
            if (bShowWait) if (mWait != null) mWait.setVisibility(View.VISIBLE);
            // Only another pending or running clear blocks a new one; the cancelled insertion does
            // not, because it is no longer checked here.
            if (mSyncClear != null && (mSyncClear.getStatus() == AsyncTask.Status.PENDING || mSyncClear.getStatus() == AsyncTask.Status.RUNNING)) {
                if (bShowMSG) utli.showToast(mContext, R.string.msg_please_again_fun, true);
                ifDListener.OnError();
                if (bShowWait) if (mWait != null) mWait.setVisibility(View.GONE);
            } else {
                mSyncClear = new syncClear(bShowWait, bShowMSG, sText, ifDListener);
                mSyncClear.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnClear");
            e.printStackTrace();
            try {
                ifDListener.OnError();
                if (bShowMSG) utli.showToast(mContext, R.string.msg_please_again_run_app, false);
            } catch (Exception e1) {
                Log.e(TAG, "ERROR TOW OnClear");
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reattached on every public call, so a click always runs OnFinish on this instance.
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

    /**
     * Cancels whichever tasks are pending or running and relies on their onCancelled to hide the
     * wait view.
     */
    public void OnFinish() {
        try {
            setBtnCancel();
            boolean cancel = false;
            if (mSyncTshkel != null && (mSyncTshkel.getStatus() == AsyncTask.Status.PENDING || mSyncTshkel.getStatus() == AsyncTask.Status.RUNNING)) {
                mSyncTshkel.cancel(true);
                cancel = true;
            }
            if (mSyncClear != null && (mSyncClear.getStatus() == AsyncTask.Status.PENDING || mSyncClear.getStatus() == AsyncTask.Status.RUNNING)) {
                mSyncClear.cancel(true);
                cancel = true;
            }
            // The wait view is hidden here only when nothing was cancelled, since otherwise
            // onCancelled hides it for a task started with bShowWait.
            if (!cancel) if (mWait != null) mWait.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnFinish");
            e.printStackTrace();
        }
    }

}
