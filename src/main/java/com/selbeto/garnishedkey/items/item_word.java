/*
 * Pairs an old string with a new one plus a check flag and change number; only the new string,
 * flag and number can be set after construction.
 */
package com.selbeto.garnishedkey.items;

public class item_word {
    private boolean bCheck;
    private String sWordNew;
    private int iChange;
    private String sWordOld;

    /**
     * The first argument is stored as the old value and the second as the new one.
     */
    public item_word(String sOldSentence, String sNewSentence) {
        sWordOld = sOldSentence;
        sWordNew = sNewSentence;
        bCheck = false;
        iChange = -1;
    }

    public String getWordOld() {
        return sWordOld;
    }

    public String getWordNew() {
        return sWordNew;
    }

    public void setWordNew(String sWordNew) {
        this.sWordNew = sWordNew;
    }

    public boolean getCheck() {
        return this.bCheck;
    }

    public void setCheck(boolean bCheck) {
        this.bCheck = bCheck;
    }

    public int getChange() {
        return iChange;
    }

    public void setChange(int iChange) {
        this.iChange = iChange;
    }
}
