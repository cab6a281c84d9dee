/*
 * Shows the text passed in the "str" extra, finds in it each symbol from
 * set_symbol.ListCharsSymbolatAdd that set_tfiqit.ListCharsTfiqitatAdd does not hold, and lists
 * those matches in a grid so the user can remove one or swap it for a random symbol. A background
 * load task builds the item list, and clicking an item highlights its span in the text. The clean
 * and change handlers edit mText in place and shift the stored start and end of the selected and
 * later items to keep them aligned with it. Apply runs a second task that sets CodeClearSymbol, or
 * CodeChange with the new text, as the result and finishes; cancel, or apply with no edit made,
 * finishes without calling setResult.
 */
package com.selbeto.garnishedkey.symbol;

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
import com.selbeto.garnishedkey.tfiqit.set_tfiqit;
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

public class actv_symbol extends Activity{
    private static final String TAG = "CFGS_ASY";

    /**
     * Kept so that a second tap on apply while a run is pending or running is refused instead of
     * starting another run.
     */
    private syncApply mSyncApply;
    /**
     * Kept so that onPause can cancel a running load and OnSyncListChars can refuse a duplicate
     * one.
     */
    private syncLoadListWords mSyncLoadListWords;

    /**
     * The text being edited: set from the intent, rewritten by each clean and change, and returned
     * in the CodeChange result. Every item's start and end index refer to this current content.
     */
    private String mText;
    private LinearLayout mWaitWindow;
    /**
     * Points to the view inside the horizontal scroll view; onCreate's local of the same name is
     * the other text view, which it hides.
     */
    private TextView txt_word;

    private adapter_char_pos mAdapter;
    /**
     * The selected item, the one whose check flag is set; it stays null only if no list was
     * loaded, and then clean and change return at once.
     */
    private item_char_pos mInfo;
    /**
     * Index of mInfo in the adapter; the shift loops in clean and change start here because items
     * are kept in text order.
     */
    private int iLastClickItem;
    /**
     * Becomes true after the first clean or change; while false, apply finishes without running
     * syncApply.
     */
    private boolean bOk;

    private google_ads mGoogleAds;
    private AdView mAdView;
    private firebase_analytics mFirebaseAnalytics;

