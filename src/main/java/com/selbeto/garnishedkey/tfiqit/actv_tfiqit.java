/*
 * Lets the user edit, one match at a time, the added characters found in a text passed in under
 * the "str" extra, then hands the edited text or a clear code back to the caller. On resume a
 * background task searches the text for the strings in set_tfiqit.ListCharsTfiqitatAdd, skips
 * those listed in set_symbol.ListCharsSymbolatAdd, and fills a grid with each match's text and
 * start/end offsets. Selecting an item highlights its range in the text. The change and clean
 * buttons rewrite that range in mText and shift the offsets of the selected and later items, so
 * the list stays aligned with the text. Apply runs a second task that picks the result code,
 * records replacements and finishes the activity.
 */
package com.selbeto.garnishedkey.tfiqit;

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
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.adapters.adapter_char_pos;
import com.selbeto.garnishedkey.free.firebase_analytics;
import com.selbeto.garnishedkey.free.google_ads;
import com.selbeto.garnishedkey.grid_view_auto_fit;
import com.selbeto.garnishedkey.items.item_char_pos;
import com.selbeto.garnishedkey.symbol.set_symbol;
import com.selbeto.garnishedkey.ultis.format_paint;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.get_list;
import com.selbeto.garnishedkey.ultis.get_strings;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class actv_tfiqit extends Activity {

    private static final String TAG = "CFGT_ATF";
    private TextView txt_word;
    private grid_view_auto_fit gv_chars;
    /**
     * The selected match; the change and clean handlers edit it in place, and clickItem replaces
     * it.
     */
    private item_char_pos mInfo;
    /**
     * Working copy of the text; every edit rewrites it, and all item offsets refer to this copy
     * rather than the original extra.
     */
    private String mText;
    /**
     * Adapter index of the selected item, set by clickItem only when that item was not already
     * checked; offset shifts start at this index.
     */
    private int iLastClickItem;
    private adapter_char_pos mAdapter;
    /**
     * Overlay shown while a background task runs.
     */
    private LinearLayout mWaitWindow;
    /**
     * Set once a change or clean has edited the text; while false, apply just closes the screen
     * without a result.
     */
    private boolean bOk;
    /**
     * Task handles are kept so a second start can be refused while one is still pending or
     * running.
     */
    private syncLoadListWords mSyncLoadListWords;
    private syncApply mSyncApply;

    private google_ads mGoogleAds;
    private AdView mAdView;
    private firebase_analytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actv_list);

        // Ad and analytics setup has its own try, so a failure there is only logged and the rest
        // of the screen is still built.
        try {
            //Google Ads.
            mGoogleAds = new google_ads(this);
            mGoogleAds.createInterstitial();
            mAdView =  findViewById(R.id.adView);
            // The banner is only loaded when google_ads produced a request.
            if(mGoogleAds.mAdRequest != null) {
                mAdView.loadAd(mGoogleAds.mAdRequest);
            }
            mFirebaseAnalytics = new firebase_analytics(this);
        }
        catch (Exception e) {
            Log.e(TAG, "ERROR Google");
            e.printStackTrace();
        }

        // set pointer.
        mWaitWindow = findViewById(R.id.waitWindow);
        TextView txt_title = findViewById(R.id.txt_title);
        ImageView img_icon = findViewById(R.id.img_icon);
        TextView txt_word_no_scroll = findViewById(R.id.txt_word);
        final HorizontalScrollView hsv = findViewById(R.id.hs_txt_word);
        txt_word = findViewById(R.id.txt_word_hs);
        TextView title_word = findViewById(R.id.title_word);
        TextView title_chars = findViewById(R.id.title_char);
        ImageButton btn_clean = findViewById(R.id.btn_clean);
        ImageButton btn_change = findViewById(R.id.btn_change);
        ImageButton btn_paint = findViewById(R.id.btn_paint);
        Button btn_cancel = findViewById(R.id.btn_cancel);
        Button btn_apply = findViewById(R.id.btn_apply);
        gv_chars = findViewById(R.id.gv_chars);

        // set title, icon and texts.
        txt_title.setText(getString(R.string.tfiqit_title_actv));
        img_icon.setImageResource(R.drawable.ic_action_tfiqit);
        title_word.setText(getString(R.string.text));
        title_chars.setText(getString(R.string.tfiqit_chars_title));
        btn_change.setContentDescription(getString(R.string.tfiqit_chang));
        btn_clean.setContentDescription(getString(R.string.tfiqit_clear));

        // portrait, landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            gv_chars.setNumColumns(3);
        }
        else
        {
            gv_chars.setNumColumns(2);
        }

        // The caller's "str" extra is only shown here; the search for matches runs from onResume.
        mText = getIntent().getStringExtra("str");
        txt_word.setText(mText);
        // The horizontally scrolling text view takes the place of the plain one.
        txt_word_no_scroll.setVisibility(View.GONE);
        hsv.setVisibility(View.VISIBLE);

        utli.setOnLongClick(btn_clean);
        utli.setOnLongClick(btn_change);
        format_paint.OnPaint(btn_paint);

        // set listeners.
        btn_clean.setOnClickListener(clkClean);
        btn_change.setOnClickListener(clkChange);
        btn_cancel.setOnClickListener(clkCancel);
        btn_apply.setOnClickListener(clkApply);
    }

    @Override
    public void onPause(){
        super.onPause();
        try
        {
            // Pause the AdView.
            if(mAdView != null) {
                mAdView.pause();
            }
        }
        catch (Exception ignored) { }
        // A load that is pending or running is cancelled whenever the screen pauses.
        OnCancel();
    }

    @Override
    public void onResume(){
        super.onResume();
        try
        {
            // Resume the AdView.
            if(mAdView != null) {
                mAdView.resume();
            }
        }
        catch (Exception ignored) { }
        // The list is loaded once, and a load that onPause cancelled starts again here; a list
        // already shown keeps the user's edits.
        if(mAdapter == null) {
            OnSyncListChars();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        try
        {
            if(mAdView != null) {
                mAdView.destroy();
            }
        }
        catch (Exception ignored) { }
    }

    /**
     * Shows the overlay and starts the match search. If a load is already pending or running, it
     * refuses with a toast and hides the overlay again, so at most one search runs at a time.
     */
    private void OnSyncListChars() { try {

        mWaitWindow.setVisibility(View.VISIBLE);

        if(mSyncLoadListWords != null &&
                (mSyncLoadListWords.getStatus() == AsyncTask.Status.PENDING ||
                        mSyncLoadListWords.getStatus() == AsyncTask.Status.RUNNING))
        {
            utli.showToast(getApplicationContext(), R.string.msg_please_again_fun, true);
            mWaitWindow.setVisibility(View.GONE);
            return;
        }

        mSyncLoadListWords = new syncLoadListWords();
        mSyncLoadListWords.execute();

    } catch (Exception e) { Log.e(TAG, "ERROR OnSyncListChars"); e.printStackTrace();

        utli.showToast(getApplicationContext(), R.string.msg_please_again_run_app, false);
    }}

    /**
     * Cancellation, with interrupt, is only requested while the load is pending or running; a
     * finished task is left alone.
     */
    private void OnCancel() { try {

        if(mSyncLoadListWords != null &&
                (mSyncLoadListWords.getStatus() == AsyncTask.Status.PENDING ||
                        mSyncLoadListWords.getStatus() == AsyncTask.Status.RUNNING))
        {
            mSyncLoadListWords.cancel(true);
        }

    } catch (Exception e) { Log.e(TAG, "ERROR OnCancel"); e.printStackTrace(); }}

    /**
     * With no edit made, apply just finishes. Otherwise it shows the overlay and starts syncApply;
     * if one is already pending or running, a wait toast is shown and the overlay stays up for the
     * task in progress.
     */
    private void OnSyncApply() { try {

        if(bOk == true)
        {
            mWaitWindow.setVisibility(View.VISIBLE);

            if(mSyncApply != null &&
                    (mSyncApply.getStatus() == AsyncTask.Status.PENDING ||
                            mSyncApply.getStatus() == AsyncTask.Status.RUNNING))
            {
                utli.showToast(getApplicationContext(), R.string.msg_please_wait, true);
                return;
            }

            mSyncApply = new syncApply();
            mSyncApply.execute();
        }
        else
        {
            end();
        }

    } catch (Exception e) { Log.e(TAG, "ERROR OnSyncApply"); e.printStackTrace();

        utli.showToast(getApplicationContext(), R.string.msg_please_again_run_app, false);
    }}

    /**
     * Replaces the selected match with a random string from set_tfiqit.ListCharsTfiqitatAll,
     * possibly padded with one space, and keeps the later offsets in step with the new length.
     */
    private View.OnClickListener clkChange = new View.OnClickListener() { public void onClick(View v) {
    try {

        if(mInfo == null)
        {
            return;
        }

        String strChange = get_strings.getRandomInList(set_tfiqit.ListCharsTfiqitatAll);

        // Nothing happens when the pick is empty or equals the match's current text.
        if(strChange.length() < 1)
        {
            return;
        }

        if(strChange.equals(mInfo.getChar()))
        {
            return;
        }

        // Both space checks read the text before the replacement: the index just before the match
        // and the index at its end.
        boolean bSpaceStart = get_boolean.checkSpace(mText, mInfo.getPosStart() - 1);
        boolean bSpaceEnd = get_boolean.checkSpace(mText, mInfo.getPosEnd());

        StringBuilder sb = new StringBuilder(mText);
        sb.replace(mInfo.getPosStart(), mInfo.getPosEnd(), strChange);

        // difference between old and new length, so the end of the replacement can be found
        int iLenNew = mText.length() - sb.length();

        String strStart = "";
        String strEnd = "";

        // At most one space is added, each on a coin flip. It goes before the replacement when the
        // check before the match is false; otherwise it goes after it when the check at the end is
        // false.
        if(bSpaceStart == false)
        {
            if(new Random().nextBoolean() == true)
            {
                strStart = " ";
                // Inserting at the match start puts the space ahead of the replacement.
                sb.insert(mInfo.getPosStart(), " ");
            }
        }
        else
        {
            if(bSpaceEnd == false)
            {
                if (new Random().nextBoolean() == true) {
                    strEnd = " ";
                    // The end offset belongs to the old text; subtracting iLenNew (old minus new
                    // length) moves it to the end of the replacement. Example: "ab*cd" with "*" at
                    // 2..3 replaced by "##" gives "ab##cd", iLenNew = -1, so the space goes in at
                    // 3 + 1 = 4, after "##".
                    sb.insert(mInfo.getPosEnd() - iLenNew, " ");
                }
            }
        }

        // strChange now holds exactly what was written into mText, padding included, which is what
        // the item and the offsets must describe.
        strChange = strStart + strChange + strEnd;

        // The length change is added to the selected item's end and to both ends of every later
        // item; earlier items keep their offsets. This relies on the list being in text order.
        // Example: "*" at 2..3 becoming " ##" grows by 2, so the selected item ends at 5 and a
        // later one at 7..8 moves to 9..10.
        if(strChange.length() > mInfo.getChar().length())
        {
            int iLenCheck = strChange.length() - mInfo.getChar().length();

            for (int i = iLastClickItem; i < mAdapter.getCount(); i++) {

                item_char_pos mInfoPos = (item_char_pos) mAdapter.getItem(i);

                if(i > iLastClickItem)
                {
                    mInfoPos.setPosStart(mInfoPos.getPosStart() + iLenCheck);
                }

                mInfoPos.setPosEnd(mInfoPos.getPosEnd() + iLenCheck);
            }
        }
        else if(strChange.length() < mInfo.getChar().length())
        {
            int iLenCheck = mInfo.getChar().length() - strChange.length();

            for (int i = iLastClickItem; i < mAdapter.getCount(); i++) {

                item_char_pos mInfoPos = (item_char_pos) mAdapter.getItem(i);

                if(i > iLastClickItem)
                {
                    mInfoPos.setPosStart(mInfoPos.getPosStart() - iLenCheck);
                }

                mInfoPos.setPosEnd(mInfoPos.getPosEnd() - iLenCheck);
            }
        }

        mText = sb.toString();

        txt_word.setText(mText);

        mInfo.setChar(strChange);
        // Unchecking first is needed because clickItem returns early on a checked item; this way
        // it redraws the highlight over the new range.
        mInfo.setCheck(false);
        // Marked THIS_CHANGE so apply records it and does not treat the screen as fully cleared.
        mInfo.setChange(val.THIS_CHANGE);
        clickItem(iLastClickItem);

        bOk = true;

    } catch (Exception e) { Log.e(TAG, "ERROR clkChange"); e.printStackTrace();

        utli.showToast(getApplicationContext(), R.string.msg_error_unknown_not_change, false);
    }}};

    /**
     * Deletes the selected match's text and marks the item THIS_CLEAN. An item already emptied is
     * skipped, so its length is never subtracted twice.
     */
    private View.OnClickListener clkClean = new View.OnClickListener() { public void onClick(View v) {
        try {

            if(mInfo == null)
            {
                return;
            }

            if(mInfo.getChar().length() < 1)
            {
                return;
            }

            StringBuilder sb = new StringBuilder(mText);
            sb.replace(mInfo.getPosStart(), mInfo.getPosEnd(), "");
            mText = sb.toString();

            txt_word.setText(mText);

            // Offsets shift back by the removed length, and the selected item collapses to an
            // empty range at its start. Example: "*" at 2..3 becomes 2..2 and a later match at
            // 7..8 becomes 6..7.
            int iLenCheck = mInfo.getChar().length();

            for (int i = iLastClickItem; i < mAdapter.getCount(); i++) {

                item_char_pos mInfoPos = (item_char_pos) mAdapter.getItem(i);

                if(i > iLastClickItem)
                {
                    mInfoPos.setPosStart(mInfoPos.getPosStart() - iLenCheck);
                }

                mInfoPos.setPosEnd(mInfoPos.getPosEnd() - iLenCheck);
            }

            mInfo.setChar("");
            mInfo.setCheck(false);
            mInfo.setChange(val.THIS_CLEAN);
            clickItem(iLastClickItem);

            bOk = true;

        } catch (Exception e) { Log.e(TAG, "ERROR clkClean"); e.printStackTrace();

            utli.showToast(getApplicationContext(), R.string.msg_error_unknown_not_change, false);
        }}};

    private View.OnClickListener clkApply = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OnSyncApply();
        }};

    /**
     * Cancel finishes without setting a result, so the edits are dropped.
     */
    private View.OnClickListener clkCancel = new View.OnClickListener() { public void onClick(View v) {
        end();
    }};

    /**
     * Selects the item at iPos: it becomes mInfo, it is the only checked item, and its start..end
     * range is highlighted in the shown text via format_paint.setSpan. A click on the already
     * checked item only resets mInfo.
     */
    private void clickItem(int iPos) {
        try {

            // A null item leaves mInfo null, so the change and clean buttons do nothing until
            // another item is picked.
            mInfo = (item_char_pos) mAdapter.getItem(iPos);

            if(mInfo == null)
            {
                return;
            }

            if(mInfo.getCheck() == true)
            {
                return;
            }

            iLastClickItem = iPos;

            for (int i = 0; i < mAdapter.getCount(); i++) {
                ((item_char_pos) mAdapter.getItem(i)).setCheck(false);
            }

            mInfo.setCheck(true);

            mAdapter.notifyDataSetChanged();

            txt_word.setText(format_paint.setSpan(this, mText, mInfo.getPosStart(), mInfo.getPosEnd()));

        } catch (Exception e) { Log.e(TAG, "ERROR clickItem"); e.printStackTrace();
        }
    }

    /**
     * Builds the match list from mText off the UI thread; onPostExecute then installs the adapter
     * and selects the first item.
     */
    @SuppressLint("StaticFieldLeak")
    private class syncLoadListWords extends AsyncTask<Void, Void, ArrayList<item_char_pos>> {

        @Override
        protected ArrayList<item_char_pos> doInBackground(Void... voids) { try {

            ArrayList<item_char_pos> list = new ArrayList<>();

            StringBuilder sbRegex = new StringBuilder();

            // create regex.
            for(String str : set_tfiqit.ListCharsTfiqitatAdd)
            {
                if(isCancelled())
                {
                    return list;
                }

                if(sbRegex.length() > 0)
                {
                    sbRegex.append("|");
                    sbRegex.append(Pattern.quote(str));
                }
                else
                {
                    sbRegex.append(Pattern.quote(str));
                }
            }

            // All whitespace is stripped from the assembled pattern, so spaces inside the added
            // strings are not looked for in the text. Where two strings could match at the same
            // index, the one listed first in ListCharsTfiqitatAdd wins.
            Matcher matcher = Pattern.compile( "(" +
                            new StringBuilder(sbRegex.toString().replaceAll("\\s", ""))+ ")",
                    Pattern.DOTALL | Pattern.MULTILINE).matcher(mText);

            // find() walks left to right without overlap, so matches come out in text order, which
            // the offset shifting in the edit handlers depends on.
            while (matcher.find()) {

                // A cancelled task returns its partial list, but AsyncTask then calls onCancelled
                // instead of onPostExecute, so that list is never shown.
                if(isCancelled())
                {
                    return list;
                }

                int iStart = matcher.start();
                int iEnd= matcher.end();
                String strFind = matcher.group();

                // Matches that also appear in set_symbol.ListCharsSymbolatAdd are left out of the
                // list.
                if(set_symbol.ListCharsSymbolatAdd.contains(strFind))
                {
                    continue;
                }

                list.add(new item_char_pos(strFind, iStart, iEnd));
            }

            return list;

        } catch (Exception e) { Log.e(TAG, "ERROR syncLoadListWords"); e.printStackTrace();

            // An error yields an empty list, which onPostExecute handles like a text with no
            // matches.
            return new ArrayList<>(); }}

        @Override
        protected void onPostExecute(ArrayList<item_char_pos> list) { try {

            // An empty list means there is nothing to edit: a toast is shown and the activity
            // finishes.
            if (list.size() > 0) {

                mAdapter = new adapter_char_pos(getApplicationContext(), list);

                gv_chars.setAdapter(mAdapter);

                gv_chars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        clickItem(position);
                    }
                });

                if(list.size() > 0)
                {
                    // The first match is selected so the change and clean buttons have a target
                    // straight away.
                    clickItem(0);
                }

                mWaitWindow.setVisibility(View.GONE);

            } else {

                utli.showToast(getApplicationContext(), R.string.msg_error_not_chars_list, true);
                mWaitWindow.setVisibility(View.GONE);
                end();
            }

        } catch (Exception e) { Log.e(TAG, "ERROR onPostExecute syncLoadListWords"); e.printStackTrace();

            utli.showToast(getApplicationContext(), R.string.msg_please_again_run_app, false);
        }}

        @Override
        protected void onCancelled() { try {

            mWaitWindow.setVisibility(View.GONE);

        } catch (Exception e) { Log.e(TAG, "ERROR onCancelled syncLoadListWords"); e.printStackTrace(); }}
    }

    /**
     * Chooses the result from the items' change states off the UI thread, then sets the activity
     * result and closes on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class syncApply extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) { try {

            boolean bHas = true;

            // bHas stays true only when every item is THIS_CLEAN; the first item in any other
            // state ends the scan.
            for (int i = 0; i < mAdapter.getCount(); i++) {

                item_char_pos mInfoPos = (item_char_pos) mAdapter.getItem(i);

                if(mInfoPos.getChange() != val.THIS_CLEAN)
                {
                    bHas = false;
                    break;
                }
            }

            // Every match was cleared, so code 1 is returned and the shared list of added
            // characters stays for main's removal of the effect, which empties it; any
            // replacement gives code 2, and is recorded as it now stands in the text, with the
            // effect's spaces around it; an exception gives 0.
            if(bHas == true)
            {
                return 1;
            }
            else
            {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    item_char_pos mInfoPos = (item_char_pos) mAdapter.getItem(i);
                    // Only THIS_CHANGE items are passed to get_list.addChanged, together with the
                    // final text; cleaned and untouched items are not.
                    if(mInfoPos.getChange() == val.THIS_CHANGE) get_list.addChanged(set_tfiqit.ListCharsTfiqitatAdd, mInfoPos, mText);
                }
                return 2;
            }

        } catch (Exception e) { Log.e(TAG, "ERROR syncApply"); e.printStackTrace(); return 0; }}

        @Override
        protected void onPostExecute(Integer iResult) { try {

            mWaitWindow.setVisibility(View.GONE);

            // Code 1 sets the clear result. Code 2 also returns mText under "str", the same key
            // the input arrived on. 0 only shows an error toast, and the activity still finishes
            // without setting a result.
            if(iResult == 1)
            {
                setResult(val.CodeClearTfiqit, new Intent());
            }
            else if(iResult == 2)
            {
                setResult(val.CodeChange, new Intent().putExtra("str", mText));
            }
            else
            {
                utli.showToast(getApplicationContext(), R.string.msg_error_unknown_not_apply, true);
            }

            // The interstitial and the analytics event follow only a successful apply. Their
            // errors are caught separately, so end() still runs.
            if(iResult == 1 || iResult == 2)
            {
                try
                {
                    if(mGoogleAds != null) {
                        mGoogleAds.showInterstitial();
                    }

                    mFirebaseAnalytics.logSC("TFIQIT", "OK_EDIT");
                }
                catch (Exception e) {
                    Log.e(TAG, "ERROR showInterstitial | FirebaseAnalytics");
                    e.printStackTrace();
                }
            }

            end();

        } catch (Exception e) { Log.e(TAG, "ERROR onPostExecute syncApply"); e.printStackTrace();

            utli.showToast(getApplicationContext(), R.string.msg_error_unknown_not_apply, false);
        }}

        @Override
        protected void onCancelled() { try {

            mWaitWindow.setVisibility(View.GONE);

        } catch (Exception e) { Log.e(TAG, "ERROR onCancelled syncApply"); e.printStackTrace(); }}
    }

    /**
     * Every exit from the screen goes through here: cancel, an empty match list, an apply with no
     * edits, and the end of syncApply.
     */
    private void end() { try {

        finish();

    } catch (Exception e) { Log.e(TAG, "ERROR end"); e.printStackTrace(); }}
}
