/*
 * Supplies the schema and default statements for the garnish table and converts an item_db into
 * its column values. Its layout matches the duplicate table except for the last column, _max.
 */
package com.selbeto.garnishedkey.db;

import android.content.ContentValues;

import com.selbeto.garnishedkey.items.item_db;
import com.selbeto.garnishedkey.values.val;

public class table_garnish {
	public static final String KEY_ID = "_id";
	public static final String KEY_CHAR = "_char";
	public static final String KEY_CHARS = "_lst_char";
	public static final String KEY_POS = "_pos";
	public static final String KEY_MAX = "_max";
	
	public static final String TABLE_NAME = "_garnish";
	static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + "("
            + KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_CHAR+" TEXT NOT NULL, "
            + KEY_CHARS+" TEXT NOT NULL, "
            + KEY_POS+" INTEGER NOT NULL,"
            + KEY_MAX+" INTEGER NOT NULL);";
	
	/**
	 * In the same order as TABLE_CREATE. db_adapter passes it as the projection for every garnish
	 * query.
	 */
	static final String[] COLUMNS = { KEY_ID, KEY_CHAR, KEY_CHARS, KEY_POS, KEY_MAX };
	
	static final String[] DEFAULT = val.CREATE_TABLE_GARNISH; 
	
	/**
	 * Leaves out _id, so the row id comes from AUTOINCREMENT on insert and stays fixed on update.
	 */
	static void populateValues(ContentValues CV,item_db x)
	{
		CV.put(KEY_CHAR,x.getChar());
		CV.put(KEY_CHARS,x.getLstChar());
		CV.put(KEY_POS,x.getPos());
		CV.put(KEY_MAX,x.getMaxChar());
	}
 
}
