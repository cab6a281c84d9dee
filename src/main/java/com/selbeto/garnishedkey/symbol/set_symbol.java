/*
 * Adds randomly picked symbol strings into a text at word boundaries on a background thread, can
 * later strip them out again, and shows the outcome in a TextView. OnStart runs syncSymbol, which
 * loads the symbol pool from the "symbol" preferences once, decides how many symbols to add and
 * where, inserts them and records each inserted string in ListCharsSymbolatAdd. OnCancel stops
 * that job and runs syncClear, which removes every recorded string from the given text. While
 * set_tfiqit processes the text, OnClearCharSymbol and OnSetCharSymbol hold the recorded strings
 * as numbered placeholders. The task fields and lists are static, so all instances share one job
 * at a time and one record of what was added; OnFinish cancels whichever task is pending or
 * running.
 */
package com.selbeto.garnishedkey.symbol;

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
import com.selbeto.garnishedkey.tfiqit.set_tfiqit;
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

public class set_symbol {
    private static final String TAG = "CFGS_SSY";
    private Context mContext;
    private TextView mResult;
    private LinearLayout mWait;
    private TextView txtCancel;
    private SharedPreferences mPrefs;
    /**
     * Pool of symbols to pick from, filled on the first run from the chars preference or the
     * defaults and then reused by every instance until something empties it.
     */
    public static final ArrayList<String> ListCharsSymbolatAll = new ArrayList<>();
    /**
     * Exact strings inserted by the last symbol run, spacing included; syncClear removes each one
     * from the text, and the list is emptied after a successful clear or any failed run.
     */
    public static final ArrayList<String> ListCharsSymbolatAdd = new ArrayList<>();
    /**
     * Pairs each recorded string with its index for the placeholder round trip; OnClearCharSymbol
     * rebuilds it and OnSetCharSymbol reads it, so the two must be called in that order.
     */
    private static final ArrayList<item_char> ListClearCharsSymbol = new ArrayList<>();
    private boolean bPlugin;
    /**
     * Held statically so OnStart, OnCancel and OnFinish on any instance see the same running job.
     */
    private static syncSymbol mSyncSymbol;
    private static syncClear mSyncClear;
    /**
     * Where symbols go, read from the pos preference on each run: 1 for word starts, 2 for word
     * ends (the default), anything else for a random mix.
     */
    private int i_pos;

    /**
     * Opens the private "symbol" preferences that hold every setting read here and wires the
     * cancel view to OnFinish.
     */
    public set_symbol(Context context, TextView result, LinearLayout wait, TextView cancel, boolean plugin) {
        mContext = context;
        mResult = result;
        mWait = wait;
        txtCancel = cancel;
        mPrefs = context.getSharedPreferences("symbol", Context.MODE_PRIVATE);
        bPlugin = plugin;
        setBtnCancel();
    }

