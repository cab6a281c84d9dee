/*
 * Holds the column names, create statement, column list and default insert statements for the
 * duplicate table, and maps an item_db onto its columns for db_adapter.
 */
package com.selbeto.garnishedkey.db;

import android.content.ContentValues;

import com.selbeto.garnishedkey.items.item_db;
import com.selbeto.garnishedkey.values.val;

public class table_duplicate {
	public static final String KEY_ID = "_id";
	public static final String KEY_CHAR = "_char";
	public static final String KEY_CHARS = "_lst_char";
	public static final String KEY_POS = "_pos";
	public static final String KEY_ADD_STRETCH = "_stretch";
	
	public static final String TABLE_NAME = "_duplicate";
	static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + "("
            + KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_CHAR+" TEXT NOT NULL, "
            + KEY_CHARS+" TEXT NOT NULL, "
            + KEY_POS+" INTEGER NOT NULL,"
            + KEY_ADD_STRETCH+" INTEGER NOT NULL);";
	static final String[] COLUMNS = { KEY_ID, KEY_CHAR, KEY_CHARS, KEY_POS, KEY_ADD_STRETCH };
	/**
	 * Each entry runs as a separate SQL statement after the table is created or rebuilt.
	 */
	static final String[] DEFAULT = val.CREATE_TABLE_DUPLICATE;
            
	
	/**
	 * Fills every column except _id, so inserts get an autoincremented id and updates never change
	 * it. The _stretch column takes the item's getMaxChar value.
	 */
	static void populateValues(ContentValues CV,item_db x)
	{
		CV.put(KEY_CHAR,x.getChar());
		CV.put(KEY_CHARS,x.getLstChar());
		CV.put(KEY_POS,x.getPos());
		CV.put(KEY_ADD_STRETCH,x.getMaxChar());
	}
}
