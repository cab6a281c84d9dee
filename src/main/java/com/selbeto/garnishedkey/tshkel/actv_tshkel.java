/*
 * Lets the user review and edit the marks on single words of a text received in the intent extra
 * "str", then hands the edited text back to the caller. On first resume a background task tags
 * every whitespace-separated word with a numbered marker and lists the tagged words that contain
 * any character from set_tshkel.ListCharsTshkelat. The fields mText, compileTshkelat, mAdapter and
 * mInfo carry that state to the click handlers. Selecting a word shows it highlighted in txt_word,
 * and the change and clean buttons rewrite the selected item through set_tshkel. Apply runs a
 * second task that writes edited words back into mText, strips the markers and sets a result code
 * before the activity finishes.
 */
package com.selbeto.garnishedkey.tshkel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.selbeto.garnishedkey.adapters.adapter_word;
import com.selbeto.garnishedkey.free.firebase_analytics;
import com.selbeto.garnishedkey.free.google_ads;
import com.selbeto.garnishedkey.grid_view_auto_fit;
import com.selbeto.garnishedkey.items.item_word;
import com.selbeto.garnishedkey.ultis.format_paint;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;
import com.selbeto.garnishedkey.void_sync;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class actv_tshkel extends Activity {

    private static final String TAG = "CFGT_ATS";
    /**
     * Current load task, kept so a second load is refused while one is pending or running and so
     * onPause can cancel it.
     */
    private syncLoadListWords mSyncLoadListWords;
    /**
     * Current apply task, checked the same way so a second apply is refused while one is queued or
     * running.
     */
    private syncApply mSyncApply;
    /**
     * Stays null until a load returns a non-empty list, so its null value is what makes onResume
     * start a load.
     */
    private adapter_word mAdapter;
    /**
     * mText starts as the intent's "str" extra, gains word markers during loading and becomes the
     * result text during apply. compileTshkelat is the alternation of quoted mark characters built
     * by the load task and reused by clickItem for highlighting.
     */
    private String mText, compileTshkelat = "";
    private TextView txt_word, txt_cancel_wait ;
    private LinearLayout mWaitWindow;
    private grid_view_auto_fit gv_chars;
    /**
     * Position of the selected item, reused by the edit handlers to redraw it after a change.
     */
    private int iLastClickItem;
    /**
     * Selected item; the change and clean handlers edit it in place and do nothing while it is
     * null.
     */
    private item_word mInfo;
    /**
     * Set by any successful change or clean and never cleared; while false, apply closes the
     * screen without running syncApply.
     */
    private boolean bOk;
    private firebase_analytics mFirebaseAnalytics;
    private AdView mAdView;
    private google_ads mGoogleAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actv_list);

        // =============== GOOGLE =============== //
        try {
            // Ad and analytics setup failures are only logged, so mAdView or mFirebaseAnalytics
            // can stay null; the lifecycle methods null-check mAdView for that reason.
            this.mGoogleAds = new google_ads(this);
            this.mGoogleAds.createInterstitial();
            this.mAdView = this.findViewById(R.id.adView);
            // The banner loads only when google_ads produced a request.
            if (this.mGoogleAds.mAdRequest != null) {
                this.mAdView.loadAd(this.mGoogleAds.mAdRequest);
            }
            this.mFirebaseAnalytics = new firebase_analytics(this);
        } catch (Exception e) {
            Log.e(TAG, "ERROR Google");
            e.printStackTrace();
        }
        // =============== END =============== //

        // =============== VIEWS =============== //
        this.mWaitWindow = this.findViewById(R.id.waitWindow);
        this.txt_cancel_wait = this.findViewById(R.id.txt_cancel_wait);
        TextView txt_title = this.findViewById(R.id.txt_title);
        ImageView img_icon = this.findViewById(R.id.img_icon);
        this.txt_word = this.findViewById(R.id.txt_word);
        TextView txt_title_char = this.findViewById(R.id.title_char);
        ImageButton btn_clean = this.findViewById(R.id.btn_clean);
        ImageButton btn_change = this.findViewById(R.id.btn_change);
        ImageButton btn_paint = this.findViewById(R.id.btn_paint);
        Button btn_cancel = this.findViewById(R.id.btn_cancel);
        Button btn_apply = this.findViewById(R.id.btn_apply);
        this.gv_chars = this.findViewById(R.id.gv_chars);
        // =============== END =============== //

        // =============== INIT VIEWS =============== //
        txt_title.setText(this.getString(R.string.tchkel_title_actv));
        img_icon.setImageResource(R.drawable.ic_action_shadah);
        txt_title_char.setText(this.getString(R.string.words));
        btn_change.setContentDescription(this.getString(R.string.tchkel_change));
        btn_clean.setContentDescription(this.getString(R.string.tchkel_clear));
        // =============== END =============== //

        // =============== SET COLUMN LIST =============== //
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // One column of words in landscape, two otherwise.
            this.gv_chars.setNumColumns(1);
        } else {
            this.gv_chars.setNumColumns(2);
        }
        // =============== END =============== //

        // =============== GET PARAMS =============== //
        this.mText = this.getIntent().getStringExtra("str");
        // =============== END =============== //

        // =============== SET EVENTS =============== //
        utli.setOnLongClick(btn_clean);
        utli.setOnLongClick(btn_change);
        format_paint.OnPaint(btn_paint);
        // Clean and change act on mInfo; cancel and apply both end in end(), apply possibly after
        // setting a result.
        btn_clean.setOnClickListener(this.clkClean);
        btn_change.setOnClickListener(this.clkChange);
        btn_cancel.setOnClickListener(this.clkCancel);
        btn_apply.setOnClickListener(this.clkApply);
        // =============== END =============== //

    }

    @Override
    public void onPause() {
        // After the banner is paused, any load still in progress is cancelled; AsyncTask then
        // calls onCancelled instead of onPostExecute, so a partial list is never shown.
        super.onPause();

        // =============== GOOGLE ADS =============== //
        try {
            if (this.mAdView != null) {
                this.mAdView.pause();
            }
        } catch (Exception ignored) {
        }
        // =============== END =============== //

        this.OnCancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // =============== GOOGLE ADS =============== //
        try {
            if (this.mAdView != null) {
                this.mAdView.resume();
            }
        } catch (Exception ignored) {
        }
        // =============== END =============== //
        // The list is loaded once, and a load that onPause cancelled starts again here; a list
        // already shown keeps the user's edits.
        if (this.mAdapter == null) {
            this.OnSyncListChars();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // =============== GOOGLE ADS =============== //
        try {
            if (this.mAdView != null) {
                this.mAdView.destroy();
            }
        } catch (Exception ignored) {
        }
        // =============== END =============== //
    }

    // =============== LOAD WORDS =============== //
    private void OnSyncListChars() {
        try {
            // The wait window is shown first and hidden again on refusal, by onPostExecute or by
            // onCancelled.
            this.mWaitWindow.setVisibility(View.VISIBLE);
            // Only one load of this screen runs at a time.
            if (mSyncLoadListWords != null && (mSyncLoadListWords.getStatus() == AsyncTask.Status.PENDING || mSyncLoadListWords.getStatus() == AsyncTask.Status.RUNNING)) {
                utli.showToast(this.getApplicationContext(), R.string.msg_please_again_fun, true);
                this.mWaitWindow.setVisibility(View.GONE);
                return;
            }
            // A fresh task is made for each load because an AsyncTask instance can execute only
            // once.
            mSyncLoadListWords = new syncLoadListWords();
            mSyncLoadListWords.execute();
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnSyncListChars");
            e.printStackTrace();
            utli.showToast(this.getApplicationContext(), R.string.msg_please_again_run_app, false);
        }
    }
    private void OnCancel() {
        try {
            // cancel(true) may interrupt the worker thread; the loops in doInBackground also check
            // isCancelled between words.
            if (mSyncLoadListWords != null && (mSyncLoadListWords.getStatus() == AsyncTask.Status.PENDING || mSyncLoadListWords.getStatus() == AsyncTask.Status.RUNNING)) {
                mSyncLoadListWords.cancel(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnCancel");
            e.printStackTrace();
        }
    }
    // =============== END =============== //

    // =============== APPLY =============== //
    private void OnSyncApply() {
        try {
            // Without any successful edit there is nothing to write back, so the screen just
            // closes with no result set here.
            if (this.bOk) {
                this.mWaitWindow.setVisibility(View.VISIBLE);
                // A second tap while apply is queued or running only shows a toast; the wait
                // window stays visible for the running task to hide.
                if (mSyncApply != null && (mSyncApply.getStatus() == AsyncTask.Status.PENDING || mSyncApply.getStatus() == AsyncTask.Status.RUNNING)) {
                    utli.showToast(this.getApplicationContext(), R.string.msg_please_wait, true);
                    return;
                }
                mSyncApply = new syncApply();
                mSyncApply.execute();
            } else {
                this.end();
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnSyncApply");
            e.printStackTrace();
            utli.showToast(this.getApplicationContext(), R.string.msg_please_again_run_app, false);
        }
    }
    @SuppressLint("StaticFieldLeak")
    private class syncApply extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // First pass: the result is 1 only if every item's change state is THIS_CLEAN, in
                // which case mText is left as it is and the caller gets CodeClearTshkel with no
                // text.
                boolean check = true;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (((item_word) mAdapter.getItem(i)).getChange() != val.THIS_CLEAN) {
                        check = false;
                        break;
                    }
                }
                if (check) {
                    return 1;
                }
                else {
                    // Second pass: for each changed or cleaned item, its old form is replaced by
                    // its new form across all of mText, both quoted so they are matched and
                    // inserted as literal text; untouched items are skipped.
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        item_word mInfo = (item_word) mAdapter.getItem(i);
                        if (mInfo.getChange() == val.THIS_CHANGE || mInfo.getChange() == val.THIS_CLEAN) {
                            mText = mText.replaceAll(Pattern.quote(mInfo.getWordOld()), Matcher.quoteReplacement(mInfo.getWordNew()));
                        }
                    }
                    // Then every marker, a run of digits between two val.DiscriminationTshkel
                    // strings, is removed, unedited words included, so a word tagged as "word" +
                    // marker "41203" comes back as plain "word".
                    mText = mText.replaceAll("(" + Pattern.quote(val.DiscriminationTshkel) + "[0-9]+" + Pattern.quote(val.DiscriminationTshkel) + ")", "");
                    return 2;
                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR syncApply");
                e.printStackTrace();
            }
            // Reached only after an exception in either pass.
            return 0;
        }
        @Override
        protected void onPostExecute(Integer result) {
            try {
                mWaitWindow.setVisibility(View.GONE);
                if (result == 1) {
                    // For result 2 the rewritten text travels in the same "str" extra the screen
                    // was started with.
                    actv_tshkel.this.setResult(val.CodeClearTshkel, new Intent());
                } else if (result == 2) {
                    actv_tshkel.this.setResult(val.CodeChange, new Intent().putExtra("str", mText));
                } else {
                    utli.showToast(actv_tshkel.this.getApplicationContext(), R.string.msg_error_unknown_not_apply, true);
                }
                // The interstitial and the analytics event follow only a successful apply; a
                // failure there is logged and does not stop the screen from closing.
                if (result == 1 || result == 2) {
                    try {
                        if (mGoogleAds != null) {
                            mGoogleAds.showInterstitial();
                        }
                        mFirebaseAnalytics.logSC("TSHKEL", "OK_EDIT");
                    } catch (Exception e) {
                        Log.e(TAG, "ERROR showInterstitial | FirebaseAnalytics");
                        e.printStackTrace();
                    }
                }
                // The activity finishes for every result, including 0, so a failed apply closes
                // without setting a result here.
                actv_tshkel.this.end();
            } catch (Exception e) {
                Log.e(TAG, "ERROR onPostExecute syncApply");
                e.printStackTrace();
                utli.showToast(actv_tshkel.this.getApplicationContext(), R.string.msg_error_unknown_not_apply, false);
            }
        }
        @Override
        protected void onCancelled() {
            try {
                // Hides the wait window that OnSyncApply showed.
                mWaitWindow.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR onCancelled syncApply");
                e.printStackTrace();
            }
        }
    }
    // =============== END =============== //

    // =============== RUN =============== //
    @SuppressLint("StaticFieldLeak")
    private class syncLoadListWords extends AsyncTask<Void, Void, ArrayList<item_word>> {
        @Override
        protected ArrayList<item_word> doInBackground(Void... voids) {
            try {
                // Three steps over mText: tag each word with a marker, build the mark-character
                // alternation, then collect the tagged words that contain a mark.
                ArrayList<item_word> mTempCharList = new ArrayList<>();
                // i counts the words seen so far and is added to the random value.
                int i = 0;
                for (String arWord : mText.split("\\s+")) {
                    if (isCancelled()) {
                        return mTempCharList;
                    }
                    i++;
                    // nextInt(99999) yields 0 to 99998, so the marker number lies between i and
                    // 99998 + i.
                    int iRandomNumber = new Random().nextInt(99999) + i;
                    // Each whitespace-separated word gets a marker made of
                    // val.DiscriminationTshkel, a number and val.DiscriminationTshkel again. For
                    // example, with a random value of 41200 and i = 3 the number is 41203. Only a
                    // whole word matches, so the same letters inside a longer word or an occurrence
                    // that already carries a marker are skipped, and a word repeated in the text
                    // tags its next untagged copy. This keeps each
                    // repeat a separate entry with its own marker.
                    mText = mText.replaceFirst("((?<!\\S)" + Pattern.quote(arWord) + "(?!\\S))", Matcher.quoteReplacement(arWord + val.DiscriminationTshkel + iRandomNumber + val.DiscriminationTshkel));
                }
                // Rebuilt on every load; entries are joined with "|" so the pattern matches any
                // single listed character, each entry quoted with Pattern.quote.
                compileTshkelat = "";
                for (String arChar : set_tshkel.ListCharsTshkelat) {
                    if (isCancelled()) {
                        return mTempCharList;
                    }
                    if (compileTshkelat.length() > 0) {
                        compileTshkelat += "|" + Pattern.quote(arChar);
                    } else {
                        compileTshkelat += Pattern.quote(arChar);
                    }
                }
                // Removes all whitespace from the joined pattern, inside quoted entries too. With
                // an empty character list the string stays empty and the later pattern "()"
                // matches every word.
                compileTshkelat = compileTshkelat.replaceAll("\\s", "");
                // Splits the now-tagged text again, so each entry carries its own marker and
                // repeated words become separate items.
                for (String arWord : mText.split("\\s+")) {
                    if (isCancelled()) {
                        return mTempCharList;
                    }
                    Pattern mPatternRegex = Pattern.compile("(" + compileTshkelat + ")", Pattern.DOTALL | Pattern.MULTILINE);
                    Matcher mMatcherRegex = mPatternRegex.matcher(arWord);
                    // Only a word containing at least one listed character becomes an item; the
                    // second constructor argument is that word with its marker stripped.
                    if (mMatcherRegex.find()) {
                        String strWordTshkel = arWord.replaceAll("(" + Pattern.quote(val.DiscriminationTshkel) + "[0-9]+" + Pattern.quote(val.DiscriminationTshkel) + ")", "");
                        item_word mInfo = new item_word(arWord, strWordTshkel);
                        mTempCharList.add(mInfo);
                    }
                }
                // When cancelled midway this partial list is returned, but onPostExecute is not
                // called for a cancelled task.
                return mTempCharList;
            } catch (Exception e) {
                Log.e(TAG, "ERROR syncLoadListWords");
                e.printStackTrace();
            }
            // After an exception the empty list makes onPostExecute show a toast and close the
            // screen.
            return new ArrayList<>();
        }
        @Override
        protected void onPostExecute(ArrayList<item_word> mList) {
            try {
                // An empty list, from text with no marked word or from an exception, shows a toast
                // and closes the screen.
                if (mList.size() > 0) {
                    mAdapter = new adapter_word(actv_tshkel.this.getApplicationContext(), mList);
                    gv_chars.setAdapter(mAdapter);
                    gv_chars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            actv_tshkel.this.clickItem(position);
                        }
                    });
                    if (mList.size() > 0) {
                        // The first word is selected at once, so txt_word is filled as soon as the
                        // list appears.
                        clickItem(0);
                    }
                    mWaitWindow.setVisibility(View.GONE);
                } else {
                    utli.showToast(actv_tshkel.this.getApplicationContext(), R.string.msg_error_not_chars_list, true);
                    actv_tshkel.this.mWaitWindow.setVisibility(View.GONE);
                    actv_tshkel.this.end();
                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR onPostExecute syncLoadListWords");
                e.printStackTrace();
                utli.showToast(actv_tshkel.this.getApplicationContext(), R.string.msg_please_again_run_app, false);
            }
        }
        @Override
        protected void onCancelled() {
            try {
                // Hides the wait window that OnSyncListChars showed.
                actv_tshkel.this.mWaitWindow.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR onCancelled syncLoadListWords");
                e.printStackTrace();
            }
        }
    }
    // =============== END =============== //

    // =============== EVENTS =============== //
    private View.OnClickListener clkChange = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (mInfo == null) {
                    return;
                }
                // set_tshkel is given txt_word and the wait views; both callbacks read the result
                // back from txt_word, so the second pass works on whatever the first pass left
                // there.
                final set_tshkel mSetTshkel = new set_tshkel(actv_tshkel.this.getApplicationContext(), txt_word, mWaitWindow, txt_cancel_wait, false);
                mSetTshkel.OnCancel(true, false, mInfo.getWordNew(), new void_sync() {
                    @Override
                    public void OnSuccess() {
                        // Second pass, started only after the first pass on the item's new form
                        // succeeds.
                        mSetTshkel.OnStart(true, false, txt_word.getText().toString(), new void_sync() {
                            @Override
                            public void OnSuccess() {
                                // Storing the new form and marking THIS_CHANGE makes apply write
                                // it back; setCheck(false) lets clickItem redraw this item, since
                                // clickItem returns early for an item already checked.
                                mInfo.setWordNew(txt_word.getText().toString());
                                mInfo.setCheck(false);
                                mInfo.setChange(val.THIS_CHANGE);
                                clickItem(iLastClickItem);
                                bOk = true;
                            }
                            @Override
                            public void OnError() {
                                // Unchecking here makes clickItem redraw the item from its
                                // unchanged new form, replacing whatever the failed pass left in
                                // txt_word.
                                mInfo.setCheck(false);
                                clickItem(iLastClickItem);
                                utli.showToast(actv_tshkel.this.getApplicationContext(), R.string.msg_error_unknown_not_change, false);
                            }
                            @Override
                            public void OnCancel() {
                            }
                        });
                    }
                    @Override
                    public void OnError() {
                        utli.showToast(actv_tshkel.this.getApplicationContext(), R.string.msg_error_unknown_not_change, false);
                    }
                    @Override
                    public void OnCancel() {
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "ERROR clkChange");
                e.printStackTrace();
                utli.showToast(actv_tshkel.this.getApplicationContext(), R.string.msg_error_unknown_not_change, false);
            }
        }
    };

    private View.OnClickListener clkClean = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (mInfo == null) {
                    return;
                }
                set_tshkel mSetTshkel = new set_tshkel(actv_tshkel.this.getApplicationContext(), txt_word, mWaitWindow, txt_cancel_wait, false);
                mSetTshkel.OnCancel(true, false, mInfo.getWordNew(), new void_sync() {
                    @Override
                    public void OnSuccess() {
                        // The cleaned text becomes the new form; THIS_CLEAN counts toward the
                        // all-cleaned case in which apply returns CodeClearTshkel.
                        mInfo.setWordNew(txt_word.getText().toString());
                        mInfo.setCheck(false);
                        mInfo.setChange(val.THIS_CLEAN);
                        clickItem(iLastClickItem);
                        bOk = true;
                    }
                    @Override
                    public void OnError() {
                        utli.showToast(actv_tshkel.this.getApplicationContext(), R.string.msg_error_unknown_not_change, false);
                    }
                    @Override
                    public void OnCancel() {
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "ERROR clkClean");
                e.printStackTrace();
                utli.showToast(actv_tshkel.this.getApplicationContext(), R.string.msg_error_unknown_not_change, false);
            }
        }
    };

    private View.OnClickListener clkApply = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs syncApply only if some edit succeeded, otherwise closes the screen.
            actv_tshkel.this.OnSyncApply();
        }
    };

    private View.OnClickListener clkCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes without setting a result here.
            actv_tshkel.this.end();
        }
    };
    // =============== END =============== //

    // =============== CLICK ITEM =============== //
    private void clickItem(int iPos) {
        try {
            // =============== CHECK =============== //
            this.mInfo = ((item_word) (this.mAdapter.getItem(iPos)));
            if (this.mInfo == null) {
                return;
            }
            // Selecting the item already checked does nothing; the edit handlers uncheck it first
            // to force a redraw.
            if (this.mInfo.getCheck()) {
                return;
            }
            this.iLastClickItem = iPos;
            // =============== END =============== //

            for (int i = 0; i < this.mAdapter.getCount(); i++){
                ((item_word) (this.mAdapter.getItem(i))).setCheck(false);
            }
            // After the loop exactly this item is checked, and notifyDataSetChanged lets the grid
            // redraw the selection.
            this.mInfo.setCheck(true);
            this.mAdapter.notifyDataSetChanged();
            // Highlights every marked letter of the current new form with its marks, using the
            // same alternation that chose the words; the marks alone take no width.
            this.txt_word.setText(format_paint.setSpanMulti(this, this.mInfo.getWordNew(),"(.(?:" + compileTshkelat + ")+)" ));
        } catch (Exception e) {
            Log.e(TAG, "ERROR clickItem");
            e.printStackTrace();
        }
    }
    // =============== END =============== //

    // =============== FINISH =============== //
    private void end() {
        try {
            // Shared exit for cancel, apply, an empty list and a skipped apply.
            this.finish();
        } catch (Exception e) {
            Log.e(TAG, "ERROR end");
            e.printStackTrace();
        }
    }
    // =============== END =============== //
}
