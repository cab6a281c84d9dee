/*
 * Runs a form that adds or edits one garnish row, which holds a single character, a comma list of
 * characters, a position rule and an optional maximum. onCreate binds the views, opens the
 * database adapter, reads the row id from the intent, sets up ads and attaches the listeners.
 * onStart then fills the form once through getDefault. Radio and text listeners show or hide the
 * custom number fields and refresh their notes. Save cleans and validates the input, turns the
 * radio choices into pos and max, and runs the duplicate checks before it updates or inserts the
 * row and finishes.
 */
package com.selbeto.garnishedkey.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.db.db_adapter;
import com.selbeto.garnishedkey.free.google_ads;
import com.selbeto.garnishedkey.items.item_db;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;
import com.google.android.gms.ads.AdView;

import java.util.regex.Pattern;

public class pref_garnish_add extends Activity
{	
	private static final String TAG = "CFGS_PGA";
	
	private db_adapter mdbAdapter;
	
	private RadioGroup radioGroup_pos,radioGroup_max;
	
	private EditText edt_char,edt_chars,edt_pos,edt_max;
	
	private TextView txt_note_pos,txt_note_max;	

	/**
	 * A value of -1 means the form adds a new row, and any other value is the id of the row being
	 * edited; onCreate sets it from the intent.
	 */
	private long rowId=-1;	

    /**
     * Stays null when the google_ads constructor throws in onCreate, so every use is null-checked.
     */
    private google_ads mGoogleAds;
    private AdView mAdView;	
    
    /**
     * These are static, so they are shared by every instance. The first onStart clears them and
     * getDefault reloads them from the row being edited, so checkEdit can tell whether the
     * character or position changed.
     */
    private static String old_char;
    private static int old_pos=-1;
    /**
     * This is an instance field, unlike old_char and old_pos, so each new activity instance fills
     * its form again on its first onStart.
     */
    private boolean bFilled;
	
