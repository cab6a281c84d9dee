/*
 * Records a text piece with its start and end positions, keeping the first value unchanged while a
 * current copy, a check flag and a change number can be edited.
 */
package com.selbeto.garnishedkey.items;

public class item_char_pos {
    /**
     * Set once, so getOriginal keeps returning it after setChar replaces the current value.
     */
    private final String sOriginal;
    private String sChar;
    private boolean bCheck;
    private int iPosStart;
    private int iPosEnd;
    private int iChange;

    public item_char_pos(String sOriginal, int iPosStart, int iPosEnd) {
        this.sOriginal = sOriginal;
        sChar = sOriginal;
        this.iPosStart = iPosStart;
        this.iPosEnd = iPosEnd;
        bCheck = false;
        // Stays -1 until setChange is called, and the check flag starts false.
        iChange = -1;
    }

    public String getOriginal() {
        return sOriginal;
    }

    public String getChar() {
        return sChar;
    }

    public void setChar(String sChar) {
        this.sChar = sChar;
    }

    public int getPosStart() {
        return iPosStart;
    }

    public void setPosStart(int iPosStart) {
        this.iPosStart = iPosStart;
    }

    public int getPosEnd() {
        return iPosEnd;
    }

    public void setPosEnd(int iPosEnd) {
        this.iPosEnd = iPosEnd;
    }

    public boolean getCheck() {
        return bCheck;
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
