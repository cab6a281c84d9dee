/*
 * Wraps one SQLite database file named "data" that holds two tables of the same shape, garnish and
 * duplicate. Each table gets a matching set of calls: reset to defaults, insert, update, delete,
 * fetch all, read by id, and lookups by character. open() must run before any query method,
 * because each one uses mDb, which open() sets. Schema, column lists and default rows come from
 * table_garnish and table_duplicate, whose populateValues helpers turn an item_db into row values.
 * Most methods catch every exception, log it and return a sentinel (-1, -2, false, true or null)
 * instead of throwing.
 */
package com.selbeto.garnishedkey.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selbeto.garnishedkey.items.item_db;

public class db_adapter {
    private DatabaseHelper mDbHelper;
    /**
     * Set by open() and null until then, which isClosed() treats as closed.
     */
    private SQLiteDatabase mDb;
    private Context mCtx;
    private final static String TAG = "CFG_DA";
    public db_adapter(Context ctx) {
        this.mCtx = ctx;
    }
    
    /**
     * Each call closes the previous helper and makes a new one; getWritableDatabase runs onCreate
     * the first time the file is made.
     */
    public void open() throws SQLException {
        close();
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
    }
    
    /**
     * Closes the database; open() makes it usable again.
     */
    public void close() {
    	if(mDbHelper != null){
    		mDbHelper.close();
    	}
    }

    @Override
    public void finalize() throws Throwable {
    	close();
    	super.finalize();
    }
    /**
     * True before the first open() and once the connection in mDb has been closed, for example by
     * close() closing the helper that opened it.
     */
    public boolean isClosed(){
    	return mDb == null || !mDb.isOpen();
    }
    /**
     * Drops and rebuilds the garnish table, so all existing rows are lost, then runs each DEFAULT
     * statement in turn. It returns true only if at least one default statement ran, so an empty
     * DEFAULT gives false even though the table was recreated. A failure partway returns false and
     * leaves the table as far as it got.
     */
    public boolean recovery_garnish() {
    	try{
    		int count = 0;
    		mDb.execSQL("DROP TABLE IF EXISTS " + table_garnish.TABLE_NAME);
			mDb.execSQL(table_garnish.TABLE_CREATE);
			for (int i = 0; i < table_garnish.DEFAULT.length; i++) {
   				mDb.execSQL(table_garnish.DEFAULT[i]);
   				count++;
   			}
			return count > 0;
    	} catch (Exception e) {
    		Log.e(TAG,"ERROR recovery_garnish");
    		e.printStackTrace();
    		return false;
    	}
    }
    /**
     * Same steps as recovery_garnish, applied to the duplicate table.
     */
    public boolean recovery_duplicate() {
    	try{
    		int count = 0;
    		mDb.execSQL("DROP TABLE IF EXISTS "+ table_duplicate.TABLE_NAME);
			mDb.execSQL(table_duplicate.TABLE_CREATE);
			for (int i = 0; i < table_duplicate.DEFAULT.length; i++) {
   				mDb.execSQL(table_duplicate.DEFAULT[i]);
   				count++;
   			}
			return count > 0;
    	} catch (Exception e) {
    		Log.e(TAG,"ERROR recovery_duplicate");
    		e.printStackTrace();
    		return false;
    	}
    }
    
    /**
     * Writes every field except _id and stores the new row id back into pItem.
     * SQLiteDatabase.insert returns -1 when the insert fails, so pItem then gets -1 as its id. An
     * exception returns -1 without touching pItem.
     */
    public long insert_garnish(item_db pItem) { 
    	try{
    		ContentValues initialValues = new ContentValues();
    		table_garnish.populateValues(initialValues,pItem);
    		long pId = mDb.insert(table_garnish.TABLE_NAME, null, initialValues);
    		pItem.setId(pId);
    		return pId;
    	}catch(Exception e){
    		Log.e(TAG,"ERROR insert_garnish");
    		e.printStackTrace();
    		return -1;
    	}
    }
    public long insert_duplicate(item_db pItem) {
    	try{
    		ContentValues initialValues = new ContentValues();
    		table_duplicate.populateValues(initialValues,pItem);
    		long pId = mDb.insert(table_duplicate.TABLE_NAME, null, initialValues);
    		pItem.setId(pId);
    		return pId;
    	}catch(Exception e){
    		Log.e(TAG,"ERROR insert_duplicate");
    		e.printStackTrace();
    		return -1;
    	}
    	
    }
    
