package com.selbeto.garnishedkey.ultis;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.duplicate.set_duplicate;
import com.selbeto.garnishedkey.garnish.set_garnish;
import com.selbeto.garnishedkey.items.item_char_pos;
import com.selbeto.garnishedkey.symbol.set_symbol;
import com.selbeto.garnishedkey.tfiqit.set_tfiqit;
import com.selbeto.garnishedkey.tshkel.set_tshkel;
import com.selbeto.garnishedkey.values.val;
import com.selbeto.garnishedkey.values.val_pref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

/**
 * Lists: the effect buttons of a grid, the random set, a table row's variants and the places
 * where the tools insert.
 */
public class get_list {
    /**
     * The random set used while none is saved: every effect but tfiqit, which never goes with
     * symbol.
     */
    private static final String[] defaultRandom = {val.Garnish, val.Stretch, val.Shadah, val.Symbol, val.Duplicate};

    /**
     * The grid's effect button tagged sTag, or null while the grid has no such cell.
     */
    static View findButton(GridView mGrid, Adapter mAdapter, String sTag) {
        if (mGrid == null || mAdapter == null) {
            return null;
        }
        // Children are only the cells laid out, so the loop goes by child index and matches by
        // tag, not by adapter position.
        for (int i = 0; i < mAdapter.getCount() && i < mGrid.getChildCount(); i++) {
            View mBtn = mGrid.getChildAt(i).findViewById(R.id.gv_btn);
            if (mBtn != null && sTag.equals(mBtn.getTag())) {
                return mBtn;
            }
        }
        return null;
    }

    public static void setSelected(final GridView mGrid, final Adapter mAdapter, final String sTag, final boolean bSelected) {
        // Views may only change on the main thread, so a call from elsewhere posts itself there.
        // With a null grid it runs directly and finds nothing.
        if (mGrid != null && Looper.myLooper() != Looper.getMainLooper()) {
            mGrid.post(new Runnable() {
                @Override
                public void run() {
                    setSelected(mGrid, mAdapter, sTag, bSelected);
                }
            });
            return;
        }
        View mBtn = findButton(mGrid, mAdapter, sTag);
        if (mBtn != null) {
            mBtn.setSelected(bSelected);
            mBtn.setBackgroundResource(bSelected ? val.bgButtonLabel : val.bgButtonFocus);
        }
    }

    public static void unSelectedAll(GridView mGrid, Adapter mAdapter) {
        for (String sTag : val.tagAllButtons) {
            setSelected(mGrid, mAdapter, sTag, false);
        }
    }

    /**
     * The random set in a new random order; the caller removes each entry as it runs it.
     */
    public static ArrayList<String> getListRandom(Context mContext) {
        // With bDefault set, the list always has at least two entries.
        ArrayList<String> mList = getListRandomInSave(mContext, true);
        Collections.shuffle(mList);
        return mList;
    }

    /**
     * The tags saved by settings/pref_rand; with bDefault, the default set while fewer than two
     * are saved.
     */
    public static ArrayList<String> getListRandomInSave(Context mContext, boolean bDefault) {
        // With nothing saved, the empty default yields an empty list and so the default set.
        String sSaved = mContext.getSharedPreferences(val_pref.KeyPrefRandom, Context.MODE_PRIVATE).getString(val_pref.KeyPrefRandomType, "");
        ArrayList<String> mList = new ArrayList<>();
        for (String sTag : stringsToList(sSaved)) {
            // Unknown tags are dropped, and a tag saved twice counts once.
            if (Arrays.asList(val.tagAllButtons).contains(sTag) && !mList.contains(sTag)) {
                mList.add(sTag);
            }
        }
        // A single saved tag also falls back to the default set. Without bDefault the saved list
        // comes back as is, possibly empty.
        if (bDefault && mList.size() < 2) {
            // A fresh list, so the caller can remove entries without touching defaultRandom.
            return new ArrayList<>(Arrays.asList(defaultRandom));
        }
        return mList;
    }

