package com.selbeto.garnishedkey.items;

/**
 * One row of _garnish or _duplicate; the last column (_max or _stretch) is kept as the max char.
 */
public class item_db {
    private long iId;
    private String sChar;
    private String sLstChar;
    private int iPos;
    /**
     * For _duplicate rows this is the Maddah's place, in the same scheme as iPos.
     */
    private int iMaxChar;

    /**
     * Only the id can change after construction; the other fields are fixed.
     */
    public item_db(long iId, String sChar, String sLstChar, int iPos, int iMaxChar) {
        this.iId = iId;
        this.sChar = sChar;
        this.sLstChar = sLstChar;
        this.iPos = iPos;
        this.iMaxChar = iMaxChar;
    }

    public long getId() {
        return iId;
    }

    public void setId(long iId) {
        this.iId = iId;
    }

    public String getChar() {
        return sChar;
    }

    public String getLstChar() {
        return sLstChar;
    }

    public int getPos() {
        return iPos;
    }

    public int getMaxChar() {
        return iMaxChar;
    }
}