	/**
	 * When a max option is checked, setGrp shows the number field only if the button's label
	 * equals the custom string. The note text is built from filter, so an empty field is formatted
	 * as 0.
	 */
	private RadioGroup.OnCheckedChangeListener max_listener = new RadioGroup.OnCheckedChangeListener() 
	{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) 
		{
			RadioButton cur = findViewById(checkedId);
			setGrp(edt_max,txt_note_max,cur.getText(),getString(R.string.garnish_max_char,filter(edt_max.getText().toString())));
		}		
	};
	
	/**
	 * Works the same way for the position group, using the note string for a single fixed
	 * position.
	 */
	private RadioGroup.OnCheckedChangeListener pos_listener = new RadioGroup.OnCheckedChangeListener() 
	{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) 
		{
			RadioButton cur = findViewById(checkedId);		
			setGrp(edt_pos,txt_note_pos,cur.getText(),getString(R.string.garnish_only_char,filter(edt_pos.getText().toString())));
		}		
	};	
	
	/**
	 * Cleans the list field, then validates through checkDATA, then maps the radio choices to pos
	 * and max. It then runs checkEdit or checkAdd, and only a successful database write shows the
	 * interstitial and closes the screen.
	 */
	private View.OnClickListener save_listener =  new Button.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			try
			{
				filter_chars();
					
				if(checkDATA())
				{
					String key_char = edt_char.getText().toString().trim();
					String key_chars = edt_chars.getText().toString().trim();
										
					RadioButton btnOpt = findViewById(radioGroup_pos.getCheckedRadioButtonId());						
					int pos = 0;
										
					// Child index 3 reads the custom number, and checkDATA has already rejected it
					// when it is empty or below 2. Index 2 gives POS_LAST, index 1 gives POS_FIRST
					// and anything else gives POS_ANY. indexOfChild counts every direct child of
					// the group, so the layout order decides the mapping.
					if(radioGroup_pos.indexOfChild(btnOpt) == 3)
					{ 
						try
						{
							pos = filter(edt_pos.getText().toString()); 
						}
						catch(Exception e)
						{
							Log.e(TAG,"ERROR save_listener parseInt A");
							e.printStackTrace();
							
							pos = 0;
						}
					}
					else
					if(radioGroup_pos.indexOfChild(btnOpt) == 2)
					{ pos = val.POS_LAST; }
					else
					if(radioGroup_pos.indexOfChild(btnOpt) == 1)
					{ pos = val.POS_FIRST; }
					else
					{ pos = val.POS_ANY; }
					
					btnOpt = findViewById(radioGroup_max.getCheckedRadioButtonId());

					// A max of -1 means no limit, and only child index 1, the custom option, reads
					// a number from edt_max. For example, typing "12" there saves 12.
					int max_ = -1;
					
					if(radioGroup_max.indexOfChild(btnOpt) == 1)
					{ 
						try
						{
							max_ = filter(edt_max.getText().toString()); 
						}
						catch(Exception e)
						{
							Log.e(TAG,"ERROR save_listener parseInt B");
							e.printStackTrace();
														
							max_ = -1;							
						}
					}
					else
					{ max_ = -1; }
	
					if(rowId!=-1)
					{
						// checkEdit returns true without checks when neither the character nor the
						// position changed, so an edit that touches only the list or the max is
						// saved directly.
						if(checkEdit(key_char,pos))
						{
							if(mdbAdapter.update_garnish(new item_db(rowId, key_char, key_chars, pos, max_)))
							{
								utli.showToast(getApplicationContext(),R.string.msg_ok_edit,true);
								
								// The flag is raised only after the database confirms the update.
								get_boolean.bChangeSettings = true;
								
								try
								{
									// Ad errors are swallowed so that a failed interstitial still
									// lets finish close the screen after a good save.
									if(mGoogleAds!=null) { mGoogleAds.showInterstitial();  }
								}catch (Exception e) {}

								finish();		
							}
							else
							{ utli.showToast(getApplicationContext(),R.string.msg_error_edit,true); }
						}
					}
					else
					{					
						if(checkAdd(key_char,pos))
						{
							// The id 0 passed to item_db is not used to find a row here, and
							// insert_garnish signals failure by returning -1.
							if(mdbAdapter.insert_garnish(new item_db(0, key_char, key_chars, pos, max_)) != -1)
							{
								utli.showToast(getApplicationContext(),R.string.msg_ok_save,true);
								
								get_boolean.bChangeSettings = true;
								
								try
								{
									if(mGoogleAds!=null) { mGoogleAds.showInterstitial(); }
								}catch (Exception e) {}
																	
								finish();										
							}
							else
							{ utli.showToast(getApplicationContext(),R.string.msg_error_save,true); }
						}				
					}
				}
			} catch (Exception e)
			{
				Log.e(TAG,"ERROR save_listener");
				e.printStackTrace();
			}		

		}
	};
	
	/**
	 * Recomputes the position note on every keystroke. Empty text, text that is not a number, or a
	 * value below 2 shows the 2 to 99 prompt instead of the formatted note.
	 */
	private TextWatcher edt_pos_listener = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
		{					
			setNote(txt_note_pos,s,getString(R.string.garnish_only_char,filter(s.toString())));
		}
	};
	
	/**
	 * Does the same for the max field, with the max note text.
	 */
	private TextWatcher edt_max_listener = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
		{					
			setNote(txt_note_max,s,getString(R.string.garnish_max_char,filter(s.toString())));
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pref_garnish_add);  
        
		radioGroup_pos = findViewById(R.id.radioGroup_pos);		
		radioGroup_max = findViewById(R.id.radioGroup_max);
        
        edt_char = findViewById(R.id.edt_char);        
        edt_chars = findViewById(R.id.edt_chars);
        edt_pos = findViewById(R.id.edt_pos);
        edt_max = findViewById(R.id.edt_max);
                
        txt_note_pos = findViewById(R.id.txt_note_pos);        
    	txt_note_max = findViewById(R.id.txt_note_max);
    	
        Button btnCancel = findViewById(R.id.btn_cancel);
        Button btnSave = findViewById(R.id.btn_save);
        
        TextView txt_title = findViewById(R.id.txt_title);
        ImageView img = findViewById(R.id.img_icon);

        mdbAdapter = getDb();
                
        // The "TYPE" extra carries the row id, and it defaults to -1 (add mode) when the extra is
        // missing.
        rowId = getIntent().getLongExtra("TYPE",-1);
        
        img.setImageResource(R.drawable.ic_action_garnish);
        
        // The title is the only visual difference between add mode and edit mode here.
        if(rowId!=-1)
        { txt_title.setText(getString(R.string.edit)); }
        else
        { txt_title.setText(getString(R.string.add)); }
        
        // Ad setup is wrapped so that any failure only logs. mAdView may then stay null, which is
        // why the lifecycle methods check it.
        try
        {        		
	        mGoogleAds = new google_ads(this);	 
	        
	        //----- Add Google ads Interstitial -----
	
	        mGoogleAds.createInterstitial();
	        
	        //---------------------------------------
	        
	        mAdView = findViewById(R.id.adView);
	
			if(mGoogleAds.mAdRequest!=null)
			{ mAdView.loadAd(mGoogleAds.mAdRequest); }
	        
        } catch (Exception e)
        {
        	Log.e(TAG,"ERROR Google");
        	e.printStackTrace();
        }
		
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v) 
            {
                finish();
            }		
		});
		
		// The three literals are a comma, the combining comma below (U+0326) and the Arabic comma
		// (U+060C). Each is quoted and concatenated, then passed with 1 for the single-character
		// field, while the list field gets an empty pattern and 0.
		String big_pattern = Pattern.quote(",") + Pattern.quote("\u0326") + Pattern.quote("\u060c");		
		utli.editFilterChar(this, edt_char, big_pattern , 1);
       
		utli.editFilterChar(this, edt_chars, "" , 0);
		
		btnSave.setOnClickListener(save_listener);    

		edt_pos.addTextChangedListener(edt_pos_listener); 
		
		edt_max.addTextChangedListener(edt_max_listener);
				
		radioGroup_pos.setOnCheckedChangeListener(pos_listener);
		
		radioGroup_max.setOnCheckedChangeListener(max_listener);
    }
    
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// The form is filled on the first start only, so a return to the screen keeps what the
		// user typed, and the adapter opened in onCreate serves it.
		if (bFilled)
		{ return; }
		bFilled = true;
		
		old_char = null;
	    old_pos = -1;
		
		// A second attempt is made here when getDb failed in onCreate. If the adapter is still
		// null or closed, the user is told to run the app again and the screen closes.
		if (mdbAdapter == null)
		{ mdbAdapter = getDb(); }
		
		if(mdbAdapter != null && !mdbAdapter.isClosed())           
		{ getDefault(); }
		else
	    {
    		utli.showToast(this, R.string.msg_please_again_run_app, true);
    		finish();     	
	    }		
	}
	
	@Override
	public void onPause() 
	{	
		super.onPause();
		try
		{
			if(mAdView!=null) { mAdView.pause(); }
		}catch (Exception e) {}
	}
	
	@Override
	public void onResume() 
	{	
		super.onResume();
		
		try
		{
			if(mAdView!=null) { mAdView.resume(); }
		}catch (Exception e) {}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		try
		{
			if(mAdView!=null) { mAdView.destroy(); }
		}catch (Exception e) {}
		
		// The adapter's finalize is called directly to release it, and Throwable is caught because
		// finalize may declare it.
		try 
		{ if (mdbAdapter!=null) { mdbAdapter.finalize(); } } 
		catch (Throwable e) 
		{                    
			Log.e(TAG,"ERROR finalize");
			e.printStackTrace();
		}        	
	}
	
	/**
	 * Parses txt as an int and returns 0 for null, empty or unparseable text. For example, "12"
	 * gives 12, while "" and "ab" both give 0, and "ab" also logs the parse error.
	 */
	private int filter(String txt)
	{
		int value = 0;
		
		try
		{
			if(txt!=null && txt.length()>=1)
			{ value = Integer.parseInt(txt); }
		}catch (Exception e) 
		{
			Log.e(TAG,"ERROR filter");
			e.printStackTrace(); 
			
			value = 0;                		
		}
		
		return value;
	}
	
	/**
	 * Shows the number field and its note, focuses the field and refreshes the note only when the
	 * checked label is the custom string. Any other choice hides both but keeps the field's text.
	 */
	private void setGrp(EditText edt,TextView txt,CharSequence txt_radio, String txt_grp)
	{
		try
		{		
			if(txt_radio.equals(getString(R.string.custom)))
			{
				edt.setVisibility(View.VISIBLE);
	            edt.setFocusableInTouchMode(true);
	            edt.requestFocus();
	            
				txt.setVisibility(View.VISIBLE);
				
				setNote(txt,edt.getText(),txt_grp);
			}
			else
			{
				edt.setVisibility(View.GONE);
				txt.setVisibility(View.GONE);
			}
		}catch (Exception e) 
		{
			Log.e(TAG,"ERROR setGrp");
			e.printStackTrace(); 
		}
	}
	
	/**
	 * Despite its name, a true flag shows the field and fills it with value and txt_grp. False
	 * clears the field and hides both views.
	 */
	@SuppressLint("SetTextI18n")
    private void hide(EditText edt,TextView txt,int value,String txt_grp,boolean hide)
    {
    	try
    	{
    		if(hide)
    		{	
    			edt.setVisibility(View.VISIBLE);
    			txt.setVisibility(View.VISIBLE);
    			
    			edt.setText(Integer.toString(value));
    			txt.setText(txt_grp);
    		}
    		else
    		{
    			edt.setText("");	
    			
    			edt.setVisibility(View.GONE);
    			txt.setVisibility(View.GONE); 
    		}
			
    	}catch (Exception e) 
    	{
    		Log.e(TAG,"ERROR hide");
    		e.printStackTrace();    		
    	}
    }
    
    /**
     * Checks the given radio id and shows the custom field only for pos above 1, since the fixed
     * choices are stored as their own constants.
     */
    private void chekPos(int idx,int pos)
    {
		try
		{
			radioGroup_pos.check(idx);
			
			if(pos>1)
			{ hide(edt_pos,txt_note_pos,pos,getString(R.string.garnish_only_char,pos),true); }
			else
			{ hide(edt_pos,txt_note_pos,0,"",false); }			
		}catch (Exception e) 
		{
			Log.e(TAG,"ERROR chekPos");
			e.printStackTrace(); 
		}
    }
    
    /**
     * Any stored max other than -1 is shown in the custom field with its note, and -1 hides the
     * field.
     */
    private void chekMax(int idx,int max)
    {
		try
		{
			radioGroup_max.check(idx);
			
			if(max!=-1)
			{ hide(edt_max,txt_note_max,max,getString(R.string.garnish_max_char,max),true); }
			else
			{ hide(edt_max,txt_note_max,0,"",false); }
			
		}catch (Exception e) 
		{
			Log.e(TAG,"ERROR chekMax");
			e.printStackTrace(); 
		}
    }
    
    /**
     * In edit mode, reads the row, records the stored character and position in old_char and
     * old_pos, and fills every field. A missing row or column throws inside the try, so it only
     * logs and the form stays as the layout built it. The cursor is closed in finally on every
     * path.
     */
    private void getDefault()
    {
    	if(rowId!= -1)
    	{	
    		Cursor cursor = null;
    		
            try 
            {
                cursor = mdbAdapter.read_garnish(rowId);
                
                cursor.moveToFirst();
               
                String key_char = cursor.getString(cursor.getColumnIndex("_char"));
                String key_chars = cursor.getString(cursor.getColumnIndex("_lst_char"));
                int pos = cursor.getInt(cursor.getColumnIndex("_pos"));
                int max = cursor.getInt(cursor.getColumnIndex("_max"));
                
                old_char = key_char;
                old_pos = pos;
                
                edt_char.setText(key_char);
                edt_chars.setText(key_chars);    
                
                // pos above 1 is tested first and selects the custom radio. Otherwise POS_LAST,
                // POS_FIRST and the fallback select the third, second and first buttons.
                if(pos>1)
                { chekPos(R.id.radio_pos_4,pos); }
                else
                if(pos==val.POS_LAST)
                { chekPos(R.id.radio_pos_3,pos); }
                else
                if(pos==val.POS_FIRST)
                { chekPos(R.id.radio_pos_2,pos); }
                else
                { chekPos(R.id.radio_pos_1,pos); }   
                
                if(max!=-1)
                { chekMax(R.id.radio_max_2,max); }
                else
                { chekMax(R.id.radio_max_1,max); }	                
                
            } catch (Exception e) 
            {
            	Log.e(TAG,"ERROR getDefault A");
            	e.printStackTrace();
            }
    		finally
    		{ if (cursor != null) { cursor.close(); } }	                	   
    	}
    	else
    	{
	    	// Add mode resets every field, checks the first option in both groups and hides both
	    	// custom fields with their notes.
	    	try
	    	{				
				edt_char.setText("");
			    edt_chars.setText("");   
			    
			    edt_pos.setText("");
			    edt_max.setText("");
			    
			    radioGroup_pos.check(R.id.radio_pos_1);
			    radioGroup_max.check(R.id.radio_max_1);

			    edt_pos.setVisibility(View.GONE);
				txt_note_pos.setVisibility(View.GONE);
				
				edt_max.setVisibility(View.GONE);
				txt_note_max.setVisibility(View.GONE);
			    
	    	}catch (Exception e) 
	    	{
	    		Log.e(TAG,"ERROR getDefault B");
	    		e.printStackTrace(); 
	    	}
    	}
    }
    
    private boolean checkEdit(String key_char, int pos)
    {
    	try
    	{
	    	// A worked case is editing a row whose character is "a" to "b" while another row
	    	// already holds "b". The count is 1, the limit is 0, so checkAdd decides.
	    	if(old_char.equals(key_char) && old_pos==pos)
	    	{ return true; }
	    	else
	    	{
	    		int reault_count = mdbAdapter.get_count_char(key_char);    		
	    		
	    		// The full duplicate check runs when another row has the character: the count
	    		// holds the edited row itself only while its character is unchanged. A count of
	    		// -1 signals a lookup error, and any other count passes.
	    		if(reault_count>(old_char.equals(key_char) ? 1 : 0))
	    		{
	    			return checkAdd(key_char,pos);
	    		}
	    		else
	    		if(reault_count==-1) //ERROR
	    		{	    			
	        		utli.showToast(getApplicationContext(),R.string.msg_error_save_unknown,true);
	        		
	        		return false;	    			
	    		}
	    		else
	    		{ return true; }
	    	}
    	}catch (Exception e) 
    	{
    		Log.e(TAG,"ERROR checkEdit");
    		e.printStackTrace(); 
    	} 
    	
    	return false;
    }
    
    /**
     * Passes at once when check_char finds no row with the character. Otherwise it rejects a new
     * POS_ANY, and it also rejects when the stored position is POS_ANY or equals the new one. It
     * shows an error when get_pos returns -2 and allows any other position. Any exception returns
     * false.
     */
    private boolean checkAdd(String key_char, int pos)
    {
    	try
    	{    	
			if(mdbAdapter.check_char(key_char))
			{
			   	if(pos == val.POS_ANY)
				{
					utli.showToast(getApplicationContext(),R.string.garnish_msg_error_use_char, true);
					return false;
				}
				else				  		
				{
	    			int reault_pos = mdbAdapter.get_pos(key_char);
	    			
	    			if(reault_pos==val.POS_ANY)
	    			{
	    				utli.showToast(getApplicationContext(),R.string.garnish_msg_error_char_existing_any, true); //Character already exists any position!
	    				return false;
	    			}
	    			else
	    			if(reault_pos==pos)
	    			{
	    				utli.showToast(getApplicationContext(),R.string.msg_error_char_pos_existing, true);
	    				return false;
	    			}
	    			else
	    			if(reault_pos==-2) //ERROR
	    			{
	            		utli.showToast(getApplicationContext(),R.string.msg_error_save_unknown,true);
	            		
	            		return false;
	    			}
	    			else
	    			{ return true; }
				}
			}
			else
			{ return true; }  
			
    	}catch (Exception e) 
    	{
    		Log.e(TAG,"ERROR checkAdd");
    		e.printStackTrace(); 
    	}
    	
    	return false;
    }    
    
    /**
     * Shows txt_grp only when the trimmed text parses to 2 or more. For example, "1", "" and "x"
     * all show the 2 to 99 prompt, and the upper bound is not enforced here.
     */
    private void setNote(TextView txt,CharSequence text,String txt_grp)
    {
    	try
    	{		
			String _NUM = text.toString().trim();
						
			if(_NUM.equals("") || _NUM.length()<1)
			{ txt.setText(getString(R.string.set_number_2_99)); }
			else
			{
				try
				{
	                if(Integer.parseInt(_NUM) < 2)
	                { txt.setText(getString(R.string.set_number_2_99)); }
	                else
	                { txt.setText(txt_grp); }							
				}catch (Exception e) 
				{
					txt.setText(getString(R.string.set_number_2_99));
					
					Log.e(TAG,"ERROR setNote A");
					e.printStackTrace();
				}
			}	
    	}
    	catch (Exception e) 
    	{
    		Log.e(TAG,"ERROR setNote B");
    		e.printStackTrace();    		
    	}
    }
    
	/**
	 * Returns true, meaning the value is invalid, only when the group's checked child sits at
	 * index and the field fails. It fails when get_boolean.checkEditU reports it, when its number
	 * is below 2 (focus then moves to the field) or when the text does not parse. Any other
	 * checked child returns false.
	 */
	private boolean chekGrpU(RadioGroup radiogroup,EditText edt_pos,int index)
	{
		try
		{			
			RadioButton btnOpt = findViewById(radiogroup.getCheckedRadioButtonId());
			
			if(radiogroup.indexOfChild(btnOpt) == index)
			{ 
	            if(get_boolean.checkEditU(edt_pos))
	            { return true; }
	            else
	            {
	            	try
	            	{
	            		if(Integer.parseInt(edt_pos.getText().toString().trim())<2)
	            		{
		            		edt_pos.setFocusableInTouchMode(true);
		            		edt_pos.requestFocus();
		            		return true;
	            		}
	            	}
					catch(Exception e)
					{
						Log.e(TAG,"ERROR chekGrp");
						e.printStackTrace();
						return true;
					}	            
	            }
			
			}	
		}catch (Exception e) 
		{
			Log.e(TAG,"ERROR chekGrp");
			e.printStackTrace(); 
		}
		
		return false;		
	}
	
	/**
	 * Collapses runs of commas and strips one leading and one trailing comma, then writes the
	 * result back into the field. For example, ",a,,,b," becomes ",a,b," and then "a,b".
	 */
	private void filter_chars()
	{
		try
		{
			String lst_char = edt_chars.getText().toString().trim();		
			
			lst_char = lst_char.replaceAll(",{2,}",",").replaceAll("^,|,$","");
			
			edt_chars.setText(lst_char);
			
		} catch (Exception e)
		{
			Log.e(TAG,"ERROR filter_chars");
			e.printStackTrace();
		}
	}
	
    /**
     * Validates in a fixed order: the character, then the list after cleaning, then a custom
     * position, then a custom max. Each failure shows its own message and stops the save.
     */
    private boolean checkDATA()
    {
    	try
    	{	    	
	    	if(get_boolean.checkEditU(edt_char))
	        {
	    		utli.showToast(getApplicationContext(),R.string.garnish_msg_please_set_char, true); //Please set garnish character!
				return false;
	        }
	    	
	    	filter_chars();
	    	
	    	if(get_boolean.checkEditU(edt_chars))
	        {
	    		utli.showToast(getApplicationContext(),R.string.garnish_msg_please_set_chars, true); //Please set garnish characters!
				return false;
	        }
			
			//------------------------- RADIO GROUP POS --------------------
	    	
			if(chekGrpU(radioGroup_pos,edt_pos,3))
			{
				utli.showToast(getApplicationContext(),R.string.msg_please_set_number_2_99, true);
				return false;
			}
			//------------------------- RADIO GROUP MAX --------------------
			
			if(chekGrpU(radioGroup_max,edt_max,1))
			{
				utli.showToast(getApplicationContext(),R.string.msg_please_set_number_2_99, true);
				return false;
			}
    		
    	}catch (Exception e) 
    	{
    		Log.e(TAG,"ERROR checkDATA");
    		e.printStackTrace(); 
    	}
		
        return true;
    }
    
    /**
     * Builds an adapter and opens it when it reports itself closed. Any exception is logged and
     * returns null, which onStart treats as a reason to close the screen.
     */
    private db_adapter getDb() {
        try {
            db_adapter db = new db_adapter(this);
            if (db.isClosed()) {
                db.open();
            }
            return db;
        } catch (Exception e) {
            Log.e(TAG, "ERROR getDb: ", e);
            return null;
        }
    }
}
