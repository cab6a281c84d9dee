/*
 * Holds a character string with an integer id that doubles as a check flag: any positive id reads
 * as checked, and setting the flag overwrites the id with 1 or 0.
 */
package com.selbeto.garnishedkey.items;

public class item_char {
    private String sChar;
    private int iId;

    public item_char(String sLetter, int iId) {
        this.sChar = sLetter;
        this.iId = iId;
    }

    public String getChar() {
        return sChar;
    }

    public void setChar(String sLetter) {
        this.sChar = sLetter;
    }

    public int getId() {
        return iId;
    }

    public boolean getCheck() { return iId > 0; }

    public void setCheck(boolean bCheck) {
        this.iId = bCheck ? 1 : 0;
    }
}
