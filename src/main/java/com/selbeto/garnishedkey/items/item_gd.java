/*
 * Holds a word with its earlier form, a list of item_char entries, an old and a new character, a
 * position and a list id, plus a check flag and change number that callers update later.
 */
package com.selbeto.garnishedkey.items;

import java.util.ArrayList;

public class item_gd {
    private String _word;
    private String _old_word;
    private String _old_char;
    private String _new_char;
    private int _pos;
    private int _id_list;

    private boolean _check;
    private int _change;
    /**
     * The list from the constructor or setLstChars is kept as the same reference, so changes made
     * through getLstChars reach the caller's list too.
     */
    private ArrayList<item_char> lstChars;

    public item_gd(String sWord, String sOldWord, ArrayList<item_char> lstChars, String sOldChar, String sNewChar, int iPos, int iIdList) {
        _word = sWord;
        _old_word = sOldWord;
        this.lstChars = lstChars;
        _old_char = sOldChar;
        _new_char = sNewChar;
        _pos = iPos;
        _id_list = iIdList;
        _check = false;
        // Every new instance starts unchecked with change -1; the old word, old character and list
        // id have no setters.
        _change = -1;
    }

    public String getWord() {
        return _word;
    }

    public void setWord(String _word) {
        this._word = _word;
    }

    public String getOldWord() {
        return _old_word;
    }

    public String getOldChar() {
        return _old_char;
    }

    public String getNewChar() {
        return _new_char;
    }

    public void setNewChar(String _new_char) {
        this._new_char = _new_char;
    }

    public int getPos() {
        return _pos;
    }

    public void setPos(int _pos) {
        this._pos = _pos;
    }

    public int getIdList() {
        return _id_list;
    }

    public boolean getCheck() {
        return _check;
    }

    public void setCheck(boolean _check) {
        this._check = _check;
    }

    public int getChange() {
        return _change;
    }

    public void setChange(int _change) {
        this._change = _change;
    }

    public ArrayList<item_char> getLstChars() {
        return lstChars;
    }

    public void setLstChars(ArrayList<item_char> lstChars) {
        this.lstChars = lstChars;
    }
}
