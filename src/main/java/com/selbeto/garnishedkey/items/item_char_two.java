/*
 * Pairs an original character string with its replacement, tagged by an id and a word position;
 * the id and original stay fixed after construction, while the replacement and position can be
 * changed.
 */
package com.selbeto.garnishedkey.items;

public class item_char_two {
    private int iId;
    private String sCharOriginal;
    private String sCharNew;
    private int iPosWord;

    public item_char_two(int iId, String sOriginal, String sNew, int iPosWord) {
        this.iId = iId;
        sCharOriginal = sOriginal;
        sCharNew = sNew;
        this.iPosWord = iPosWord;
    }

    public int getId() {
        return iId;
    }

    public String getCharOriginal() {
        return sCharOriginal;
    }

    public String getCharNew() { return sCharNew; }

    public void setCharNew(String sCharNew) {
        this.sCharNew = sCharNew;
    }

    public int getPosWord() {
        return iPosWord;
    }

    public void setPosWord(int iPosWord) {
        this.iPosWord = iPosWord;
    }
}