    /**
     * Empties the tools' static caches, so the next run reads the changed settings and tables.
     */
    public static void resetAll() {
        // Each cache is cleared in place, so every holder of these lists sees them empty.
        set_garnish.ListCharsDB.clear();
        set_garnish.ListCharsGarnish.clear();
        set_duplicate.ListCharsDB.clear();
        set_duplicate.ListCharsDuplicate.clear();
        set_symbol.ListCharsSymbolatAll.clear();
        set_symbol.ListCharsSymbolatAdd.clear();
        set_tfiqit.ListCharsTfiqitatAll.clear();
        set_tfiqit.ListCharsTfiqitatAdd.clear();
        set_tshkel.ListCharsTshkelat.clear();
    }

    /**
     * Records a screen's changed item in an effect's add list as it stands at its place in sText,
     * with the spaces that the effect put around its original there. One with spaces goes first
     * and one without goes last, so that the removal takes it off before a shorter entry could
     * take its mark and leave those spaces, and a bare one takes no mark from a spaced entry.
     */
    public static void addChanged(ArrayList<String> mAdd, item_char_pos mItem, String sText) {
        String sAdd = mItem.getChar();
        for (String s : mAdd) {
            String sNew = s.replace(mItem.getOriginal(), mItem.getChar());
            if (s.trim().equals(mItem.getOriginal())
                    && sText.startsWith(sNew, mItem.getPosStart() - s.indexOf(mItem.getOriginal()))) {
                sAdd = sNew;
                break;
            }
        }
        // A spaced entry goes in at index 0 and a bare one at the end.
        mAdd.add(sAdd.equals(sAdd.trim()) ? mAdd.size() : 0, sAdd);
    }

    /**
     * A table row's comma-separated list, without blanks.
     */
    public static ArrayList<String> stringsToList(String sList) {
        ArrayList<String> mList = new ArrayList<>();
        if (sList == null) {
            return mList;
        }
        for (String s : sList.split(val.SplitChars)) {
            // All inner whitespace is removed too, so "a b" becomes "ab".
            s = s.trim().replaceAll("\\s", "");
            if (s.length() > 0) {
                mList.add(s);
            }
        }
        return mList;
    }

    /**
     * Up to iNumber of the places, chosen at random, in ascending order (the tools shift later
     * places by what they inserted before).
     */
    public static ArrayList<Integer> getPosAdd(ArrayList<Integer> mPlaces, int iNumber) {
        // Shuffles a copy, so the caller's list keeps its order.
        ArrayList<Integer> mList = new ArrayList<>(mPlaces);
        Collections.shuffle(mList);
        // A negative count gives none, and a count above the size gives all; e.g. 5 places with
        // iNumber 3 gives 3 of them, sorted.
        mList = new ArrayList<>(mList.subList(0, Math.max(0, Math.min(iNumber, mList.size()))));
        Collections.sort(mList);
        return mList;
    }

    /**
     * Up to iNumber words chosen at random, each at its start or its end, in ascending order.
     */
    public static ArrayList<Integer> getPosAddRandom(ArrayList<Integer> mStarts, ArrayList<Integer> mEnds, int iNumber) {
        ArrayList<Integer> mWords = new ArrayList<>();
        // Only as many words as the shorter list; index i pairs the start and end of one word.
        for (int i = 0; i < Math.min(mStarts.size(), mEnds.size()); i++) {
            mWords.add(i);
        }
        ArrayList<Integer> mList = new ArrayList<>();
        Random mRandom = new Random();
        for (int i : getPosAdd(mWords, iNumber)) {
            mList.add(mRandom.nextBoolean() ? mStarts.get(i) : mEnds.get(i));
        }
        // Sorted by offset, since the tools need the places ascending whichever end each word
        // drew.
        Collections.sort(mList);
        return mList;
    }
}