    /**
     * Starts a symbol run on text; the listener gets OnSuccess after the new text is put in the
     * result view, OnError on any failure or refusal, or OnCancel if the run is stopped. show
     * controls the wait view and show_msg the toasts.
     */
    public void OnStart(boolean show, boolean show_msg, String text, void_sync synchronize) {
        try {
            if (show && mWait != null) mWait.setVisibility(View.VISIBLE);
            setBtnCancel();
            // The task field is static, so only one symbol job can run at a time across all
            // instances. A second request while one is busy, or while a clear still works on the
            // shared list, gets OnError instead, and the wait view is hidden.
            if ((mSyncSymbol == null || mSyncSymbol.getStatus() == AsyncTask.Status.FINISHED)
                    && (mSyncClear == null || mSyncClear.getStatus() == AsyncTask.Status.FINISHED)) {
                mSyncSymbol = new syncSymbol(show, show_msg, text, synchronize);
                mSyncSymbol.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (show_msg)
                    utli.showToast(mContext, R.string.msg_please_again_fun, true);
                synchronize.OnError();
                if (show && mWait != null) mWait.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // If starting throws, the listener still gets OnError so the caller is not left
            // waiting for a result.
            Log.e(TAG, "ERROR OnStart");
            ex.printStackTrace();
            try {
                synchronize.OnError();
                if (show_msg)
                    utli.showToast(mContext, R.string.msg_please_again_run_app, false);
            } catch (Exception ex1) {
                Log.e(TAG, "ERROR TOW OnStart");
                ex1.printStackTrace();
            }
        }
    }

    /**
     * Requests a stop of a pending or running symbol job, then strips the recorded symbols from
     * text in syncClear; cancel(true) only requests the stop and does not wait for it.
     */
    public void OnCancel(boolean show, boolean show_msg, String text, void_sync synchronize) {
        try {
            setBtnCancel();
            if (mSyncSymbol != null && (mSyncSymbol.getStatus() == AsyncTask.Status.PENDING || mSyncSymbol.getStatus() == AsyncTask.Status.RUNNING))
                mSyncSymbol.cancel(true);
            if (show && mWait != null) mWait.setVisibility(View.VISIBLE);
            // Only one clear runs at a time; a busy clear is refused with OnError, just as OnStart
            // refuses.
            if (mSyncClear == null || mSyncClear.getStatus() == AsyncTask.Status.FINISHED) {
                mSyncClear = new syncClear(show, show_msg, text, synchronize);
                mSyncClear.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (show_msg)
                    utli.showToast(mContext, R.string.msg_please_again_fun, true);
                synchronize.OnError();
                if (show && mWait != null) mWait.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Log.e(TAG, "ERROR OnClear");
            ex.printStackTrace();
            try {
                synchronize.OnError();
                if (show_msg)
                    utli.showToast(mContext, R.string.msg_please_again_run_app, false);
            } catch (Exception ex1) {
                Log.e(TAG, "ERROR TOW OnClear");
                ex1.printStackTrace();
            }
        }
    }

    /**
     * Cancels whichever of the two tasks is pending or running; each cancelled task then reports
     * through its own onCancelled.
     */
    public void OnFinish() {
        try {
            setBtnCancel();
            boolean stop = false;
            if (mSyncSymbol != null && (mSyncSymbol.getStatus() == AsyncTask.Status.PENDING || mSyncSymbol.getStatus() == AsyncTask.Status.RUNNING)) {
                mSyncSymbol.cancel(true);
                stop = true;
            }
            if (mSyncClear != null && (mSyncClear.getStatus() == AsyncTask.Status.PENDING || mSyncClear.getStatus() == AsyncTask.Status.RUNNING)) {
                mSyncClear.cancel(true);
                stop = true;
            }
            // With nothing stopped, no onCancelled will follow, so the wait view is hidden here;
            // otherwise the cancelled task hides it if it was started with show.
            if (!stop && mWait != null) mWait.setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.e(TAG, "ERROR OnFinish");
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the first occurrence of each recorded string with D + index + D, where D is
     * val.DiscriminationSymbol, and notes the pair. Example: recorded ["* ", "#"] turn "a* b#"
     * into "a" + D + "0" + D + "b" + D + "1" + D. If an exception occurs, the text is returned as
     * it stood at that point.
     */
    public static String OnClearCharSymbol(String text) {
        try {
            ListClearCharsSymbol.clear();
            for (int i = 0; i < ListCharsSymbolatAdd.size(); i++) {
                String matched_string = ListCharsSymbolatAdd.get(i);
                // The index keeps placeholders distinct even when the same string was inserted
                // twice; replaceFirst makes each placeholder cover exactly one occurrence.
                text = text.replaceFirst(Pattern.quote(matched_string), val.DiscriminationSymbol + i + val.DiscriminationSymbol);
                ListClearCharsSymbol.add(new item_char(matched_string, i));
            }
        } catch (Exception ex) {
            Log.e(TAG, "ERROR OnClearCharSymbol");
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Turns every placeholder from the last OnClearCharSymbol call back into its string; the
     * quoted pattern and quoted replacement make both sides literal.
     */
    public static String OnSetCharSymbol(String text) {
        try {
            for (int i = 0; i < ListClearCharsSymbol.size(); i++) {
                String string1 = val.DiscriminationSymbol + ListClearCharsSymbol.get(i).getId() + val.DiscriminationSymbol;
                String string2 = ListClearCharsSymbol.get(i).getChar();
                text = text.replaceAll(Pattern.quote(string1), Matcher.quoteReplacement(string2));
            }
        } catch (Exception ex) {
            Log.e(TAG, "ERROR OnSetCharSymbol");
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Decides how many symbols to insert for length words, where length is at least 1, as the
     * caller checks. With size = 1 and chose_size = 1, number_size is a count capped at length: 10
     * with 7 words gives 7. With size = 1 and any other chose_size, it is a percentage rounded
     * down but at least 1: 30 with 7 words gives 210 / 100 = 2. Without size = 1, the count is
     * random from 1 to length.
     */
    private int numWordSymbol(int length) {
        try {
            if (mPrefs.getInt("size", 0) == 1) {
                int new_pos = mPrefs.getInt("number_size", val_pref.defaultPrefSize);
                if (mPrefs.getInt("chose_size", 0) == 1)
                    return (new_pos > length) ? length : new_pos;
                new_pos = new_pos * length / 100;
                return (new_pos < 1) ? 1 : new_pos;
            }
            int i = new Random().nextInt(length) + 1;
            return (i < 1) ? 1 : i;
        } catch (Exception ex) {
            Log.e(TAG, "ERROR numWordSymbol");
            ex.printStackTrace();
        }
        // Falls back to one symbol per word when reading the settings fails.
        return length;
    }

    /**
     * Collects candidate offsets for number symbols. Word starts are 0 and the end of every
     * whitespace run; word ends are the start of every whitespace run and the text length. For "ab
     * cd" the starts are [0, 4] and the ends are [2, 6].
     */
    private ArrayList<Integer> getPos(String text, int number) {
        try {
            ArrayList<Integer> startlist = new ArrayList<>();
            ArrayList<Integer> endlist = new ArrayList<>();
            startlist.add(0);
            Matcher m = Pattern.compile("\\s+").matcher(text);
            while (m.find()) {
                endlist.add(m.start());
                startlist.add(m.end());
            }
            endlist.add(text.length());
            // get_list picks the offsets from these lists according to i_pos; the empty list
            // returned on failure makes the caller report AGAIN_RUN_APP.
            if (i_pos == 1)
                return get_list.getPosAdd(startlist, number);
            else if (i_pos == 2)
                return get_list.getPosAdd(endlist, number);
            else
                return get_list.getPosAddRandom(startlist, endlist, number);
        } catch (Exception ex) {
            Log.e(TAG, "ERROR getPos");
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * A new listener each time, so the cancel view always calls OnFinish of the instance that last
     * set it.
     */
    private void setBtnCancel() {
        if (txtCancel != null) txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnFinish();
            }
        });
    }

    /**
     * Runs the insertion off the main thread. doInBackground reports outcomes as marker strings, D
     * + [NAME] + D with D being val.DiscriminationSymbol, and onPostExecute compares them exactly;
     * any other non-empty string is the finished text.
     */
    @SuppressLint("StaticFieldLeak")
    private class syncSymbol extends AsyncTask<Void, Void, String> {
        private boolean bShowWait;
        private boolean bShowMSG;
        private void_sync ifDListener;
        private String sText;

        syncSymbol(boolean show, boolean show_msg, String text, void_sync synchronize) {
            bShowWait = show;
            bShowMSG = show_msg;
            sText = text;
            ifDListener = synchronize;
        }

        @Override
        protected String doInBackground(Void... strings) {
            try {
                // Trimmed input shorter than val.MinLenTextToGarnish is refused before any setting
                // is read.
                if (sText.trim().length() < val.MinLenTextToGarnish) {
                    return val.DiscriminationSymbol + "[NOT_TEXT_56S25W23]" + val.DiscriminationSymbol;
                }
                boolean bBefore = mPrefs.getBoolean("before", false);
                boolean bAfter = mPrefs.getBoolean("after", false);
                i_pos = mPrefs.getInt("pos", 2);
                // The pool is loaded only while it is empty, so a later change to the chars
                // preference takes effect only once the list has been emptied.
                if (ListCharsSymbolatAll.size() < 1) {
                    // Square brackets and all whitespace are stripped from the string form of the
                    // defaults to give a comma-separated default; the chars preference overrides
                    // it when set.
                    String chars = default_chars.defaultSymbol().toString().replaceAll("\\[|\\]|\\s", "");
                    chars = mPrefs.getString("chars", chars);
                    for (String item : chars.split(",")) {
                        // Cancellation is checked between steps and inside loops, returning the
                        // CANCELLED marker; AsyncTask then calls onCancelled rather than
                        // onPostExecute.
                        if (isCancelled()) return val.DiscriminationSymbol + "[CANCELLED_69Y854Q35]" + val.DiscriminationSymbol;
                        item = item.trim().replaceAll("\\s", "");
                        if (item.length() > 0)
                            ListCharsSymbolatAll.add(item);
                    }
                }
                if (ListCharsSymbolatAll.size() < 1) {
                    return val.DiscriminationSymbol + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationSymbol;
                }
                if (isCancelled()) return val.DiscriminationSymbol + "[CANCELLED_69Y854Q35]" + val.DiscriminationSymbol;
                // In plugin mode, every pool symbol already in the text is removed first, so the
                // result holds only the new ones; runs of spaces are then collapsed when spacing
                // around symbols is turned on.
                if (bPlugin) {
                    for (String item : ListCharsSymbolatAll) {
                        if (isCancelled()) return val.DiscriminationSymbol + "[CANCELLED_69Y854Q35]" + val.DiscriminationSymbol;
                        sText = sText.replaceAll(Pattern.quote(item), "");
                    }
                    if (bBefore || bAfter)
                        sText = sText.replaceAll(" +", " ");
                }
                int wordCount = get_integers.numWords(sText);
                if (wordCount < 1) {
                    return val.DiscriminationSymbol + "[CHECK_TEXT_85Y279Q53]" + val.DiscriminationSymbol;
                }
                if (isCancelled()) return val.DiscriminationSymbol + "[CANCELLED_69Y854Q35]" + val.DiscriminationSymbol;
                // number can fall below 1 only through the absolute-count setting, and that case
                // is reported like an empty text.
                int number = numWordSymbol(wordCount);
                if (number < 1) {
                    return val.DiscriminationSymbol + "[CHECK_TEXT_85Y279Q53]" + val.DiscriminationSymbol;
                }
                if (isCancelled()) return val.DiscriminationSymbol + "[CANCELLED_69Y854Q35]" + val.DiscriminationSymbol;
                ArrayList<Integer> posList = getPos(sText, number);
                if (posList.size() < 1) {
                    return val.DiscriminationSymbol + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationSymbol;
                }
                if (isCancelled()) return val.DiscriminationSymbol + "[CANCELLED_69Y854Q35]" + val.DiscriminationSymbol;
                // Emptied just before inserting, so the record holds exactly this run's
                // insertions.
                ListCharsSymbolatAdd.clear();
                StringBuilder sb = new StringBuilder(sText);
                int new_pos = 0;
                for (int i = 0; i < posList.size(); i++) {
                    if (isCancelled()) return val.DiscriminationSymbol + "[CANCELLED_69Y854Q35]" + val.DiscriminationSymbol;
                    // An empty pick is skipped, so fewer symbols than posList entries may be
                    // added.
                    String random_char = get_strings.getRandomInList(ListCharsSymbolatAll);
                    if (random_char.length() > 0) {
                        String new_text;
                        int pos = posList.get(i);
                        if (i == 0) {
                            // getSpace builds the inserted text from the symbol, the builder, the
                            // offset and the before and after settings; that exact text is what
                            // gets recorded.
                            new_text = get_strings.getSpace(random_char, sb, pos, bBefore, bAfter);
                            sb.insert(pos, new_text);
                        } else {
                            // shift the position by the text already inserted before it
                            int s = pos + i + new_pos;
                            new_text = get_strings.getSpace(random_char, sb, s, bBefore, bAfter);
                            sb.insert(s, new_text);
                        }
                        ListCharsSymbolatAdd.add(new_text);
                        // i plus the summed (length - 1) of earlier inserts equals their summed
                        // length. Example: inserts of "* " (length 2) and "#" (length 1) leave
                        // new_pos at 1 and then 1, so a third offset p becomes p + 2 + 1 = p + 3,
                        // which is the three characters added before it. This holds only when
                        // posList comes in ascending order.
                        new_pos += new_text.length() - 1;
                    }
                }
                return sb.toString();
            } catch (Exception ex) {
                Log.e(TAG, "ERROR syncSymbol");
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String text) {
            try {
                if (text != null) {
                    if (text.length() > 0) {
                        if (text.equals(val.DiscriminationSymbol + "[NOT_TEXT_56S25W23]" + val.DiscriminationSymbol)) {
                            if (bShowMSG)
                                utli.showToast(mContext, R.string.msg_please_insert_text, true);
                            ListCharsSymbolatAdd.clear();
                            ifDListener.OnError();
                        } else if (text.equals(val.DiscriminationSymbol + "[CANCELLED_69Y854Q35]" + val.DiscriminationSymbol)) {
                            if (bShowMSG)
                                utli.showToast(mContext, R.string.msg_show_cancelled, true);
                            ListCharsSymbolatAdd.clear();
                            ifDListener.OnError();
                        } else if (text.equals(val.DiscriminationSymbol + "[AGAIN_RUN_APP_56Y237Q45]" + val.DiscriminationSymbol)) {
                            if (bShowMSG)
                                utli.showToast(mContext, R.string.msg_please_again_run_app, true);
                            ListCharsSymbolatAdd.clear();
                            ifDListener.OnError();
                        } else if (text.equals(val.DiscriminationSymbol + "[CHECK_TEXT_85Y279Q53]" + val.DiscriminationSymbol)) {
                            if (bShowMSG)
                                utli.showToast(mContext, R.string.msg_please_append_text, true);
                            ListCharsSymbolatAdd.clear();
                            ifDListener.OnError();
                        } else {
                            mResult.setText(text);
                            ifDListener.OnSuccess();
                        }
                    } else {
                        if (bShowMSG)
                            utli.showToast(mContext, R.string.msg_please_again_fun, true);
                        ListCharsSymbolatAdd.clear();
                        ifDListener.OnError();
                    }
                } else {
                    if (bShowMSG)
                        utli.showToast(mContext, R.string.msg_please_again_fun, true);
                    ListCharsSymbolatAdd.clear();
                    ifDListener.OnError();
                }
                // The wait view is hidden only if this run showed it.
                if (bShowWait && mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception ex) {
                Log.e(TAG, "ERROR syncSymbol onPostExecute");
                ex.printStackTrace();
                try {
                    ifDListener.OnError();
                    if (bShowMSG)
                        utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                } catch (Exception ex1) {
                    Log.e(TAG, "ERROR TOW syncSymbol onPostExecute");
                    ex1.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            try {
                ListCharsSymbolatAdd.clear();
                ifDListener.OnCancel();
                if (bShowWait && mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception ex) {
                Log.e(TAG, "ERROR syncSymbol onCancelled");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes the recorded symbols from a text off the main thread and puts the result in mResult.
     */
    @SuppressLint("StaticFieldLeak")
    private class syncClear extends AsyncTask<Void, Void, String> {
        private boolean bShowWait;
        private boolean bShowMSG;
        private void_sync ifDListener;
        private String sText;

        syncClear(boolean show, boolean show_msg, String text, void_sync synchronize) {
            bShowWait = show;
            bShowMSG = show_msg;
            sText = text;
            ifDListener = synchronize;
        }

        @Override
        protected String doInBackground(Void... strings) {
            try {
                // Blank text returns an empty string, which onPostExecute treats as no result:
                // mResult stays unchanged and neither OnSuccess nor OnError is called.
                if (sText.trim().length() < 1) return "";
                // The placeholder round trip keeps the recorded strings out of
                // set_tfiqit.OnClearCharTfiqit, which sees only placeholders in their place;
                // OnSetCharSymbol puts them back before they are removed.
                sText = OnClearCharSymbol(sText);
                sText = set_tfiqit.OnClearCharTfiqit(sText);
                sText = OnSetCharSymbol(sText);

                if (isCancelled()) return "";
                for (int i = 0; i < ListCharsSymbolatAdd.size(); i++) {
                    if (isCancelled()) return "";
                    // Every occurrence of each recorded string is removed, including matches that
                    // were in the text before any symbol was added.
                    sText = sText.replaceAll(Pattern.quote(ListCharsSymbolatAdd.get(i)), "");
                }
                if (isCancelled()) return "";
                // set_tfiqit.OnSetCharTfiqit runs last, after the symbols are gone, pairing with
                // the earlier OnClearCharTfiqit call.
                sText = set_tfiqit.OnSetCharTfiqit(sText);
                return sText;
            } catch (Exception ex) {
                Log.e(TAG, "ERROR syncClear");
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String text) {
            try {
                if (text != null) {
                    if (text.length() > 0) {
                        ListCharsSymbolatAdd.clear();
                        mResult.setText(text);
                        ifDListener.OnSuccess();
                    }
                } else {
                    if (bShowMSG)
                        utli.showToast(mContext, R.string.msg_please_again_fun, true);
                    ifDListener.OnError();
                }
                if (bShowWait && mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception ex) {
                Log.e(TAG, "ERROR onPostExecute syncClear");
                ex.printStackTrace();
                try {
                    ifDListener.OnError();
                    if (bShowMSG)
                        utli.showToast(mContext, R.string.msg_please_again_run_app, false);
                } catch (Exception ex1) {
                    Log.e(TAG, "ERROR TOW syncClear onPostExecute");
                    ex1.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            try {
                ifDListener.OnCancel();
                if (bShowWait && mWait != null) mWait.setVisibility(View.GONE);
            } catch (Exception ex) {
                Log.e(TAG, "ERROR onCancelled syncClear");
                ex.printStackTrace();
            }
        }
    }
}