    private grid_view_auto_fit gv_chars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actv_list);

        // Ads and analytics setup sits in its own try so that a failure there still lets the rest
        // of the screen be built; fields set after the failing call stay null, which the null
        // checks below and the inner try in syncApply allow for.
        try{
            //*********************************GoogleAds******************************************
            mGoogleAds = new google_ads(this);
            mGoogleAds.createInterstitial();

            mAdView = findViewById(R.id.adView);
            if(mGoogleAds.mAdRequest!=null){mAdView.loadAd(mGoogleAds.mAdRequest);}

            //***********************Google Analytics-Firebase************************************
            mFirebaseAnalytics = new firebase_analytics(this);
        }catch (Exception e){
            Log.e(TAG,"ERROR Google");
            e.printStackTrace();
        }

        mWaitWindow = findViewById(R.id.waitWindow);

        TextView txt_title =  findViewById(R.id.txt_title);
        ImageView img_icon =  findViewById(R.id.img_icon);
        // Local view that shadows the field; it is hidden below so the text shows only in the
        // scrolling view.
        TextView txt_word =  findViewById(R.id.txt_word);
        HorizontalScrollView hs_txt_word = findViewById(R.id.hs_txt_word);
        this.txt_word = findViewById(R.id.txt_word_hs);
        TextView title_word =  findViewById(R.id.title_word);
        TextView title_char =  findViewById(R.id.title_char);
        ImageButton btn_clean =  findViewById(R.id.btn_clean);
        ImageButton btn_change =  findViewById(R.id.btn_change);
        ImageButton btn_paint =  findViewById(R.id.btn_paint);
        Button btn_cancel =  findViewById(R.id.btn_cancel);
        Button btn_apply =  findViewById(R.id.btn_apply);
        gv_chars = findViewById(R.id.gv_chars);

        txt_title.setText(getString(R.string.symbol_title_actv));
        img_icon.setImageResource(R.drawable.ic_action_symbol);
        title_word.setText(getString(R.string.text));
        title_char.setText(getString(R.string.symbol_title));
        btn_change.setContentDescription(getString(R.string.symbol_change));
        btn_clean.setContentDescription(getString(R.string.symbol_clear));

        // Three grid columns in landscape, two in portrait or any other orientation.
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            gv_chars.setNumColumns(3);
        }else{
            gv_chars.setNumColumns(2);
        }

        // If the extra is missing, mText is null; the load task then throws on matcher(null),
        // returns an empty list, and the screen shows a toast and finishes.
        mText = getIntent().getStringExtra("str");

        this.txt_word.setText(mText);

        txt_word.setVisibility(View.GONE);
        hs_txt_word.setVisibility(View.VISIBLE);

        utli.setOnLongClick(btn_clean);
        utli.setOnLongClick(btn_change);
        format_paint.OnPaint(btn_paint);

        btn_clean.setOnClickListener(clkClean);
        btn_change.setOnClickListener(clkChange);
        btn_cancel.setOnClickListener(clkCancel);
        btn_apply.setOnClickListener(clkApply);
    }

    @Override
    public void onPause(){
        super.onPause();
        try{
            if(mAdView!=null){mAdView.pause();}
        }catch (Exception e){}
        // Only the load task is cancelled here; a running apply task keeps running.
        OnCancel();
    }

    @Override
    public void onResume(){
        super.onResume();
        try{
            if(mAdView!=null){mAdView.resume();}
        }catch (Exception e){}
        // The list is loaded once, and a load that onPause cancelled starts again here; a list
        // already shown keeps the user's edits.
        if(mAdapter==null){OnSyncListChars();}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if(mAdView!=null){mAdView.destroy();}
        }catch (Exception e){}
    }

    private void OnSyncListChars(){
        try{
            mWaitWindow.setVisibility(View.VISIBLE);
            // A load of this screen still pending or running blocks a new one; the user gets a
            // toast and the wait overlay is hidden again.
            if(mSyncLoadListWords!=null && (mSyncLoadListWords.getStatus()== AsyncTask.Status.PENDING || mSyncLoadListWords.getStatus()== AsyncTask.Status.RUNNING)){
                utli.showToast(getApplicationContext(),R.string.msg_please_again_fun,true);
                mWaitWindow.setVisibility(View.GONE);
            }else{
                // An AsyncTask instance can be executed only once, so each load uses a new one.
                mSyncLoadListWords = new syncLoadListWords();
                mSyncLoadListWords.execute();
            }
        }catch (Exception e){
            Log.e(TAG,"ERROR OnSyncListChars");
            e.printStackTrace();
            utli.showToast(getApplicationContext(),R.string.msg_please_again_run_app,false);
        }
    }

    /**
     * cancel(true) stops the load at its next isCancelled check; AsyncTask then calls onCancelled
     * instead of onPostExecute, so mAdapter stays null and onResume loads again.
     */
    private void OnCancel(){
        try{
            if(mSyncLoadListWords!=null && (mSyncLoadListWords.getStatus() == AsyncTask.Status.PENDING || mSyncLoadListWords.getStatus() == AsyncTask.Status.RUNNING)){
                mSyncLoadListWords.cancel(true);
            }
        }catch (Exception e){
            Log.e(TAG,"ERROR OnCancel");
            e.printStackTrace();
        }
    }

    private void OnSyncApply(){
        try{
            // bOk false means nothing was edited, so the screen just finishes.
            if(bOk){
                mWaitWindow.setVisibility(View.VISIBLE);
                // The overlay stays up in this branch; the task already running hides it when it
                // completes or is cancelled.
                if(mSyncApply!=null && (mSyncApply.getStatus() == AsyncTask.Status.PENDING || mSyncApply.getStatus() == AsyncTask.Status.RUNNING)){
                    utli.showToast(getApplicationContext(),R.string.msg_please_wait,true);
                }else{
                    mSyncApply = new syncApply();
                    mSyncApply.execute();
                }
            }else{
                end();
            }
        }catch (Exception e){
            Log.e(TAG,"ERROR OnSyncApply");
            e.printStackTrace();
            utli.showToast(getApplicationContext(),R.string.msg_please_again_run_app,false);
        }
    }

    /**
     * Decides the result of the edit off the UI thread: 1 when every item's change mark is
     * THIS_CLEAN, 2 after recording the replaced items, 0 if anything throws.
     */
    @SuppressLint("StaticFieldLeak")
    private class syncApply extends AsyncTask<Void, Void, Integer>{

        @Override
        protected Integer doInBackground(Void... params){
            try{
                // Stays true only if the loop finds no item whose mark differs from THIS_CLEAN;
                // the load never sets an empty adapter, so at least one item is checked.
                boolean bSame = true;
                for(int i = 0; i< mAdapter.getCount(); i++){
                    item_char_pos item = (item_char_pos) mAdapter.getItem(i);
                    if(item.getChange()!=val.THIS_CLEAN){
                        bSame = false;
                        break;
                    }
                }

                if(bSame){
                    // With nothing replaced, result 5 is returned instead of new text. The add
                    // list stays, since main's removal of the effect reads it and then empties it.
                    return 1;
                }else{
                    // Each replaced item is recorded as it now stands in the text, with the
                    // effect's spaces around it, so taking the effect off removes it too.
                    for(int i = 0; i< mAdapter.getCount(); i++){
                        item_char_pos item = (item_char_pos) mAdapter.getItem(i);
                        if(item.getChange()==val.THIS_CHANGE) get_list.addChanged(set_symbol.ListCharsSymbolatAdd, item, mText);
                    }
                    return 2;
                }
            }catch (Exception e){
                Log.e(TAG,"ERROR syncApply");
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer arg) {

            try{
                mWaitWindow.setVisibility(View.GONE);

                // Code 1 returns CodeClearSymbol with an empty intent; code 2 returns CodeChange
                // with the edited text under the same "str" key the screen was started with.
                if(arg==1){
                    setResult(val.CodeClearSymbol,new Intent());
                }else if(arg==2){
                    setResult(val.CodeChange,new Intent().putExtra("str",mText));
                }else{
                    // On code 0 no result is set, but the screen still finishes below.
                    utli.showToast(getApplicationContext(),R.string.msg_error_unknown_not_apply,true);
                }

                if(arg==1 || arg==2){
                    // This inner try keeps an ad or analytics failure, such as a null
                    // mFirebaseAnalytics after a failed setup, from skipping end().
                    try{
                        if(mGoogleAds!=null){mGoogleAds.showInterstitial();}
                        mFirebaseAnalytics.logSC("SYMBOL","OK_EDIT");
                    }catch (Exception e){
                        Log.e(TAG,"ERROR showInterstitial | FirebaseAnalytics");
                        e.printStackTrace();
                    }
                }

                end();
            }catch (Exception e){
                Log.e(TAG,"ERROR onPostExecute syncApply");
                e.printStackTrace();
                utli.showToast(getApplicationContext(),R.string.msg_error_unknown_not_apply,false);
            }
        }

        @Override
        protected void onCancelled(){
            try{
                mWaitWindow.setVisibility(View.GONE);
            }catch (Exception e){
                Log.e(TAG,"ERROR onCancelled syncApply");
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects the item at iPos: unchecks every item, checks this one, and redraws the text with
     * the item's range highlighted.
     */
    private void clickItem(int iPos){

        try{
            mInfo = (item_char_pos) mAdapter.getItem(iPos);
            if(mInfo==null){return;}

            // Tapping the current selection again does nothing, which is why clean and change
            // clear the check before calling back in.
            if(mInfo.getCheck()){return;}

            iLastClickItem = iPos;

            for(int k=0;k<mAdapter.getCount();k++){
                item_char_pos item = (item_char_pos) mAdapter.getItem(k);
                item.setCheck(false);
            }

            mInfo.setCheck(true);
            mAdapter.notifyDataSetChanged();

            txt_word.setText(format_paint.setSpan(this,mText,mInfo.getPosStart(),mInfo.getPosEnd()));
        }catch (Exception e){
            Log.e(TAG,"ERROR clickItem");
            e.printStackTrace();
        }
    }

    /**
     * Builds the list of symbol matches in mText off the UI thread. Matches come from find() in
     * order, so the list is sorted by start index and no two ranges overlap; the shift loops in
     * clean and change rely on that order.
     */
    @SuppressLint("StaticFieldLeak")
    private class syncLoadListWords extends AsyncTask<Void, Void, ArrayList<item_char_pos>>{

        @Override
        protected ArrayList<item_char_pos> doInBackground(Void... params){
            try{
                ArrayList<item_char_pos> list = new ArrayList<>();
                StringBuilder regex0 = new StringBuilder();
                for (String s:set_symbol.ListCharsSymbolatAdd){
                    // On cancel a partial list is returned, but AsyncTask then calls onCancelled
                    // instead of onPostExecute, so it is never shown.
                    if(isCancelled()){return list;}
                    // Each entry is quoted so that its characters match literally, and the entries
                    // are joined as alternatives; where two can match at the same index, the one
                    // listed earlier wins.
                    if(regex0.length()>0){
                        regex0.append("|").append(Pattern.quote(s));
                    }else{
                        regex0.append(Pattern.quote(s));
                    }
                }

                // Whitespace is stripped from the whole pattern, quoted parts included, so an
                // entry stored with spaces around its symbol is searched for as the bare symbol.
                // Example: "a b" quotes to \Qa b\E, becomes \Qab\E and matches "ab".
                StringBuilder regex = new StringBuilder(regex0.toString().replaceAll("\\s",""));

                Pattern pattern = Pattern.compile("("+regex+")",Pattern.DOTALL|Pattern.MULTILINE);
                Matcher matcher = pattern.matcher(mText);
                while (matcher.find()){
                    if(isCancelled()){return list;}
                    int start = matcher.start();
                    int end = matcher.end();
                    String symbol = matcher.group();
                    // Matches that set_tfiqit.ListCharsTfiqitatAdd holds get no item.
                    if(!set_tfiqit.ListCharsTfiqitatAdd.contains(symbol)){
                        list.add(new item_char_pos(symbol, start, end));
                    }
                }
                return list;
            }catch (Exception e){
                Log.e(TAG,"ERROR syncLoadListWords");
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<item_char_pos> listChars) {
            try{
                // An empty list, from no matches or from a caught exception, shows a toast and
                // finishes the screen.
                if(listChars.size()>0){

                    mAdapter = new adapter_char_pos(getApplicationContext(), listChars);
                    gv_chars.setAdapter(mAdapter);
                    gv_chars.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                        @Override
                        public void onItemClick(AdapterView<?> arg0,View arg1,int arg2,long arg3){
                            clickItem(arg2);
                        }
                    });

                    // Selects the first match so that a span is highlighted as soon as the list
                    // appears.
                    if(listChars.size()>0){
                        clickItem(0);
                    }

                    mWaitWindow.setVisibility(View.GONE);
                }else{
                    utli.showToast(getApplicationContext(),R.string.msg_error_not_chars_list,true);
                    mWaitWindow.setVisibility(View.GONE);
                    end();
                }
            }catch (Exception e){
                Log.e(TAG,"ERROR onPostExecute syncLoadListWords");
                e.printStackTrace();
                utli.showToast(getApplicationContext(),R.string.msg_please_again_run_app,false);
            }
        }

        @Override
        protected void onCancelled(){
            try{
                mWaitWindow.setVisibility(View.GONE);
            }catch (Exception e){
                Log.e(TAG,"ERROR onCancelled syncLoadListWords");
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the selected symbol from mText and keeps the other ranges in step with the shorter
     * text.
     */
    private View.OnClickListener clkClean=new View.OnClickListener(){

        @Override
        public void onClick(View v){
            try{
                if(mInfo==null){return;}
                // A cleaned item has an empty char, so cleaning it twice does nothing.
                if(mInfo.getChar().length()<1){return;}

                StringBuilder word = new StringBuilder(mText);
                word.replace(mInfo.getPosStart(),mInfo.getPosEnd(),"");
                mText = word.toString();

                txt_word.setText(mText);

                // diff assumes the stored char has the same length as its range in mText, which
                // load, clean and change all keep.
                int diff = mInfo.getChar().length();

                // The selected item keeps its start while its end moves back by diff, leaving an
                // empty range at the removal point; later items move back whole. Example: removing
                // a 2-character symbol at 4..6 leaves the selected item at 4..4 and moves a later
                // one at 10..11 to 8..9.
                for(int k=iLastClickItem;k<mAdapter.getCount();k++){

                    item_char_pos item = (item_char_pos) mAdapter.getItem(k);

                    if(k>iLastClickItem){
                        item.setPosStart(item.getPosStart() - diff);
                    }
                    item.setPosEnd(item.getPosEnd() - diff);
                }

                mInfo.setChar("");
                // clickItem skips a checked item, so the check is cleared first to make it
                // re-highlight the edited text.
                mInfo.setCheck(false);
                mInfo.setChange(val.THIS_CLEAN);

                clickItem(iLastClickItem);

                bOk = true;
            }catch (Exception e){
                Log.e(TAG,"ERROR clkClean");
                e.printStackTrace();
                utli.showToast(getApplicationContext(),R.string.msg_error_unknown_not_change,false);
            }
        }
    };

    /**
     * Replaces the selected symbol with a random one from set_symbol.ListCharsSymbolatAll and may
     * add one space beside it.
     */
    private View.OnClickListener clkChange=new View.OnClickListener(){

        @Override
        public void onClick(View v){
            try{
                if(mInfo==null){return;}
                String new_word0 = get_strings.getRandomInList(set_symbol.ListCharsSymbolatAll);
                if(new_word0.length()<1){return;}
                // A draw equal to the current char is dropped without any change.
                if(new_word0.equals(mInfo.getChar())){return;}

                // Both checks read the text before the replacement, at the index just before the
                // symbol and the index just after it.
                boolean bContainStart = get_boolean.checkSpace(mText,mInfo.getPosStart()-1);
                boolean bContainEnd = get_boolean.checkSpace(mText,mInfo.getPosEnd());

                StringBuilder word = new StringBuilder(mText);
                word.replace(mInfo.getPosStart(),mInfo.getPosEnd(),new_word0);

                // k is how many characters the replacement removed, less than 0 when the new
                // symbol is longer. The old end index moves back by k to the new symbol's end
                // before a space is inserted after the symbol.
                int k = mText.length()-word.length();

                String sTmpStart = "";
                String sTmpEnd = "";

                // At most one space is added: before the symbol only when the first check is
                // false, after it only when that check is true and the second is false, each with
                // even odds.
                if(!bContainStart){
                    if(new Random().nextBoolean()){
                        word.insert(mInfo.getPosStart()," ");
                        sTmpStart = " ";
                    }
                }else{
                    if(!bContainEnd && new Random().nextBoolean()){
                        // Example: old symbol at 4..6 and a new symbol 3 characters long give k =
                        // -1, so the space goes at 6+1 = 7, right after the new symbol, which now
                        // spans 4..7.
                        word.insert(mInfo.getPosEnd()-k," ");
                        sTmpEnd = " ";
                    }
                }

                // new_word is what now stands in the text from the item's start, inserted space
                // included, so the item's range and char stay matched.
                String new_word = sTmpStart + new_word0 + sTmpEnd;

                // The range shifts by the net change in length. Example: an old char of 2 at 4..6
                // replaced by a space and a 3-character symbol gives a new_word of 4, diff 2; the
                // item becomes 4..8 and later items move forward by 2. Equal lengths leave every
                // index as it is.
                if(new_word.length()>mInfo.getChar().length()){
                    int diff = new_word.length()-mInfo.getChar().length();
                    for(k=iLastClickItem;k<mAdapter.getCount();k++){
                        item_char_pos item = (item_char_pos) mAdapter.getItem(k);
                        if(k>iLastClickItem){
                            item.setPosStart(item.getPosStart() + diff);
                        }
                        item.setPosEnd(item.getPosEnd() + diff);
                    }
                }else if(new_word.length()<mInfo.getChar().length()){
                    int diff = mInfo.getChar().length()-new_word.length();
                    for(k=iLastClickItem;k<mAdapter.getCount();k++){
                        item_char_pos item = (item_char_pos) mAdapter.getItem(k);
                        if(k>iLastClickItem){
                            item.setPosStart(item.getPosStart() - diff);
                        }
                        item.setPosEnd(item.getPosEnd() - diff);
                    }
                }

                mText = word.toString();
                txt_word.setText(mText);

                mInfo.setChar(new_word);
                // Cleared for the same reason as in clean, so that clickItem re-highlights the new
                // range.
                mInfo.setCheck(false);
                mInfo.setChange(val.THIS_CHANGE);

                clickItem(iLastClickItem);

                bOk = true;
            }catch (Exception e){
                Log.e(TAG,"ERROR clkChange");
                e.printStackTrace();
                utli.showToast(getApplicationContext(),R.string.msg_error_unknown_not_change,false);
            }
        }
    };

    /**
     * Finishes the activity; the caller gets whatever result was set before, if any.
     */
    private void end(){
        try{
            finish();
        }catch (Exception e){
            Log.e(TAG,"ERROR end");
            e.printStackTrace();
        }
    }

    private View.OnClickListener clkApply=new View.OnClickListener(){

        @Override
        public void onClick(View v){
            OnSyncApply();
        }
    };

    private View.OnClickListener clkCancel=new View.OnClickListener(){

        @Override
        public void onClick(View v){
            // Finishes without calling setResult, so edits made here are not returned.
            end();
        }
    };
}