    /**
     * The long row id is concatenated into the WHERE clause. Returns true when at least one row
     * was removed, and false for an absent id or an error.
     */
    public boolean delete_garnish(long rowId) {
    	try{
    		return mDb.delete(table_garnish.TABLE_NAME, table_garnish.KEY_ID + "=" + rowId, null) != 0;
    	} catch(Exception e) {
    		Log.e(TAG,"ERROR delete_garnish");
    		e.printStackTrace();
    		return false;
    	}    
    }
    public boolean delete_duplicate(long rowId) {
    	try{
    		return mDb.delete(table_duplicate.TABLE_NAME, table_duplicate.KEY_ID + "=" + rowId, null) != 0;
    	} catch(Exception e) {
    		Log.e(TAG,"ERROR delete_duplicate");
    		e.printStackTrace();
    		return false;
    	}  
    }
    
    /**
     * Sorted by _id descending, so with AUTOINCREMENT ids the most recently inserted row comes
     * first. The caller must close the returned cursor, and null means the query failed.
     */
    public Cursor fetch_all_garnish() {
    	try {
    		return mDb.query(table_garnish.TABLE_NAME, table_garnish.COLUMNS, null, null, null, null, table_garnish.KEY_ID +" DESC");
    	} catch (Exception e) {
    		Log.e(TAG,"ERROR fetch_all_garnish");
    		e.printStackTrace();
    		return null;
    	}
    }
    public Cursor fetch_all_duplicate() {
    	try {
    		return mDb.query(table_duplicate.TABLE_NAME, table_duplicate.COLUMNS, null, null, null, null, table_duplicate.KEY_ID +" DESC");
    	} catch (Exception e) {
    		Log.e(TAG,"ERROR fetch_all_duplicate");
    		e.printStackTrace();
    		return null;
    	}
    }
    
    /**
     * The cursor holds zero or one row, since _id is the primary key. Returns null on error.
     */
    public Cursor read_garnish(long rowId) {
    	try {
    		return mDb.query(table_garnish.TABLE_NAME, table_garnish.COLUMNS,
                    table_garnish.KEY_ID + "=" + rowId, null,
                    null, null, null);
    	} catch (Exception e) {
    		Log.e(TAG,"ERROR read_garnish");
    		e.printStackTrace();
    		return null;
    	}
    }
    
    public Cursor read_duplicate(long rowId) {
    	try {
    		return mDb.query(table_duplicate.TABLE_NAME, table_duplicate.COLUMNS,
                    table_duplicate.KEY_ID + "=" + rowId, null,
                    null, null, null);
    	} catch (Exception e) {
    		Log.e(TAG,"ERROR read_duplicate");
    		e.printStackTrace();
    		return null;
    	}
    }
     
    /**
     * Matches on pItem.getId(), so the item needs an id from an insert or a read. All non-id
     * columns are overwritten.
     */
    public boolean update_garnish(item_db pItem) {
    	try{
    		ContentValues args = new ContentValues();
    		table_garnish.populateValues(args,pItem);
    		return mDb.update(table_garnish.TABLE_NAME, args, table_garnish.KEY_ID + "=" + pItem.getId(), null) > 0;
    	} catch(Exception e) {
    		Log.e(TAG,"ERROR update_garnish");
    		e.printStackTrace();
    		return false;
    	} 
    }
    
    public boolean update_duplicate(item_db pItem) {
    	try{
    		ContentValues args = new ContentValues();
    		table_duplicate.populateValues(args,pItem);
    		return mDb.update(table_duplicate.TABLE_NAME, args, table_duplicate.KEY_ID + "=" + pItem.getId(), null) > 0;
    	} catch(Exception e) {
    		Log.e(TAG,"ERROR update_duplicate");
    		e.printStackTrace();
    		return false;
    	}
    }
    
    /**
     * Counts rows whose _char equals character, which is bound as a ? argument. Returns -1 on
     * error, so callers must tell -1 apart from 0. The finally block closes the cursor after
     * getCount has been read.
     */
    public int get_count_char(String character) { 
		Cursor c = null;
		try {
			c = mDb.query(table_garnish.TABLE_NAME, table_garnish.COLUMNS,table_garnish.KEY_CHAR + "=?", new String[] { character }, null, null, null);
			return c.getCount();
		
    	} catch(Exception e){
    		Log.e(TAG,"ERROR get_count_char");
    		e.printStackTrace();
    		return -1;
    	} finally {
    		if (c != null) {
    			c.close(); 
    		}
    	}
    }
    
    public int get_count_char_duplicate(String character) {
    	Cursor c = null;
		try {
			c = mDb.query(table_duplicate.TABLE_NAME, table_duplicate.COLUMNS, table_duplicate.KEY_CHAR + "=?", new String[] { character }, null, null, null);
			return c.getCount();
		} catch(Exception e) {
    		Log.e(TAG,"ERROR get_count_char_duplicate");
    		e.printStackTrace();
    		return -1;
    	} finally {
    		if (c != null) {
    			c.close(); 
    		}
    	}
    }
    
    /**
     * Reports whether any garnish row has this character. On an error it returns true, so a failed
     * lookup reads as present.
     */
    public boolean check_char(String character) 
    {
    	Cursor c = null;
		try {
			c = mDb.query(table_garnish.TABLE_NAME,table_garnish.COLUMNS,
					table_garnish.KEY_CHAR + "=?", new String[] { character }, null, null, null);
			return c.getCount() > 0;
		}catch(Exception e){
			Log.e(TAG,"ERROR check_char");
    		e.printStackTrace();
    		return true;
		}  finally {
			if(c != null) {
				c.close();
			}
		}
    }
    
    public boolean check_char_duplicate(String character) {
    	Cursor c = null;
		try {
			c = mDb.query(table_duplicate.TABLE_NAME,table_duplicate.COLUMNS,
					table_duplicate.KEY_CHAR + "=?", new String[] { character }, null, null, null);
			return c.getCount() > 0;
		}catch(Exception e){
			Log.e(TAG,"ERROR check_char_duplicate");
    		e.printStackTrace();
    		return true;
		}  finally {
			if(c != null) {
				c.close();
			}
		}
    }
    /**
     * Returns the _pos of the first row matching character, and -2 both when nothing matches and
     * on error. There is no ORDER BY, so if several rows share the character, the one returned is
     * whichever SQLite yields first.
     */
    public int get_pos(String character) 
    {
    	Cursor c = null;
		try {
			c = mDb.query(table_garnish.TABLE_NAME, table_garnish.COLUMNS,table_garnish.KEY_CHAR + "=?", new String[] { character }, null, null, null);
			if(c.getCount() > 0) {
				c.moveToFirst();
				return c.getInt(c.getColumnIndex(table_garnish.KEY_POS));
			}
			else {
				return -2;
			}
		} catch(Exception e){
			Log.e(TAG,"ERROR get_pos");
    		e.printStackTrace();
    		return -2;
		}finally {
			if(c != null) {
				c.close();
			}
		}
    }
    
    public int get_pos_duplicate(String character) 
    {
    	Cursor c = null;
		try {
			c = mDb.query(table_duplicate.TABLE_NAME, table_duplicate.COLUMNS,table_duplicate.KEY_CHAR + "=?", new String[] { character }, null, null, null);
			if(c.getCount() > 0) {
				c.moveToFirst();
				return c.getInt(c.getColumnIndex(table_duplicate.KEY_POS));
			}
			else {
				return -2;
			}
		} catch(Exception e){
			Log.e(TAG,"ERROR get_pos_duplicate");
    		e.printStackTrace();
    		return -2;
		}finally {
			if(c != null) {
				c.close();
			}
		}
    }
    
    /**
     * Opens database file "data" at version 1. onCreate runs only when the file does not exist
     * yet, and onUpgrade only when the stored version is lower than the one passed here.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
    	DatabaseHelper(Context ctx) {
    		super(ctx, "data", null, 1);
    	}
    
    	public void onCreate(SQLiteDatabase db) {
    		db.execSQL(table_garnish.TABLE_CREATE);
    		for (int i = 0; i < table_garnish.DEFAULT.length; i++) {
    			db.execSQL(table_garnish.DEFAULT[i]);
    		}
    		db.execSQL(table_duplicate.TABLE_CREATE);
    		for (int i = 0; i < table_duplicate.DEFAULT.length; i++) {
    			db.execSQL(table_duplicate.DEFAULT[i]);
    		}
    	}
    
    	/**
    	 * Drops both tables and rebuilds them with their default rows, so every user row is
    	 * discarded on a version change.
    	 */
    	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    		db.execSQL("DROP TABLE IF EXISTS "+ table_garnish.TABLE_NAME);
    		db.execSQL("DROP TABLE IF EXISTS "+ table_duplicate.TABLE_NAME);
    		onCreate(db);
    	}
    }
}
